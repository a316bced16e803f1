// Stand-in for the sibling AR/AP library: unit conversion (rates from the store entity bd_measureunitconv).
package kd.fi.arapcommon.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UnitConvertHelper {

    /**
     * qty x rate, to the base unit's precision; precisionaccount "2" rounds up, "3" down, else half up.
     */
    public static BigDecimal getBaseunitqty(BigDecimal qty, BigDecimal unitCoefficient, DynamicObject baseUnit) {
        BigDecimal baseQty = qty.multiply(unitCoefficient);
        if (baseUnit == null) {
            return baseQty;
        }
        String account = baseUnit.getString("precisionaccount");
        RoundingMode mode = "2".equals(account) ? RoundingMode.UP
            : "3".equals(account) ? RoundingMode.DOWN : RoundingMode.HALF_UP;
        return baseQty.setScale(baseUnit.getInt("precision"), mode);
    }

    /**
     * Base quantity of one unit: 1 for the base unit itself, else numerator / denominator of the material's
     * conversion row; null when the material has none.
     */
    public static BigDecimal getUnitRateConv(long materialId, long unitId, long baseUnitId) {
        if (unitId == baseUnitId) {
            return BigDecimal.ONE;
        }
        DynamicObject conv = QueryServiceHelper.queryOne("bd_measureunitconv", "numerator,denominator",
                new QFilter[]{new QFilter("material", "=", materialId), new QFilter("measureunit", "=", unitId),
                    new QFilter("baseunit", "=", baseUnitId)});
        if (conv == null) {
            return null;
        }
        return conv.getBigDecimal("numerator").divide(conv.getBigDecimal("denominator"), 10, RoundingMode.HALF_UP);
    }
}
