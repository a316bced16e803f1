// Stand-in for the sibling AR/AP library's test framework: checks of cash receipts (cas_recbill).
package kd.fi.arapcommon.unittest.framework.check;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class CasRecBillTestChecker {

    public static void validateBillLockAndSettleAmt(DynamicObject entry, BigDecimal lock, BigDecimal unlock, BigDecimal set, BigDecimal setL, BigDecimal unset, BigDecimal unsetL) {
        RowChecker.checkLockAndSettle(entry, RowFields.CAS_ENTRY, lock, unlock, set, setL, unset, unsetL);
    }

    public static void validateInitialBill(DynamicObject bill) {
        RowChecker.checkInitialBill(bill, false, RowFields.CAS_ENTRY, "entry");
    }

    public static void validateFinishBill(DynamicObject bill) {
        RowChecker.checkFinishBill(bill, false, RowFields.CAS_ENTRY, "entry");
    }
}
