// Stand-in for the sibling AR/AP library: how far back an upgrade plug-in reaches.
package kd.fi.arapcommon.enums;

/**
 * Data range of a batched upgrade, counted back from today on the bills' bizdate.
 */
public enum UpgradeDataRangeEnum {

    HALFYEAR(6);

    private final int months;

    UpgradeDataRangeEnum(int months) {
        this.months = months;
    }

    public int getMonths() {
        return months;
    }
}
