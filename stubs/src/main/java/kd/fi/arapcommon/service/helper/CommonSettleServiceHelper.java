// Stand-in for the sibling AR/AP library: settle record selector and the settlement mutex.
package kd.fi.arapcommon.service.helper;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.exception.KDBizException;

public class CommonSettleServiceHelper {

    private static final Map<String, Thread> holders = new ConcurrentHashMap<>();

    /**
     * Holds the bills for settlement until the current transaction ends; a bill held by another
     * transaction fails the call. Outside a transaction nothing is held.
     */
    public static void settleAddMutexCtrlInTX(Set<Long> billIds, String entity, boolean flag) {
        if (!TX.inTX()) {
            return;
        }
        Thread me = Thread.currentThread();
        for (Long billId : billIds) {
            String key = entity + "#" + billId;
            Thread holder = holders.putIfAbsent(key, me);
            if (holder != null && holder != me) {
                throw new KDBizException(String.format(ResManager.loadKDString("单据%s正在结算，请稍后再试。", "CommonSettleServiceHelper_0", "fi-arapcommon"), billId));
            }
            if (holder == null) {
                TX.addCommitListener(rollback -> holders.remove(key));
            }
        }
    }

    public static String getSettleRecordSelector() {
        return "id,org,settletype,settlerelation,mainbillid,mainbillentryid,mainbilltype,exchangerate,corebillid,corebillentryid,settleentry,"
                + "settleamt,localsettleamt,iswrittenoff,hadwrittenoff,entry.billid,entry.billentryid,entry.billtype,entry.settleamt,"
                + "entry.localsettleamt,entry.e_swappl,entry.currency,entry.e_exchangerate,entry.e_settleentry";
    }
}
