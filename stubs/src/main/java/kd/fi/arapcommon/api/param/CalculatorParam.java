// Stand-in for the sibling AR/AP library: pricing inputs of one pushed entry.
package kd.fi.arapcommon.api.param;

import java.math.BigDecimal;

/**
 * Pricing inputs read off a target bill and one of its entries.
 */
public class CalculatorParam {

    private boolean includeTax;
    private boolean priceTotal;
    private BigDecimal qty = BigDecimal.ZERO;
    private BigDecimal taxUnitPrice = BigDecimal.ZERO;
    private BigDecimal unitPrice = BigDecimal.ZERO;
    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal priceTaxTotal = BigDecimal.ZERO;
    private BigDecimal taxRate = BigDecimal.ZERO;
    private String discountMode;
    private BigDecimal discountRate = BigDecimal.ZERO;
    private BigDecimal discountAmt = BigDecimal.ZERO;
    private BigDecimal adjustAmt = BigDecimal.ZERO;
    private int currencyPrecision;
    private BigDecimal exchangeRate = BigDecimal.ONE;
    private int baseCurrencyPrecision;
    private String quotation;

    public boolean isIncludeTax() {
        return includeTax;
    }

    public void setIncludeTax(boolean includeTax) {
        this.includeTax = includeTax;
    }

    public boolean isPriceTotal() {
        return priceTotal;
    }

    public void setPriceTotal(boolean priceTotal) {
        this.priceTotal = priceTotal;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getTaxUnitPrice() {
        return taxUnitPrice;
    }

    public void setTaxUnitPrice(BigDecimal taxUnitPrice) {
        this.taxUnitPrice = taxUnitPrice;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getPriceTaxTotal() {
        return priceTaxTotal;
    }

    public void setPriceTaxTotal(BigDecimal priceTaxTotal) {
        this.priceTaxTotal = priceTaxTotal;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public String getDiscountMode() {
        return discountMode;
    }

    public void setDiscountMode(String discountMode) {
        this.discountMode = discountMode;
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public BigDecimal getDiscountAmt() {
        return discountAmt;
    }

    public void setDiscountAmt(BigDecimal discountAmt) {
        this.discountAmt = discountAmt;
    }

    public BigDecimal getAdjustAmt() {
        return adjustAmt;
    }

    public void setAdjustAmt(BigDecimal adjustAmt) {
        this.adjustAmt = adjustAmt;
    }

    public int getCurrencyPrecision() {
        return currencyPrecision;
    }

    public void setCurrencyPrecision(int currencyPrecision) {
        this.currencyPrecision = currencyPrecision;
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public int getBaseCurrencyPrecision() {
        return baseCurrencyPrecision;
    }

    public void setBaseCurrencyPrecision(int baseCurrencyPrecision) {
        this.baseCurrencyPrecision = baseCurrencyPrecision;
    }

    public String getQuotation() {
        return quotation;
    }

    public void setQuotation(String quotation) {
        this.quotation = quotation;
    }
}
