/*
 * Tests that, after ArAppStarter.start, the settlement consumers in ArInitializer settle a
 * receivable against receipts and against a negative receivable. Bills come from SettleTestBills
 * in a cleared store. assertSettled reloads each bill after every step, so amounts carry over from
 * one settlement to the next within the test.
 */
package kd.fi.ar.mservice.appstart;

import static kd.fi.ar.mservice.SettleTestBills.assertSettled;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;
import kd.fi.ar.mservice.SettleTestBills;
import kd.fi.arapcommon.api.param.AssignSettleParam;
import kd.fi.arapcommon.api.param.NoAssignSettleParam;
import kd.fi.arapcommon.api.param.SettleDetailParam;
import kd.fi.arapcommon.enums.SettleDetailTypeEnum;
import kd.fi.arapcommon.enums.SettleTypeEnum;
import kd.sdk.fi.ar.ArInitializer;

public class ArAppStarterTest {

    /**
     * Rebuilt in setUp after clearing, so each test saves its own org, currency and customer.
     */
    private SettleTestBills data;

    @Before
    public void setUp() {
        DataStore.clear();
        data = new SettleTestBills();
        // start runs before each test, and the ArInitializer consumers are called only after it.
        new ArAppStarter().start();
    }

    /**
     * Builds an auto, by-entry settle of amount between the first entry of each bill; both details
     * share entryidstr "k".
     */
    private AssignSettleParam assign(DynamicObject main, DynamicObject asst, int amount) {
        AssignSettleParam param = new AssignSettleParam(data.org.getLong("id"), SettleTypeEnum.AUTO.getValue(), SettleDetailTypeEnum.BYENTRY.getValue());
        SettleDetailParam mainDetail = new SettleDetailParam(main.getLong("id"), main.getDynamicObjectCollection("entry").get(0).getLong("id"), new BigDecimal(amount));
        mainDetail.setMatchFieldValue("entryidstr", "k");
        SettleDetailParam asstDetail = new SettleDetailParam(asst.getLong("id"), asst.getDynamicObjectCollection("entry").get(0).getLong("id"), new BigDecimal(amount));
        asstDetail.setMatchFieldValue("entryidstr", "k");
        param.setMainDetailParamList(Collections.singletonList(mainDetail));
        param.setAsstDetailParamList(Collections.singletonList(asstDetail));
        return param;
    }

    @Test
    public void hooksSettleAfterStart() {
        DynamicObject ar = data.ar("AR1", 1, 100);
        DynamicObject rec = data.rec("R1", 2, 60);
        NoAssignSettleParam param = new NoAssignSettleParam(data.org.getLong("id"), SettleTypeEnum.AUTO.getValue());
        param.setMainBillIds(Collections.singleton(ar.getLong("id")));
        // Without assignment, the 100 receivable and the 60 receipt settle by 60, leaving 40 open
        // on the receivable and the receipt fully settled.
        ArInitializer.arRecNoAssignSettle.accept(param);
        assertSettled(ar, 60, 40, 60);
        assertSettled(rec, 60, 0, 60);

        // An assigned 30 from a 50 receipt brings the receivable to 90 settled and 10 open.
        ArInitializer.arRecAssignSettle.accept(assign(ar, data.rec("R2", 3, 50), 30));
        assertSettled(ar, 90, 10, 90);

        DynamicObject red = data.ar("AR2", 4, -10);
        // A self settle of 10 against the -10 receivable closes both: 100 settled and 0 open, and
        // -10 settled and 0 open.
        ArInitializer.arSelfAssignSettle.accept(assign(ar, red, 10));
        assertSettled(ar, 100, 0, 100);
        assertSettled(red, -10, 0, -10);
    }
}
