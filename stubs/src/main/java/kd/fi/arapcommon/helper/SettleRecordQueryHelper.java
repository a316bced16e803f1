// Stand-in for the sibling AR/AP library: settle record queries.
package kd.fi.arapcommon.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SettleRecordQueryHelper {

    /**
     * The settle records with a line on one of the bills (of billEntity, when given) that also pass
     * the filter.
     */
    public static DynamicObject[] getSettleRecords(String settleRecordEntity, String selector, String billEntity, Object[] billIds, QFilter filter) {
        QFilter billFilter = new QFilter("entry.billid", "in", billIds);
        if (billEntity != null) {
            billFilter.and("entry.billtype", "=", billEntity);
        }
        QFilter[] filters = filter == null ? new QFilter[]{billFilter} : new QFilter[]{billFilter, filter};
        return BusinessDataServiceHelper.load(settleRecordEntity, selector, filters);
    }
}
