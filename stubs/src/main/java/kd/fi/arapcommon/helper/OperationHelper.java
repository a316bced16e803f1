// Stand-in for the sibling AR/AP library: operation result checks.
package kd.fi.arapcommon.helper;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;

public class OperationHelper {

    /**
     * Throws with the result's message when the operation failed.
     */
    public static void assertResult(OperationResult result) {
        if (!result.isSuccess()) {
            throw new KDBizException(result.getMessage());
        }
    }
}
