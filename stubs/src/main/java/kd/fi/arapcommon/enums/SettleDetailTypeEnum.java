// Stand-in for the sibling AR/AP library: granularity of assigned settlement details.
package kd.fi.arapcommon.enums;

public enum SettleDetailTypeEnum {
    BYENTRY("byentry");

    private final String value;

    SettleDetailTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
