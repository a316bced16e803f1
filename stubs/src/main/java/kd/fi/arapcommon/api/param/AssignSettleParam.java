// Stand-in for the sibling AR/AP library: settlement request with explicit main/assistant details.
package kd.fi.arapcommon.api.param;

import java.util.ArrayList;
import java.util.List;

/**
 * Assigned settlement in one org: a main detail and an assistant detail with equal match field
 * values are settled against each other.
 */
public class AssignSettleParam {

    private final Long orgId;
    private final String settleType;
    private final String settleDetailType;
    private boolean claim;
    private List<SettleDetailParam> mainDetailParamList = new ArrayList<>();
    private List<SettleDetailParam> asstDetailParamList = new ArrayList<>();

    public AssignSettleParam(Long orgId, String settleType, String settleDetailType) {
        this.orgId = orgId;
        this.settleType = settleType;
        this.settleDetailType = settleDetailType;
    }

    public Long getOrgId() {
        return orgId;
    }

    public String getSettleType() {
        return settleType;
    }

    public boolean isClaim() {
        return claim;
    }

    public void setClaim(boolean claim) {
        this.claim = claim;
    }

    public List<SettleDetailParam> getMainDetailParamList() {
        return mainDetailParamList;
    }

    public void setMainDetailParamList(List<SettleDetailParam> mainDetailParamList) {
        this.mainDetailParamList = mainDetailParamList;
    }

    public List<SettleDetailParam> getAsstDetailParamList() {
        return asstDetailParamList;
    }

    public void setAsstDetailParamList(List<SettleDetailParam> asstDetailParamList) {
        this.asstDetailParamList = asstDetailParamList;
    }
}
