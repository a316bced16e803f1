/*
 * Reverses settlement for a return or refund document identified by pk, in two passes, each
 * optionally carrying a book date as the settleDate variable. The first pass loads open settlement
 * records whose main bill is the document. It pushes them through a fixed conversion rule into red
 * records, then saves, submits and audits those, flags the originals as written off and unsettles
 * them per settle-relation service. The second pass finds records listing the document in an entry
 * and hands the matching entries to the service's disposeMainBill and disposeAsstBill. Written-off
 * flags are set by batch SQL on the AP settlement tables, routed by a sharding hint on fid.
 */
package kd.fi.ar.mservice.helper;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.bos.xdb.sharding.sql.FilterType;
import kd.fi.ar.mservice.SettleServiceFactory;
import kd.fi.arapcommon.consts.DBRouteConst;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.enums.SettleTypeEnum;
import kd.fi.arapcommon.helper.BOTPHelper;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.helper.SettleRecordQueryHelper;
import kd.fi.arapcommon.service.AbstractSettleTemplate;
import kd.fi.arapcommon.service.helper.CommonSettleServiceHelper;
import kd.fi.arapcommon.service.helper.SettleRecordOpHelper;
import kd.fi.arapcommon.util.DateUtils;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.vo.SettleRecordEntryVO;
import kd.fi.arapcommon.vo.SettleRecordVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;
import kd.fi.arapcommon.vo.UnSettleParam;

/**
 * 退货单反核销
 * 包括反结算单核销记录、反应收单中的核销结果（核销原始数据）
 */
@Deprecated
public class UnSettleByReturnHelper {

    //退货单及退票申请单反核销
    @Deprecated
    public static void unSettleByReturn(long pk) {
        //反结算单中的核销记录
        unSettle4Main(pk, null);
        //反应收单中的核销结果
        unSettle4Asst(null, pk, null);
    }

    /**
     * 生成红冲核销记录进行反核销，不修改原核销记录
     */
    public static void unSettleByReturn(String entityName, long pk) {
        //反结算单中的核销记录
        unSettle4Main(pk, null);
        //反应收单中的核销结果
        unSettle4Asst(entityName, pk, null);
    }

    /**
     * 生成红冲核销记录进行反核销，不修改原核销记录
     * 带入参落账时间
     */
    public static void unSettleByReturn(String entityName, long pk, Date bookDate) {
        //反结算单中的核销记录
        unSettle4Main(pk, bookDate);
        //反应收单中的核销结果
        unSettle4Asst(entityName, pk, bookDate);
    }

