package kd.fi.ar.mservice.unittest.scene.settle;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Runs the settle scene classes of src/main as they are. They sleep where they wait for a
 * cancelled receipt or payment, so this suite takes a few minutes.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({
        AR014_001_ArRecManualSettleSameUnitTest.class,
})
public class SettleScenesTest {
}
