// Stand-in for the host platform: application logs, stored as data in the store entity bos_applog.
package kd.bos.servicehelper.log;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.log.api.AppLogInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class LogServiceHelper {

    public static final String LOG_ENTITY = "bos_applog";

    public static void addLog(AppLogInfo logInfo) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(LOG_ENTITY);
        row.set("bizappid", logInfo.getBizAppID());
        row.set("bizobjid", logInfo.getBizObjID());
        row.set("opname", logInfo.getOpName());
        row.set("opdescription", logInfo.getOpDescription());
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
