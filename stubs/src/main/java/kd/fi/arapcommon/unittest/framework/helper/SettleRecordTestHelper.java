// Stand-in for the sibling AR/AP library's test framework: loads the live settle records between bills.
package kd.fi.arapcommon.unittest.framework.helper;

import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SettleRecordTestHelper {

    /**
     * The live (not written off) settle records whose main bill is one of mainIds and that have
     * an entry on one of asstIds, or the other way round, in id order. The flag (AR or AP side in
     * the scenes) changes nothing: both record entities are one store.
     */
    public static DynamicObject[] loadData(Long[] mainIds, Long[] asstIds, boolean arSide) {
        Map<Long, DynamicObject> records = new TreeMap<>();
        load(mainIds, asstIds, records);
        load(asstIds, mainIds, records);
        return records.values().toArray(new DynamicObject[0]);
    }

    private static void load(Long[] mainIds, Long[] asstIds, Map<Long, DynamicObject> records) {
        QFilter filter = new QFilter("mainbillid", "in", mainIds);
        filter.and(new QFilter("entry.billid", "in", asstIds));
        for (DynamicObject record : BusinessDataServiceHelper.load("ar_settlerecord", "id", filter.toArray())) {
            if (!record.getBoolean("iswrittenoff") && !record.getBoolean("hadwrittenoff")) {
                records.put(record.getLong("id"), record);
            }
        }
    }
}
