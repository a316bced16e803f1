/*
 * Tests ReceiptClaimSetlleService. writebackFinArBillLockAmt locks claim amounts on a receivable's
 * rows and plan, returning null when every claim fits or a list of messages when one exceeds what
 * is left. settle pairs each claim with its receipt row. The claim builder is shared with
 * RecBillListenerTest, and its dimension chooses between detail-row, plan-row and whole-bill
 * checks.
 */
package kd.fi.ar.mservice;

import static kd.fi.ar.mservice.SettleTestBills.assertSettled;
import static kd.fi.ar.mservice.SettleTestBills.reload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class ReceiptClaimSetlleServiceTest {

    private SettleTestBills t;
    private final ReceiptClaimSetlleService service = new ReceiptClaimSetlleService();

    @Before
    public void setUp() {
        DataStore.clear();
        t = new SettleTestBills();
    }

    /**
     * The same amount fills recdiffamt, recamt and receivableamt, and claimcomrol turns lock
     * control on. rows names the collection, entry or planentity, whose row id becomes
     * corebillentryid.
     */
    static Map<String, Object> claim(DynamicObject ar, String rows, int row, long amt, boolean ctrl, String dimension) {
        Map<String, Object> claim = new HashMap<>();
        claim.put("corebillid", ar.getLong("id"));
        claim.put("corebillentryid", ar.getDynamicObjectCollection(rows).get(row).getLong("id"));
        claim.put("recdiffamt", BigDecimal.valueOf(amt));
        claim.put("recamt", BigDecimal.valueOf(amt));
        claim.put("receivableamt", BigDecimal.valueOf(amt));
        claim.put("claimcomrol", ctrl);
        claim.put("claimdimension", dimension);
        claim.put("settleorg", ar.getLong("org.id"));
        claim.put("needbuildjournal", true);
        return claim;
    }

    /**
     * Reloads the bill so the assertion reads the saved values rather than the in-memory bill.
     */
    private static long amt(DynamicObject bill, String rows, int row, String field) {
        return reload(bill).getDynamicObjectCollection(rows).get(row).getBigDecimal(field).longValue();
    }

    @Test
    public void detailClaimLocksRowAndPlanUnlessExcessOrNoControl() {
        DynamicObject ar = t.ar("AR1", 1, 100, 100);
        String detail = "ar_finarbill_detaillayout";

        // Locking 60 on row 0, which holds 100, leaves 40 unlocked, and the plan row also records
        // 60.
        assertNull(service.writebackFinArBillLockAmt(List.of(claim(ar, "entry", 0, 60, true, detail))));
        assertEquals(60, amt(ar, "entry", 0, "e_lockedamt"));
        assertEquals(40, amt(ar, "entry", 0, "e_unlockamt"));
        assertEquals(60, amt(ar, "planentity", 0, "planlockedamt"));

        // 30 of the 40 left passes, the next 20 is an excess: nothing is saved
        List<String> msgs = service.writebackFinArBillLockAmt(List.of(claim(ar, "entry", 0, 30, true, detail), claim(ar, "entry", 0, 20, true, detail)));
        // The batch is all-or-nothing: one message names AR1 and the 20.00 excess, and row 0 stays
        // at 60.
        assertEquals(1, msgs.size());
        assertTrue(msgs.get(0), msgs.get(0).contains("AR1") && msgs.get(0).contains("20.00"));
        assertEquals(60, amt(ar, "entry", 0, "e_lockedamt"));

        // With control off, the claim returns no message and locks nothing.
        assertNull(service.writebackFinArBillLockAmt(List.of(claim(ar, "entry", 0, 10, false, detail))));
        assertEquals(60, amt(ar, "entry", 0, "e_lockedamt"));
    }

    @Test
    public void planClaimLocksPlanRowAndDetailRows() {
        DynamicObject ar = t.ar("AR1", 1, 100, 100);

        // Plan row 1 holds 100, so a 150 claim returns a message and locks nothing.
        assertEquals(1, service.writebackFinArBillLockAmt(List.of(claim(ar, "planentity", 1, 150, true, "ar_finarbill_planlayout"))).size());
        assertEquals(0, amt(ar, "planentity", 1, "planlockedamt"));

        // An 80 claim on plan row 1 locks 80 there and spreads 40 to each detail row.
        assertNull(service.writebackFinArBillLockAmt(List.of(claim(ar, "planentity", 1, 80, true, "ar_finarbill_planlayout"))));
        assertEquals(80, amt(ar, "planentity", 1, "planlockedamt"));
        assertEquals(40, amt(ar, "entry", 0, "e_lockedamt"));
        assertEquals(40, amt(ar, "entry", 1, "e_lockedamt"));
    }

    @Test
    public void wholeBillClaimOnlyChecksBillTotals() {
        DynamicObject ar = t.ar("AR1", 1, 100, 100);
        String whole = "ar_finarbill_layout";

        // The whole-bill check sums claims across rows: 150 + 100 = 250 against a 200 bill total
        // yields one message quoting both totals. A lone 150 passes even though row 0 holds only
        // 100.
        List<String> msgs = service.writebackFinArBillLockAmt(List.of(claim(ar, "entry", 0, 150, true, whole), claim(ar, "entry", 1, 100, true, whole)));
        assertEquals(1, msgs.size());
        assertTrue(msgs.get(0), msgs.get(0).contains("250.00") && msgs.get(0).contains("200.00"));
        assertNull(service.writebackFinArBillLockAmt(List.of(claim(ar, "entry", 0, 150, true, whole))));
        // The whole-bill check locks nothing on the row itself.
        assertEquals(0, amt(ar, "entry", 0, "e_lockedamt"));
    }

    @Test
    public void settlePairsEachClaimWithItsReceiptRowAndSkipsWrittenOffBills() {
        DynamicObject ar = t.ar("AR1", 1, 100);
        DynamicObject writtenOff = t.ar("AR2", 1, 100);
        writtenOff.set("hadwrittenoff", true);
        RecBillListenerTest.save(writtenOff);
        DynamicObject rec = RecBillListenerTest.receipt(t, "R1", 60, true, "", "");
        DynamicObject rec2 = RecBillListenerTest.receipt(t, "R2", 40, true, "", "");

        Map<String, Object> first = claim(ar, "entry", 0, 60, true, "ar_finarbill_detaillayout");
        first.put("recbillid", rec.getLong("id"));
        first.put("recbillentryid", rec.getDynamicObjectCollection("entry").get(0).getLong("id"));
        // This claim has a null dimension and targets a bill marked hadwrittenoff. settle leaves
        // AR2 and R2 unsettled, yet R2 still gets a journal.
        Map<String, Object> skipped = claim(writtenOff, "entry", 0, 40, true, null);
        skipped.put("recbillid", rec2.getLong("id"));
        skipped.put("recbillentryid", rec2.getDynamicObjectCollection("entry").get(0).getLong("id"));
        assertNull(service.writebackFinArBillLockAmt(List.of(first)));
        service.settle(List.of(first, skipped));

        // 60 of AR1's 100 is settled, leaving 40, and R1's 60 is settled in full.
        assertSettled(ar, 60, 40);
        assertSettled(rec, 60, 0);
        assertSettled(writtenOff, 0, 100);
        assertSettled(rec2, 0, 40);
        assertEquals(1, RecBillListenerTest.journals(rec).size());
        assertEquals(1, RecBillListenerTest.journals(rec2).size());
    }
}
