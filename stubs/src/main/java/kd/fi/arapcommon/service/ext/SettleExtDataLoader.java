// Stand-in for the sibling AR/AP library: settle record extension fields registered per bill entity.
package kd.fi.arapcommon.service.ext;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Extension fields are rows of ar_settlerecord_extkey (billentity, billkey); none registered gives
 * an empty list.
 */
public class SettleExtDataLoader {

    public static List<SettleRecordExtDataListKeyVO> loadSettleRecordExtListKeys(String billEntity) {
        List<SettleRecordExtDataListKeyVO> keys = new ArrayList<>(2);
        for (DynamicObject row : QueryServiceHelper.query("ar_settlerecord_extkey", "billkey",
                new QFilter[]{new QFilter("billentity", "=", billEntity)})) {
            keys.add(new SettleRecordExtDataListKeyVO(row.getString("billkey")));
        }
        return keys;
    }
}
