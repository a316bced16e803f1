// Stand-in for the sibling AR/AP library: entry calculation from a tax-exclusive total (amount).
package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;

/**
 * Works out an entry from a tax-exclusive total (amount).
 */
public class PriceTotalCalculator extends AbstractPriceCalculator {

    public PriceTotalCalculator(BigDecimal qty, BigDecimal amount, BigDecimal taxRate, String discountMode, BigDecimal discountRate,
            int precision, BigDecimal adjustAmt, BigDecimal discountAmt) {
        super(qty, amount, taxRate, discountMode, discountRate, precision, adjustAmt, discountAmt, false, true);
    }
}
