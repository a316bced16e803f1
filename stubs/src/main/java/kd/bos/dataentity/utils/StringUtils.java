// Stand-in for the host platform: string helpers (join).
package kd.bos.dataentity.utils;

public class StringUtils {

    /**
     * Joins the elements' text with the separator; null elements give empty text.
     */
    public static String join(Object[] arr, String separator) {
        if (arr == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            if (arr[i] != null) {
                sb.append(arr[i]);
            }
        }
        return sb.toString();
    }
}
