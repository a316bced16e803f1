// Stand-in for the sibling AR/AP library: verification mode (manual or automatic).
package kd.fi.arapcommon.enums;

/**
 * How a verification was started. The value is kept on the verify record as its settle type.
 */
public enum VerifyModeEnum {

    MANUAL("manual"),
    AUTO("auto");

    private final String value;

    VerifyModeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
