// Stand-in for the sibling AR/AP library: settlement service API.
package kd.fi.arapcommon.api.settle;

import kd.fi.arapcommon.api.param.AssignSettleParam;
import kd.fi.arapcommon.api.param.NoAssignSettleParam;

public interface ISettleService {

    /**
     * Automatic settlement: pairs main and assistant bills of the org by counterparty and currency
     * (or only by BOTP link, or only by core bill number).
     */
    void settle(NoAssignSettleParam param);

    /**
     * Settles the given main and assistant details that share a match field value.
     */
    void assignSettle(AssignSettleParam param);
}
