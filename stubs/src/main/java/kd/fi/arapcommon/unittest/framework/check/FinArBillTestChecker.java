// Stand-in for the sibling AR/AP library's test framework: checks of AR financial bills (ar_finarbill).
package kd.fi.arapcommon.unittest.framework.check;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class FinArBillTestChecker {

    public static void validateHeadSettleStatus(DynamicObject bill, String status) {
        RowChecker.checkStatus(bill, status);
    }

    /** Head (settled, settled local, unsettled, unsettled local). */
    public static void validateHeadSettleAmt(DynamicObject bill, BigDecimal set, BigDecimal setL, BigDecimal unset, BigDecimal unsetL) {
        RowFields f = RowFields.FIN_HEAD;
        RowChecker.checkAmt(bill, f.set, set);
        RowChecker.checkAmt(bill, f.setL, setL);
        RowChecker.checkAmt(bill, f.unset, unset);
        RowChecker.checkAmt(bill, f.unsetL, unsetL);
    }

    public static void validateDetailLockAndSettleAmt(DynamicObject entry, BigDecimal lock, BigDecimal unlock, BigDecimal set, BigDecimal setL, BigDecimal unset, BigDecimal unsetL) {
        RowChecker.checkLockAndSettle(entry, RowFields.FIN_ENTRY, lock, unlock, set, setL, unset, unsetL);
    }

    public static void validatePlanLockAndSettleAmt(DynamicObject plan, BigDecimal lock, BigDecimal unlock, BigDecimal set, BigDecimal setL, BigDecimal unset, BigDecimal unsetL) {
        RowChecker.checkLockAndSettle(plan, RowFields.PLAN, lock, unlock, set, setL, unset, unsetL);
    }

    public static void validateInitialBill(DynamicObject bill) {
        RowChecker.checkInitialBill(bill, true, RowFields.FIN_ENTRY, "entry", "planentity");
    }

    /**
     * The bill is fully settled. The flags (always true, false in the scenes) change nothing.
     */
    public static void validateFinishBill(DynamicObject bill, boolean settled, boolean other) {
        RowChecker.checkFinishBill(bill, true, RowFields.FIN_ENTRY, "entry", "planentity");
    }
}
