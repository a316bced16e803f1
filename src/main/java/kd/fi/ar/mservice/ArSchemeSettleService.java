package kd.fi.ar.mservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.api.param.NoAssignSettleParam;
import kd.fi.arapcommon.enums.SettleTypeEnum;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * 方案结算: settles the bills a settle scheme selects (its org and relation, the main and the
 * assistant bills by number) by the settle service of the relation, which pairs them by
 * counterparty and currency. The records carry settle type MATCH.
 */
public class ArSchemeSettleService {

    private static final Log logger = LogFactory.getLog(ArSchemeSettleService.class);

    public void schemeSettle(DynamicObject scheme) {
        String relation = scheme.getString("settlerelation");
        Long orgId = scheme.getLong("org");
        logger.info("schemeSettle " + relation + " org " + orgId);
        AbstractSettleTemplate service = SettleServiceFactory.getService(relation);
        NoAssignSettleParam param = new NoAssignSettleParam(orgId, SettleTypeEnum.MATCH.getValue());
        param.setMainBillIds(getBillIds(service.getMainEntity(), orgId, scheme.getString("mainbillno")));
        param.setAsstBillIds(getBillIds(service.getAsstEntity(), orgId, scheme.getString("asstbillno")));
        service.settle(param);
    }

    private List<Long> getBillIds(String entity, Long orgId, String billNo) {
        QFilter filter = new QFilter("org", "=", orgId);
        filter.and(new QFilter("billno", "=", billNo));
        List<Long> ids = new ArrayList<>();
        for (DynamicObject bill : BusinessDataServiceHelper.load(entity, "id", filter.toArray())) {
            ids.add(bill.getLong("id"));
        }
        return ids;
    }
}
