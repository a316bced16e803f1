// Stand-in for the host platform: the context of the current request (per thread).
package kd.bos.context;

import java.util.UUID;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private final String traceId = UUID.randomUUID().toString().replace("-", "");

    public static RequestContext get() {
        return CURRENT.get();
    }

    public String getTraceId() {
        return traceId;
    }
}
