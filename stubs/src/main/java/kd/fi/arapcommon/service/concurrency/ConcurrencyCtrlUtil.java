// Stand-in for the sibling AR/AP library: named concurrency controls on bills.
package kd.fi.arapcommon.service.concurrency;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * Holds a named control (entity, control key, bill id) until it is released; a bill already held
 * under the same name cannot be taken again.
 */
public class ConcurrencyCtrlUtil {

    private static final Set<String> HELD = new HashSet<>();

    /** failOnHeld: throw when a bill is already held, else leave that bill to its holder. */
    public static IBillConcurrencyCtrlStrategy addCtrl(String entity, String ctrlKey, Set<Long> billIds, boolean failOnHeld) {
        Set<String> keys = new HashSet<>(billIds.size());
        synchronized (HELD) {
            for (Long billId : billIds) {
                String key = entity + "|" + ctrlKey + "|" + billId;
                if (HELD.contains(key)) {
                    if (failOnHeld) {
                        throw new KDBizException(ResManager.loadKDString("单据%1$s正在进行%2$s操作，请稍后再试。", "ConcurrencyCtrlUtil_0", "fi-arapcommon", billId, ctrlKey));
                    }
                    continue;
                }
                keys.add(key);
            }
            HELD.addAll(keys);
        }
        return () -> {
            synchronized (HELD) {
                HELD.removeAll(keys);
            }
        };
    }
}
