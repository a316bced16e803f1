// Stand-in for the sibling AR/AP library: automatic settlement request (no explicit pairing).
package kd.fi.arapcommon.api.param;

import java.util.Collection;

/**
 * Automatic settlement in one org: main bills against assistant bills of the service's relation.
 * Null id sets mean every audited bill of the org.
 */
public class NoAssignSettleParam {

    private final Long orgId;
    private final String settleType;
    private Collection<Long> mainBillIds;
    private Collection<Long> asstBillIds;
    private boolean onlyByBotp;
    private boolean onlyByCoreBill;
    private boolean lockWait;

    public NoAssignSettleParam(Long orgId, String settleType) {
        this.orgId = orgId;
        this.settleType = settleType;
    }

    public Long getOrgId() {
        return orgId;
    }

    public String getSettleType() {
        return settleType;
    }

    public Collection<Long> getMainBillIds() {
        return mainBillIds;
    }

    public void setMainBillIds(Collection<Long> mainBillIds) {
        this.mainBillIds = mainBillIds;
    }

    public Collection<Long> getAsstBillIds() {
        return asstBillIds;
    }

    public void setAsstBillIds(Collection<Long> asstBillIds) {
        this.asstBillIds = asstBillIds;
    }

    public boolean isOnlyByBotp() {
        return onlyByBotp;
    }

    public void setOnlyByBotp(boolean onlyByBotp) {
        this.onlyByBotp = onlyByBotp;
    }

    public boolean isOnlyByCoreBill() {
        return onlyByCoreBill;
    }

    public void setOnlyByCoreBill(boolean onlyByCoreBill) {
        this.onlyByCoreBill = onlyByCoreBill;
    }

    public void setLockWait(boolean lockWait) {
        this.lockWait = lockWait;
    }
}
