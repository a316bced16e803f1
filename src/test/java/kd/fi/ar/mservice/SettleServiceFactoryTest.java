package kd.fi.ar.mservice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettleServiceFactoryTest {

    @Test
    public void getManualServiceGivesTheServiceOfEachKey() {
        Object[][] cases = {
                {"recsettle", ArRecManualSettleService.class},
                {"arapsettle", ArApManualSettleService.class},
                {"recpaysettle", RecPayManualSettleService.class},
                {"baddebtrecovery", BaddebtRecoveryManualSettleService.class},
                {"arpaysettle", ArPayManualSettleService.class},
                {"arself", ArSelfManualSettleService.class},
                {"recself", RecSelfManualSettleService.class}};
        for (Object[] c : cases) {
            assertEquals(c[1], SettleServiceFactory.getManualService((String) c[0]).getClass());
        }
    }
}
