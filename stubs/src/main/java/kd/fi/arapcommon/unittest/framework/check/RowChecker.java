// Stand-in for the sibling AR/AP library's test framework: compares stored row amounts with expected ones.
package kd.fi.arapcommon.unittest.framework.check;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.unittest.framework.KDAssert;

/**
 * Shared checks of the bill checkers. Amounts compare by value, so 100 equals 100.00.
 */
public class RowChecker {

    /** Asserts one stored amount. */
    public static void checkAmt(DynamicObject row, String field, BigDecimal expected) {
        BigDecimal actual = row.getBigDecimal(field);
        KDAssert.assertEquals(name(row) + "." + field + " expected " + expected + " but was " + actual,
                true, expected.compareTo(actual) == 0);
    }

    /** The six numbers of a row in the order (locked, unlocked, settled, settled local, unsettled, unsettled local). */
    public static void checkLockAndSettle(DynamicObject row, RowFields f, BigDecimal lock, BigDecimal unlock,
                                          BigDecimal set, BigDecimal setL, BigDecimal unset, BigDecimal unsetL) {
        checkAmt(row, f.lock, lock);
        checkAmt(row, f.unlock, unlock);
        checkAmt(row, f.set, set);
        checkAmt(row, f.setL, setL);
        checkAmt(row, f.unset, unset);
        checkAmt(row, f.unsetL, unsetL);
    }

    /** Settled amounts and locks are 0, the rest is open. */
    public static void checkInitialRow(DynamicObject row, RowFields f) {
        BigDecimal amt = row.getBigDecimal(f.amt);
        checkAmt(row, f.set, BigDecimal.ZERO);
        checkAmt(row, f.setL, BigDecimal.ZERO);
        checkAmt(row, f.unset, amt);
        checkAmt(row, f.unsetL, row.getBigDecimal(f.amtL));
        checkAmt(row, f.lock, BigDecimal.ZERO);
        checkAmt(row, f.unlock, amt);
    }

    /** Everything is settled and locked, nothing is open. */
    public static void checkFinishRow(DynamicObject row, RowFields f) {
        BigDecimal amt = row.getBigDecimal(f.amt);
        checkAmt(row, f.set, amt);
        checkAmt(row, f.setL, row.getBigDecimal(f.amtL));
        checkAmt(row, f.unset, BigDecimal.ZERO);
        checkAmt(row, f.unsetL, BigDecimal.ZERO);
        checkAmt(row, f.lock, amt);
        checkAmt(row, f.unlock, BigDecimal.ZERO);
    }

    /** Every row of the named collections is initial, and the head too when it has settle fields. */
    public static void checkInitialBill(DynamicObject bill, boolean head, RowFields rowFields, String... collections) {
        if (head) {
            checkStatus(bill, RowFields.UNSETTLE);
            checkInitialRow(bill, RowFields.FIN_HEAD);
        }
        for (String key : collections) {
            for (DynamicObject row : bill.getDynamicObjectCollection(key)) {
                checkInitialRow(row, "planentity".equals(key) ? RowFields.PLAN : rowFields);
            }
        }
    }

    /** Every row of the named collections is fully settled, and the head too when it has settle fields. */
    public static void checkFinishBill(DynamicObject bill, boolean head, RowFields rowFields, String... collections) {
        if (head) {
            checkStatus(bill, RowFields.SETTLED);
            checkFinishRow(bill, RowFields.FIN_HEAD);
        }
        for (String key : collections) {
            for (DynamicObject row : bill.getDynamicObjectCollection(key)) {
                checkFinishRow(row, "planentity".equals(key) ? RowFields.PLAN : rowFields);
            }
        }
    }

    public static void checkStatus(DynamicObject bill, String status) {
        KDAssert.assertEquals(name(bill) + " settle status", status, bill.getString(RowFields.STATUS));
    }

    private static String name(DynamicObject obj) {
        String no = obj.getString("billno");
        return obj.getDataEntityType().getName() + (no != null ? " " + no : " seq " + obj.getInt("seq"));
    }
}
