// Stand-in for the sibling AR/AP library: one settle record extension field of a bill.
package kd.fi.arapcommon.service.ext;

public class SettleRecordExtDataListKeyVO {

    private final String billKey;

    public SettleRecordExtDataListKeyVO(String billKey) {
        this.billKey = billKey;
    }

    /** The field key on the bill. */
    public String getBillKey() {
        return billKey;
    }
}
