// Stand-in for the sibling AR/AP library: one business operation log to write.
package kd.fi.arapcommon.service.log;

public class OpLogInfo {

    private String entity;
    private String billNo;
    private String opName;
    private Object opDescription;
    private String objJsonStr;
    private Boolean ignoreLogParam;

    public String getEntity() {
        return entity;
    }

    public OpLogInfo setEntity(String entity) {
        this.entity = entity;
        return this;
    }

    public String getBillNo() {
        return billNo;
    }

    public OpLogInfo setBillNo(String billNo) {
        this.billNo = billNo;
        return this;
    }

    public String getOpName() {
        return opName;
    }

    public OpLogInfo setOpName(String opName) {
        this.opName = opName;
        return this;
    }

    public Object getOpDescription() {
        return opDescription;
    }

    public OpLogInfo setOpDescription(Object opDescription) {
        this.opDescription = opDescription;
        return this;
    }

    public String getObjJsonStr() {
        return objJsonStr;
    }

    public OpLogInfo setObjJsonStr(String objJsonStr) {
        this.objJsonStr = objJsonStr;
        return this;
    }

    public Boolean getIgnoreLogParam() {
        return ignoreLogParam;
    }

    public OpLogInfo setIgnoreLogParam(Boolean ignoreLogParam) {
        this.ignoreLogParam = ignoreLogParam;
        return this;
    }
}
