// Stand-in for the sibling AR/AP library: reverses the settlements of cancelled receipts and payments.
package kd.fi.arapcommon.helper;

import java.util.List;

public class CasCancelUnSettleServiceHelper {

    public static void cancelRec(List<Long> recBillPks) {
        throw new UnsupportedOperationException("engine pending");
    }

    public static void cancelPay(List<Long> payBillPks) {
        throw new UnsupportedOperationException("engine pending");
    }
}
