// Stand-in for the host platform's finance extension: string helpers (isEmpty).
package kd.bos.ext.fi.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
