// Stand-in for the sibling AR/AP library: null-safe emptiness tests.
package kd.fi.arapcommon.util;

import java.math.BigDecimal;

import kd.bos.dataentity.utils.ObjectUtils;

public class EmptyUtils {

    /**
     * True for null, empty text, collections, maps and arrays, and for a zero number (an unset id or amount).
     */
    public static boolean isEmpty(Object obj) {
        if (obj instanceof BigDecimal) {
            return ((BigDecimal) obj).signum() == 0;
        }
        if (obj instanceof Number) {
            return ((Number) obj).longValue() == 0L;
        }
        return ObjectUtils.isEmpty(obj);
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
