// Stand-in for the sibling AR/AP library: rebuilds the receivable plan rows of bills from their totals.
package kd.fi.arapcommon.service.plan.split;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Spreads the price-tax total of a bill over its plan rows ({@code planentity}).
 */
public class PlanSplitAndBuilder {

    /**
     * Rebuilds the plan rows of each bill from its head totals. Plan rows already on the bill (for a pushed bill, those
     * converted from the source) keep their dates and share the totals in proportion to their old amounts, the last row
     * taking the rounding rest; a bill without plan rows, or whose rows hold nothing, gets one row due on the bill's
     * due date. Every row is then open: unsettled and unlocked by its whole amount.
     */
    public static void splitAndBuild(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            DynamicObjectCollection plans = bill.getDynamicObjectCollection("planentity");
            BigDecimal weightSum = BigDecimal.ZERO;
            for (DynamicObject plan : plans) {
                weightSum = weightSum.add(plan.getBigDecimal("planpricetax"));
            }
            if (weightSum.signum() == 0) {
                plans.clear();
                DynamicObject plan = plans.addNew();
                plan.set("planduedate", bill.getDate("duedate"));
                plan.set("planpricetax", BigDecimal.ONE);
                weightSum = BigDecimal.ONE;
            }
            BigDecimal total = bill.getBigDecimal("pricetaxtotal");
            BigDecimal totalLocal = bill.getBigDecimal("pricetaxtotalloc");
            int precision = bill.getInt("currency.amtprecision");
            int basePrecision = bill.getInt("basecurrency.amtprecision");
            BigDecimal restAmt = total;
            BigDecimal restLocal = totalLocal;
            for (int i = 0; i < plans.size(); i++) {
                DynamicObject plan = plans.get(i);
                BigDecimal amt = restAmt;
                BigDecimal localAmt = restLocal;
                if (i < plans.size() - 1) {
                    BigDecimal weight = plan.getBigDecimal("planpricetax");
                    amt = total.multiply(weight).divide(weightSum, precision, RoundingMode.HALF_UP);
                    localAmt = totalLocal.multiply(weight).divide(weightSum, basePrecision, RoundingMode.HALF_UP);
                    restAmt = restAmt.subtract(amt);
                    restLocal = restLocal.subtract(localAmt);
                }
                plan.set("planpricetax", amt);
                plan.set("planpricetaxloc", localAmt);
                plan.set("unplansettleamt", amt);
                plan.set("unplansettlelocamt", localAmt);
                plan.set("unplanlockamt", amt);
                plan.set("planlockedamt", BigDecimal.ZERO);
            }
        }
    }
}
