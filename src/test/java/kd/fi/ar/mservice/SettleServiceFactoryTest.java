package kd.fi.ar.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SettleServiceFactoryTest {

    @Test
    public void everyAutomaticKeyGivesATemplateOfItsRelation() {
        String[] keys = {"recsettle", "arself", "recself", "artransfer", "arapsettle", "arwriteoff", "recpaysettle", "payrecsettle",
                "arpaysettle", "arpaymentsettle", "aparsettle", "aprecsettle", "baddebtloss", "baddebtrecovery", "arliqsettle", "recclearing", "artranswar"};
        for (String key : keys) {
            assertEquals(key, SettleServiceFactory.getService(key).getSettleRelation());
        }
        assertEquals("arliqsettle", SettleServiceFactory.getService("liqsettle").getSettleRelation());
        try {
            SettleServiceFactory.getService("nosuchkey");
            fail();
        } catch (RuntimeException e) {
            assertEquals("nosuchkey对应的服务实现未找到", e.getMessage());
        }
    }
}
