// Stand-in for the sibling AR/AP library: entry calculation from a tax-inclusive total (price-tax total).
package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;

/**
 * Works out an entry from a tax-inclusive total (price-tax total).
 */
public class PriceTaxTotalCalculator extends AbstractPriceCalculator {

    public PriceTaxTotalCalculator(BigDecimal qty, BigDecimal priceTaxTotal, BigDecimal taxRate, String discountMode, BigDecimal discountRate,
            int precision, BigDecimal adjustAmt, BigDecimal discountAmt) {
        super(qty, priceTaxTotal, taxRate, discountMode, discountRate, precision, adjustAmt, discountAmt, true, true);
    }
}
