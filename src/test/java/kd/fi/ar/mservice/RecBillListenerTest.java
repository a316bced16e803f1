/*
 * Tests RecBillListener and the cancelrec operation on receivables, receipts and payments built by
 * SettleTestBills in a cleared DataStore. rec settles receipts by botp link or by core bill, which
 * the tests check through settled amounts, ar_journal rows and settlement records. execute takes
 * operation maps for saving, submitting and deleting cas_paybill and is checked through the locked
 * amounts on the receivable's rows and plan. Some tests set the JVM-wide property
 * isBatchExecutePayOrRec, and it is cleared after each test.
 */
package kd.fi.ar.mservice;

import static kd.fi.ar.mservice.SettleTestBills.assertSettled;
import static kd.fi.ar.mservice.SettleTestBills.reload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.helper.OperationHelper;

public class RecBillListenerTest {

    private SettleTestBills t;
    private final RecBillListener listener = new RecBillListener();

    @Before
    public void setUp() {
        DataStore.clear();
        t = new SettleTestBills();
    }

    @After
    public void tearDown() {
        // System properties outlive the test, so the batch mode chosen by one test would otherwise
        // carry into the next.
        System.clearProperty("isBatchExecutePayOrRec");
    }

    /** A receipt of one row in the test org, with its receiving type and core bill. */
    static DynamicObject receipt(SettleTestBills t, String billNo, long amt, boolean partReceivable, String coreBillType, String coreBillNo) {
        // Each receipt gets its own receiving type, so ispartreceivable can differ per receipt.
        // When it is false, rec neither settles the receipt nor writes a journal for it, as R3
        // shows.
        DynamicObject type = SettleTestBills.base("cas_receivingtype");
        type.set("ispartreceivable", partReceivable);
        save(type);
        DynamicObject rec = t.rec(billNo, 2, amt);
        rec.set("receivingtype", type);
        DynamicObject row = rec.getDynamicObjectCollection("entry").get(0);
        row.set("e_receivableamt", BigDecimal.valueOf(amt));
        row.set("e_settleorg", t.org);
        // The core bill type and number let rec find a receivable when there is no botp link.
        // Passing empty strings leaves the link as the only route.
        row.set("e_corebilltype", coreBillType);
        row.set("e_corebillno", coreBillNo);
        return save(rec);
    }

    /**
     * Returns the object it saved so builders can end in one expression;
     * ReceiptClaimSetlleServiceTest reuses it.
     */
    static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    static void link(DynamicObject ar, DynamicObject rec) {
        // Links the receivable's first row to the receipt's first row. rec follows this link ahead
        // of the receipt's core bill fields.
        DynamicObject link = BusinessDataServiceHelper.newDynamicObject("botp_link");
        link.set("sourceentity", "ar_finarbill");
        link.set("sourcebillid", ar.getPkValue());
        link.set("sourceentryid", ar.getDynamicObjectCollection("entry").get(0).getPkValue());
        link.set("targetentity", "cas_recbill");
        link.set("targetbillid", rec.getPkValue());
        link.set("targetentryid", rec.getDynamicObjectCollection("entry").get(0).getPkValue());
        save(link);
    }

    /**
     * Saves the ar app parameter ar_013 for the test org. When it is on, receipts whose core bill
     * is a sales order settle against a receivable carrying that core bill number. A text value
     * makes rec throw ClassCastException.
     */
    private DynamicObject param(Object ar013) {
        DynamicObject param = BusinessDataServiceHelper.newDynamicObject("sys_appparam");
        param.set("org", t.org.getLong("id"));
        param.set("app", "ar");
        param.set("paramkey", "ar_013");
        param.set("paramvalue", ar013);
        return save(param);
    }

    /**
     * Filters on source bill id, so the result counts the journal rows pushed for one receipt.
     */
    static DynamicObjectCollection journals(DynamicObject rec) {
        return QueryServiceHelper.query("ar_journal", "receivedamt", new QFilter[]{new QFilter("sourcebillid", "=", rec.getPkValue())});
    }

    private static List<Long> ids(DynamicObject... bills) {
        return Arrays.stream(bills).map(b -> b.getLong("id")).toList();
    }

