// Stand-in for the sibling AR/AP library: one assistant-side line of a settle record.
package kd.fi.arapcommon.vo;

import java.math.BigDecimal;

public class SettleRecordEntryVO {

    private BigDecimal settleAmt = BigDecimal.ZERO;
    private BigDecimal localSettleAmt = BigDecimal.ZERO;
    private long currencyId;
    private long billId;
    private long billEntryId;
    private String billType;
    private BigDecimal exchangeRate;
    private String settleType;
    private int settleEntry;

    public BigDecimal getSettleAmt() {
        return settleAmt;
    }

    public void setSettleAmt(BigDecimal settleAmt) {
        this.settleAmt = settleAmt;
    }

    public BigDecimal getLocalSettleAmt() {
        return localSettleAmt;
    }

    public void setLocalSettleAmt(BigDecimal localSettleAmt) {
        this.localSettleAmt = localSettleAmt;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public long getBillEntryId() {
        return billEntryId;
    }

    public void setBillEntryId(long billEntryId) {
        this.billEntryId = billEntryId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }

    public int getSettleEntry() {
        return settleEntry;
    }

    public void setSettleEntry(int settleEntry) {
        this.settleEntry = settleEntry;
    }
}
