// Stand-in for the sibling AR/AP library: app parameters per org, read from the store entity sys_appparam.
package kd.fi.arapcommon.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SystemParameterHelper {

    /**
     * The value of one parameter for each org that has it set; unset orgs are absent.
     *
     * @param isAr true for the AR app, false for AP
     */
    public static Map<Long, Object> batchGetAppParameter(Boolean isAr, List<Long> orgIds, String paramKey) {
        Map<Long, Object> values = new HashMap<>(orgIds.size());
        DynamicObject[] params = BusinessDataServiceHelper.load("sys_appparam", "org,app,paramkey,paramvalue",
                new QFilter[]{new QFilter("org", "in", orgIds),
                    new QFilter("app", "=", Boolean.TRUE.equals(isAr) ? "ar" : "ap"),
                    new QFilter("paramkey", "=", paramKey)});
        for (DynamicObject param : params) {
            values.put(param.getLong("org"), param.get("paramvalue"));
        }
        return values;
    }
}
