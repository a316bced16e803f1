/*
 * Fills the confirmed local-amount, confirmed base-quantity and invoiced/uninvoiced fields on
 * revenue confirmation bill entries for a batch of bill ids. upgrade reads each header's amount,
 * confirmed amount and source bill type. It sorts each id into one confirm-state group and one
 * source-type group, then runs one batched SQL update per group. Partly confirmed bills are
 * handled per entry in chunks by partCfmUpdate, which recomputes the local amount from the
 * exchange rate and the base quantity from the unit coefficient, then writes both through
 * updateEntry. The currency-precision and unit caches are instance fields that carry over between
 * calls on the same handler.
 */
package kd.fi.ar.mservice.upgrade;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.consts.DBRouteConst;
import kd.fi.arapcommon.helper.UnitConvertHelper;
import kd.fi.arapcommon.service.upgrade.AbstractUpgradeHandle;
import kd.fi.arapcommon.util.EmptyUtils;

public class RevcfmBillConfirmFieldUpgradeHandle extends AbstractUpgradeHandle {

    /**
     * Base currency id mapped to its amount precision, filled once by buildCurrencyMap; a currency
     * absent here makes partCfmUpdate skip that entry's update entirely.
     */
    private Map<Long, Integer> currencyMap = new HashMap<>(64);
    /**
     * Unit records keyed by unit id, loaded with their precision fields; units already present are
     * not reloaded by later chunks or calls.
     */
    private Map<Object, DynamicObject> precisionMap = new HashMap<>(64);

