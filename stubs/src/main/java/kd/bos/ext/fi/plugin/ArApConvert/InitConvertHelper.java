// Stand-in for the host platform's AR/AP conversion plug-in helper: base unit quantity.
package kd.bos.ext.fi.plugin.ArApConvert;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Unit conversion used when converted bills are initialised.
 */
public class InitConvertHelper {

    /**
     * The quantity in the base unit: quantity times the unit coefficient, rounded to the base unit's "precision" by
     * its "precisionaccount" ("2" rounds up, "3" rounds down, anything else half up). Without a base unit the product
     * is returned as it is.
     */
    public static BigDecimal getBaseunitqty(BigDecimal qty, BigDecimal unitCoefficient, DynamicObject baseUnit) {
        BigDecimal baseQty = qty.multiply(unitCoefficient);
        if (baseUnit == null) {
            return baseQty;
        }
        String account = baseUnit.getString("precisionaccount");
        RoundingMode mode = "2".equals(account) ? RoundingMode.UP : "3".equals(account) ? RoundingMode.DOWN : RoundingMode.HALF_UP;
        return baseQty.setScale(baseUnit.getInt("precision"), mode);
    }
}
