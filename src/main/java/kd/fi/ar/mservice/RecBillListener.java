/*
 * Reacts to receipt bills being confirmed or cancelled by settling them against financial
 * receivable bills and keeping journals and liquidation bills in step. rec loads the receipts and
 * keeps those whose receiving type allows partial receivable. It settles each receipt through
 * upstream conversion links, or by core bill number when it has none, then pushes journals.
 * cancelRec undoes settlement, deletes journals and voids linked liquidation bills. Both public
 * flows run inside one transaction handle that is marked for rollback on failure. A config switch
 * picks batch or one-by-one handling.
 */
package kd.fi.ar.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.BillStatus;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.arapcommon.api.param.NoAssignSettleParam;
import kd.fi.arapcommon.api.param.ServiceNameEnum;
import kd.fi.arapcommon.api.settle.ISettleService;
import kd.fi.arapcommon.enums.SettleTypeEnum;
import kd.fi.arapcommon.factory.ArApServiceAPIFactory;
import kd.fi.arapcommon.helper.BOTPHelper;
import kd.fi.arapcommon.helper.CasCancelUnSettleServiceHelper;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.helper.SystemParameterHelper;
import kd.fi.arapcommon.journal.JournalService;
import kd.fi.arapcommon.service.ext.SettleExtDataLoader;
import kd.fi.arapcommon.service.ext.SettleRecordExtDataListKeyVO;
import kd.fi.arapcommon.service.log.LogUtil;
import kd.fi.arapcommon.util.StdConfig;

public class RecBillListener {
    public static final Log logger = LogFactory.getLog(RecBillListener.class);

    public RecBillListener() {
    }

    /**
     * Reads the operation from the first map only, so every map in the list is taken to share it.
     * Save and submit hand each bill object to the disposer with status A. Delete reloads the
     * bills by their target keys and disposes each one for deletion.
     */
    @Deprecated
    public void execute(List<Map<String, Object>> param) {
        Object operate = param.get(0).get("operate");
        logger.info("PayBillListener-execute operate:" + operate);
        // The key set drops duplicate target keys, so a bill key listed twice is loaded once on
        // delete.
        Set<Object> payPks = new HashSet<>(param.size());
        Set<DynamicObject> payBills = new HashSet<>(param.size());

        for (Map<String, Object> map : param) {
            logger.info("PayBillListener-execute targetpk:" + map.get("targetpk"));
            payPks.add(map.get("targetpk"));
            payBills.add((DynamicObject) map.get("info"));
        }

        FinArBillDisposer disposer = new FinArBillDisposer();
        if (payBills.size() != 0 && "save".equals(operate) || "submit".equals(operate)) {
            for (DynamicObject payBill : payBills) {
                logger.info("PayBillListener-execute actpayamt:" + payBill.get("actpayamt"));
                disposer.dispose(payBill, BillStatus.A);
            }
        } else if ("delete".equals(operate)) {
            // Delete loads only the org, source id, entry and entry payable amount fields for the
            // collected keys, rather than using the bill objects from the maps.
            DynamicObject[] payDeltBills = BusinessDataServiceHelper.load("cas_paybill", "org,sourcebillid,entry,e_payableamt", new QFilter[]{new QFilter("id", "in", payPks)});

            for (DynamicObject deBill : payDeltBills) {
                disposer.dispose4Delete(deBill);
            }
        }

    }

    /**
     * Loads each receipt with the getSelector fields and settles those that qualify. It then
     * writes a success invoke log. An empty or failing run writes the error log instead and
     * rethrows.
     */
    public void rec(List<Long> recBillPks) {
        logger.info("RecBillListener rec recBillPks is ：" + recBillPks);

        try (TXHandle tx = TX.required()) {
            try {
                String selectors = String.join(",", this.getSelector());
                DynamicObject[] recBills = BusinessDataServiceHelper.load("cas_recbill", selectors, new QFilter[]{new QFilter("id", "in", recBillPks)});
                // Only receipts whose receiving type has ispartreceivable set are settled. For
                // example, of five loaded receipts with two such types, two go on.
                DynamicObject[] needSettleRecBills = Arrays.stream(recBills).filter(recBill -> recBill.getBoolean("receivingtype.ispartreceivable")).toArray(DynamicObject[]::new);
                logger.info("confirmRec needSettleRecBills length :" + needSettleRecBills.length);
                // With none qualifying, the method returns inside the transaction without marking
                // rollback and without writing the invoke log.
                if (ObjectUtils.isEmpty(needSettleRecBills)) {
                    return;
                }

                if (this.isBatchExecute()) {
                    logger.info("confirmRec-isBatchExecute:true");
                    this.recBatchExecute(needSettleRecBills);
                } else {
                    logger.info("confirmRec-isBatchExecute:false");
                    for (DynamicObject needSettleRecBill : needSettleRecBills) {
                        this.recExecute(needSettleRecBill);
                    }
                }

                LogUtil.addInvokeLog("RecBillListener_rec", new Object[]{recBillPks}, null, true);
            } catch (Throwable e) {
                // The rollback mark comes before logging and rethrowing, so settlements already
                // made for earlier receipts in this call are undone along with the failure.
                tx.markRollback();
                logger.info("RecBillListener confirmRec exception:" + e);
                LogUtil.addInvokeLog("RecBillListener_rec_error", new Object[]{recBillPks}, e, true);
                throw e;
            }

            logger.info("RecBillListener confirmRec end");
        }

    }

