// Stand-in for the sibling AR/AP library: parameters of a manual verification.
package kd.fi.arapcommon.vo;

import java.util.List;

/**
 * What the manual verification form hands over besides the chosen rows: org, customer, relation,
 * the all-verify switch, and the created record pks on the way back.
 */
public class ManualVerifyParam {

    private Long orgId;
    private Long supplierId;
    private String verifyRelation;
    private boolean allVerify;
    private List<Object> recordPks;

    public Long getOrgId() { return orgId; }
    public void setOrgId(Long orgId) { this.orgId = orgId; }
    /** The trading partner: for AR the customer. */
    public Long getSupplierId() { return supplierId; }
    public void setSupplierId(Long supplierId) { this.supplierId = supplierId; }
    public String getVerifyRelation() { return verifyRelation; }
    public void setVerifyRelation(String verifyRelation) { this.verifyRelation = verifyRelation; }
    public boolean isAllVerify() { return allVerify; }
    public List<Object> getRecordPks() { return recordPks; }
    public void setRecordPks(List<Object> recordPks) { this.recordPks = recordPks; }
}
