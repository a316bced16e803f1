// Stand-in for the sibling AR/AP library: writes locked amounts through the levels of a receivable bill.
package kd.fi.arapcommon.service.writeback.bill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The caller has already moved the locked amounts of the rows it names (detail rows in entry, or
 * plan rows in planentity); this keeps the other level of the bill in step, as settlement does
 * (detail amounts fill the plan rows in order, a plan amount spreads pro rata over the detail
 * rows), and saves it.
 */
public class FinArLockWBServiceHelper {

    public static void directWriteBack(Set<Long> arBillIds, Map<Long, DisposerInfo> disposerByEntryId) {
        DynamicObject[] arBills = BusinessDataServiceHelper.load("ar_finarbill", "entry,planentity", new QFilter[]{new QFilter("id", "in", arBillIds)});
        for (DynamicObject arBill : arBills) {
            DynamicObjectCollection entries = arBill.getDynamicObjectCollection("entry");
            DynamicObjectCollection plans = arBill.getDynamicObjectCollection("planentity");
            for (DisposerInfo info : disposerByEntryId.values()) {
                if (info.getBillId() != arBill.getLong("id")) {
                    continue;
                }
                boolean isEntry = entries.stream().anyMatch(row -> row.getLong("id") == info.getEntryId());
                if (isEntry) {
                    fillInOrder(plans, "planlockedamt", "unplanlockamt", info.getDisposeAmt());
                } else {
                    spreadProRata(entries, info.getDisposeAmt(), arBill.getInt("currency.amtprecision"));
                }
            }
        }
        SaveServiceHelper.save(arBills);
    }

    /** Moves amt from unlocked to locked over the detail rows pro rata to their amounts; the last takes the rest. */
    private static void spreadProRata(List<DynamicObject> rows, BigDecimal amt, int precision) {
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject row : rows) {
            total = total.add(row.getBigDecimal("e_lockedamt")).add(row.getBigDecimal("e_unlockamt"));
        }
        BigDecimal rest = amt;
        for (int i = 0; i < rows.size() && total.signum() != 0; i++) {
            DynamicObject row = rows.get(i);
            BigDecimal rowAmt = row.getBigDecimal("e_lockedamt").add(row.getBigDecimal("e_unlockamt"));
            BigDecimal take = i == rows.size() - 1 ? rest : amt.multiply(rowAmt).divide(total, precision, RoundingMode.HALF_UP);
            row.set("e_lockedamt", row.getBigDecimal("e_lockedamt").add(take));
            row.set("e_unlockamt", row.getBigDecimal("e_unlockamt").subtract(take));
            rest = rest.subtract(take);
        }
    }

    /**
     * Moves amt from unlocked to locked over the rows in order, each up to what it can take (its
     * unlocked amount, or its locked amount when amt releases); the last row takes the rest.
     */
    private static void fillInOrder(List<DynamicObject> rows, String lockField, String unlockField, BigDecimal amt) {
        BigDecimal rest = amt;
        for (int i = 0; i < rows.size() && rest.signum() != 0; i++) {
            DynamicObject row = rows.get(i);
            BigDecimal locked = row.getBigDecimal(lockField);
            BigDecimal unlocked = row.getBigDecimal(unlockField);
            BigDecimal room = rest.signum() == locked.add(unlocked).signum() ? unlocked : locked.negate();
            BigDecimal take = i == rows.size() - 1 ? rest
                    : room.signum() == rest.signum() ? rest.abs().min(room.abs()).multiply(BigDecimal.valueOf(rest.signum())) : BigDecimal.ZERO;
            row.set(lockField, locked.add(take));
            row.set(unlockField, unlocked.subtract(take));
            rest = rest.subtract(take);
        }
    }
}
