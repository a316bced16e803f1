// Stand-in for the AR liquidation bill app: the unaudit and invalid operations of ar_liquidation.
package kd.fi.arapcommon.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationHandler;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * unaudit (the bill is back in status A) reverses the bill's settlements; invalid voids the
 * bill (status D).
 */
public class LiquidationOpHandler implements OperationHandler {

    @Override
    public void execute(String entity, String op, DynamicObject[] bills, OperateOption option, OperationResult result) {
        if ("invalid".equals(op)) {
            for (DynamicObject bill : bills) {
                bill.set("billstatus", "D");
            }
            SaveServiceHelper.save(bills);
        } else {
            List<Long> billIds = new ArrayList<>(bills.length);
            for (DynamicObject bill : bills) {
                billIds.add(bill.getLong("id"));
            }
            AbstractSettleTemplate.unSettleBills(entity, billIds);
        }
    }
}
