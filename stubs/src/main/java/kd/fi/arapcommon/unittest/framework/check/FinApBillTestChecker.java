// Stand-in for the sibling AR/AP library's test framework: checks of AP financial bills (ap_finapbill).
package kd.fi.arapcommon.unittest.framework.check;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class FinApBillTestChecker {

    public static void validateApFinHeadSettleStatus(DynamicObject bill, String status) {
        RowChecker.checkStatus(bill, status);
    }

    /** Head (unsettled, unsettled local, settled, settled local): the reverse of the AR head check. */
    public static void validateApFinHeadSettleAmt(DynamicObject bill, BigDecimal unset, BigDecimal unsetL, BigDecimal set, BigDecimal setL) {
        FinArBillTestChecker.validateHeadSettleAmt(bill, set, setL, unset, unsetL);
    }

    public static void validateApFinDetailLockAndSettleAmt(DynamicObject entry, BigDecimal lock, BigDecimal unlock, BigDecimal set, BigDecimal setL, BigDecimal unset, BigDecimal unsetL) {
        RowChecker.checkLockAndSettle(entry, RowFields.FIN_ENTRY, lock, unlock, set, setL, unset, unsetL);
    }

    /** A plan row of an AP or an AR bill. */
    public static void validateApFinPlanLockAndSettleAmt(DynamicObject plan, BigDecimal lock, BigDecimal unlock, BigDecimal set, BigDecimal setL, BigDecimal unset, BigDecimal unsetL) {
        RowChecker.checkLockAndSettle(plan, RowFields.PLAN, lock, unlock, set, setL, unset, unsetL);
    }

    public static void validateInitialApFin(DynamicObject bill) {
        RowChecker.checkInitialBill(bill, true, RowFields.FIN_ENTRY, "detailentry", "planentity");
    }

    public static void validateFinishApFin(DynamicObject bill, boolean settled, boolean other) {
        RowChecker.checkFinishBill(bill, true, RowFields.FIN_ENTRY, "detailentry", "planentity");
    }
}
