/*
 * Handles inventory-costing notifications other than period close. For each organization in the
 * event's JSON source whose ar_034 parameter is true, it passes a list of bill ids to
 * VerifyServiceHelper.autoGetInventoryCost. That list is the event's bizBillId list when it is
 * present and non-empty. Otherwise it is the ids of sales outbound bills in the date range, found
 * with the same filters as the period-close handler. The event id is returned.
 */
package kd.fi.ar.mservice.event;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ar.helper.SystemParameterHelper;
import kd.fi.ar.mservice.helper.VerifyServiceHelper;

/**
 * 除了期末结账通知之外的其他通知事件
 */
public class InventoryCostUpdateNoticeforOther implements IEventServicePlugin {
    private static final Log logger = LogFactory.getLog(InventoryCostUpdateNoticeforOther.class);

    @Override
    public Object handleEvent(KDBizEvent e) {
        String source = e.getSource();
        String eventNumber = e.getEventNumber();
        logger.info("存货核算事件触发：事件编码==>{}，事件参数==>{}", eventNumber, source);

        List<Map<String, Object>> params = SerializationUtils.fromJsonStringToList(e.getSource(), Map.class);
        for (Map<String, Object> param : params) {
            Long orgId = (Long)param.get("org");
            // Dates arrive as epoch milliseconds and must deserialize as Long for the unboxing
            // casts to succeed.
            Date startDate = new Date((long)param.get("startDate"));
            Date endDate = new Date((long)param.get("endDate"));
            // bizBillId is optional; the unchecked cast does not check element types, so they are
            // only used as passed through.
            List<Long> bizBillIds = (List<Long>) param.get("bizBillId");

            logger.info("存货核算事件触发：事件编码==>{}，开始日期==>{}，结束日期==>{}", eventNumber, startDate, endDate);
            boolean autoGetCost = SystemParameterHelper.getParameterBoolean(orgId, "ar_034");// 是否自动获取存货核算成本
            if (!autoGetCost) {
                logger.info("存货核算事件触发：事件编码==>{}，组织==>{}自动获取成本参数为否，不执行事件逻辑", eventNumber, orgId);
                continue;
            }

            // 未指定业务单据时，按日期范围查询销售出库单
            if (ObjectUtils.isEmpty(bizBillIds)) {
                // An empty list taken from the event is reused and filled; only a missing list is
                // replaced, so the add calls below have a target.
                if (bizBillIds == null) {
                    bizBillIds = new ArrayList<>(10);
                }
                QFilter startDateFilter = new QFilter("bookdate", ">=", startDate);
                QFilter endDateFilter = new QFilter("bookdate", "<=", endDate);
                QFilter orgFilter = new QFilter("org", "=", orgId);
                QFilter unverifyQtyFilter = new QFilter("billentry.unverifyqty", "=", BigDecimal.ZERO);
                QFilter logisticsBillFilter = new QFilter("billentry.logisticsbill", "=", Boolean.FALSE);

                // The query name is shared with the period-close handler.
                try (DataSet salOutBills = QueryServiceHelper.queryDataSet("InventoryCostUpdateNoticeforClosePeriod.querySalOutBills",
                        "im_saloutbill",
                        "id",
                        new QFilter[] {
                                startDateFilter,
                                endDateFilter,
                                orgFilter,
                                unverifyQtyFilter,
                                logisticsBillFilter
                        },
                        null)) {
                    for (Row salOutBill : salOutBills) {
                        bizBillIds.add(salOutBill.getLong("id"));
                    }
                }
            }

            // Receives either the ids given by the event or the queried ones, never a mix, because
            // the query only runs when the given list is empty.
            VerifyServiceHelper.autoGetInventoryCost(eventNumber, orgId, bizBillIds);
        }

        return e.getEventId();
    }
}
