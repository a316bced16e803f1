// Stand-in for the sibling AR/AP library: an amount to write back onto one bill row.
package kd.fi.arapcommon.service.writeback.bill;

import java.math.BigDecimal;

public class DisposerInfo {

    private final Long billId;
    private final Long entryId;
    private BigDecimal disposeAmt;

    public DisposerInfo(Long billId, Long entryId, BigDecimal disposeAmt) {
        this.billId = billId;
        this.entryId = entryId;
        this.disposeAmt = disposeAmt;
    }

    public Long getBillId() {
        return billId;
    }

    public Long getEntryId() {
        return entryId;
    }

    public BigDecimal getDisposeAmt() {
        return disposeAmt;
    }

    public void setDisposeAmt(BigDecimal disposeAmt) {
        this.disposeAmt = disposeAmt;
    }
}
