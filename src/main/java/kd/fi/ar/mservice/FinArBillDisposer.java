package kd.fi.ar.mservice;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.BillStatus;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.service.writeback.bill.DisposerInfo;
import kd.fi.arapcommon.service.writeback.bill.FinArLockWBServiceHelper;

/**
 * Keeps a receivable (ar_finarbill) in step with the refund payments (cas_paybill) drawn from it:
 * each entry row stays locked by what settlements and claims lock plus the payments' payable
 * amounts, which take what the rows leave open in order and which the row keeps apart in
 * e_paylockedamt; the plan rows follow.
 */
public class FinArBillDisposer {

    private static final Log logger = LogFactory.getLog(FinArBillDisposer.class);

    /** The payments deleted through this disposer, so that none of them still counts as locking. */
    private final Set<Object> deletedPayIds = new HashSet<>(2);

    /**
     * The payment, saved or submitted, locks its payable amount on its source receivable.
     *
     * @param status the payment's status
     */
    public void dispose(DynamicObject payBill, BillStatus status) {
        logger.info("FinArBillDisposer dispose payBill:" + payBill.getPkValue() + ", status:" + status);
        lockPayAmt(payBill, getPayableAmt(payBill));
    }

    /**
     * The payment is being deleted: its amount is released from its source receivable.
     */
    public void dispose4Delete(DynamicObject payBill) {
        logger.info("FinArBillDisposer dispose4Delete payBill:" + payBill.getPkValue());
        deletedPayIds.add(payBill.getPkValue());
        lockPayAmt(payBill, BigDecimal.ZERO);
    }

    private void lockPayAmt(DynamicObject payBill, BigDecimal payAmt) {
        long arBillId = payBill.getLong("sourcebillid");
        DynamicObject arBill = BusinessDataServiceHelper.loadSingle(arBillId, "ar_finarbill");
        if (arBill == null) {
            return;
        }
        QFilter otherPayFilter = new QFilter("sourcebillid", "=", arBillId);
        otherPayFilter.and(new QFilter("id", "!=", payBill.getPkValue()));
        for (Object deletedPayId : deletedPayIds) {
            otherPayFilter.and(new QFilter("id", "!=", deletedPayId));
        }
        for (DynamicObject otherPay : BusinessDataServiceHelper.load("cas_paybill", "entry.e_payableamt", otherPayFilter.toArray())) {
            payAmt = payAmt.add(getPayableAmt(otherPay));
        }
        // A refund receivable carries negative amounts: its lock takes the rows' sign.
        BigDecimal rest = payAmt.abs();
        Map<Long, DisposerInfo> disposerInfoMap = new HashMap<>(4);
        for (DynamicObject row : arBill.getDynamicObjectCollection("entry")) {
            BigDecimal lockedAmt = row.getBigDecimal("e_lockedamt");
            BigDecimal amt = lockedAmt.add(row.getBigDecimal("e_unlockamt"));
            BigDecimal otherLockedAmt = lockedAmt.subtract(row.getBigDecimal("e_paylockedamt"));
            BigDecimal take = rest.min(amt.subtract(otherLockedAmt).abs());
            rest = rest.subtract(take);
            BigDecimal payLockedAmt = amt.signum() < 0 ? take.negate() : take;
            BigDecimal newLockedAmt = otherLockedAmt.add(payLockedAmt);
            row.set("e_paylockedamt", payLockedAmt);
            row.set("e_lockedamt", newLockedAmt);
            row.set("e_unlockamt", amt.subtract(newLockedAmt));
            Long entryId = row.getLong("id");
            disposerInfoMap.put(entryId, new DisposerInfo(arBillId, entryId, newLockedAmt.subtract(lockedAmt)));
        }
        SaveServiceHelper.save(new DynamicObject[]{arBill});
        FinArLockWBServiceHelper.directWriteBack(Collections.singleton(arBillId), disposerInfoMap);
    }

    private BigDecimal getPayableAmt(DynamicObject payBill) {
        BigDecimal payableAmt = BigDecimal.ZERO;
        for (DynamicObject row : payBill.getDynamicObjectCollection("entry")) {
            payableAmt = payableAmt.add(row.getBigDecimal("e_payableamt"));
        }
        return payableAmt;
    }
}
