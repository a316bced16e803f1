// Stand-in for the sibling AR/AP library: upgrade plug-in that hands bill ids in batches to a handle.
package kd.fi.arapcommon.service.upgrade;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.helper.ArApHelper;
import kd.fi.arapcommon.vo.BatchUpdateParam;

/**
 * Batched upgrade: selects the ids of the getPluginParamVO() entity's bills whose bizdate lies in the
 * data range and passes them, BATCH_SIZE at a time, to one instance of the handle class it names.
 */
public abstract class AbstractUpgradePlugin implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(AbstractUpgradePlugin.class);

    private static final int BATCH_SIZE = 1000;

    protected abstract BatchUpdateParam getPluginParamVO();

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        try {
            BatchUpdateParam param = getPluginParamVO();
            AbstractUpgradeHandle handle = (AbstractUpgradeHandle) TypesContainer.createInstance(param.getPlugin());
            Date from = Date.from(LocalDate.now().minusMonths(param.getUpgradeDataRange().getMonths())
                    .atStartOfDay(ZoneId.systemDefault()).toInstant());
            QFilter filter = new QFilter("bizdate", ">=", from);
            List<Long> billIds = new ArrayList<>(BATCH_SIZE);
            for (DynamicObject bill : QueryServiceHelper.query(param.getBizObj(), "id", filter.toArray())) {
                billIds.add(bill.getLong("id"));
                if (billIds.size() == BATCH_SIZE) {
                    handle.upgrade(billIds);
                    billIds = new ArrayList<>(BATCH_SIZE);
                }
            }
            if (!billIds.isEmpty()) {
                handle.upgrade(billIds);
            }
        } catch (Exception e) {
            logger.error("batched upgrade failed", e);
            String traceMessage = ArApHelper.getStackTraceMessage(e);
            result.setSuccess(false);
            result.setErrorInfo(traceMessage);
            result.setLog(traceMessage);
        }
        return result;
    }
}
