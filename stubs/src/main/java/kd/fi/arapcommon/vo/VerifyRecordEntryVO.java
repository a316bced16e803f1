// Stand-in for the sibling AR/AP library: one assistant-side line of a verify record.
package kd.fi.arapcommon.vo;

import java.math.BigDecimal;

/**
 * One assistant entry verified against the record's main entry. The core bill and contract data
 * come from the main entry; bill services use them to fill entries that have none.
 */
public class VerifyRecordEntryVO {

    private long billId;
    private long billEntryId;
    private String billType;
    private long orgId;
    private long measureunitId;
    private BigDecimal settleAmt = BigDecimal.ZERO;
    private BigDecimal verifyQty = BigDecimal.ZERO;
    private BigDecimal verifyBaseQty = BigDecimal.ZERO;
    private BigDecimal verifyAmt = BigDecimal.ZERO;
    private long revcfmBillId;
    private long revcfmBillEntryId;
    private String mainBillEntity;
    private String mainBillNumber;
    private Long mainBillId;
    private Long mainBillEntrySeq;
    private Long mainBillEntryId;
    private String conBillEntity;
    private String conBillNumber;
    private String conBillRowNum;
    private Long conBillId;
    private Long conBillEntryId;

    public long getBillId() { return billId; }
    public void setBillId(long billId) { this.billId = billId; }
    public long getBillEntryId() { return billEntryId; }
    public void setBillEntryId(long billEntryId) { this.billEntryId = billEntryId; }
    public String getBillType() { return billType; }
    public void setBillType(String billType) { this.billType = billType; }
    public long getOrgId() { return orgId; }
    public void setOrgId(long orgId) { this.orgId = orgId; }
    public long getMeasureunitId() { return measureunitId; }
    public void setMeasureunitId(long measureunitId) { this.measureunitId = measureunitId; }
    public BigDecimal getSettleAmt() { return settleAmt; }
    public void setSettleAmt(BigDecimal settleAmt) { this.settleAmt = settleAmt; }
    public BigDecimal getVerifyQty() { return verifyQty; }
    public void setVerifyQty(BigDecimal verifyQty) { this.verifyQty = verifyQty; }
    public BigDecimal getVerifyBaseQty() { return verifyBaseQty; }
    public void setVerifyBaseQty(BigDecimal verifyBaseQty) { this.verifyBaseQty = verifyBaseQty; }
    public BigDecimal getVerifyAmt() { return verifyAmt; }
    public void setVerifyAmt(BigDecimal verifyAmt) { this.verifyAmt = verifyAmt; }
    public void setRevcfmBillId(long revcfmBillId) { this.revcfmBillId = revcfmBillId; }
    public void setRevcfmBillEntryId(long revcfmBillEntryId) { this.revcfmBillEntryId = revcfmBillEntryId; }
    public String getMainBillEntity() { return mainBillEntity; }
    public void setMainBillEntity(String mainBillEntity) { this.mainBillEntity = mainBillEntity; }
    public String getMainBillNumber() { return mainBillNumber; }
    public void setMainBillNumber(String mainBillNumber) { this.mainBillNumber = mainBillNumber; }
    public Long getMainBillId() { return mainBillId; }
    public void setMainBillId(Long mainBillId) { this.mainBillId = mainBillId; }
    public Long getMainBillEntrySeq() { return mainBillEntrySeq; }
    public void setMainBillEntrySeq(Long mainBillEntrySeq) { this.mainBillEntrySeq = mainBillEntrySeq; }
    public Long getMainBillEntryId() { return mainBillEntryId; }
    public void setMainBillEntryId(Long mainBillEntryId) { this.mainBillEntryId = mainBillEntryId; }
    public String getConBillEntity() { return conBillEntity; }
    public void setConBillEntity(String conBillEntity) { this.conBillEntity = conBillEntity; }
    public String getConBillNumber() { return conBillNumber; }
    public void setConBillNumber(String conBillNumber) { this.conBillNumber = conBillNumber; }
    public String getConBillRowNum() { return conBillRowNum; }
    public void setConBillRowNum(String conBillRowNum) { this.conBillRowNum = conBillRowNum; }
    public Long getConBillId() { return conBillId; }
    public void setConBillId(Long conBillId) { this.conBillId = conBillId; }
    public Long getConBillEntryId() { return conBillEntryId; }
    public void setConBillEntryId(Long conBillEntryId) { this.conBillEntryId = conBillEntryId; }
}
