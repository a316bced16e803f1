// Stand-in for the sibling AR/AP library: the main side of a settle record and its assistant lines.
package kd.fi.arapcommon.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SettleRecordVO {

    private long mainBillId;
    private long mainBillEntryId;
    private String billType;
    private String settleType;
    private BigDecimal totalSettleAmt = BigDecimal.ZERO;
    private BigDecimal localTotalSettleamt = BigDecimal.ZERO;
    private String settleRela;
    private BigDecimal exchangeRate;
    private long corebillId;
    private long corebillEntryId;
    private int settleEntry;
    private List<SettleRecordEntryVO> entrys = new ArrayList<>();

    public long getMainBillId() {
        return mainBillId;
    }

    public void setMainBillId(long mainBillId) {
        this.mainBillId = mainBillId;
    }

    public long getMainBillEntryId() {
        return mainBillEntryId;
    }

    public void setMainBillEntryId(long mainBillEntryId) {
        this.mainBillEntryId = mainBillEntryId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getSettleType() {
        return settleType;
    }

    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }

    public BigDecimal getTotalSettleAmt() {
        return totalSettleAmt;
    }

    public void setTotalSettleAmt(BigDecimal totalSettleAmt) {
        this.totalSettleAmt = totalSettleAmt;
    }

    public BigDecimal getLocalTotalSettleamt() {
        return localTotalSettleamt;
    }

    public void setLocalTotalSettleamt(BigDecimal localTotalSettleamt) {
        this.localTotalSettleamt = localTotalSettleamt;
    }

    public void setSettleRela(String settleRela) {
        this.settleRela = settleRela;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setCorebillId(long corebillId) {
        this.corebillId = corebillId;
    }

    public void setCorebillEntryId(long corebillEntryId) {
        this.corebillEntryId = corebillEntryId;
    }

    public int getSettleEntry() {
        return settleEntry;
    }

    public void setSettleEntry(int settleEntry) {
        this.settleEntry = settleEntry;
    }

    public List<SettleRecordEntryVO> getEntrys() {
        return entrys;
    }

    public void setEntrys(List<SettleRecordEntryVO> entrys) {
        this.entrys = entrys;
    }
}
