package kd.fi.ar.mservice.event;

import static kd.fi.ar.mservice.verify.VerifyTestData.bd;
import static kd.fi.ar.mservice.verify.VerifyTestData.entry;
import static kd.fi.ar.mservice.verify.VerifyTestData.obj;
import static kd.fi.ar.mservice.verify.VerifyTestData.reload;
import static kd.fi.ar.mservice.verify.VerifyTestData.save;
import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;
import kd.fi.ar.mservice.verify.ArSalManualVrifyService;
import kd.fi.ar.mservice.verify.VerifyTestData;
import kd.fi.arapcommon.vo.ManualVerifyParam;

public class InventoryCostUpdateNoticeTest {

    private static final long ORG = 3000000001L;
    private static final long DAY = 86400000L;
    /** 2023-11-14: dates travel as epoch milliseconds. */
    private static final long BASE = 1700000000000L;

    private VerifyTestData data;
    private DynamicObject revcfm;
    private DynamicObject salOut;

    /** A sales-out bill of 3 units booked on day 10, costing 150, fully verified against a confirmation. */
    @Before
    public void setUp() {
        DataStore.clear();
        data = new VerifyTestData(ORG);
        revcfm = data.revcfmBill(data.finArBill(3), 3);
        salOut = data.salOutBill(3, false, 0L, new Date(BASE + 10 * DAY));
        DynamicObject bill = reload(salOut);
        entry(bill, "billentry").set("actualcost", bd(150));
        save(bill);
        ManualVerifyParam param = new ManualVerifyParam();
        param.setOrgId(ORG);
        param.setVerifyRelation("arsalout");
        new ArSalManualVrifyService().manualVerify(new DynamicObject[] { data.formRow("main_", salOut, "billentry", 3) },
                new DynamicObject[] { data.formRow("asst_", revcfm, "entry", 3) }, param);
    }

    private static void ar034On() {
        save(obj("sys_appparam", "org", ORG, "app", "ar", "paramkey", "ar_034", "paramvalue", true));
    }

    private static KDBizEvent event(long startDay, long endDay, String extra) {
        return new KDBizEvent(77L, "costupdate", "[{\"org\":" + ORG + ",\"startDate\":" + (BASE + startDay * DAY)
                + ",\"endDate\":" + (BASE + endDay * DAY) + extra + "}]");
    }

    private void assertCost(long cost) {
        DynamicObject bill = reload(revcfm);
        assertEquals(0, bd(cost).compareTo(entry(bill, "entry").getBigDecimal("e_inventorycost")));
        assertEquals(0, bd(cost).compareTo(bill.getBigDecimal("inventorycost")));
    }

    /** Job: period close fills the cost of the confirmations verified against the period's bills. */
    @Test
    public void closePeriodFillsInventoryCost() {
        ar034On();

        assertEquals(77L, new InventoryCostUpdateNoticeforClosePeriod().handleEvent(event(1, 20, "")));

        assertCost(150);
    }

    /** A return verified under arsalreturn gets its negative cost at period close. */
    @Test
    public void closePeriodFillsCostOfReturn() {
        ar034On();
        DynamicObject rcR = data.revcfmBill(data.finArBill(-2), -2);
        DynamicObject soR = reload(data.salOutBill(-2, false, 0L, new Date(BASE + 10 * DAY)));
        entry(soR, "billentry").set("actualcost", bd(-80));
        save(soR);
        ManualVerifyParam param = new ManualVerifyParam();
        param.setOrgId(ORG);
        param.setVerifyRelation("arsalreturn");
        new ArSalManualVrifyService().manualVerify(new DynamicObject[] { data.formRow("main_", soR, "billentry", -2) },
                new DynamicObject[] { data.formRow("asst_", rcR, "entry", -2) }, param);

        new InventoryCostUpdateNoticeforClosePeriod().handleEvent(event(1, 20, ""));

        assertEquals(0, bd(-80).compareTo(reload(rcR).getBigDecimal("inventorycost")));
        assertEquals(0, bd(-80).compareTo(entry(reload(rcR), "entry").getBigDecimal("e_inventorycost")));
    }

    /** Job: other notices take the bills named in bizBillId, booked out of the range or not. */
    @Test
    public void otherNoticeUsesBizBillIds() {
        ar034On();

        Object id = new InventoryCostUpdateNoticeforOther()
                .handleEvent(event(11, 20, ",\"bizBillId\":[" + salOut.getLong("id") + "]"));

        assertEquals(77L, id);
        assertCost(150);
    }

    /** An org with ar_034 off is skipped. */
    @Test
    public void orgWithAr034OffIsSkipped() {
        new InventoryCostUpdateNoticeforOther().handleEvent(event(1, 20, ""));

        assertCost(0);
    }
}