    /**
     * Handles records whose mainbillid is pk; when none are open, nothing is pushed or changed.
     * Red records are created first, and the originals are flagged and unsettled only after the
     * audit step has run.
     */
    private static void unSettle4Main(long pk, Date bookDate) {
        //  反核销结算单核销记录
        QFilter filter = new QFilter("mainbillid", "=", pk);
        // getSettleRecords adds the not-written-off and not-yet-reversed conditions, so records
        // already reversed are not picked up again.
        DynamicObject[] results = UnSettleByReturnHelper.getSettleRecords(filter, "ar_settlerecord");
        if (results != null && results.length > 0) {
            List<Long> resultIds = Arrays.stream(results).map(result -> result.getLong("id")).collect(Collectors.toList());
            // Fixed conversion rule id for the red push; unSettle4Asst uses the same literal, so
            // both must change together.
            String arSettleRecordRedRuleId = "750450292776019968";
            List<DynamicObject> redSettleRecords = BOTPHelper.push("ar_settlerecord", "ar_settlerecord", arSettleRecordRedRuleId, resultIds);

            OperateOption option = OperateOption.create();
            // One option object is shared by save, submit and audit, so every step sees the same
            // mutex_writeback and settleDate values.
            option.setVariableValue("mutex_writeback", "false");
            //设置落账日期参数
            if (EmptyUtils.isNotEmpty(bookDate)) {
                // Only a non-empty bookDate is passed, formatted to seconds, for example 2-digit
                // month, day, hour, minute and second after a 4-digit year; otherwise no
                // settleDate variable is set.
                option.setVariableValue("settleDate", DateUtils.formatString(bookDate, "yyyy-MM-dd HH:mm:ss"));
            }

            // Each result goes through OperationHelper.assertResult before the next operation is
            // started.
            OperationResult saveResult = OperationServiceHelper.executeOperate("save", "ar_settlerecord", redSettleRecords.toArray(new DynamicObject[0]), option);
            OperationHelper.assertResult(saveResult);
            // Submit receives only the ids that save reported as successful, and audit only those
            // that submit reported, so a record failing one step is not sent to the next.
            OperationResult submitResult = OperationServiceHelper.executeOperate("submit", "ar_settlerecord", saveResult.getSuccessPkIds().toArray(), option);
            OperationHelper.assertResult(submitResult);
            OperationResult auditResult = OperationServiceHelper.executeOperate("audit", "ar_settlerecord", submitResult.getSuccessPkIds().toArray(), option);
            OperationHelper.assertResult(auditResult);

            // 设置已冲销
            updateSettleRecord(results);
            // Original records are grouped by classfySettleRecord; each group's key selects the
            // settle service via SettleServiceFactory.
            Map<String, List<DynamicObject>> map = SettleRecordOpHelper.classfySettleRecord(results);
            for (Map.Entry<String, List<DynamicObject>> entry : map.entrySet()) {
                AbstractSettleTemplate service = getSettleService(entry.getKey());
                UnSettleParam param = new UnSettleParam();
                // Tells the service the unsettle accompanies generated red records and comes from
                // a list-level operation.
                param.setRedSettleRecord(true);
                param.setUnSettleByListOP(true);
                service.unSettle(entry.getValue().toArray(new DynamicObject[0]), param);
            }
        }
    }

