/*
 * Rewrites the aging start date field names stored in accrual plan entries, for the rows matching
 * a fixed faccrualentityobjid, so that each name carries the prefix of the entity part that owns
 * it. Names are read by SQL and resolved against the ar_finarbill metadata. They are then written
 * back in one batch update inside a new transaction. A failure rolls the transaction back, and the
 * stack trace replaces the success message in the result.
 */
package kd.fi.ar.mservice.upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.fi.arapcommon.consts.DBRouteConst;
import kd.fi.arapcommon.helper.ArApHelper;

/**
 * 升级插件： 坏账计提方案-方案体-账龄起算日字段 升级前补全所属实体前缀
 * ①分录（entry）上的字段更新为 “entry.” 前缀。
 * ②“planentity” 上的字段更新为 “planentity.” 前缀。
 * ③其他（如单据头）不更新。
 */
public class ArBadDebtPlanUpgradePlugin implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(ArBadDebtPlanUpgradePlugin.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        boolean upSuccess = true;
        String msg = "agingstartdate Upgrade SUCCESS!";
        // TX.requiresNew gives the query and update their own transaction; markRollback in the
        // inner catch discards the batch update when any step fails.
        try (TXHandle tx = TX.requiresNew("updateParam")) {
            try {
                String qrySql = "select fentryid,fagingstartdatefield from t_ar_accrualplanentry where faccrualentityobjid = 1405616784618318848";
                try (DataSet upgradeDatas = DB.queryDataSet("ArBadDebtPlanUpgradePlugin", DBRouteConst.AR, qrySql)) {
                    MainEntityType entityType = EntityMetadataCache.getDataEntityType("ar_finarbill");
                    List<Object[]> updateParams = new ArrayList<>(8);
                    for (Row upgradeData : upgradeDatas) {
                        String agingDateField = upgradeData.getString("fagingstartdatefield");
                        IDataEntityProperty property = entityType.findProperty(agingDateField);
                        // Names the metadata cannot resolve are skipped and stay as stored.
                        if (property == null) {
                            continue;
                        }
                        String parentName = property.getParent().getName();
                        if ("entry".equals(parentName)) {
                            agingDateField = "entry." + agingDateField;
                        } else if ("planentity".equals(parentName)) {
                            agingDateField = "planentity." + agingDateField;
                        } else {
                            continue;
                        }
                        // Each parameter array follows the placeholder order of the update: the
                        // new name first, then fentryid.
                        updateParams.add(new Object[]{agingDateField, upgradeData.getLong("fentryid")});
                    }

                    // The batch runs only when at least one row received a prefix.
                    if (!updateParams.isEmpty()) {
                        String updateSql = "update t_ar_accrualplanentry set fagingstartdatefield = ? where fentryid = ? ";
                        DB.executeBatch(DBRouteConst.AR, updateSql, updateParams);
                    }
                }
            } catch (Throwable t) {
                tx.markRollback();
                logger.error("--计提方案账龄起算日升级失败--", t);
                upSuccess = false;
                msg = ArApHelper.getStackTraceMessage(t);
            }
        } catch (Exception e) {
            // This catch receives exceptions that escape the try-with-resources block; the result
            // fails and their stack trace replaces the success message.
            upSuccess = false;
            msg = ArApHelper.getStackTraceMessage(e);
        }
        // log and info carry the same message: either the success text or the failure stack trace.
        Map<String, Object> resultMap = new HashMap<>(8);
        resultMap.put("success", upSuccess);
        resultMap.put("log", msg);
        resultMap.put("el", "");
        resultMap.put("info", msg);
        return new UpgradeResult(resultMap);
    }
}
