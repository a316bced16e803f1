// Stand-in for the sibling AR/AP library: price calculation of one bill entry.
package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;

/**
 * Works out the prices and amounts of one entry in the bill currency.
 */
public interface IPriceCalculate {

    void calculate();

    BigDecimal getAmount();

    BigDecimal getTax();

    BigDecimal getPricetaxtotal();

    BigDecimal getAdjustamt();

    BigDecimal getDiscountamt();

    BigDecimal getUnitprice();

    BigDecimal getTaxunitprice();

    BigDecimal getActunitprice();

    BigDecimal getActtaxunitprice();
}
