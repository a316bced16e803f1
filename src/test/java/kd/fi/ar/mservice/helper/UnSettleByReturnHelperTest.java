/*
 * Exercises UnSettleByReturnHelper by first settling receivables against receipts from
 * SettleTestBills through the AR-receipt settle service, then calling one of its overloads.
 * Outcomes are read back in two ways: as the bills' settled and open amounts through
 * assertSettled, and as settle records flagged iswrittenoff, the red records the reversal creates.
 * The tests cover a receivable's own records, a receipt acting as assistant across shared records,
 * two returns touching one record, and a later unaudit that must not reverse anything twice.
 */
package kd.fi.ar.mservice.helper;

import static kd.fi.ar.mservice.SettleTestBills.assertSettled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.ar.mservice.SettleTestBills;
import kd.fi.arapcommon.api.param.NoAssignSettleParam;
import kd.fi.arapcommon.api.param.ServiceNameEnum;
import kd.fi.arapcommon.enums.SettleTypeEnum;
import kd.fi.arapcommon.factory.ArApServiceAPIFactory;
import kd.fi.arapcommon.helper.OperationHelper;

public class UnSettleByReturnHelperTest {

    private SettleTestBills t;

    @Before
    public void setUp() {
        // Each test starts from an empty store, so the counts from redRecords cover only that
        // test.
        DataStore.clear();
        t = new SettleTestBills();
    }

    /**
     * Settles one receivable as main bill against the given receipts as assistant bills, for the
     * test org with the auto settle type. The tests then read the first settle record of each
     * settled receivable.
     */
    private void settle(DynamicObject ar, DynamicObject... recs) {
        NoAssignSettleParam param = new NoAssignSettleParam(t.org.getLong("id"), SettleTypeEnum.AUTO.getValue());
        param.setMainBillIds(Set.of(ar.getLong("id")));
        Set<Long> recIds = new HashSet<>();
        for (DynamicObject rec : recs) {
            recIds.add(rec.getLong("id"));
        }
        param.setAsstBillIds(recIds);
        ArApServiceAPIFactory.getSettleService(ServiceNameEnum.ARRECSETTLE.getValue()).settle(param);
    }

    /**
     * Loads every settle record with iswrittenoff true; these are the red records the assertions
     * count.
     */
    private static DynamicObject[] redRecords() {
        return BusinessDataServiceHelper.load("ar_settlerecord", null, new QFilter[]{new QFilter("iswrittenoff", "=", true)});
    }

    @Test
    public void ownRecordsAreReversedByAuditedRedRecords() {
        DynamicObject ar = t.ar("AR1", 1, 100);
        DynamicObject rec = t.rec("R1", 1, 60);
        settle(ar, rec);

        // The single-argument overload takes the receivable's id.
        UnSettleByReturnHelper.unSettleByReturn(ar.getLong("id"));

        assertSettled(ar, 0, 100);
        assertSettled(rec, 0, 60);
        DynamicObject[] reds = redRecords();
        assertEquals(1, reds.length);
        // The red record is stored audited (status C) and carries the reversed 60 as a negative
        // amount on both head and line.
        assertEquals("C", reds[0].getString("billstatus"));
        assertEquals(-60, reds[0].getBigDecimal("settleamt").longValue());
        assertEquals(-60, reds[0].getDynamicObjectCollection("entry").get(0).getBigDecimal("settleamt").longValue());
    }

