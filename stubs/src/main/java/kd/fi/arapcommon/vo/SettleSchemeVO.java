// Stand-in for the sibling AR/AP library: the scheme and flags of one settle or verify run.
package kd.fi.arapcommon.vo;

import java.util.List;

public class SettleSchemeVO {

    /** true: settle or verify; false: the reverse. */
    private boolean settle;
    private boolean manual;
    private boolean allVerify;
    /** a red against red write-off, whose reversal keeps the inventory cost */
    private boolean redVerifyRecord;
    /** pks of the saved records */
    private List<Object> recordPks;
    private boolean onlyByBotp;
    private boolean schemeSettle;
    /** a reversal started from the list */
    private boolean unSettleByListOP;

    public boolean isSettle() {
        return settle;
    }

    public void setSettle(boolean settle) {
        this.settle = settle;
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public boolean isAllVerify() {
        return allVerify;
    }

    public void setAllVerify(boolean allVerify) {
        this.allVerify = allVerify;
    }

    public boolean isRedVerifyRecord() {
        return redVerifyRecord;
    }

    public void setRedVerifyRecord(boolean redVerifyRecord) {
        this.redVerifyRecord = redVerifyRecord;
    }

    public List<Object> getRecordPks() {
        return recordPks;
    }

    public void setRecordPks(List<Object> recordPks) {
        this.recordPks = recordPks;
    }

    public boolean isOnlyByBotp() {
        return onlyByBotp;
    }

    public void setOnlyByBotp(boolean onlyByBotp) {
        this.onlyByBotp = onlyByBotp;
    }

    public void setSchemeSettle(boolean schemeSettle) {
        this.schemeSettle = schemeSettle;
    }

    public void setUnSettleByListOP(boolean unSettleByListOP) {
        this.unSettleByListOP = unSettleByListOP;
    }
}