    /**
     * Wraps one receipt in an array so per-bill mode reuses the batch logic, with its own lookup,
     * settle calls and journal push per receipt.
     */
    private void recExecute(DynamicObject needSettleRecBill) {
        this.recBatchExecute(new DynamicObject[]{needSettleRecBill});
    }

    /**
     * Collects receipt ids and entry ids and looks up the nearest upstream financial receivable
     * bills through conversion records. It then splits the receipts into those settled by that
     * link and those settled by core bill number.
     */
    private void recBatchExecute(DynamicObject[] needSettleRecBills) {
        Set<Long> billIdSet = new HashSet<>(8);
        Set<Long> billEntryIdSet = new HashSet<>(8);

        for (DynamicObject needSettleRecBill : needSettleRecBills) {
            billIdSet.add(needSettleRecBill.getLong("id"));
            DynamicObjectCollection entryColl = needSettleRecBill.getDynamicObjectCollection("entry");

            for (DynamicObject entry : entryColl) {
                billEntryIdSet.add(entry.getLong("id"));
            }
        }

        // The map is keyed by receipt id, as the containsKey check below relies on. A receipt
        // missing from it has no upstream ar_finarbill link.
        Map<Long, List<Long>> upBillIdMap = BOTPHelper.loadNearUpBillIds("cas_recbill", "entry", billIdSet.toArray(new Long[0]), billEntryIdSet.toArray(new Long[0]), "ar_finarbill");
        List<DynamicObject> coreBillSettleRecBills = new ArrayList<>(64);

        // 没有上游财务应收单的收款单，按核心单据核销
        for (DynamicObject recBill : needSettleRecBills) {
            if (!upBillIdMap.containsKey(recBill.getLong("id"))) {
                coreBillSettleRecBills.add(recBill);
            }
        }

        // Each path runs only when it has input, so one batch that mixes linked and unlinked
        // receipts runs both.
        if (!upBillIdMap.isEmpty()) {
            this.doArRecSettleByBotp(upBillIdMap);
        }

        if (!coreBillSettleRecBills.isEmpty()) {
            this.doArRecSettleByCoreBill(coreBillSettleRecBills);
        }

        // Journals are pushed for every qualifying receipt after settlement, whichever path
        // settled it.
        JournalService journalService = new JournalService();
        journalService.pushAndSaveJournals(needSettleRecBills);
    }

    /**
     * In batch mode, settlement is cancelled and journals deleted for all keys at once. Otherwise
     * both steps run per key with a one-element list. In either mode, liquidation bills for all
     * keys are then voided inside the same transaction.
     */
    public void cancelRec(List<Long> recBillPks) {
        logger.info("RecBillListener cancelRec recBillPks is :" + recBillPks);

        try (TXHandle tx = TX.required()) {
            try {
                if (this.isBatchExecute()) {
                    logger.info("cancelRec-isBatchExecute:true");
                    CasCancelUnSettleServiceHelper.cancelRec(recBillPks);
                    JournalService journalService = new JournalService();
                    journalService.deleteJournals("cas_recbill", recBillPks.toArray(new Long[0]));
                } else {
                    logger.info("cancelRec-isBatchExecute:false");

                    for (Long recBillPk : recBillPks) {
                        List<Long> recBillIds = new ArrayList<>(1);
                        recBillIds.add(recBillPk);
                        CasCancelUnSettleServiceHelper.cancelRec(recBillIds);
                        JournalService journalService = new JournalService();
                        journalService.deleteJournals("cas_recbill", recBillIds.toArray(new Long[0]));
                    }
                }

                this.invalidLiquidation(recBillPks);
                LogUtil.addInvokeLog("RecBillListener_cancelRec", new Object[]{recBillPks}, null, true);
            } catch (Exception e) {
                logger.info("RecBillListener cancelRec exception:" + e);
                LogUtil.addInvokeLog("RecBillListener_cancelRec_error", new Object[]{recBillPks}, e, true);
                // Errors are logged first, then the transaction is marked for rollback and the
                // exception rethrown, so cancellation and voiding are not kept in part.
                tx.markRollback();
                throw e;
            }

            logger.info("RecBillListener cancelRec end");
        }

    }