    @Override
    protected void upgrade(List<Long> billIds) {

        // Must run before partCfmUpdate, which reads the local precision from currencyMap.
        buildCurrencyMap();
        String qrySql = "select fid,famount,fconfirmamt,fsourcebilltype from t_ar_revcfmbill where fid in ("+ StringUtils.join(billIds.toArray(), ",") + ");";

        try (DataSet upgradeDatas = DB.queryDataSet("RevcfmBillConfirmFieldUpgradeHandle", DBRouteConst.AR, qrySql)) {
            //处理确认之后的金额字段反写到金额基本数量字段里。
            //全部确认
            Set<Long> allConfirmids = new HashSet<>(billIds.size());
            //未确认
            Set<Long> unConfirmids = new HashSet<>(billIds.size());
            //部分确认
            Set<Long> partConfirmids = new HashSet<>(billIds.size());

            // Each id lands in exactly one of these two sets and, separately, in exactly one of
            // the three confirm-state sets.
            Set<Long> srcBillTypeIsArIds = new HashSet<>(billIds.size());
            Set<Long> srcBillTypeIsOtherIds = new HashSet<>(billIds.size());

            for (Row row: upgradeDatas) {

                //确认单的id
                long id = row.getLong("fid");
                // Both amounts must be non-null: the compareTo calls below dereference confirmamt
                // and pass amount as the argument.
                BigDecimal confirmamt = row.getBigDecimal("fconfirmamt");
                BigDecimal amount = row.getBigDecimal("famount");

                //确认单的来源单据
                String srcBillType = row.getString("fsourcebilltype");


                if ("ar_finarbill".equals(srcBillType)) {
                    //来源单据为财务应收单的数据
                    srcBillTypeIsArIds.add(id);
                } else {
                    srcBillTypeIsOtherIds.add(id);
                }

                // compareTo ignores scale, so 100.00 equals 100; because equality with amount is
                // tested first, a bill with amount 0 and confirmed 0 counts as fully confirmed,
                // not unconfirmed.
                if (confirmamt.compareTo(amount) == 0) {
                    //全部确认
                    allConfirmids.add(id);
                } else if (confirmamt.compareTo(BigDecimal.ZERO) == 0) {
                    //未确认
                    unConfirmids.add(id);
                } else {
                    //部分确认
                    partConfirmids.add(id);
                }
            }

            if (allConfirmids.size() > 0) {
                List<Object[]> updateParams = new ArrayList<>(allConfirmids.size());
                for (Long id : allConfirmids) {
                    Object[] param = new Object[1];
                    param[0] = id;
                    updateParams.add(param);
                }
                // 全部确认
                String updateSql ="update t_ar_revcfmbillentry set fconfirmlocamt = flocalamt,fconfirmbaseqty =fbaseunitqty where fid = ? ";

                if (updateParams.size() > 0) {
                    DB.executeBatch(new DBRoute("fi"), updateSql, updateParams);
                }
            }


            if (unConfirmids.size() > 0) {
                List<Object[]> updateParams = new ArrayList<>(unConfirmids.size());
                for (Long id : unConfirmids) {
                    Object[] param = new Object[1];
                    param[0] = id;
                    updateParams.add(param);
                }
                //未确认
                String updateSql ="update t_ar_revcfmbillentry set fconfirmlocamt = 0,fconfirmbaseqty =0 where fid = ? ";

                if (updateParams.size() > 0) {
                    DB.executeBatch(new DBRoute("fi"), updateSql, updateParams);
                }
            }

            if (partConfirmids.size() > 0) {
                // Partly confirmed bills need per-entry arithmetic, so their entry ids are
                // collected and passed to partCfmUpdate in chunks of UPGRADE_ENTRY_NUMBER to bound
                // the size of its IN list.
                String qryEntryIdSql = "select fentryid from t_ar_revcfmbillentry where fid in (" + StringUtils.join(partConfirmids.toArray(), ",") + ");";

                Set<Long> partConfirmEntryIds = new HashSet<>(64);

                try (DataSet entryids = DB.queryDataSet("RevcfmBillConfirmFieldUpgradeHandle", DBRouteConst.AR, qryEntryIdSql)) {
                    for (Row entry : entryids) {
                        long entryid = entry.getLong("fentryid");
                        partConfirmEntryIds.add(entryid);
                        // The chunk is flushed on exact size; with a chunk size of 1000 and 2500
                        // entries this gives 1000, 1000, and the last 500 go through the tail call
                        // below.
                        if (partConfirmEntryIds.size() == UPGRADE_ENTRY_NUMBER) {
                            partCfmUpdate(partConfirmEntryIds);
                            // Cleared after each flush so the same set collects the next chunk.
                            partConfirmEntryIds.clear();
                        }
                    }
                }

                // Writes the final partial chunk, which the size check above never reaches.
                if (!partConfirmEntryIds.isEmpty()) {
                    partCfmUpdate(partConfirmEntryIds);
                }

            }

            // Runs after the confirm-field updates, so frecbaseqty and funrecbaseqty copy the
            // fconfirmbaseqty values just written; partly confirmed entries skipped by
            // partCfmUpdate keep their previous fconfirmbaseqty.
            if (srcBillTypeIsArIds.size() > 0) {
                List<Object[]> updateParams = new ArrayList<>(srcBillTypeIsArIds.size());
                for (Long id : srcBillTypeIsArIds) {
                    Object[] param = new Object[1];
                    param[0] = id;
                    updateParams.add(param);
                }
                //来源单据为财务应收单的数据，未开票字段置为0，已开票字段取已确认数量、金额
                String updateSql ="update t_ar_revcfmbillentry set funrecqty = 0,funrecbaseqty =0,funrecamt=0,frecqty=fconfirmqty,frecbaseqty=fconfirmbaseqty,frecamt=fconfirmamt where fid = ? ";
                DB.executeBatch(DBRouteConst.AR, updateSql, updateParams);
            }
            if (srcBillTypeIsOtherIds.size() > 0) {
                List<Object[]> updateParams = new ArrayList<>(srcBillTypeIsOtherIds.size());
                for (Long id : srcBillTypeIsOtherIds) {
                    Object[] param = new Object[1];
                    param[0] = id;
                    updateParams.add(param);
                }
                //来源单据为非财务应收单的数据，未开票字段取已确认数量、金额，已开票字段置为0
                String updateSql ="update t_ar_revcfmbillentry set funrecqty = fconfirmqty,funrecbaseqty =fconfirmbaseqty,funrecamt=fconfirmamt,frecqty=0,frecbaseqty=0,frecamt=0 where fid = ? ";
                DB.executeBatch(DBRouteConst.AR, updateSql, updateParams);
            }
        }
    }



