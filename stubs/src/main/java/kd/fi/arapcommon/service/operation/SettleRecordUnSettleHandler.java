// Stand-in for the sibling AR/AP library: the unsettle operation of ar_settlerecord / ap_settlerecord.
package kd.fi.arapcommon.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationHandler;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * Reverses the settle records: both sides restored, records and journals removed.
 */
public class SettleRecordUnSettleHandler implements OperationHandler {

    @Override
    public void execute(String entity, String op, DynamicObject[] bills, OperateOption option, OperationResult result) {
        AbstractSettleTemplate.unSettleRecords(bills, false);
    }
}
