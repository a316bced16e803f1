// Stand-in for the sibling AR/AP library: the arithmetic shared by the four price calculators.
package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Works out an entry from one given value: a unit price or a total, with or without tax.
 * <p>
 * A given unit price is lowered by the discount (mode {@link #DISCOUNT_PERCENT}: discount rate in percent of the
 * price; {@link #DISCOUNT_PERUNIT}: discount rate as an amount off each unit) and multiplied by the quantity; a given
 * total is taken as the discounted total, the discount amount being given beside it. The adjustment amount is then
 * added, and the other side (tax-inclusive or tax-exclusive) follows from the tax rate in percent. Amounts are
 * rounded half up to the currency precision; the tax is what is left between the two totals.
 */
public abstract class AbstractPriceCalculator implements IPriceCalculate {

    public static final String DISCOUNT_PERCENT = "PERCENT";
    public static final String DISCOUNT_PERUNIT = "PERUNIT";
    private static final int PRICE_SCALE = 10;
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private final BigDecimal qty;
    private final BigDecimal price;
    private final BigDecimal taxRate;
    private final String discountMode;
    private final BigDecimal discountRate;
    private final int precision;
    private final BigDecimal adjustAmt;
    private final BigDecimal discountAmt;
    private final boolean includeTax;
    private final boolean priceTotal;

    private BigDecimal amount;
    private BigDecimal tax;
    private BigDecimal pricetaxtotal;
    private BigDecimal adjustamt;
    private BigDecimal discountamt;
    private BigDecimal unitprice;
    private BigDecimal taxunitprice;
    private BigDecimal actunitprice;
    private BigDecimal acttaxunitprice;

    protected AbstractPriceCalculator(BigDecimal qty, BigDecimal price, BigDecimal taxRate, String discountMode,
            BigDecimal discountRate, int precision, BigDecimal adjustAmt, BigDecimal discountAmt, boolean includeTax,
            boolean priceTotal) {
        this.qty = nvl(qty);
        this.price = nvl(price);
        this.taxRate = nvl(taxRate);
        this.discountMode = discountMode;
        this.discountRate = nvl(discountRate);
        this.precision = precision;
        this.adjustAmt = nvl(adjustAmt);
        this.discountAmt = nvl(discountAmt);
        this.includeTax = includeTax;
        this.priceTotal = priceTotal;
    }

    @Override
    public void calculate() {
        BigDecimal listPrice;
        BigDecimal actPrice;
        BigDecimal netTotal;
        if (priceTotal) {
            netTotal = round(price);
            discountamt = round(discountAmt);
            listPrice = perUnit(netTotal.add(discountamt));
            actPrice = perUnit(netTotal);
        } else {
            listPrice = price;
            if (DISCOUNT_PERCENT.equals(discountMode)) {
                actPrice = price.multiply(HUNDRED.subtract(discountRate)).divide(HUNDRED, PRICE_SCALE, RoundingMode.HALF_UP);
            } else if (DISCOUNT_PERUNIT.equals(discountMode)) {
                actPrice = price.subtract(discountRate);
            } else {
                actPrice = price;
            }
            netTotal = round(actPrice.multiply(qty));
            discountamt = round(listPrice.multiply(qty)).subtract(netTotal);
        }
        adjustamt = round(adjustAmt);
        BigDecimal total = netTotal.add(adjustamt);
        BigDecimal taxFactor = BigDecimal.ONE.add(taxRate.divide(HUNDRED, PRICE_SCALE, RoundingMode.HALF_UP));
        if (includeTax) {
            pricetaxtotal = total;
            amount = total.divide(taxFactor, precision, RoundingMode.HALF_UP);
            tax = pricetaxtotal.subtract(amount);
            taxunitprice = listPrice;
            acttaxunitprice = actPrice;
            unitprice = listPrice.divide(taxFactor, PRICE_SCALE, RoundingMode.HALF_UP);
            actunitprice = actPrice.divide(taxFactor, PRICE_SCALE, RoundingMode.HALF_UP);
        } else {
            amount = total;
            tax = round(total.multiply(taxRate).divide(HUNDRED, PRICE_SCALE, RoundingMode.HALF_UP));
            pricetaxtotal = amount.add(tax);
            unitprice = listPrice;
            actunitprice = actPrice;
            taxunitprice = listPrice.multiply(taxFactor);
            acttaxunitprice = actPrice.multiply(taxFactor);
        }
    }

    private BigDecimal perUnit(BigDecimal total) {
        return qty.signum() == 0 ? BigDecimal.ZERO : total.divide(qty, PRICE_SCALE, RoundingMode.HALF_UP);
    }

    private BigDecimal round(BigDecimal value) {
        return value.setScale(precision, RoundingMode.HALF_UP);
    }

    private static BigDecimal nvl(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    @Override
    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public BigDecimal getTax() {
        return tax;
    }

    @Override
    public BigDecimal getPricetaxtotal() {
        return pricetaxtotal;
    }

    @Override
    public BigDecimal getAdjustamt() {
        return adjustamt;
    }

    @Override
    public BigDecimal getDiscountamt() {
        return discountamt;
    }

    @Override
    public BigDecimal getUnitprice() {
        return unitprice;
    }

    @Override
    public BigDecimal getTaxunitprice() {
        return taxunitprice;
    }

    @Override
    public BigDecimal getActunitprice() {
        return actunitprice;
    }

    @Override
    public BigDecimal getActtaxunitprice() {
        return acttaxunitprice;
    }
}
