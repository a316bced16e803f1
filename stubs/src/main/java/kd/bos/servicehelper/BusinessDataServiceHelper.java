// Stand-in for the host platform: loads whole bills from the business data store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }

    /** Copies of the bills that pass the filters; the selector is not needed here. */
    public static DynamicObject[] load(String entity, String selector, QFilter[] filters) {
        return DataStore.find(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, MainEntityType type) {
        List<DynamicObject> bills = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject bill = DataStore.get(type.getName(), pk);
            if (bill != null) {
                bills.add(bill);
            }
        }
        return bills.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return DataStore.get(entity, pk);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selector, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject bill : load(entity, selector, filters)) {
            result.put(bill.getPkValue(), bill);
        }
        return result;
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String selector) {
        // The selector is ignored and the whole bill is returned, where the platform loads only
        // the selected fields.
        return loadSingle(pk, entity);
    }
}
