// Stand-in for the sibling AR/AP library: one verify record (the main entry and its assistant lines).
package kd.fi.arapcommon.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One verify record: the main bill entry with what was verified on it, and one line per
 * assistant entry it was verified against.
 */
public class VerifyRecordVO {

    private String billType;
    private long orgId;
    private long mainBillId;
    private long mainBillEntryId;
    private long measureunitId;
    private BigDecimal verifyQty = BigDecimal.ZERO;
    private BigDecimal verifyBaseQty = BigDecimal.ZERO;
    private BigDecimal verifyAmt = BigDecimal.ZERO;
    private BigDecimal totalSettleAmt = BigDecimal.ZERO;
    private String settleType;
    private String settleRela;
    private final List<VerifyRecordEntryVO> vrEntrys = new ArrayList<>();

    public String getBillType() { return billType; }
    public void setBillType(String billType) { this.billType = billType; }
    public long getOrgId() { return orgId; }
    public void setOrgId(long orgId) { this.orgId = orgId; }
    public long getMainBillId() { return mainBillId; }
    public void setMainBillId(long mainBillId) { this.mainBillId = mainBillId; }
    public long getMainBillEntryId() { return mainBillEntryId; }
    public void setMainBillEntryId(long mainBillEntryId) { this.mainBillEntryId = mainBillEntryId; }
    public long getMeasureunitId() { return measureunitId; }
    public void setMeasureunitId(long measureunitId) { this.measureunitId = measureunitId; }
    public BigDecimal getVerifyQty() { return verifyQty; }
    public void setVerifyQty(BigDecimal verifyQty) { this.verifyQty = verifyQty; }
    public BigDecimal getVerifyBaseQty() { return verifyBaseQty; }
    public void setVerifyBaseQty(BigDecimal verifyBaseQty) { this.verifyBaseQty = verifyBaseQty; }
    public BigDecimal getVerifyAmt() { return verifyAmt; }
    public void setVerifyAmt(BigDecimal verifyAmt) { this.verifyAmt = verifyAmt; }
    /** Sum of the assistant lines' settle amounts. */
    public BigDecimal getTotalSettleAmt() { return totalSettleAmt; }
    public void setTotalSettleAmt(BigDecimal totalSettleAmt) { this.totalSettleAmt = totalSettleAmt; }
    /** The verification mode (VerifyModeEnum value). */
    public String getSettleType() { return settleType; }
    public void setSettleType(String settleType) { this.settleType = settleType; }
    /** The verify relation (VerifyRelationEnum value). */
    public String getSettleRela() { return settleRela; }
    public void setSettleRela(String settleRela) { this.settleRela = settleRela; }
    public List<VerifyRecordEntryVO> getVrEntrys() { return vrEntrys; }
}
