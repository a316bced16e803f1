// Stand-in for the sibling AR/AP library: one bill entry taking part in a verification.
package kd.fi.arapcommon.vo;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One verifiable bill entry: the bill head, the entry's quantities and amounts (entryUnSettleQty
 * is what may still be verified in this run), the material dimensions that must match, and the
 * core bill and contract data that manual verification hands on.
 */
public class BillVerifyVO {

    private long id;
    private Long orgId;
    private String billNo;
    private long currencyId;
    private String billType;
    private Date bizdate;
    private BigDecimal payableAmt = BigDecimal.ZERO;
    private String asstActType;
    private Long asstActId;
    private long entryId;
    private BigDecimal entryPayableAmt = BigDecimal.ZERO;
    private BigDecimal entryUnSettleAmt = BigDecimal.ZERO;
    private BigDecimal entrySettledAmt = BigDecimal.ZERO;
    private BigDecimal entrySettledQty = BigDecimal.ZERO;
    private long entryMaterialId;
    private BigDecimal unitCoefficient;
    private BigDecimal entryQty = BigDecimal.ZERO;
    private BigDecimal baseUnitQty = BigDecimal.ZERO;
    private BigDecimal price;
    private BigDecimal priceTax;
    private long entryMeasureUnitId;
    private DynamicObject entryMeasureUnit;
    private long entryBaseUnitId;
    private DynamicObject entryBaseUnit;
    private BigDecimal entryUnSettleQty = BigDecimal.ZERO;
    private boolean present;
    private long baseCurrencyId;
    private String quotation;
    private BigDecimal exchangeRate;
    private String entryCoreBillNum;
    private String entryCoreBillseq;
    private int precision;
    private int basePrecision;
    private long entryMaterialVersion;
    private String entryMaterialSpecType;
    private String entryMaterialAuxProp;
    private long entryMaterialConfigNumber;
    private long entryMaterialTrackNumber;
    private String entryEntityName;
    private long entrySouBillId;
    private boolean allVerify;
    private String mainBillEntity;
    private String mainBillNumber;
    private Long mainBillId;
    private Long mainBillEntryId;
    private Long mainBillEntrySeq;
    private String conBillEntity;
    private String conBillNumber;
    private String conBillRowNum;
    private Long conBillId;
    private Long conBillEntryId;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public Long getOrgId() { return orgId; }
    public void setOrgId(Long orgId) { this.orgId = orgId; }
    public void setBillNo(String billNo) { this.billNo = billNo; }
    public void setCurrencyId(long currencyId) { this.currencyId = currencyId; }
    public String getBillType() { return billType; }
    public void setBillType(String billType) { this.billType = billType; }
    public void setBizdate(Date bizdate) { this.bizdate = bizdate; }
    public void setPayableAmt(BigDecimal payableAmt) { this.payableAmt = payableAmt; }
    public void setAsstActType(String asstActType) { this.asstActType = asstActType; }
    public void setAsstActId(Long asstActId) { this.asstActId = asstActId; }
    public long getEntryId() { return entryId; }
    public void setEntryId(long entryId) { this.entryId = entryId; }
    public BigDecimal getEntryPayableAmt() { return entryPayableAmt; }
    public void setEntryPayableAmt(BigDecimal entryPayableAmt) { this.entryPayableAmt = entryPayableAmt; }
    public void setEntryUnSettleAmt(BigDecimal entryUnSettleAmt) { this.entryUnSettleAmt = entryUnSettleAmt; }
    public void setEntrySettledAmt(BigDecimal entrySettledAmt) { this.entrySettledAmt = entrySettledAmt; }
    public void setEntrySettledQty(BigDecimal entrySettledQty) { this.entrySettledQty = entrySettledQty; }
    public long getEntryMaterialId() { return entryMaterialId; }
    public void setEntryMaterialId(long entryMaterialId) { this.entryMaterialId = entryMaterialId; }
    /** Entry unit to base unit rate. */
    public BigDecimal getUnitCoefficient() { return unitCoefficient; }
    public void setUnitCoefficient(BigDecimal unitCoefficient) { this.unitCoefficient = unitCoefficient; }
    public BigDecimal getEntryQty() { return entryQty; }
    public void setEntryQty(BigDecimal entryQty) { this.entryQty = entryQty; }
    public void setBaseUnitQty(BigDecimal baseUnitQty) { this.baseUnitQty = baseUnitQty; }
    public void setPrice(BigDecimal price) { this.price = price; }
    public void setPriceTax(BigDecimal priceTax) { this.priceTax = priceTax; }
    public long getEntryMeasureUnitId() { return entryMeasureUnitId; }
    public void setEntryMeasureUnitId(long entryMeasureUnitId) { this.entryMeasureUnitId = entryMeasureUnitId; }
    public void setEntryMeasureUnit(DynamicObject entryMeasureUnit) { this.entryMeasureUnit = entryMeasureUnit; }
    public void setEntryBaseUnitId(long entryBaseUnitId) { this.entryBaseUnitId = entryBaseUnitId; }
    public void setEntryBaseUnit(DynamicObject entryBaseUnit) { this.entryBaseUnit = entryBaseUnit; }
    public BigDecimal getEntryUnSettleQty() { return entryUnSettleQty; }
    public void setEntryUnSettleQty(BigDecimal entryUnSettleQty) { this.entryUnSettleQty = entryUnSettleQty; }
    public boolean isPresent() { return present; }
    public void setPresent(boolean present) { this.present = present; }
    public void setBaseCurrencyId(long baseCurrencyId) { this.baseCurrencyId = baseCurrencyId; }
    public void setQuotation(String quotation) { this.quotation = quotation; }
    public void setExchangeRate(BigDecimal exchangeRate) { this.exchangeRate = exchangeRate; }
    public String getEntryCoreBillNum() { return entryCoreBillNum; }
    public void setEntryCoreBillNum(String entryCoreBillNum) { this.entryCoreBillNum = entryCoreBillNum; }
    public String getEntryCoreBillseq() { return entryCoreBillseq; }
    public void setEntryCoreBillseq(String entryCoreBillseq) { this.entryCoreBillseq = entryCoreBillseq; }
    /** Amount precision of the bill currency. */
    public int getPrecision() { return precision; }
    public void setPrecision(int precision) { this.precision = precision; }
    public void setBasePrecision(int basePrecision) { this.basePrecision = basePrecision; }
    public long getEntryMaterialVersion() { return entryMaterialVersion; }
    public void setEntryMaterialVersion(long entryMaterialVersion) { this.entryMaterialVersion = entryMaterialVersion; }
    public String getEntryMaterialSpecType() { return entryMaterialSpecType; }
    public void setEntryMaterialSpecType(String entryMaterialSpecType) { this.entryMaterialSpecType = entryMaterialSpecType; }
    public String getEntryMaterialAuxProp() { return entryMaterialAuxProp; }
    public void setEntryMaterialAuxProp(String entryMaterialAuxProp) { this.entryMaterialAuxProp = entryMaterialAuxProp; }
    public long getEntryMaterialConfigNumber() { return entryMaterialConfigNumber; }
    public void setEntryMaterialConfigNumber(long entryMaterialConfigNumber) { this.entryMaterialConfigNumber = entryMaterialConfigNumber; }
    public long getEntryMaterialTrackNumber() { return entryMaterialTrackNumber; }
    public void setEntryMaterialTrackNumber(long entryMaterialTrackNumber) { this.entryMaterialTrackNumber = entryMaterialTrackNumber; }
    public void setEntryEntityName(String entryEntityName) { this.entryEntityName = entryEntityName; }
    /** The source (BOTP upstream) entry id. */
    public long getEntrySouBillId() { return entrySouBillId; }
    public void setEntrySouBillId(long entrySouBillId) { this.entrySouBillId = entrySouBillId; }
    public boolean isAllVerify() { return allVerify; }
    public void setAllVerify(boolean allVerify) { this.allVerify = allVerify; }
    public String getMainBillEntity() { return mainBillEntity; }
    public void setMainBillEntity(String mainBillEntity) { this.mainBillEntity = mainBillEntity; }
    public String getMainBillNumber() { return mainBillNumber; }
    public void setMainBillNumber(String mainBillNumber) { this.mainBillNumber = mainBillNumber; }
    public Long getMainBillId() { return mainBillId; }
    public void setMainBillId(Long mainBillId) { this.mainBillId = mainBillId; }
    public Long getMainBillEntryId() { return mainBillEntryId; }
    public void setMainBillEntryId(Long mainBillEntryId) { this.mainBillEntryId = mainBillEntryId; }
    public Long getMainBillEntrySeq() { return mainBillEntrySeq; }
    public void setMainBillEntrySeq(Long mainBillEntrySeq) { this.mainBillEntrySeq = mainBillEntrySeq; }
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
