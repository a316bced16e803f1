// Stand-in for the sibling AR/AP library: reverses the settlements of cancelled receipts.
package kd.fi.arapcommon.helper;

import java.util.List;

import kd.fi.arapcommon.service.AbstractSettleTemplate;

public class CasCancelUnSettleServiceHelper {

    /**
     * Every settlement the receipts take part in is reversed, and the receipts return to their
     * first state.
     */
    public static void cancelRec(List<Long> recBillPks) {
        AbstractSettleTemplate.unSettleBills("cas_recbill", recBillPks);
    }
}