    /**
     * Pools the upstream receivable ids of all receipts, groups them by org and issues one
     * automatic settlement per org. Each call is limited to conversion links and told to wait for
     * locks.
     */
    private void doArRecSettleByBotp(Map<Long, List<Long>> upBillIdMap) {
        logger.info("RecInvokeArECService_doArRecSettleByBotp:" + upBillIdMap.size());
        Set<Long> finArBillIds = new HashSet<>(64);

        for (Map.Entry<Long, List<Long>> entrySet : upBillIdMap.entrySet()) {
            finArBillIds.addAll(entrySet.getValue());
        }

        Map<Long, Set<Long>> idMap = this.groupByOrg(finArBillIds, "ar_finarbill");
        ISettleService settleService = ArApServiceAPIFactory.getSettleService(ServiceNameEnum.ARRECSETTLE.getValue());

        for (Map.Entry<Long, Set<Long>> mapEntry : idMap.entrySet()) {
            Long orgId = mapEntry.getKey();
            Set<Long> arBillIds = mapEntry.getValue();
            NoAssignSettleParam settleParam = new NoAssignSettleParam(orgId, SettleTypeEnum.AUTO.getValue());
            settleParam.setMainBillIds(arBillIds);
            // The assistant side is the full receipt key set, not only the receipts linked to this
            // org. For example, receipts 1 and 2 linked to receivable 10 in org A and receivable
            // 20 in org B give two calls, each with receipts {1, 2}.
            settleParam.setAsstBillIds(upBillIdMap.keySet());
            settleParam.setOnlyByBotp(true);
            settleParam.setLockWait(true);
            settleService.settle(settleParam);
        }

    }

    /**
     * Finds receivable bills through the receipts' core bill numbers and settles them per org
     * against all these receipts, limited to core bill matching. It does nothing when no
     * receivable is found.
     */
    private void doArRecSettleByCoreBill(List<DynamicObject> coreBillSettleRecBills) {
        logger.info("RecInvokeArECService_doArRecSettleByBotp:" + coreBillSettleRecBills.size());
        Set<Long> finArBillIds = this.getFinArBillIdsByCoreBill(coreBillSettleRecBills.toArray(new DynamicObject[0]));
        if (!ObjectUtils.isEmpty(finArBillIds)) {
            Set<Long> recBillIds = coreBillSettleRecBills.stream().map(bill -> bill.getLong("id")).collect(Collectors.toSet());
            Map<Long, Set<Long>> groupByOrgMap = this.groupByOrg(finArBillIds, "ar_finarbill");
            // The grouping can still be empty when the org query returns none of the ids.
            if (groupByOrgMap.isEmpty()) {
                return;
            }

            ISettleService settleService = ArApServiceAPIFactory.getSettleService(ServiceNameEnum.ARRECSETTLE.getValue());

            for (Map.Entry<Long, Set<Long>> entrySet : groupByOrgMap.entrySet()) {
                Long orgId = entrySet.getKey();
                NoAssignSettleParam settleParam = new NoAssignSettleParam(orgId, SettleTypeEnum.AUTO.getValue());
                settleParam.setMainBillIds(entrySet.getValue());
                settleParam.setAsstBillIds(recBillIds);
                settleParam.setOnlyByCoreBill(true);
                settleParam.setLockWait(true);
                settleService.settle(settleParam);
            }

        }
    }

    /**
     * Queries id and org for the given bills and buckets the ids by org. Ids the query does not
     * return are dropped. For example, ids {10, 11, 20} with 10 and 11 in org A and 20 in org B
     * give {A: {10, 11}, B: {20}}.
     */
    private Map<Long, Set<Long>> groupByOrg(Set<Long> billIdSet, String billEntity) {
        Map<Long, Set<Long>> idMap = new HashMap<>(2);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("groupByOrg", billEntity, "id,org", new QFilter[]{new QFilter("id", "in", billIdSet)}, "")) {
            for (Row row : dataSet) {
                Long orgId = row.getLong("org");
                Long id = row.getLong("id");
                Set<Long> ids = idMap.get(orgId);
                if (ids == null) {
                    ids = new HashSet<>(billIdSet.size());
                }

                ids.add(id);
                // Putting the set back after each row re-stores it for a known org and stores a
                // new one on the first row of an org.
                idMap.put(orgId, ids);
            }
        }