    @Test
    public void recSettlesByBotpElseByCoreBillAndPushesJournals() {
        DynamicObject ar1 = t.ar("AR1", 1, 100);
        DynamicObject ar2 = t.ar("AR2", 1, 100);
        // linked to AR1 although its core bill is AR2: the link wins
        DynamicObject linked = receipt(t, "R1", 60, true, "ar_finarbill", "AR2");
        link(ar1, linked);
        DynamicObject byCoreBill = receipt(t, "R2", 30, true, "ar_finarbill", "AR2");
        DynamicObject notPart = receipt(t, "R3", 50, false, "ar_finarbill", "AR2");

        // R1's 60 goes to AR1 by its link, leaving 40. R2's 30 goes to AR2 by core bill, leaving
        // 70. R3 is not part-receivable, so it stays at 0 settled and 50 unsettled with no
        // journal.
        listener.rec(ids(linked, byCoreBill, notPart));

        assertSettled(ar1, 60, 40);
        assertSettled(ar2, 30, 70);
        assertSettled(notPart, 0, 50);
        assertEquals(0, new BigDecimal(60).compareTo(journals(linked).get(0).getBigDecimal("receivedamt")));
        assertEquals(1, journals(byCoreBill).size());
        assertEquals(0, journals(notPart).size());
    }

    @Test
    public void recByOtherCoreBillOnlyWhereAr013IsOn() {
        DynamicObject ar = t.ar("AR1", 1, 100);
        ar.getDynamicObjectCollection("entry").get(0).set("e_corebillno", "SO1");
        save(ar);
        DynamicObject rec = receipt(t, "R1", 40, true, "sm_salorder", "SO1");
        // With ar_013 off, the sales-order core bill does not reach the receivable, yet a journal
        // is still pushed for the receipt.
        DynamicObject ar013 = param(Boolean.FALSE);

        listener.rec(ids(rec));
        assertSettled(ar, 0, 100);
        assertEquals(1, journals(rec).size());

        ar013.set("paramvalue", Boolean.TRUE);
        save(ar013);
        // Running rec again with ar_013 on settles 40 of 100, leaving 60. The journal count stays
        // at 1, so the second run adds no journal row.
        listener.rec(ids(rec));
        assertSettled(ar, 40, 60);
        assertEquals(1, journals(rec).size());
    }

    @Test
    public void recRollsBackEveryBillWhenOneFails() {
        // "false" selects the non-batch path, where R2's failure must also undo R1's settlement,
        // journal and settlement records.
        System.setProperty("isBatchExecutePayOrRec", "false");
        DynamicObject ar = t.ar("AR1", 1, 100);
        DynamicObject linked = receipt(t, "R1", 60, true, "ar_finarbill", "AR1");
        link(ar, linked);
        DynamicObject broken = receipt(t, "R2", 30, true, "sm_salorder", "SO1");
        // a parameter stored as text cannot be read as the Boolean the listener expects
        param("true");

        // R1 on its own would settle 60 against AR1, but after R2 fails nothing of it remains.
        assertThrows(ClassCastException.class, () -> listener.rec(ids(linked, broken)));
        assertSettled(ar, 0, 100);
        assertEquals(0, journals(linked).size());
        assertEquals(0, SettleTestBills.records(ar).length);
    }

    @Test
    public void cancelRecUnsettlesDeletesJournalsAndVoidsLiquidationsInBothModes() {
        // Each batch value runs on fresh data, so cancelling must behave the same in batch and
        // non-batch mode.
        for (String batch : new String[]{"true", "false"}) {
            DataStore.clear();
            t = new SettleTestBills();
            System.setProperty("isBatchExecutePayOrRec", batch);
            DynamicObject ar = t.ar("AR1", 1, 100);
            DynamicObject rec = receipt(t, "R1", 60, true, "", "");
            link(ar, rec);
            listener.rec(ids(rec));
            assertSettled(ar, 60, 40);
            Map<String, DynamicObject> liquidations = new HashMap<>();
            // Liquidations in statuses A, B and C all reference the receipt. After cancelrec, A
            // keeps its status and B and C become D.
            for (String status : new String[]{"A", "B", "C"}) {
                DynamicObject liquidation = BusinessDataServiceHelper.newDynamicObject("ar_liquidation");
                liquidation.set("billstatus", status);
                liquidation.getDynamicObjectCollection("entryentity").addNew().set("sourcebillid", rec.getPkValue());
                liquidations.put(status, save(liquidation));
            }

            // cancelrec unsettles both bills, returns the receipt to status C, and deletes its
            // journals and the receivable's settlement records.
            OperationHelper.assertResult(OperationServiceHelper.executeOperate("cancelrec", "cas_recbill", new Object[]{rec.getPkValue()}, OperateOption.create()));

            assertSettled(ar, 0, 100);
            assertSettled(rec, 0, 60);
            assertEquals("C", reload(rec).getString("billstatus"));
            assertEquals(0, journals(rec).size());
            assertEquals(0, SettleTestBills.records(ar).length);
            assertEquals("A", reload(liquidations.get("A")).getString("billstatus"));
            assertEquals("D", reload(liquidations.get("B")).getString("billstatus"));
            assertEquals("D", reload(liquidations.get("C")).getString("billstatus"));
        }
    }

