// Stand-in for the sibling AR/AP library: service invocation log.
package kd.fi.arapcommon.service.log;

import java.util.Arrays;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Writes one invocation log line per service call: a success line when error is null, else the
 * error.
 */
public class LogUtil {

    private static final Log logger = LogFactory.getLog(LogUtil.class);

    public static void addInvokeLog(String opKey, Object[] args, Throwable error, boolean flag) {
        String text = opKey + " args:" + Arrays.deepToString(args);
        if (error == null) {
            logger.info(text + " success");
        } else {
            logger.error(text + " error:" + error, error);
        }
    }
}
