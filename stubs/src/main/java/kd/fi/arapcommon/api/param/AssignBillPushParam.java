// Stand-in for the sibling AR/AP library: push request for one source bill or source entry.
package kd.fi.arapcommon.api.param;

import java.util.HashMap;
import java.util.Map;

/**
 * One source bill (head push) or one source entry (entry push), with the values forced onto the target entry.
 */
public class AssignBillPushParam {

    private final Long sourBillId;
    private long sourBillEntryId;
    private final Map<String, Object> tarFieldValueMap = new HashMap<>(8);
    private Map<String, String> adjustPushArgsMap;

    public AssignBillPushParam(Long sourBillId) {
        this.sourBillId = sourBillId;
    }

    public AssignBillPushParam(Long sourBillId, long sourBillEntryId) {
        this.sourBillId = sourBillId;
        this.sourBillEntryId = sourBillEntryId;
    }

    public Long getSourBillId() {
        return sourBillId;
    }

    /** The source entry id; 0 for a head push. */
    public long getSourBillEntryId() {
        return sourBillEntryId;
    }

    /** Target entry field key to value, set on the target entries converted from this source. */
    public Map<String, Object> getTarFieldValueMap() {
        return tarFieldValueMap;
    }

    public Map<String, String> getAdjustPushArgsMap() {
        return adjustPushArgsMap;
    }

    public void setAdjustPushArgsMap(Map<String, String> adjustPushArgsMap) {
        this.adjustPushArgsMap = adjustPushArgsMap;
    }
}
