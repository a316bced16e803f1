// Stand-in for the host platform: the result of an upgrade plug-in.
package kd.bos.service.upgrade;

import java.util.Map;

public class UpgradeResult {

    private boolean success;
    private String errorInfo;
    private String log;
    private String info;

    public UpgradeResult() {
    }

    /**
     * Reads the keys "success" (Boolean), "info", "log" and "el" (error info).
     */
    public UpgradeResult(Map<String, ?> result) {
        this.success = Boolean.TRUE.equals(result.get("success"));
        this.info = (String) result.get("info");
        this.log = (String) result.get("log");
        this.errorInfo = (String) result.get("el");
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getInfo() {
        return info;
    }
}