    /**
     * 退货或退票产生负单核销应收单反核销
     *
     * @param pk
     */
    private static void unSettle4Asst(String entityName, long pk, Date bookDate) {
        // Reassigned for every record from its own settlerelation, so records with different
        // relations use different services.
        AbstractSettleTemplate settle = null;
        //  查询当前核销记录,判断是否有结算记录
        // 未被核销、也没有被冲销的核销记录
        QFilter filter = new QFilter("entry.billid", "=", pk);
        filter.and(new QFilter("iswrittenoff", "=", false));
        filter.and(new QFilter("hadwrittenoff", "=", false));
        // Matches records having an entry with billid pk that are neither written off nor already
        // reversed; entityName and pk are passed to the query helper as well.
        DynamicObject[] results = SettleRecordQueryHelper.getSettleRecords("ap_settlerecord", CommonSettleServiceHelper.getSettleRecordSelector(), entityName, new Object[]{pk}, filter);
        if (results.length > 0) {
            List<DynamicObject> deleteList = new ArrayList<>(64);
            List<Long> updateList = new ArrayList<>(64);
            List<Long> updateEntryList = new ArrayList<>(64);
            // Each record's entry collection is edited in place below; after the inner loop its
            // remaining size shows whether entries for other bills are left.
            for (int j = results.length - 1; j >= 0; j--) {
                DynamicObject result = results[j];

                DynamicObjectCollection entrys = result.getDynamicObjectCollection("entry");

                String settleType = result.getString("settletype");

                String settleRelation = result.getString("settlerelation");
                settle = getSettleService(settleRelation);
                List<SettleRecordEntryVO> entryVOList = new ArrayList<>(64);

                SettleRecordVO resultVO;

                // 总核销金额
                BigDecimal totalUnsettleAmt = BigDecimal.ZERO;

                // 总核销本位币金额
                BigDecimal totalUnsettleLocalAmt = BigDecimal.ZERO;

                // 总冲销汇差
                BigDecimal totalUnSwappl = BigDecimal.ZERO;

                //取当前单据对应的核销明细
                for (int i = entrys.size() - 1; i >= 0; i--) {

                    // Walks backwards so removing the entry at i does not shift the indexes still
                    // to be visited.
                    DynamicObject entry = entrys.get(i);
                    // Only entries belonging to the returned document are reversed; entries of
                    // other bills in the same record stay untouched.
                    if (entry.getLong("billid") == pk) {
                        SettleRecordEntryVO entryVO = new SettleRecordEntryVO();

                        // 单据分录核销金额
                        BigDecimal settleAmt = entry.getBigDecimal("settleamt");

                        // 单据分录核销本位币金额
                        BigDecimal settleLocalAmt = entry.getBigDecimal("localsettleamt");

                        // 冲销汇差
                        BigDecimal swappl = entry.getBigDecimal("e_swappl");

                        // 如果是单方冲销核销,则汇总的金额取绝对值
                        if (SettleRelationEnum.ARSELF.getValue().equals(settleRelation)
                                || SettleRelationEnum.RECSELF.getValue().equals(settleRelation)
                                || SettleRelationEnum.APSELF.getValue().equals(settleRelation)
                                || SettleRelationEnum.PAYSELF.getValue().equals(settleRelation)) {
                            // For the four self-offset relations the totals add absolute values:
                            // entries of -100 and 100 give a total of 200, where the signed branch
                            // would give 0.
                            totalUnsettleAmt = totalUnsettleAmt.add(settleAmt.abs());
                            totalUnsettleLocalAmt = totalUnsettleLocalAmt.add(settleLocalAmt.abs());
                        } else {
                            totalUnsettleAmt = totalUnsettleAmt.add(settleAmt);
                            totalUnsettleLocalAmt = totalUnsettleLocalAmt.add(settleLocalAmt);
                        }

                        totalUnSwappl = totalUnSwappl.add(swappl);

                        // The entry view object keeps the signed amounts; only the record totals
                        // use absolute values.
                        entryVO.setSettleAmt(settleAmt);
                        entryVO.setLocalSettleAmt(settleLocalAmt);
                        entryVO.setCurrencyId(entry.getLong("currency.id"));
                        entryVO.setBillId(entry.getLong("billid"));
                        entryVO.setBillEntryId(entry.getLong("billentryid"));
                        entryVO.setBillType(entry.getString("billtype"));
                        entryVO.setExchangeRate(entry.getBigDecimal("e_exchangerate"));
                        entryVO.setSettleType(settleType);
                        entryVO.setSettleEntry(entry.getInt("e_settleentry"));
                        entryVOList.add(entryVO);

                        // 已反核销的分录行
                        updateEntryList.add(entry.getLong("id"));

                        // Removal comes after the entry id is recorded and the view object is
                        // built, since both read from this entry.
                        entrys.remove(entry);
                    }
                }
                // The header view object carries the record's main-bill and core-bill fields but
                // totals from only the pk entries.
                resultVO = new SettleRecordVO();
                resultVO.setMainBillId(result.getLong("mainbillid"));
                resultVO.setMainBillEntryId(result.getLong("mainbillentryid"));
                resultVO.setBillType(result.getString("mainbilltype"));
                resultVO.setSettleType(settleType);
                resultVO.setTotalSettleAmt(totalUnsettleAmt);
                resultVO.setLocalTotalSettleamt(totalUnsettleLocalAmt);
                resultVO.setSettleRela(settleRelation);
                resultVO.setExchangeRate(result.getBigDecimal("exchangerate"));
                resultVO.setCorebillId(result.getLong("corebillid"));
                resultVO.setCorebillEntryId(result.getLong("corebillentryid"));
                resultVO.setSettleEntry(result.getInt("settleentry"));
                resultVO.setEntrys(entryVOList);

                SettleSchemeVO scheme = new SettleSchemeVO();
                // settle false marks a reversal; manual and match flags come from settletype, and
                // both stay false for any other type.
                scheme.setSettle(false);
                scheme.setManual(SettleTypeEnum.MANUAL.getValue().equals(result.getString("settletype")));
                scheme.setSchemeSettle(SettleTypeEnum.MATCH.getValue().equals(result.getString("settletype")));

                //列表界面直接操作的标识
                scheme.setUnSettleByListOP(true);
                // Main bill is handled before the assistant bills for each record, using the same
                // scheme and entry list.
                settle.disposeMainBill(resultVO, scheme);

                settle.disposeAsstBill(entryVOList, scheme);

                // A record whose entries all belonged to pk is reversed whole; one with entries
                // left is reversed partially.
                if (entrys.size() == 0) {
                    deleteList.add(result);
                } else {
                    updateList.add(result.getLong("id"));
                }
            }
            if (deleteList.size() > 0) {
                // Same red push, save, submit and audit sequence as unSettle4Main, applied only to
                // fully matched records.
                List<Long> resultIds = deleteList.stream().map(result -> result.getLong("id")).collect(Collectors.toList());
                String arSettleRecordRedRuleId = "750450292776019968";
                List<DynamicObject> redSettleRecords = BOTPHelper.push("ar_settlerecord", "ar_settlerecord", arSettleRecordRedRuleId, resultIds);

                OperateOption option = OperateOption.create();
                option.setVariableValue("mutex_writeback", "false");
                //设置落账日期参数
                if (EmptyUtils.isNotEmpty(bookDate)) {
                    option.setVariableValue("settleDate", DateUtils.formatString(bookDate, "yyyy-MM-dd HH:mm:ss"));
                }

                OperationResult saveResult = OperationServiceHelper.executeOperate("save", "ar_settlerecord", redSettleRecords.toArray(new DynamicObject[0]), option);
                OperationHelper.assertResult(saveResult);
                OperationResult submitResult = OperationServiceHelper.executeOperate("submit", "ar_settlerecord", saveResult.getSuccessPkIds().toArray(), option);
                OperationHelper.assertResult(submitResult);
                OperationResult auditResult = OperationServiceHelper.executeOperate("audit", "ar_settlerecord", submitResult.getSuccessPkIds().toArray(), option);
                OperationHelper.assertResult(auditResult);

                // 设置已冲销
                updateSettleRecord(deleteList.toArray(new DynamicObject[0]));
            }
            if (updateList.size() > 0) {
                // Partially matched records are pushed through a different fixed rule on the AP
                // settlement entity.
                List<DynamicObject> pushObjs = BOTPHelper.push("ap_settlerecord", "ap_settlerecord", "733303037426151424", updateList);

                // Drops pushed objects whose first entry belongs to another bill; the backward
                // loop keeps removal by index correct. Only the first entry of each object is
                // checked.
                for (int i = pushObjs.size() - 1; i >= 0; i--) {
                    DynamicObject obj = pushObjs.get(i);
                    DynamicObjectCollection entrys = obj.getDynamicObjectCollection("entry");
                    if (entrys.get(0).getLong("billid") != pk) {
                        pushObjs.remove(i);
                    }
                }

                OperateOption option = OperateOption.create();
                option.setVariableValue("mutex_writeback", "false");
                //设置落账日期参数
                if (EmptyUtils.isNotEmpty(bookDate)) {
                    option.setVariableValue("settleDate", DateUtils.formatString(bookDate, "yyyy-MM-dd HH:mm:ss"));
                }

                // Save, submit and audit follow the same success-id chaining as the other push
                // paths.
                OperationResult saveResult = OperationServiceHelper.executeOperate("save", "ap_settlerecord", pushObjs.toArray(new DynamicObject[0]), option);
                OperationHelper.assertResult(saveResult);
                OperationResult submitResult = OperationServiceHelper.executeOperate("submit", "ap_settlerecord", saveResult.getSuccessPkIds().toArray(), option);
                OperationHelper.assertResult(submitResult);
                OperationResult auditResult = OperationServiceHelper.executeOperate("audit", "ap_settlerecord", submitResult.getSuccessPkIds().toArray(), option);
                OperationHelper.assertResult(auditResult);
                // Only the reversed entry rows are flagged; the record headers stay unflagged
                // because other entries remain open.
                updateSettleRecordEntry(updateList, updateEntryList);
            }
        }
    }

