// Stand-in for the sibling AR/AP library: names of the services reached through the API factory.
package kd.fi.arapcommon.api.param;

public enum ServiceNameEnum {
    ARRECSETTLE("arrecsettle"),
    ARRECCLAIMSETTLE("arrecclaimsettle"),
    ARAPSETTLE("arapsettle"),
    ARSELFSETTLE("arselfsettle"),
    RECPAYSETTLE("recpaysettle"),
    RECSELFSETTLE("recselfsettle"),
    PUSHFINAR("pushfinar"),
    PUSHBUSAR("pushbusar"),
    BUSARWOFF("busarwoff"),
    PUSHARLIQUIDATION("pusharliquidation");

    private final String value;

    ServiceNameEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
