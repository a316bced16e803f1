// Stand-in for the sibling AR/AP library: how a settlement was made (settle record field settletype).
package kd.fi.arapcommon.enums;

public enum SettleTypeEnum {
    AUTO("auto"),
    MANUAL("manual"),
    MATCH("match");

    private final String value;

    SettleTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
