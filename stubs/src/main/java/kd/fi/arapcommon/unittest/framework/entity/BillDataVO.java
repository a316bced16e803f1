// Stand-in for the sibling AR/AP library's test framework: head data shared by the bill data VOs.
package kd.fi.arapcommon.unittest.framework.entity;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Head data of a test bill. Unset values fall back to the provider defaults: base currency,
 * rate 1, direct quotation and the default counterparty.
 */
public abstract class BillDataVO<T extends BillDataVO<T>> {
    private String billNo;
    private DynamicObject org;
    private Long currency;
    private BigDecimal exchangerate;
    private String quotation;
    private BigDecimal pricetaxTotal;
    private DynamicObject asstact;
    private Long asstactId;
    private String settleVersion;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setBillNo(String billNo) {
        this.billNo = billNo;
        return self();
    }

    public T setOrg(DynamicObject org) {
        this.org = org;
        return self();
    }

    public T setCurrency(Long currency) {
        this.currency = currency;
        return self();
    }

    public T setExchangerate(BigDecimal exchangerate) {
        this.exchangerate = exchangerate;
        return self();
    }

    public T setQuotation(String quotation) {
        this.quotation = quotation;
        return self();
    }

    public T setPricetaxTotal(BigDecimal pricetaxTotal) {
        this.pricetaxTotal = pricetaxTotal;
        return self();
    }

    public T setSettleVersion(String settleVersion) {
        this.settleVersion = settleVersion;
        return self();
    }

    protected T setCounterparty(DynamicObject asstact) {
        this.asstact = asstact;
        return self();
    }

    protected T setCounterpartyId(Long asstactId) {
        this.asstactId = asstactId;
        return self();
    }

    public String getBillNo() {
        return billNo;
    }

    public DynamicObject getOrg() {
        return org;
    }

    public Long getCurrency() {
        return currency;
    }

    public BigDecimal getExchangerate() {
        return exchangerate;
    }

    public String getQuotation() {
        return quotation;
    }

    public Long getAsstactId() {
        return asstact != null ? Long.valueOf(asstact.getLong("id")) : asstactId;
    }

    public String getSettleVersion() {
        return settleVersion;
    }
}
