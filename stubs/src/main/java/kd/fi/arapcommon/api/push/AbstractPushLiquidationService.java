// Stand-in for the sibling AR/AP library: template of the services that push source bills into liquidation bills.
package kd.fi.arapcommon.api.push;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.api.param.AssignBillPushParam;
import kd.fi.arapcommon.api.param.BillHeadAmtParam;

/**
 * Pushes source bills (receipts or payments) into liquidation bills. A liquidation bill keeps the amounts its rows
 * are converted with, and its head totals are summed from those rows; each row names its source bill in
 * {@code sourcebillid}.
 */
public abstract class AbstractPushLiquidationService extends AbstractPushBillService {

    /** Receipt head totals, each summed from the row field at the same place in {@link #ROW_TOTALS}. */
    private static final String[] HEAD_TOTALS = {"actrecamt", "localamt", "settleamount", "settlelocalamt",
            "unsettleamount", "unsettlelocalamt", "lockedamt", "unlockamt"};
    private static final String[] ROW_TOTALS = {"e_actamt", "e_localamt", "e_settledamt", "e_settledlocalamt",
            "e_unsettledamt", "e_unsettledlocalamt", "e_lockedamt", "e_unlockamt"};

    @Override
    protected String getTargetEntryEntity() {
        return "entryentity";
    }

    /** Sums the head totals from the rows pushed; nothing else is recalculated. */
    @Override
    protected List<BillHeadAmtParam> reCalculateEntryField(List<DynamicObject> targetBills, List<AssignBillPushParam> paramList) {
        for (DynamicObject targetBill : targetBills) {
            for (int i = 0; i < HEAD_TOTALS.length; i++) {
                BigDecimal sum = BigDecimal.ZERO;
                for (DynamicObject entry : targetBill.getDynamicObjectCollection(getTargetEntryEntity())) {
                    sum = sum.add(entry.getBigDecimal(ROW_TOTALS[i]));
                }
                targetBill.set(HEAD_TOTALS[i], sum);
            }
        }
        return Collections.emptyList();
    }

    @Override
    protected void afterPush(String sourEntity, String sourEntryEntity, List<AssignBillPushParam> paramList, String ruleId, List<DynamicObject> targetBills) {
        for (DynamicObject targetBill : targetBills) {
            for (DynamicObject entry : targetBill.getDynamicObjectCollection(getTargetEntryEntity())) {
                entry.set("sourcebillid", targetBill.getLong(billModel.HEAD_SOURCEBILLID));
            }
        }
    }
}
