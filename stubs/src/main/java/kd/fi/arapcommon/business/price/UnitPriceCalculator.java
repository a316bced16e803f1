// Stand-in for the sibling AR/AP library: entry calculation from a tax-exclusive unit price.
package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;

/**
 * Works out an entry from a tax-exclusive unit price.
 */
public class UnitPriceCalculator extends AbstractPriceCalculator {

    public UnitPriceCalculator(BigDecimal qty, BigDecimal unitPrice, BigDecimal taxRate, String discountMode, BigDecimal discountRate,
            int precision, BigDecimal adjustAmt, BigDecimal discountAmt) {
        super(qty, unitPrice, taxRate, discountMode, discountRate, precision, adjustAmt, discountAmt, false, false);
    }
}
