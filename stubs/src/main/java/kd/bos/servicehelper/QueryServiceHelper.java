// Stand-in for the host platform: flat queries over the business data store.
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static boolean exists(String entity, QFilter[] filters) {
        return !DataStore.find(entity, filters).isEmpty();
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selector, QFilter[] filters, String orderBy) {
        return new DataSet(DataStore.query(entity, selector, filters, orderBy));
    }

    public static DynamicObjectCollection query(String entity, String selector, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection(entity);
        for (Map<String, Object> row : DataStore.query(entity, selector, filters, null)) {
            DynamicObject obj = result.addNew();
            row.forEach(obj::set);
        }
        return result;
    }

    public static DynamicObject queryOne(String entity, String selector, QFilter[] filters) {
        List<DynamicObject> rows = query(entity, selector, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
