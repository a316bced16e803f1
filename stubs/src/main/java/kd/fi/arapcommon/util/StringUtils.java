// Stand-in for the sibling AR/AP library: string helpers.
package kd.fi.arapcommon.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
