// Stand-in for the sibling AR/AP library: mutual exclusion of bills under verification.
package kd.fi.arapcommon.service.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.CommitListener;
import kd.bos.db.tx.TX;
import kd.bos.exception.KDBizException;

/**
 * Verification helpers shared by AR and AP.
 */
public class CommonVerifyServiceHelper {

    /** Bill key (entity:id) to the thread whose transaction holds it. */
    private static final Map<String, Thread> LOCKS = new ConcurrentHashMap<>();

    /**
     * Locks the bills of both sides against another verification until the current transaction
     * ends. A bill held by another transaction makes the call fail, taking no lock.
     *
     * @param isUnVerify whether the lock is for undoing a verification (only changes the message)
     */
    public static void verifyAddMutexCtrlInTX(Set<Long> mainIds, String mainEntity, Set<Long> asstIds,
            String asstEntity, boolean isUnVerify) {
        if (!TX.inTX()) {
            throw new KDBizException(ResManager.loadKDString("核销互斥需在事务中执行。",
                    "CommonVerifyServiceHelper_0", "fi-arapcommon"));
        }
        List<String> keys = new ArrayList<>();
        for (Long id : mainIds) {
            keys.add(mainEntity + ":" + id);
        }
        for (Long id : asstIds) {
            keys.add(asstEntity + ":" + id);
        }
        Thread current = Thread.currentThread();
        List<String> taken = new ArrayList<>(keys.size());
        for (String key : keys) {
            Thread owner = LOCKS.putIfAbsent(key, current);
            if (owner == null) {
                taken.add(key);
            } else if (owner != current) {
                taken.forEach(LOCKS::remove);
                throw new KDBizException(ResManager.loadKDString("单据%s正在%s，请稍后再试。",
                        "CommonVerifyServiceHelper_1", "fi-arapcommon", key, isUnVerify ? "反核销" : "核销"));
            }
        }
        TX.addCommitListener(new CommitListener() {
            @Override
            public void onEnded(boolean rollbacked) {
                taken.forEach(LOCKS::remove);
            }
        });
    }
}
