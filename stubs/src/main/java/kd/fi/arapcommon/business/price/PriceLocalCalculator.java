// Stand-in for the sibling AR/AP library: entry amounts in the bill currency and in the local currency.
package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Runs a price calculator and converts its totals to the local currency: quotation "1" divides by the exchange
 * rate, any other quotation multiplies; rounded half up to the local currency precision. The local tax is what is
 * left between the two local totals.
 */
public class PriceLocalCalculator {

    private final IPriceCalculate calculator;
    private final BigDecimal exchangeRate;
    private final int basePrecision;
    private final String quotation;

    private BigDecimal amountlocal;
    private BigDecimal pricetaxtotallocal;
    private BigDecimal taxlocal;
    private BigDecimal adjustamtlocal;

    public PriceLocalCalculator(IPriceCalculate calculator, BigDecimal exchangeRate, int basePrecision, String quotation) {
        this.calculator = calculator;
        this.exchangeRate = exchangeRate;
        this.basePrecision = basePrecision;
        this.quotation = quotation;
    }

    public void calculate() {
        calculator.calculate();
        amountlocal = toLocal(calculator.getAmount());
        pricetaxtotallocal = toLocal(calculator.getPricetaxtotal());
        taxlocal = pricetaxtotallocal.subtract(amountlocal);
        adjustamtlocal = toLocal(calculator.getAdjustamt());
    }

    private BigDecimal toLocal(BigDecimal value) {
        if ("1".equals(quotation)) {
            return value.divide(exchangeRate, basePrecision, RoundingMode.HALF_UP);
        }
        return value.multiply(exchangeRate).setScale(basePrecision, RoundingMode.HALF_UP);
    }

    public BigDecimal getAmount() {
        return calculator.getAmount();
    }

    public BigDecimal getAmountlocal() {
        return amountlocal;
    }

    public BigDecimal getPricetaxtotal() {
        return calculator.getPricetaxtotal();
    }

    public BigDecimal getPricetaxtotallocal() {
        return pricetaxtotallocal;
    }

    public BigDecimal getTax() {
        return calculator.getTax();
    }

    public BigDecimal getTaxlocal() {
        return taxlocal;
    }

    public BigDecimal getAdjustamt() {
        return calculator.getAdjustamt();
    }

    public BigDecimal getAdjustamtlocal() {
        return adjustamtlocal;
    }

    public BigDecimal getDiscountamt() {
        return calculator.getDiscountamt();
    }

    public BigDecimal getUnitprice() {
        return calculator.getUnitprice();
    }

    public BigDecimal getTaxunitprice() {
        return calculator.getTaxunitprice();
    }

    public BigDecimal getActunitprice() {
        return calculator.getActunitprice();
    }

    public BigDecimal getActtaxunitprice() {
        return calculator.getActtaxunitprice();
    }
}
