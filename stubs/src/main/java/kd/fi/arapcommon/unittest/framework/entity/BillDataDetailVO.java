// Stand-in for the sibling AR/AP library's test framework: line data shared by the detail VOs.
package kd.fi.arapcommon.unittest.framework.entity;

import java.math.BigDecimal;

/**
 * One line of a test bill: price × quantity, or a price-tax total. The seq is optional; a line
 * without one takes its list position + 1.
 */
public abstract class BillDataDetailVO<T extends BillDataDetailVO<T>> {
    private BigDecimal price;
    private BigDecimal quantity;
    private BigDecimal priceTaxTotal;
    private int seq;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    protected T setPriceValue(BigDecimal price) {
        this.price = price;
        return self();
    }

    protected T setQuantityValue(BigDecimal quantity) {
        this.quantity = quantity;
        return self();
    }

    protected T setPriceTaxTotalValue(BigDecimal priceTaxTotal) {
        this.priceTaxTotal = priceTaxTotal;
        return self();
    }

    public T setSeq(int seq) {
        this.seq = seq;
        return self();
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    /** The line amount: the price-tax total when given, else price × quantity. */
    public BigDecimal getAmount() {
        return priceTaxTotal != null ? priceTaxTotal : price.multiply(quantity);
    }

    public int getSeq() {
        return seq;
    }
}
