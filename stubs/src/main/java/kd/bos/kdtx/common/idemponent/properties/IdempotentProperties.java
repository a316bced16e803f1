// Stand-in for the host platform's distributed transaction: the idempotency key of a service call.
package kd.bos.kdtx.common.idemponent.properties;

public class IdempotentProperties {

    private final String key;

    public IdempotentProperties(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