    /**
     * Joins each requested entry with its bill header, then works in two passes: the first
     * computes the local amount and gathers entries whose unit differs from the base unit, one
     * cache load then fetches any missing units, and the second converts quantities before
     * everything is written in one batch.
     */
    private void partCfmUpdate(Set<Long> partConfirmEntryIds) {

        String qryEntrySql = "select a.fid,a.fquotation,a.fbasecurrencyid,a.fexchangerate,b.fentryid,b.fconfirmamt,b.fconfirmrate,b.fmeasureunitid,b.fconfirmqty,b.funitcoefficient,b.fbaseunit from t_ar_revcfmbill a " +
                "left join t_ar_revcfmbillentry b on a.fid=b.fid " +
                " where b.fentryid in (" + StringUtils.join(partConfirmEntryIds.toArray(), ",") + ");";

        try (DataSet partConfirmEntrys = DB.queryDataSet("RevcfmBillConfirmFieldUpgradeHandle", DBRouteConst.AR, qryEntrySql)) {
            Map<Long, Map<String, Object>> needResolveBaseUnitEntryInfoMap = new HashMap<>(64);

            //待通过 数量精度，换算基本单位数量
            Set<Long> needQueryBaseUnitIds = new HashSet<>(64);

            //待更新分录信息
            Map<Long, Map<String, BigDecimal>> needUpdateEntryIdToInfoMap = new HashMap<>(64);

            for (Row entry : partConfirmEntrys) {
                // Only stored for writing if the exchange-rate check below passes, so an entry
                // with an invalid rate gets no update at all.
                Map<String, BigDecimal> updateEntryInfoMap = new HashMap<>(64);
                long entryid = entry.getLong("fentryid");
                //报价方式
                String quotation = entry.getString("fquotation");
                //本位币
                long baseCurrencyId = entry.getLong("fbasecurrencyid");
                //汇率
                BigDecimal exchangeRate = entry.getBigDecimal("fexchangerate");
                BigDecimal confirmamt = entry.getBigDecimal("fconfirmamt");

                //换算为基本单位数量
                //计量单位
                long measureunitid = entry.getLong("fmeasureunitid");
                //基本单位
                long baseunitid = entry.getLong("fbaseunit");
                //换算率
                BigDecimal unitcoefficient = entry.getBigDecimal("funitcoefficient");
                //确认数量（计量单位）
                BigDecimal confirmqty = entry.getBigDecimal("fconfirmqty");
                //本位币精度
                Integer localPrecision = currencyMap.get(baseCurrencyId);

                // With the same unit, the confirmed quantity already is the base quantity; for
                // example 5 stays 5.
                if (measureunitid == baseunitid) {
                    //计量单位=基本单位，不需要精度处理
                    updateEntryInfoMap.put("e_confirmbaseqty", confirmqty);
                } else {
                    Map<String, Object> needResolveBaseUnitInfoMap = new HashMap<>(8);
                    needResolveBaseUnitInfoMap.put("confirmedqty", confirmqty);
                    needResolveBaseUnitInfoMap.put("unitcoefficient", unitcoefficient);
                    needResolveBaseUnitInfoMap.put("baseunit", baseunitid);
                    needResolveBaseUnitEntryInfoMap.put(entryid, needResolveBaseUnitInfoMap);

                    // Only units not yet cached are queued, so each missing unit is fetched in the
                    // single load below.
                    if (ObjectUtils.isEmpty(precisionMap.get(baseunitid))) {
                        needQueryBaseUnitIds.add(baseunitid);
                    }
                }


                // Guards against a missing precision, which would fail when unboxed, and against a
                // null or zero rate, which would fail the division.
                if (currencyMap.get(baseCurrencyId) == null || EmptyUtils.isEmpty(exchangeRate) || exchangeRate.compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                BigDecimal e_confirmedlocamt = BigDecimal.ZERO;
                // Worked example with precision 2: confirmed 100 at rate 3 gives 100 / 3 = 33.33
                // under quotation "1", and 100 * 3 = 300.00 otherwise.
                if ("1".equals(quotation)) {
                    // 报价方式为1：本位币金额 = 确认金额/汇率
                    e_confirmedlocamt = confirmamt.divide(exchangeRate, localPrecision, RoundingMode.HALF_UP);
                } else {
                    // 其他报价方式：本位币金额 = 确认金额*汇率
                    e_confirmedlocamt = confirmamt.multiply(exchangeRate).setScale(localPrecision, RoundingMode.HALF_UP);
                }

                updateEntryInfoMap.put("e_confirmlocamt", e_confirmedlocamt);

                needUpdateEntryIdToInfoMap.put(entryid, updateEntryInfoMap);
            }

            if (needQueryBaseUnitIds.size() > 0) {
                // One batched cache read for all units missing from this chunk; the results are
                // merged into the instance cache for later chunks.
                Map<Object, DynamicObject> measureunitMap = BusinessDataServiceHelper.loadFromCache("bd_measureunits", "precisionaccount,precision", new QFilter[]{new QFilter("id", "in", needQueryBaseUnitIds)});
                precisionMap.putAll(measureunitMap);
            }

            //处理基本数量
            for (Map.Entry<Long, Map<String, Object>> row : needResolveBaseUnitEntryInfoMap.entrySet()) {
                long entryid = row.getKey();
                long baseunitId = (long) row.getValue().get("baseunit");
                BigDecimal confirmedqty = (BigDecimal) row.getValue().get("confirmedqty");
                BigDecimal unitcoefficient = (BigDecimal) row.getValue().get("unitcoefficient");

                BigDecimal e_confirmedbaseqty;
                // If the unit record could not be loaded, the confirmed quantity is used
                // unconverted as the base quantity.
                DynamicObject e_baseunit = precisionMap.get(baseunitId);
                if (!ObjectUtils.isEmpty(e_baseunit)) {
                    // Derives the base quantity from the confirmed quantity, the unit coefficient
                    // and the base unit record loaded above.
                    e_confirmedbaseqty = UnitConvertHelper.getBaseunitqty(confirmedqty, unitcoefficient, e_baseunit);
                } else {
                    e_confirmedbaseqty = confirmedqty;
                }
                Map<String, BigDecimal> updateEntryInfoMap = needUpdateEntryIdToInfoMap.get(entryid);
                // 汇率无效的分录未加入待更新信息，跳过
                if (updateEntryInfoMap == null) {
                    continue;
                }
                updateEntryInfoMap.put("e_confirmbaseqty", e_confirmedbaseqty);
                needUpdateEntryIdToInfoMap.put(entryid, updateEntryInfoMap);
            }

            if (needUpdateEntryIdToInfoMap.size() > 0) {
                updateEntry(needUpdateEntryIdToInfoMap);
            }
        }
    }

    /**
     * Writes all collected entries in one batch keyed by fentryid. Every map reaching here holds
     * both keys: the same-unit path sets the base quantity before the rate check, and the other
     * path sets it in the second pass.
     */
    private void updateEntry(Map<Long, Map<String, BigDecimal>> needUpdateEntryIdToInfoMap) {
        List<Object[]> updateParams = new ArrayList<>(needUpdateEntryIdToInfoMap.size());
        for (Map.Entry<Long, Map<String, BigDecimal>> m : needUpdateEntryIdToInfoMap.entrySet()) {
            Map<String, BigDecimal> info = m.getValue();
            Object[] param = new Object[3];
            // Parameter order must match the placeholders: base quantity, then local amount, then
            // entry id.
            param[0] = info.get("e_confirmbaseqty");
            param[1] = info.get("e_confirmlocamt");
            param[2] = m.getKey();
            updateParams.add(param);
        }
        // 更新
        String updateSql ="update t_ar_revcfmbillentry set fconfirmbaseqty =?,fconfirmlocamt = ? where fentryid = ? ";
        DB.executeBatch(new DBRoute("ar"), updateSql, updateParams);
    }
    /**
     * Loads every currency's amount precision from the system route; returns early once the map is
     * filled, so repeated upgrade calls reuse it.
     */
    private void buildCurrencyMap() {
        if (!currencyMap.isEmpty()) {
            return;
        }
        String sql = "select fid,FAmtPrecision from T_BD_Currency ";
        try (DataSet currencyDataSet = DB.queryDataSet("FinArBillConfirmFieldUpgradeHandle", new DBRoute("sys"), sql)) {
            for (Row currency : currencyDataSet) {
                Long currencyId = currency.getLong("fid");
                Integer amtPrecision = currency.getInteger("FAmtPrecision");
                currencyMap.put(currencyId, amtPrecision);
            }
        }
    }



}
