// Stand-in for the host platform: deletes bills from the business data store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject bill : DataStore.find(entity, filters)) {
            count += DataStore.remove(entity, bill.getPkValue()) ? 1 : 0;
        }
        return count;
    }
}
