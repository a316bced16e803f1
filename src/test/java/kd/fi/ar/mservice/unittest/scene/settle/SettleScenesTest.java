package kd.fi.ar.mservice.unittest.scene.settle;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Runs the settle scene classes of src/main as they are. They sleep where they wait for a
 * cancelled receipt or payment, so this suite takes a few minutes.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({
        AR014_001ArRecManualSettleIndirectUnitTest.class,
        AR014_001_ArApManualSettleSameUnitTest.class,
        AR014_001_ArRecManualSettleSameUnitTest.class,
        AR014_001_ArSelfManualSettleSameUnitTest.class,
        AR014_001_RecPayManualSettleSameUnitTest.class,
        AR014_001_RecSelfManualSettleSameUnitTest.class,
        AR014_002_ArApManualSettleDiffUnitTest.class,
        AR014_002_ArPayManualSettleDiffUnitTest.class,
        AR014_002_ArSelfManualSettleDiffUnitTest.class,
        AR014_002_RecPayManualSettleDiffUnitTest.class,
        AR015_001_NewSchemeSettleUnitTest.class,
})
public class SettleScenesTest {
}
