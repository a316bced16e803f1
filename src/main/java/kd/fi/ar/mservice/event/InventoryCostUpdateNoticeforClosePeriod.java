/*
 * Handles the period-close notification from inventory costing. For each organization listed in
 * the event's JSON source, it finds sales outbound bills booked in the given date range whose
 * entries have zero unverified quantity and are not logistics bills. It then passes their ids to
 * VerifyServiceHelper.autoGetInventoryCost. Organizations whose ar_034 parameter is false are
 * skipped, and the event id is returned as the handler result.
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ar.helper.SystemParameterHelper;
import kd.fi.ar.mservice.helper.VerifyServiceHelper;

/**
 * 期末结账通知事件
 */
public class InventoryCostUpdateNoticeforClosePeriod implements IEventServicePlugin {

    private static final Log logger = LogFactory.getLog(InventoryCostUpdateNoticeforClosePeriod.class);

    @Override
    public Object handleEvent(KDBizEvent e) {
        String source = e.getSource();
        String eventNumber = e.getEventNumber();
        logger.info("存货核算事件触发：事件编码==>{}，事件参数==>{}", eventNumber, source);

        // The source must be a JSON array whose elements carry org, startDate and endDate, with
        // the dates as epoch milliseconds; each value must come back as a Long, since both kinds
        // of cast unbox through Long.
        List<Map<String, Object>> params = SerializationUtils.fromJsonStringToList(e.getSource(), Map.class);
        for (Map<String, Object> param : params) {
            Long orgId = (Long)param.get("org");
            Date startDate = new Date((long)param.get("startDate"));
            Date endDate = new Date((long)param.get("endDate"));

            logger.info("存货核算事件触发：事件编码==>{}，开始日期==>{}，结束日期==>{}", eventNumber, startDate, endDate);
            boolean autoGetCost = SystemParameterHelper.getParameterBoolean(orgId, "ar_034");// 是否自动获取存货核算成本
            if (!autoGetCost) {
                logger.info("存货核算事件触发：事件编码==>{}，组织==>{}自动获取成本参数为否，不执行事件逻辑", eventNumber, orgId);
                continue;
            }
            // The date bounds are inclusive at both ends.
            QFilter startDateFilter = new QFilter("bookdate", ">=", startDate);
            QFilter endDateFilter = new QFilter("bookdate", "<=", endDate);
            QFilter orgFilter = new QFilter("org", "=", orgId);
            // These two conditions test entry fields, so they select bills by their entries'
            // unverified quantity and logistics flag.
            QFilter unverifyQtyFilter = new QFilter("billentry.unverifyqty", "=", BigDecimal.ZERO);
            QFilter logisticsBillFilter = new QFilter("billentry.logisticsbill", "=", Boolean.FALSE);
            // A new list is made for each organization; if the query finds nothing, an empty list
            // is still passed on.
            List<Long> salOutBillIds = new ArrayList<>(10);
            // try-with-resources closes the DataSet once the ids are copied, before the cost call
            // runs.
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
                    salOutBillIds.add(salOutBill.getLong("id"));
                }
            }

            // Runs once for each organization element that passed the ar_034 check, even when no
            // bills matched.
            VerifyServiceHelper.autoGetInventoryCost(eventNumber, orgId, salOutBillIds);
        }

        return e.getEventId();
    }
}
