// Stand-in for the sibling AR/AP library: business operation logs, stored as data in the store entity bos_oplog.
package kd.fi.arapcommon.service.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.service.log.OpLogInfo;
import kd.fi.arapcommon.vo.SettleSchemeVO;

public class OpLogServiceHelper {

    public static final String LOG_ENTITY = "bos_oplog";

    /**
     * Writes one log per bill for the operation of a settle or verify run.
     */
    public static void addLog(String opName, SettleSchemeVO scheme, DynamicObject[] bills, boolean ignoreLogParam) {
        List<OpLogInfo> logs = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            String billNo = bill.getString("billno");
            String desc = scheme.isManual()
                ? ResManager.loadKDString("%s (manual): %s", "OpLogServiceHelper_0", "fi-arapcommon", opName, billNo)
                : ResManager.loadKDString("%s (automatic): %s", "OpLogServiceHelper_1", "fi-arapcommon", opName, billNo);
            logs.add(new OpLogInfo().setEntity(bill.getDataEntityType().getName()).setBillNo(billNo)
                .setOpName(opName).setOpDescription(desc).setIgnoreLogParam(ignoreLogParam));
        }
        addLog(logs);
    }

    /**
     * Writes the logs in one batch.
     */
    public static void addLog(List<OpLogInfo> logs) {
        List<DynamicObject> rows = new ArrayList<>(logs.size());
        for (OpLogInfo log : logs) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(LOG_ENTITY);
            row.set("entity", log.getEntity());
            row.set("billno", log.getBillNo());
            row.set("opname", log.getOpName());
            row.set("opdescription", log.getOpDescription() == null ? null : String.valueOf(log.getOpDescription()));
            row.set("objjsonstr", log.getObjJsonStr());
            row.set("ignorelogparam", log.getIgnoreLogParam());
            rows.add(row);
        }
        if (!rows.isEmpty()) {
            SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        }
    }
}
