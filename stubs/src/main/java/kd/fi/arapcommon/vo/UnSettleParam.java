// Stand-in for the sibling AR/AP library: options of a settlement reversal.
package kd.fi.arapcommon.vo;

public class UnSettleParam {

    /**
     * The records were already reversed by red records: restore the bills, keep the records.
     */
    private boolean redSettleRecord;
    private boolean unSettleByListOP;

    public boolean isRedSettleRecord() {
        return redSettleRecord;
    }

    public void setRedSettleRecord(boolean redSettleRecord) {
        this.redSettleRecord = redSettleRecord;
    }

    public void setUnSettleByListOP(boolean unSettleByListOP) {
        this.unSettleByListOP = unSettleByListOP;
    }
}
