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
        salOut = verified(revcfm, 3, 150, "arsalout");
    }

    /** A sales-out bill of qty units booked on day 10, costing cost, verified against the confirmation. */
    private DynamicObject verified(DynamicObject confirmation, long qty, long cost, String relation) {
        DynamicObject bill = reload(data.salOutBill(qty, false, 0L, new Date(BASE + 10 * DAY)));
        entry(bill, "billentry").set("actualcost", bd(cost));
        save(bill);
        ManualVerifyParam param = new ManualVerifyParam();
        param.setOrgId(ORG);
        param.setVerifyRelation(relation);
        new ArSalManualVrifyService().manualVerify(new DynamicObject[] { data.formRow("main_", bill, "billentry", qty) },
                new DynamicObject[] { data.formRow("asst_", confirmation, "entry", qty) }, param);
        return bill;
    }

    private static void ar034On() {
        save(obj("sys_appparam", "org", ORG, "app", "ar", "paramkey", "ar_034", "paramvalue", true));
    }

    private static KDBizEvent event(long startDay, long endDay, String extra) {
        return new KDBizEvent(77L, "costupdate", "[{\"org\":" + ORG + ",\"startDate\":" + (BASE + startDay * DAY)
                + ",\"endDate\":" + (BASE + endDay * DAY) + extra + "}]");
    }

    private static void assertCost(DynamicObject confirmation, long cost) {
        DynamicObject bill = reload(confirmation);
        assertEquals(0, bd(cost).compareTo(entry(bill, "entry").getBigDecimal("e_inventorycost")));
        assertEquals(0, bd(cost).compareTo(bill.getBigDecimal("inventorycost")));
    }

    /** Period close fills the cost of the confirmations verified against the period's bills. */
    @Test
    public void closePeriodFillsInventoryCost() {
        ar034On();

        assertEquals(77L, new InventoryCostUpdateNoticeforClosePeriod().handleEvent(event(1, 20, "")));

        assertCost(revcfm, 150);
    }

    /** A return verified under arsalreturn gets its negative cost at period close. */
    @Test
    public void closePeriodFillsCostOfReturn() {
        ar034On();
        DynamicObject returnRevcfm = data.revcfmBill(data.finArBill(-2), -2);
        verified(returnRevcfm, -2, -80, "arsalreturn");

        new InventoryCostUpdateNoticeforClosePeriod().handleEvent(event(1, 20, ""));

        assertCost(returnRevcfm, -80);
    }

    /** Other notices take the bills named in bizBillId, booked out of the range or not. */
    @Test
    public void otherNoticeUsesBizBillIds() {
        ar034On();

        Object id = new InventoryCostUpdateNoticeforOther()
                .handleEvent(event(11, 20, ",\"bizBillId\":[" + salOut.getLong("id") + "]"));

        assertEquals(77L, id);
        assertCost(revcfm, 150);
    }

    /** An org with ar_034 off is skipped. */
    @Test
    public void orgWithAr034OffIsSkipped() {
        new InventoryCostUpdateNoticeforOther().handleEvent(event(1, 20, ""));

        assertCost(revcfm, 0);
    }
}
