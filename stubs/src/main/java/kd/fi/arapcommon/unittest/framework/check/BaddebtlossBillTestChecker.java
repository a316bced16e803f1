// Stand-in for the sibling AR/AP library's test framework: checks of bad-debt loss bills (ar_baddebtlossbill).
package kd.fi.arapcommon.unittest.framework.check;

import kd.bos.dataentity.entity.DynamicObject;

public class BaddebtlossBillTestChecker {

    public static void validateInitialBill(DynamicObject bill) {
        RowChecker.checkInitialBill(bill, true, RowFields.CAS_ENTRY, "entry");
    }

    public static void validateFinishBill(DynamicObject bill) {
        RowChecker.checkFinishBill(bill, true, RowFields.CAS_ENTRY, "entry");
    }
}
