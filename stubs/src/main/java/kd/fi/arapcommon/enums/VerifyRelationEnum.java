// Stand-in for the sibling AR/AP library: verification relations (which bills a verify record pairs).
package kd.fi.arapcommon.enums;

public enum VerifyRelationEnum {
    SALOUTWRITTENOFF("saloutwrittenoff"),
    SALRETURNWRITTENOFF("salreturnwrittenoff"),
    ARFINSELF("arfinself"),
    ARSALOUT("arsalout"),
    ARSALRETURN("arsalreturn"),
    SALSELF("salself"),
    APPURIN("appurin"),
    APPURRECED("appurreced"),
    APPURRETURN("appurreturn");

    private final String value;

    VerifyRelationEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