    /**
     * 获取结算记录
     *
     * @param filter
     */
    private static DynamicObject[] getSettleRecords(QFilter filter, String entity) {
        // Adds the two flag conditions to the caller's filter object, so the passed filter is
        // changed as a side effect.
        if (!ObjectUtils.isEmpty(filter)) {

            // 过滤已被核销、已被冲销的数据
            filter.and("iswrittenoff", "=", false).and("hadwrittenoff", "=", false);
        }
        // Loads full records with the shared settlement-record selector, not just ids.
        return BusinessDataServiceHelper.load(entity, CommonSettleServiceHelper.getSettleRecordSelector(), filter.toArray());
    }

    /**
     * 获取结算类
     *
     * @param key
     */
    private static AbstractSettleTemplate getSettleService(String key) {
        return SettleServiceFactory.getService(key);
    }

    /**
     * 设置已冲销
     *
     * @param results 结算记录集合
     */
    private static void updateSettleRecord(DynamicObject[] results) {
        // A null or empty array leaves the database unchanged.
        if (!ObjectUtils.isEmpty(results)) {
            List<Object[]> paramsList = new ArrayList<>(results.length);
            List<Long> billIds = new ArrayList<>(results.length);
            // Each record id becomes its own one-parameter batch row, reused by both update
            // statements.
            for (int i = 0; i < results.length; i++) {
                long billId = results[i].getLong("id");
                billIds.add(billId);
                SqlParameter[] param = new SqlParameter[1];
                param[0] = new SqlParameter(":fid", Types.BIGINT, billId);
                paramsList.add(param);
            }
            // The hint limits shard routing to the listed record ids; try-with-resources closes
            // the hint context after both batches.
            try (ShardingHintContext ctx = ShardingHintContext.createAndSet("t_ap_settlerecord", new HintCondition[]{new HintCondition("fid", FilterType.in_range, billIds)})) {
                String entrySql = "update t_ap_settlerecordentry set fhadwrittenoff='1' where fid=?";
                String sql = "update t_ap_settlerecord set fhadwrittenoff='1' where fid=?";
                // Entries are flagged before headers, both matched by record id, so every entry of
                // each record is marked, not just the pk ones.
                DB.executeBatch(DBRouteConst.AP, entrySql, paramsList);
                DB.executeBatch(DBRouteConst.AP, sql, paramsList);
            }
        }
    }

    /**
     * 设置分录行已冲销
     *
     * @param updateList      更新的单据ID
     * @param updateEntryList 更新的分录行ID
     */
    private static void updateSettleRecordEntry(List<Long> updateList, List<Long> updateEntryList) {
        // Does nothing when no entry ids were collected, even if updateList is non-empty.
        if (!ObjectUtils.isEmpty(updateEntryList)) {
            List<Object[]> entryParamsList = new ArrayList<>(updateEntryList.size());
            for (int i = 0; i < updateEntryList.size(); i++) {
                SqlParameter[] param = new SqlParameter[1];
                param[0] = new SqlParameter(":fentryid", Types.BIGINT, updateEntryList.get(i));
                entryParamsList.add(param);
            }
            // Routing uses the record ids in updateList, while the statement itself matches entry
            // ids, so both lists must belong to the same records.
            try (ShardingHintContext ctx = ShardingHintContext.createAndSet("t_ap_settlerecord", new HintCondition[]{new HintCondition("fid", FilterType.in_range, updateList)})) {
                String sql = "update t_ap_settlerecordentry set fhadwrittenoff='1' where fentryid=?";
                DB.executeBatch(DBRouteConst.AP, sql, entryParamsList);
            }
        }
    }
}
