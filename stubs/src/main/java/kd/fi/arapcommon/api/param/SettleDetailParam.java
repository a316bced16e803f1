// Stand-in for the sibling AR/AP library: one side of an assigned settlement.
package kd.fi.arapcommon.api.param;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One bill entry (detail or plan row) and the amount to settle on it. Details of both sides with
 * equal match field values pair up.
 */
public class SettleDetailParam {

    private final Long billId;
    private final Long entryId;
    private final BigDecimal settleAmt;
    private final Map<String, Object> matchFieldValues = new HashMap<>(2);

    public SettleDetailParam(Long billId, Long entryId, BigDecimal settleAmt) {
        this.billId = billId;
        this.entryId = entryId;
        this.settleAmt = settleAmt;
    }

    public Long getBillId() {
        return billId;
    }

    public Long getEntryId() {
        return entryId;
    }

    public BigDecimal getSettleAmt() {
        return settleAmt;
    }

    public void setMatchFieldValue(String fieldKey, Object value) {
        matchFieldValues.put(fieldKey, value);
    }

    /**
     * The match values joined in key order, so that details match on all their fields.
     */
    public String getMatchKey() {
        return new TreeMap<>(matchFieldValues).toString();
    }
}
