package kd.fi.ar.helper;

import java.util.Collections;
import java.util.Map;

/**
 * AR application parameters of one org.
 */
public class SystemParameterHelper {

    /**
     * The org's AR parameter as a boolean; false when it is unset.
     */
    public static boolean getParameterBoolean(Long orgId, String paramKey) {
        Map<Long, Object> values = kd.fi.arapcommon.helper.SystemParameterHelper.batchGetAppParameter(Boolean.TRUE,
                Collections.singletonList(orgId), paramKey);
        return Boolean.TRUE.equals(values.get(orgId));
    }
}