    @Test
    public void asAssistantWholeRecordsAndOnlyItsLinesOfSharedRecordsAreReversed() {
        DynamicObject shared = t.ar("AR2", 1, 100);
        DynamicObject other = t.rec("R2", 1, 50);
        DynamicObject ret = t.rec("R1", 2, 100);
        // ret's 100 is split: 50 settles with shared alongside other's 50, and the remaining 50
        // settles with own below.
        settle(shared, other, ret);
        DynamicObject own = t.ar("AR1", 3, 50);
        settle(own, ret);
        DynamicObject sharedRecord = SettleTestBills.records(shared)[0];
        DynamicObject ownRecord = SettleTestBills.records(own)[0];
        long retLineId = sharedRecord.getDynamicObjectCollection("entry").stream()
                .filter(line -> line.getLong("billid") == ret.getLong("id")).findFirst().get().getLong("id");

        // Reverses ret as assistant. own's record holds only ret, so it is reversed whole;
        // shared's record keeps other's 50 and loses only ret's line.
        UnSettleByReturnHelper.unSettleByReturn("cas_recbill", ret.getLong("id"), new Date());

        assertSettled(ret, 0, 100);
        assertSettled(other, 50, 0);
        assertSettled(own, 0, 50);
        assertSettled(shared, 50, 50);
        DynamicObject[] reds = redRecords();
        assertEquals(2, reds.length);
        for (DynamicObject red : reds) {
            assertEquals(1, red.getDynamicObjectCollection("entry").size());
            assertEquals(ret.getLong("id"), red.getDynamicObjectCollection("entry").get(0).getLong("billid"));
        }
        DynamicObject ownAfter = BusinessDataServiceHelper.loadSingle(ownRecord.getPkValue(), "ar_settlerecord");
        // hadwrittenoff marks what was reversed. It is set on own's head and line, but on shared's
        // record only on ret's line, because the head still carries other's settlement.
        assertTrue(ownAfter.getBoolean("hadwrittenoff"));
        assertTrue(ownAfter.getDynamicObjectCollection("entry").get(0).getBoolean("hadwrittenoff"));
        DynamicObject sharedAfter = BusinessDataServiceHelper.loadSingle(sharedRecord.getPkValue(), "ar_settlerecord");
        assertFalse(sharedAfter.getBoolean("hadwrittenoff"));
        for (DynamicObject line : sharedAfter.getDynamicObjectCollection("entry")) {
            assertEquals(line.getLong("id") == retLineId, line.getBoolean("hadwrittenoff"));
        }
    }

    /** A refund's red record has its line's share of the head; the main bill's return leaves that line alone. */
    @Test
    public void redRecordsHoldTheHeadOfTheirLinesAndReverseEachLineOnce() {
        DynamicObject ar = t.ar("AR2", 1, 100);
        DynamicObject recX = t.rec("REC-X", 1, 30);
        DynamicObject recY = t.rec("REC-Y", 1, 40);
        settle(ar, recX, recY);

        // recX's return reverses its line first, so the receivable's return afterwards must
        // reverse only recY's line, not recX's again.
        UnSettleByReturnHelper.unSettleByReturn("cas_recbill", recX.getLong("id"));
        UnSettleByReturnHelper.unSettleByReturn("ar_finarbill", ar.getLong("id"));

        assertSettled(ar, 0, 100);
        DynamicObject[] reds = redRecords();
        assertEquals(2, reds.length);
        for (DynamicObject red : reds) {
            DynamicObject line = red.getDynamicObjectCollection("entry").get(0);
            assertEquals(1, red.getDynamicObjectCollection("entry").size());
            // Each red record holds one line, and its head equals that line: −30 for recX, −40 for
            // recY, rather than the original record's whole 70.
            assertEquals(line.getLong("billid") == recX.getLong("id") ? -30 : -40, line.getBigDecimal("settleamt").longValue());
            assertEquals(0, line.getBigDecimal("settleamt").compareTo(red.getBigDecimal("settleamt")));
        }
    }

    @Test
    public void reversedRecordsAndLinesAreNotReversedAgainByUnaudit() {
        DynamicObject ar = t.ar("AR1", 1, 100);
        DynamicObject rec = t.rec("R1", 1, 60);
        settle(ar, rec);
        DynamicObject shared = t.ar("AR2", 2, 100);
        DynamicObject other = t.rec("R2", 2, 50);
        DynamicObject ret = t.rec("R3", 3, 50);
        settle(shared, other, ret);

        // Reverses ar's whole record and ret's line in shared's record before both receivables are
        // unaudited.
        UnSettleByReturnHelper.unSettleByReturn(ar.getLong("id"));
        UnSettleByReturnHelper.unSettleByReturn("cas_recbill", ret.getLong("id"));
        for (DynamicObject bill : new DynamicObject[]{ar, shared}) {
            OperationHelper.assertResult(OperationServiceHelper.executeOperate("unaudit", "ar_finarbill", new Object[]{bill.getPkValue()}, OperateOption.create()));
        }

        // Unaudit reopens only what was still settled, namely other's 50 against shared. rec and
        // ret, already reversed by the returns, are not reversed again.
        assertSettled(rec, 0, 60);
        assertSettled(ret, 0, 50);
        assertSettled(other, 0, 50);
        assertSettled(shared, 0, 100);
    }
}
