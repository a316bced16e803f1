// Stand-in for the sibling AR/AP library: parameters of a batched upgrade plug-in.
package kd.fi.arapcommon.vo;

import kd.fi.arapcommon.enums.UpgradeDataRangeEnum;

/**
 * Which bills a batched upgrade covers (entity and data range) and the handle class that upgrades them.
 */
public class BatchUpdateParam {

    private UpgradeDataRangeEnum upgradeDataRange;
    private String bizObj;
    /** Fully qualified class name of the AbstractUpgradeHandle subclass. */
    private String plugin;

    public UpgradeDataRangeEnum getUpgradeDataRange() {
        return upgradeDataRange;
    }

    public void setUpgradeDataRange(UpgradeDataRangeEnum upgradeDataRange) {
        this.upgradeDataRange = upgradeDataRange;
    }

    public String getBizObj() {
        return bizObj;
    }

    public void setBizObj(String bizObj) {
        this.bizObj = bizObj;
    }

    public String getPlugin() {
        return plugin;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }
}
