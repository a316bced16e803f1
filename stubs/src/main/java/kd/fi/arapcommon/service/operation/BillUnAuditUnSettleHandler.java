// Stand-in for the sibling AR/AP library: what unaudit of an AR / AP bill does to its settlements.
package kd.fi.arapcommon.service.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationHandler;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * An unaudited bill gives back every settlement it takes part in and returns to its first state.
 */
public class BillUnAuditUnSettleHandler implements OperationHandler {

    @Override
    public void execute(String entity, String op, DynamicObject[] bills, OperateOption option, OperationResult result) {
        List<Long> ids = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            ids.add(bill.getLong("id"));
        }
        AbstractSettleTemplate.unSettleBills(entity, ids);
    }
}
