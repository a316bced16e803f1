// Stand-in for the AR/AP business bill app: the woff and batchwoff operations (reversal of business bills).
package kd.fi.arapcommon.opplugin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationHandler;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Reverses each business bill: a new audited bill of the same entity, converted from it with every amount and
 * quantity negated (unit prices, rates and unit coefficients kept), saved and linked to the bill it reverses.
 */
public class BusBillWoffOpHandler implements OperationHandler {

    @Override
    public void execute(String entity, String op, DynamicObject[] bills, OperateOption option, OperationResult result) {
        Map<Long, Set<Long>> srcIds = new LinkedHashMap<>(bills.length);
        for (DynamicObject bill : bills) {
            srcIds.put(bill.getLong("id"), Collections.emptySet());
        }
        List<DynamicObject> reversals = ConvertServiceHelper.push(entity, "entry", entity, "entry", null, srcIds, Collections.emptyMap());
        for (DynamicObject reversal : reversals) {
            ConvertServiceHelper.negate(reversal);
            reversal.set("billstatus", "C");
        }
        DynamicObject[] reversalBills = reversals.toArray(new DynamicObject[0]);
        SaveServiceHelper.save(reversalBills);
        ConvertServiceHelper.saveLinks(entity, "entry", reversalBills);
    }
}