        return idMap;
    }

    /**
     * Skips entries with an empty core bill number. When the core bill type is ar_finarbill, the
     * number is matched to receivable bill numbers directly. Any other type is matched to the core
     * bill number on receivable entries, but only in organisations where parameter ar_013 is on.
     */
    private Set<Long> getFinArBillIdsByCoreBill(DynamicObject[] recBills) {
        Set<String> coreBillNos = new HashSet<>(64);
        Set<String> coreBillNoIsArs = new HashSet<>(64);
        Set<Long> settleOrgIds = new HashSet<>(64);

        for (DynamicObject recBill : recBills) {
            DynamicObjectCollection entry = recBill.getDynamicObjectCollection("entry");

            for (DynamicObject row : entry) {
                String coreBillNo = row.getString("e_corebillno");
                String coreBillType = row.getString("e_corebilltype");
                long settleOrgId = row.getLong("e_settleorg.id");
                if (!ObjectUtils.isEmpty(coreBillNo)) {
                    if ("ar_finarbill".equals(coreBillType)) {
                        coreBillNoIsArs.add(coreBillNo);
                    } else {
                        coreBillNos.add(coreBillNo);
                    }

                    // A zero settle org id is taken as no org and is not passed to the parameter
                    // lookup.
                    if (settleOrgId != 0L) {
                        settleOrgIds.add(settleOrgId);
                    }
                }
            }
        }

        // 仅对开启了参数 ar_013 的结算组织按核心单据查找财务应收单
        Set<Long> needSettleOrgIds = new HashSet<>(2);
        Map<Long, Object> ar013Map = SystemParameterHelper.batchGetAppParameter(Boolean.TRUE, new ArrayList<>(settleOrgIds), "ar_013");

        for (Map.Entry<Long, Object> entrySet : ar013Map.entrySet()) {
            // The cast requires each returned parameter value to be a Boolean.
            if ((Boolean) entrySet.getValue()) {
                needSettleOrgIds.add(entrySet.getKey());
            }
        }

        Set<Long> finArBillIds = new HashSet<>(64);
        // Direct bill number matches are not limited by the ar_013 organisations.
        if (!coreBillNoIsArs.isEmpty()) {
            logger.info("PayBillListener-execute:coreBillNoIsArs is not null");
            QFilter billNoFilter = new QFilter("billno", "in", coreBillNoIsArs);
            // Both queries keep only receivable bills in status C with a nonzero unsettled amount
            // on an entry.
            billNoFilter.and(new QFilter("entry.e_unsettleamt", "<>", 0));
            billNoFilter.and(new QFilter("billstatus", "=", "C"));
            try (DataSet queryDataSet = QueryServiceHelper.queryDataSet("query_finar_id_by_confirm", "ar_finarbill", "id", new QFilter[]{billNoFilter}, "")) {
                for (Row row : queryDataSet) {
                    finArBillIds.add(row.getLong("id"));
                }
            }
        }

        // The receivable bill's own org must be one where ar_013 is on. For example, with settle
        // orgs {A, B} and only A switched on, only org A receivables are searched.
        if (!coreBillNos.isEmpty() && needSettleOrgIds.size() > 0) {
            logger.info("PayBillListener-execute:coreBillNos is not null");
            QFilter coreBillNoFilter = new QFilter("entry.e_corebillno", "in", coreBillNos);
            coreBillNoFilter.and(new QFilter("entry.e_unsettleamt", "<>", 0));
            coreBillNoFilter.and(new QFilter("billstatus", "=", "C"));
            coreBillNoFilter.and(new QFilter("org", "in", needSettleOrgIds));
            try (DataSet queryDataSet = QueryServiceHelper.queryDataSet("query_finar_id_by_corebill", "ar_finarbill", "id", new QFilter[]{coreBillNoFilter}, "")) {
                for (Row row : queryDataSet) {
                    finArBillIds.add(row.getLong("id"));
                }
            }
        }

        return finArBillIds;
    }

    /**
     * Builds the field list that rec loads for each receipt. It covers header fields, the entry
     * fields used for settlement, such as core bill and settle org, and any extension keys.
     */
    public List<String> getSelector() {
        List<String> lst = new ArrayList<>(50);
        lst.add("billno");
        lst.add("biztype");
        lst.add("bizdate");
        lst.add("billstatus");
        lst.add("txt_description");
        lst.add("receivingtype");
        lst.add("payertype");
        lst.add("org");
        lst.add("accountbank");
        lst.add("accountcash");
        lst.add("payeebank");
        lst.add("payer");
        lst.add("payerformid");
        lst.add("payeracctbank");
        lst.add("payeraccformid");
        lst.add("payername");
        lst.add("payeracctbanknum");
        lst.add("payerbankname");
        lst.add("f7_payerbank");
        lst.add("cashier");
        lst.add("payeedate");
        lst.add("sourcebillid");
        lst.add("sourcebilltype");
        lst.add("isagent");
        lst.add("accountcash");
        lst.add("actrecamt");
        lst.add("currency");
        lst.add("quotation");
        lst.add("exchangerate");
        lst.add("localamt");
        lst.add("settletype");
        lst.add("settletnumber");
        lst.add("bankcheckflag");
        lst.add("entry");
        lst.add("e_actamt");
        lst.add("e_localamt");
        lst.add("e_fundflowitem");
        lst.add("e_remark");
        lst.add("realreccompany");
        lst.add("e_receivableamt");
        lst.add("e_sourcebillentryid");
        lst.add("e_unsettledamt");
        lst.add("e_settledamt");
        lst.add("e_material");
        lst.add("e_expenseitem");
        lst.add("e_corebilltype");
        lst.add("e_corebillno");
        lst.add("e_corebillentryseq");
        lst.add("e_settleorg");
        lst.add("basecurrency");
        lst.add("e_receivingtype");
        // Extension keys configured for cas_recbill settlement records are appended last, so their
        // data is loaded along with the bill.
        List<SettleRecordExtDataListKeyVO> keys = SettleExtDataLoader.loadSettleRecordExtListKeys("cas_recbill");
        keys.forEach(v -> lst.add(v.getBillKey()));
        return lst;
    }

    /**
     * A missing isBatchExecutePayOrRec setting, or the exact text "true", means batch mode. Any
     * other value, for example "false" or "TRUE", means one receipt at a time.
     */
    private boolean isBatchExecute() {
        String isBatchExecutePayOrRec = StdConfig.get("isBatchExecutePayOrRec");
        return isBatchExecutePayOrRec == null || "true".equals(isBatchExecutePayOrRec);
    }

    /**
     * Finds liquidation bills whose entries take any of the receipts as source, leaving out those
     * already in status D, and voids them.
     */
    private void invalidLiquidation(List<Long> recBillPks) {
        QFilter filter = new QFilter("entryentity.sourcebillid", "in", recBillPks);
        filter.and(new QFilter("billstatus", "!=", "D"));
        DynamicObjectCollection liquidationbills = QueryServiceHelper.query("ar_liquidation", "id,billstatus", new QFilter[]{filter});
        if (liquidationbills.size() != 0) {
            HashSet<Object> liquidationIds4Audit = new HashSet<>(liquidationbills.size());
            HashSet<Object> liquidationIds4submit = new HashSet<>(liquidationbills.size());

            for (DynamicObject liquidationbill : liquidationbills) {
                String billstatus = liquidationbill.getString("billstatus");
                long billId = liquidationbill.getLong("id");
                // Only status C and B bills are collected. Bills in any other status are left as
                // they are.
                if ("C".equals(billstatus)) {
                    liquidationIds4Audit.add(billId);
                }

                if ("B".equals(billstatus)) {
                    liquidationIds4submit.add(billId);
                }
            }

            // 已审核的先反审核，再与已提交的一起作废
            OperationResult result;
            if (liquidationIds4Audit.size() > 0) {
                result = OperationServiceHelper.executeOperate("unaudit", "ar_liquidation", liquidationIds4Audit.toArray(), OperateOption.create());
                OperationHelper.assertResult(result);
                // Only bills the unaudit reports as successful join the void set, where they are
                // voided together with the status B bills.
                liquidationIds4submit.addAll(result.getSuccessPkIds());
            }

            if (liquidationIds4submit.size() > 0) {
                result = OperationServiceHelper.executeOperate("invalid", "ar_liquidation", liquidationIds4submit.toArray(), OperateOption.create());
                OperationHelper.assertResult(result);
            }

        }
    }
}
