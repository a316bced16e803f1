// Stand-in for the sibling AR/AP library: head totals summed over the entries of one pushed bill.
package kd.fi.arapcommon.api.param;

import java.math.BigDecimal;

/**
 * Totals of one target bill, summed from its recalculated entries.
 */
public class BillHeadAmtParam {

    private final long billId;
    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal amountLocal = BigDecimal.ZERO;
    private BigDecimal priceTaxTotal = BigDecimal.ZERO;
    private BigDecimal priceTaxTotalLocal = BigDecimal.ZERO;
    private BigDecimal taxAmt = BigDecimal.ZERO;
    private BigDecimal taxAmtLocal = BigDecimal.ZERO;
    private BigDecimal adjustAmt = BigDecimal.ZERO;
    private BigDecimal adjustAmtLocal = BigDecimal.ZERO;

    public BillHeadAmtParam(long billId) {
        this.billId = billId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getAmountLocal() {
        return amountLocal;
    }

    public void setAmountLocal(BigDecimal amountLocal) {
        this.amountLocal = amountLocal;
    }

    public BigDecimal getPriceTaxTotal() {
        return priceTaxTotal;
    }

    public void setPriceTaxTotal(BigDecimal priceTaxTotal) {
        this.priceTaxTotal = priceTaxTotal;
    }

    public BigDecimal getPriceTaxTotalLocal() {
        return priceTaxTotalLocal;
    }

    public void setPriceTaxTotalLocal(BigDecimal priceTaxTotalLocal) {
        this.priceTaxTotalLocal = priceTaxTotalLocal;
    }

    public BigDecimal getTaxAmt() {
        return taxAmt;
    }

    public void setTaxAmt(BigDecimal taxAmt) {
        this.taxAmt = taxAmt;
    }

    public BigDecimal getTaxAmtLocal() {
        return taxAmtLocal;
    }

    public void setTaxAmtLocal(BigDecimal taxAmtLocal) {
        this.taxAmtLocal = taxAmtLocal;
    }

    public BigDecimal getAdjustAmt() {
        return adjustAmt;
    }

    public void setAdjustAmt(BigDecimal adjustAmt) {
        this.adjustAmt = adjustAmt;
    }

    public BigDecimal getAdjustAmtLocal() {
        return adjustAmtLocal;
    }

    public void setAdjustAmtLocal(BigDecimal adjustAmtLocal) {
        this.adjustAmtLocal = adjustAmtLocal;
    }
}
