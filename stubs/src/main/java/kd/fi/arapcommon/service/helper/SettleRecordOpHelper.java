// Stand-in for the sibling AR/AP library: settle record grouping.
package kd.fi.arapcommon.service.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class SettleRecordOpHelper {

    /**
     * The records grouped by settle relation, the key of their settle service.
     */
    public static Map<String, List<DynamicObject>> classfySettleRecord(DynamicObject[] settleRecords) {
        Map<String, List<DynamicObject>> map = new LinkedHashMap<>();
        for (DynamicObject record : settleRecords) {
            map.computeIfAbsent(record.getString("settlerelation"), k -> new ArrayList<>()).add(record);
        }
        return map;
    }
}
