// Stand-in for the sibling AR/AP library's test framework: checks of cash payments (cas_paybill).
package kd.fi.arapcommon.unittest.framework.check;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class CasPayBillTestChecker {

    public static void validateCasPayBillLockAndSettleAmt(DynamicObject entry, BigDecimal lock, BigDecimal unlock, BigDecimal set, BigDecimal setL, BigDecimal unset, BigDecimal unsetL) {
        RowChecker.checkLockAndSettle(entry, RowFields.CAS_ENTRY, lock, unlock, set, setL, unset, unsetL);
    }

    public static void validateInitialCasPayBill(DynamicObject bill) {
        RowChecker.checkInitialBill(bill, false, RowFields.CAS_ENTRY, "entry");
    }

    public static void validateFinishCasPayBill(DynamicObject bill) {
        RowChecker.checkFinishBill(bill, false, RowFields.CAS_ENTRY, "entry");
    }
}
