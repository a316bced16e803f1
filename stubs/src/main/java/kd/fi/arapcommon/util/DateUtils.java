// Stand-in for the sibling AR/AP library: date formatting.
package kd.fi.arapcommon.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String formatString(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
