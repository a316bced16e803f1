// Stand-in for the sibling AR/AP library: template of the services that push source bills into liquidation bills.
package kd.fi.arapcommon.api.push;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.api.param.AssignBillPushParam;
import kd.fi.arapcommon.api.param.BillHeadAmtParam;

/**
 * Pushes source bills (receipts or payments) into liquidation bills. A liquidation bill keeps the amounts its rows
 * are converted with, so nothing is recalculated; each row names its source bill in {@code sourcebillid}.
 */
public abstract class AbstractPushLiquidationService extends AbstractPushBillService {

    @Override
    protected String getTargetEntryEntity() {
        return "entryentity";
    }

    @Override
    protected List<BillHeadAmtParam> reCalculateEntryField(List<DynamicObject> targetBills, List<AssignBillPushParam> paramList) {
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
