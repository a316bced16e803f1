// Stand-in for the sibling AR/AP library: settle relations (the key of a settle service).
package kd.fi.arapcommon.enums;

public enum SettleRelationEnum {
    RECSETTLE("recsettle"),
    ARSELF("arself"),
    RECSELF("recself"),
    ARTRANSFER("artransfer"),
    ARAPSETTLE("arapsettle"),
    ARWRITEOFF("arwriteoff"),
    RECPAYSETTLE("recpaysettle"),
    PAYRECSETTLE("payrecsettle"),
    ARPAYSETTLE("arpaysettle"),
    ARPAYMENTSETTLE("arpaymentsettle"),
    APARSETTLE("aparsettle"),
    APRECSETTLE("aprecsettle"),
    BADDEBTLOSS("baddebtloss"),
    BADDEBTRECOVERY("baddebtrecovery"),
    ARLIQSETTLE("arliqsettle"),
    RECCLEARING("recclearing"),
    ARTRANSWAR("artranswar"),
    APSELF("apself"),
    PAYSELF("payself");

    private final String value;

    SettleRelationEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
