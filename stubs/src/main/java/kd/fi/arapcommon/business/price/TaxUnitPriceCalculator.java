// Stand-in for the sibling AR/AP library: entry calculation from a tax-inclusive unit price.
package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;

/**
 * Works out an entry from a tax-inclusive unit price.
 */
public class TaxUnitPriceCalculator extends AbstractPriceCalculator {

    public TaxUnitPriceCalculator(BigDecimal qty, BigDecimal taxUnitPrice, BigDecimal taxRate, String discountMode, BigDecimal discountRate,
            int precision, BigDecimal adjustAmt, BigDecimal discountAmt) {
        super(qty, taxUnitPrice, taxRate, discountMode, discountRate, precision, adjustAmt, discountAmt, true, false);
    }
}