    /**
     * The payment points at the receivable through its header source bill id, and its single row's
     * e_payableamt is the amount execute locks.
     */
    private static DynamicObject payment(DynamicObject ar, long amt) {
        DynamicObject pay = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        pay.set("sourcebillid", ar.getPkValue());
        pay.getDynamicObjectCollection("entry").addNew().set("e_payableamt", BigDecimal.valueOf(amt));
        return save(pay);
    }

    /**
     * This is the map execute reads. The first execute test also sends a delete with no "info"
     * entry.
     */
    private static Map<String, Object> operate(String operate, DynamicObject pay) {
        return Map.of("operate", operate, "targetpk", pay.getPkValue(), "info", pay);
    }

    private static long locked(DynamicObject ar) {
        return reload(ar).getDynamicObjectCollection("entry").stream().mapToLong(row -> row.getBigDecimal("e_lockedamt").longValue()).sum();
    }

    @Test
    public void executeLocksThePaymentOnItsReceivableAndReleasesItOnDelete() {
        // The two rows hold -100 each, for a plan of -200. A 150 payment locks -100 on row 0 and
        // the remaining -50 on row 1, with -150 on the plan, so the lock takes the receivable's
        // sign and fills rows in order.
        DynamicObject ar = t.ar("AR1", 1, -100, -100);
        DynamicObject pay = payment(ar, 150);

        listener.execute(List.of(operate("save", pay)));
        // Submitting after saving leaves the lock at 150 in total, not 300.
        listener.execute(List.of(operate("submit", pay)));
        assertLocked(ar, -100, -50, -150);

        // A delete that carries only the pk still releases every lock the payment held.
        listener.execute(List.of(Map.of("operate", "delete", "targetpk", pay.getPkValue())));
        assertLocked(ar, 0, 0, 0);
    }

    @Test
    public void executeReleasesEveryPaymentDeletedInOneCallAndKeepsWhatSettlementsLock() {
        // The rows hold 60 and 40. The 10 receipt settled through the link counts as locked too,
        // so the total is 10 + 50 + 20 = 80, and deleting both payments in one call drops it back
        // to 10.
        DynamicObject ar = t.ar("AR-P", 1, 60, 40);
        DynamicObject rec = receipt(t, "R1", 10, true, "", "");
        link(ar, rec);
        listener.rec(ids(rec));
        DynamicObject pay2 = payment(ar, 50);
        DynamicObject pay3 = payment(ar, 20);
        listener.execute(List.of(operate("save", pay2), operate("save", pay3)));
        assertEquals(80, locked(ar));

        listener.execute(List.of(operate("delete", pay2), operate("delete", pay3)));
        assertEquals(10, locked(ar));
    }

    @Test
    public void executeLocksAPaymentBesideAClaim() {
        DynamicObject ar = t.ar("AR-Q", 1, 100);
        ReceiptClaimSetlleService claims = new ReceiptClaimSetlleService();
        String detail = "ar_finarbill_detaillayout";
        // A 30 claim plus the 10 payment gives 40 locked. The later 70 claim exceeds the 60 still
        // free, so it returns one message and the lock stays at 40.
        assertNull(claims.writebackFinArBillLockAmt(List.of(ReceiptClaimSetlleServiceTest.claim(ar, "entry", 0, 30, true, detail))));

        listener.execute(List.of(operate("save", payment(ar, 10))));
        assertEquals(40, locked(ar));
        assertEquals(1, claims.writebackFinArBillLockAmt(List.of(ReceiptClaimSetlleServiceTest.claim(ar, "entry", 0, 70, true, detail))).size());
        assertEquals(40, locked(ar));
    }

    private static void assertLocked(DynamicObject ar, long row0, long row1, long plan) {
        DynamicObject fresh = reload(ar);
        assertEquals(row0, fresh.getDynamicObjectCollection("entry").get(0).getBigDecimal("e_lockedamt").longValue());
        assertEquals(row1, fresh.getDynamicObjectCollection("entry").get(1).getBigDecimal("e_lockedamt").longValue());
        assertEquals(plan, fresh.getDynamicObjectCollection("planentity").get(0).getBigDecimal("planlockedamt").longValue());
        // The expected unplanned lock is the plan total of -200 minus the plan's locked amount, so
        // this helper fits only the two -100 rows built above.
        assertEquals(-200 - plan, fresh.getDynamicObjectCollection("planentity").get(0).getBigDecimal("unplanlockamt").longValue());
    }
}
