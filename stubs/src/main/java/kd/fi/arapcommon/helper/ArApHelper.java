// Stand-in for the sibling AR/AP library: AR/AP helpers (init state, settle parameters, stack traces).
package kd.fi.arapcommon.helper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class ArApHelper {

    /**
     * True when no org has finished its AR initialisation (store entity ar_init, flag isfinishinit).
     */
    public static boolean queryArIsNotInit() {
        return !QueryServiceHelper.exists("ar_init", new QFilter[]{new QFilter("isfinishinit", "=", Boolean.TRUE)});
    }

    /**
     * True when no org has finished its AP initialisation (store entity ap_init, flag isfinishinit).
     */
    public static boolean queryApIsNotInit() {
        return !QueryServiceHelper.exists("ap_init", new QFilter[]{new QFilter("isfinishinit", "=", Boolean.TRUE)});
    }

    public static String getStackTraceMessage(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * The org's AR settle parameters: paramkey to paramvalue of its sys_appparam rows for app "ar".
     */
    public static Map<String, Object> getArSettleParam(Long orgId) {
        return getAppParams(orgId, "ar");
    }

    /**
     * The org's AP settle parameters: paramkey to paramvalue of its sys_appparam rows for app "ap".
     */
    public static Map<String, Object> getApSettleParam(Long orgId) {
        return getAppParams(orgId, "ap");
    }

    private static Map<String, Object> getAppParams(Long orgId, String app) {
        Map<String, Object> params = new HashMap<>();
        DynamicObject[] rows = BusinessDataServiceHelper.load("sys_appparam", "org,app,paramkey,paramvalue",
                new QFilter[]{new QFilter("org", "=", orgId), new QFilter("app", "=", app)});
        for (DynamicObject row : rows) {
            params.put(row.getString("paramkey"), row.get("paramvalue"));
        }
        return params;
    }
}
