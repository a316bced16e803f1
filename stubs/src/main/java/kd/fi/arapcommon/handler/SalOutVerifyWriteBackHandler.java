// Stand-in for the supply chain app: write-back of verified quantities and amounts on sales-out bills.
package kd.fi.arapcommon.handler;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationHandler;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Operation "verifywriteback" of im_saloutbill. Option "disposeList" (JSON) holds the rows of the
 * verification (entity, pk, entrypk, verifyqty, verifyamt, confirmamt, needDisposeRemain ...);
 * option "settle" is "false" when a verification is undone. Rows of this entity change their
 * entry's billentry fields verifiedqty, unverifyqty, verifiedamt and confirmedamt. With
 * needDisposeRemain, an entry whose unverified quantity reaches 0 takes its whole amountandtax as
 * verified, and one whose verified quantity goes back to 0 has nothing verified.
 */
public class SalOutVerifyWriteBackHandler implements OperationHandler {

    @Override
    public void execute(String entity, String op, DynamicObject[] bills, OperateOption option,
            OperationResult result) {
        boolean settle = !"false".equals(String.valueOf(option.getVariableValue("settle")));
        List<JSONObject> rows = JSON.parseArray(String.valueOf(option.getVariableValue("disposeList")),
                JSONObject.class);
        Map<Long, DynamicObject> entries = new HashMap<>();
        for (DynamicObject bill : bills) {
            for (DynamicObject entry : bill.getDynamicObjectCollection("billentry")) {
                entries.put(entry.getLong("id"), entry);
            }
        }
        for (JSONObject row : rows) {
            DynamicObject entry = entries.get(row.getLong("entrypk"));
            if (!entity.equalsIgnoreCase(row.getString("entity")) || entry == null) {
                continue;
            }
            BigDecimal qty = nvl(row.getBigDecimal("verifyqty"));
            BigDecimal amt = nvl(row.getBigDecimal("verifyamt"));
            BigDecimal confirmAmt = nvl(row.getBigDecimal("confirmamt"));
            if (!settle) {
                qty = qty.negate();
                amt = amt.negate();
                confirmAmt = confirmAmt.negate();
            }
            BigDecimal verifiedQty = entry.getBigDecimal("verifiedqty").add(qty);
            BigDecimal unverifyQty = entry.getBigDecimal("unverifyqty").subtract(qty);
            BigDecimal verifiedAmt = entry.getBigDecimal("verifiedamt").add(amt);
            if (row.getBooleanValue("needDisposeRemain")) {
                if (unverifyQty.signum() == 0) {
                    verifiedAmt = entry.getBigDecimal("amountandtax");
                } else if (verifiedQty.signum() == 0) {
                    verifiedAmt = BigDecimal.ZERO;
                }
            }
            entry.set("verifiedqty", verifiedQty);
            entry.set("unverifyqty", unverifyQty);
            entry.set("verifiedamt", verifiedAmt);
            entry.set("confirmedamt", entry.getBigDecimal("confirmedamt").add(confirmAmt));
        }
        SaveServiceHelper.save(bills);
    }

    private static BigDecimal nvl(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
