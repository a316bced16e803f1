// Stand-in for the host platform's AR/AP conversion plug-in helper: base unit quantity.
package kd.bos.ext.fi.plugin.ArApConvert;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.helper.UnitConvertHelper;

/**
 * Unit conversion used when converted bills are initialised.
 */
public class InitConvertHelper {

    /**
     * The quantity in the base unit, rounded by the base unit's precision (the same rule as the AR/AP library's).
     */
    public static BigDecimal getBaseunitqty(BigDecimal qty, BigDecimal unitCoefficient, DynamicObject baseUnit) {
        return UnitConvertHelper.getBaseunitqty(qty, unitCoefficient, baseUnit);
    }
}
