// Stand-in for the sibling AR/AP library's test framework: checks of received (advance) receipt entries.
package kd.fi.arapcommon.unittest.framework.check;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class ReceivedSettleTestChecker {

    /** The entry's settled and unsettled amount. */
    public static void checkEntry(DynamicObject entry, BigDecimal settled, BigDecimal unsettled) {
        RowChecker.checkAmt(entry, RowFields.CAS_ENTRY.set, settled);
        RowChecker.checkAmt(entry, RowFields.CAS_ENTRY.unset, unsettled);
    }
}
