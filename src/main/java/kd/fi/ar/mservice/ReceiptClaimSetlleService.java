/*
 * Checks and settles claims of receipts (cas_recbill) against financial receivable bills
 * (ar_finarbill) through two separate public entry points, each taking a list of claim maps.
 * writebackFinArBillLockAmt holds a concurrency control on the claimed receivable bills. It then
 * either compares whole-bill claimable totals (wholeValidator) or moves claimed amounts from
 * unlocked to locked per row (validatorAndWriteBack), and returns the excess messages or null.
 * settle groups claims by settlement org, skips receivables already written off, and sends one
 * assign-settle request per org, then optionally pushes journals for part-receivable receipts.
 * Both run in a required transaction and mark it for rollback on any throwable before rethrowing
 * it.
 */
package kd.fi.ar.mservice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.api.param.AssignSettleParam;
import kd.fi.arapcommon.api.param.ServiceNameEnum;
import kd.fi.arapcommon.api.param.SettleDetailParam;
import kd.fi.arapcommon.api.settle.ISettleService;
import kd.fi.arapcommon.enums.SettleDetailTypeEnum;
import kd.fi.arapcommon.enums.SettleTypeEnum;
import kd.fi.arapcommon.factory.ArApServiceAPIFactory;
import kd.fi.arapcommon.journal.JournalService;
import kd.fi.arapcommon.service.concurrency.ConcurrencyCtrlUtil;
import kd.fi.arapcommon.service.concurrency.IBillConcurrencyCtrlStrategy;
import kd.fi.arapcommon.service.ext.SettleExtDataLoader;
import kd.fi.arapcommon.service.ext.SettleRecordExtDataListKeyVO;
import kd.fi.arapcommon.service.helper.CommonSettleServiceHelper;
import kd.fi.arapcommon.service.writeback.bill.DisposerInfo;
import kd.fi.arapcommon.service.writeback.bill.FinArLockWBServiceHelper;

/**
 * @Description: 收款单认领单结算
 */
public class ReceiptClaimSetlleService {

    public final static Log logger = LogFactory.getLog(ReceiptClaimSetlleService.class);

    /**
     * The param must be a List of Map; only the first claim's claimcomrol and claimdimension
     * decide the control flag and dimension for the whole batch. Returns null when no claim
     * exceeds its claimable amount, otherwise the messages. An empty list makes get(0) throw
     * inside the try, so the transaction is rolled back.
     */
    public List<String> writebackFinArBillLockAmt(Object param) {
        try (TXHandle tx = TX.required()) {
            List<Map<String, Object>> claimMaps = (List<Map<String, Object>>) param;
            logger.info(claimMaps.toString());
            Set<Long> arBillIds = new HashSet<>(2);
            for (Map<String, Object> claim : claimMaps) {
                Long arBillId = (Long) claim.get("corebillid");
                arBillIds.add(arBillId);
            }
            // The control covers every distinct corebillid in the batch and is released in the
            // finally block, so it is freed whether validation returns or throws.
            IBillConcurrencyCtrlStrategy ctrl = ConcurrencyCtrlUtil.addCtrl("ar_finarbill", "claim", arBillIds, true);
            try {
                Map<String, Object> firstClaim = claimMaps.get(0);
                boolean isCtrl = (boolean) firstClaim.get("claimcomrol");
                String dimension = (String) firstClaim.get("claimdimension");
                List<String> excessMsg;
                // The whole-bill dimension only validates and writes nothing. Any other dimension
                // goes through row-level checking, which can also save locked amounts.
                if ("ar_finarbill_layout".equals(dimension)) {
                    excessMsg = wholeValidator(claimMaps);
                } else {
                    excessMsg = validatorAndWriteBack(claimMaps, isCtrl, dimension);
                }
                // Callers get null rather than an empty list on success.
                if (excessMsg.size() == 0) {
                    return null;
                }
                return excessMsg;
            } catch (Throwable ex) {
                logger.info("claim-exception:" + ex);
                // Marking rollback before rethrowing undoes any locked-amount save already made by
                // validatorAndWriteBack in this transaction.
                tx.markRollback();
                throw ex;
            } finally {
                ctrl.releaseCtrl();
            }
        }
    }

    /**
     * A null or empty list returns without doing anything. needbuildjournal is read from the first
     * claim only and applies to the whole batch.
     */
    public void settle(Object param) {
        try (TXHandle tx = TX.required()) {
            try {
                List<Map<String, Object>> claimMaps = (List<Map<String, Object>>) param;
                if (claimMaps == null || claimMaps.size() == 0) {
                    return;
                }
                logger.info("params:" + claimMaps);
                boolean needBuildJournal = (boolean) claimMaps.get(0).get("needbuildjournal");
                Set<Long> recBillIds = new HashSet<>(16);
                Set<Long> arBillIds = new HashSet<>(16);
                // 第一步：对核销参数数据分组处理
                Map<Long, List<Map<String, Object>>> paramGroupByOrg = new HashMap<>(16);
                // Each claim must carry settleorg, recbillid and corebillid. recBillIds collects
                // every receipt, including those whose receivable is later skipped as written off,
                // so the journal step still sees them. For example, claims for orgs 1, 1 and 2
                // give two groups, of two claims and one claim.
                for (Map<String, Object> recParam : claimMaps) {
                    Long orgId = (Long) recParam.get("settleorg");
                    Long recBillId = (Long) recParam.get("recbillid");
                    Long arBillId = (Long) recParam.get("corebillid");
                    arBillIds.add(arBillId);
                    recBillIds.add(recBillId);
                    List<Map<String, Object>> orgParams = paramGroupByOrg.get(orgId);
                    if (orgParams == null) {
                        orgParams = new ArrayList<>(16);
                        orgParams.add(recParam);
                        paramGroupByOrg.put(orgId, orgParams);
                    } else {
                        orgParams.add(recParam);
                    }
                }

                // 第二步: 校验是否存在已核销应收单
                DynamicObjectCollection hadWrittenoffArBills = QueryServiceHelper.query(
                        "ar_finarbill", "id", new QFilter[]{
                                new QFilter("id", "in", arBillIds),
                                new QFilter("hadwrittenoff", "=", Boolean.TRUE)
                        });
                // Ids of the claimed receivable bills already marked hadwrittenoff. Their claims
                // are dropped in the per-org loop below.
                Set<Long> hadWFBillIds = new HashSet<>(2);
                for (DynamicObject arBill : hadWrittenoffArBills) {
                    hadWFBillIds.add(arBill.getLong("id"));
                }

                // 第三步：核销应收单认领单
                for (Map.Entry<Long, List<Map<String, Object>>> entrySet : paramGroupByOrg.entrySet()) {
                    // One auto, by-entry settle request is built per settlement org and flagged as
                    // a claim.
                    AssignSettleParam settleParam = new AssignSettleParam(entrySet.getKey(),
                            SettleTypeEnum.AUTO.getValue(), SettleDetailTypeEnum.BYENTRY.getValue());
                    settleParam.setClaim(true);
                    List<Map<String, Object>> claimMapByOrg = entrySet.getValue();
                    List<SettleDetailParam> mainDetailParam = new ArrayList<>(2);
                    List<SettleDetailParam> asstDetailParam = new ArrayList<>(2);
                    for (Map<String, Object> recParam : claimMapByOrg) {
                        Long arBillId = (Long) recParam.get("corebillid");
                        // 应收单已核销的，不做任何处理
                        if (hadWFBillIds.contains(arBillId)) {
                            continue;
                        }
                        Long recBillId = (Long) recParam.get("recbillid");
                        Long arEntryId = (Long) recParam.get("corebillentryid");
                        Long recBillEntryId = (Long) recParam.get("recbillentryid");
                        BigDecimal settleAmt = (BigDecimal) recParam.get("receivableamt");
                        // Both detail params of one claim get the same entryidstr value. For
                        // example, receivable entry 101 with receipt entry 202 gives "101_202".
                        String matchKey = arEntryId + "_" + recBillEntryId;

                        // The receivable entry is the main side and the receipt entry the assist
                        // side, and both sides use the claim's receivableamt.
                        SettleDetailParam mainParam = new SettleDetailParam(arBillId, arEntryId, settleAmt);
                        mainParam.setMatchFieldValue("entryidstr", matchKey);
                        SettleDetailParam asstParam = new SettleDetailParam(recBillId, recBillEntryId, settleAmt);
                        asstParam.setMatchFieldValue("entryidstr", matchKey);

                        mainDetailParam.add(mainParam);
                        asstDetailParam.add(asstParam);
                    }

                    // An org whose claims all point at written-off receivables has no details and
                    // is not sent for settlement.
                    if (mainDetailParam.size() == 0 || asstDetailParam.size() == 0) {
                        continue;
                    }
                    settleParam.setMainDetailParamList(mainDetailParam);
                    settleParam.setAsstDetailParamList(asstDetailParam);
                    // A settle service is obtained for each org under the ARRECCLAIMSETTLE name
                    // and given that org's request.
                    ISettleService service = ArApServiceAPIFactory.getSettleService(ServiceNameEnum.ARRECCLAIMSETTLE.getValue());
                    service.assignSettle(settleParam);
                }

                // 需要时为收款单生成日记账
                if (needBuildJournal) {
                    // Journals are built only after every org group has been settled without an
                    // exception.
                    assignJournal(recBillIds);
                }
            } catch (Throwable ex) {
                logger.info("paySuccess-exception:" + ex);
                tx.markRollback();
                throw ex;
            }
        }
    }

    /**
     * 认领后生成日记账
     *
     * @param recBillIds 认领收款单ID集合
     */
    private void assignJournal(Set<Long> recBillIds) {
        // Loads the claimed receipts with the fields from getSelector joined by commas. It keeps
        // only those whose receiving type has ispartreceivable set, and returns before creating a
        // JournalService when none qualify.
        String selectors = String.join(",", getSelector());
        DynamicObject[] recBills = BusinessDataServiceHelper.load(
                "cas_recbill",
                selectors,
                new QFilter[]{new QFilter("id", "in", recBillIds)}
        );

        DynamicObject[] needSettleRecBills = Arrays.stream(recBills)
                .filter(recBill -> recBill.getBoolean("receivingtype.ispartreceivable"))
                .toArray(DynamicObject[]::new);
        logger.info("confirmRec needSettleRecBills length :" + needSettleRecBills.length);

        if (ObjectUtils.isEmpty(needSettleRecBills)) {
            return;
        }

        JournalService journalService = new JournalService();
        journalService.pushAndSaveJournals(needSettleRecBills);
    }

    /**
     * In the detail layout, the entry rows with e_unlockamt and e_lockedamt are used; any other
     * dimension uses planentity rows with unplanlockamt and planlockedamt. For each row, the
     * claims on it are applied in list order, each moving recdiffamt from unlocked to locked while
     * the remaining unlocked amount covers it. For example, unlocked 100 with claims of 60 and 50
     * leaves 40 unlocked after the first claim, and the second produces a message showing 40.
     */
    private List<String> validatorAndWriteBack(List<Map<String, Object>> claimMaps, boolean isCtrl, String dimension) {
        List<String> excessMsg = new ArrayList<>(16);
        Set<Long> arEntryIds = new HashSet<>(16);
        Set<Long> arBillIds = new HashSet<>(16);
        // 存储占用锁定金额参数
        Map<Long, DisposerInfo> disposerInfoMap = new HashMap<>(16);
        for (Map<String, Object> claim : claimMaps) {
            arEntryIds.add((Long) claim.get("corebillentryid"));
            arBillIds.add((Long) claim.get("corebillid"));
        }
        String entryNameField = "ar_finarbill_detaillayout".equals(dimension) ? "entry" : "planentity";
        String entryIdField = "ar_finarbill_detaillayout".equals(dimension) ? "entry.id" : "planentity.id";
        String selector = "ar_finarbill_detaillayout".equals(dimension)
                ? "billno,entry.id,entry.e_unlockamt,entry.e_lockedamt,currency,hadwrittenoff" :
                "billno,planentity.id,planentity.planlockedamt,planentity.unplanlockamt,currency,hadwrittenoff";
        String lockamtField = "ar_finarbill_detaillayout".equals(dimension) ? "e_lockedamt" : "planlockedamt";
        String unlockamtField = "ar_finarbill_detaillayout".equals(dimension) ? "e_unlockamt" : "unplanlockamt";
        // 应收单加锁
        CommonSettleServiceHelper.settleAddMutexCtrlInTX(arBillIds, "ar_finarbill", false);
        // 获取应收单的可认领或者可锁定金额
        DynamicObject[] arBills = BusinessDataServiceHelper.load("ar_finarbill", selector, new QFilter[]{
                new QFilter(entryIdField, "in", arEntryIds),
        });
        for (DynamicObject arBill : arBills) {
            String billNo = arBill.getString("billno");
            boolean hadWrittenOff = arBill.getBoolean("hadwrittenoff");
            // 已核销应收单不走校验
            if (hadWrittenOff) {
                continue;
            }
            Long arBillId = arBill.getLong("id");
            // The bill currency's precision is used only to round recamt in the message.
            int precision = arBill.getInt("currency.amtprecision");
            DynamicObjectCollection entry = arBill.getDynamicObjectCollection(entryNameField);
            for (DynamicObject row : entry) {
                Long entryId = row.getLong("id");
                BigDecimal unLockAmt = row.getBigDecimal(unlockamtField);
                BigDecimal lockedAmt = row.getBigDecimal(lockamtField);
                for (Map<String, Object> claim : claimMaps) {
                    Long claimArEntryId = (Long) claim.get("corebillentryid");
                    if (entryId.equals(claimArEntryId)) {
                        BigDecimal claimDifAmt = (BigDecimal) claim.get("recdiffamt");
                        // Using >= lets a claim equal to the remaining unlocked amount pass,
                        // leaving zero unlocked.
                        if (unLockAmt.compareTo(claimDifAmt) >= 0) {
                            unLockAmt = unLockAmt.subtract(claimDifAmt);
                            lockedAmt = lockedAmt.add(claimDifAmt);

                            DisposerInfo disposerInfo = disposerInfoMap.get(entryId);
                            if (disposerInfo == null) {
                                disposerInfoMap.put(entryId, new DisposerInfo(arBillId, entryId, claimDifAmt));
                            } else {
                                disposerInfo.setDisposeAmt(disposerInfo.getDisposeAmt().add(claimDifAmt));
                            }
                        } else {
                            // The message shows the claim's full recamt, not recdiffamt, against
                            // the unlocked amount still left on the row.
                            BigDecimal claimAmt = (BigDecimal) claim.get("recamt");
                            String message = String.format(ResManager.loadKDString("应收单%1$s认领超额（认领金额%2$s＞财务应收单可认领金额%3$s），请检查。", "ReceiptClaimSetlleService_0", "fi-arapcommon"),
                                    billNo,claimAmt.setScale(precision, RoundingMode.HALF_UP),unLockAmt.toPlainString());
                            // 超锁定金额
                            excessMsg.add(message);
                        }
                    }
                }
                // Rows are updated in memory even when messages exist. They are persisted only by
                // the save below.
                row.set(unlockamtField, unLockAmt);
                row.set(lockamtField, lockedAmt);
            }
        }
        // Nothing is saved unless every claim fits and isCtrl is true. With isCtrl false, the
        // method only validates and the computed amounts and disposer map are discarded.
        if (excessMsg.size() == 0 && isCtrl) {
            // 保存应收单明细中未锁定 已锁定金额
            SaveServiceHelper.save(arBills);
            // 回写锁定明细
            FinArLockWBServiceHelper.directWriteBack(arBillIds, disposerInfoMap);
        }
        logger.info("返回的参数为" + excessMsg);
        return excessMsg;
    }

    /**
     * 应收单整单认领校验
     *
     * @param claimMaps 认领参数
     * @return 错误参数
     */
    private List<String> wholeValidator(List<Map<String, Object>> claimMaps) {
        List<String> excessMsg = new ArrayList<>(16);
        // 存放应收单的占用锁定金额（包括同一应收单存在多条认领的情况）
        Map<Long, BigDecimal> occupyLockAmt = new HashMap<>(16);
        Set<Long> arBillIds = new HashSet<>(16);
        for (Map<String, Object> claim : claimMaps) {
            Long arBillId = (Long) claim.get("corebillid");
            arBillIds.add(arBillId);
            BigDecimal lockAmt = (BigDecimal) claim.get("recamt");
            BigDecimal sumAmt = occupyLockAmt.get(arBillId);
            if (sumAmt == null) {
                occupyLockAmt.put(arBillId, lockAmt);
            } else {
                occupyLockAmt.put(arBillId, lockAmt.add(sumAmt));
            }
        }
        Map<Long, BigDecimal> arBillUnLockAmt = new HashMap<>(16);
        // 获取应收单所有的行并汇总
        DynamicObjectCollection arBills = QueryServiceHelper.query("ar_finarbill",
                "id,entry.e_unlockamt,billno,currency", new QFilter[]{
                        new QFilter("id", "in", arBillIds)
                });
        // 获取精度
        Long currencyId = arBills.get(0).getLong("currency");
        DynamicObject currency = BusinessDataServiceHelper.loadSingleFromCache(currencyId, "bd_currency", "amtprecision");
        int precision = currency.getInt("amtprecision");
        Map<Long, String> arBillNoMap = new HashMap<>(16);
        for (DynamicObject arBill : arBills) {
            Long id = arBill.getLong("id");
            arBillNoMap.put(id, arBill.getString("billno"));
            BigDecimal unLockAmt = arBill.getBigDecimal("entry.e_unlockamt");
            BigDecimal sumUnLockAmt = arBillUnLockAmt.get(id);
            if (sumUnLockAmt == null) {
                arBillUnLockAmt.put(id, unLockAmt);
            } else {
                arBillUnLockAmt.put(id, unLockAmt.add(sumUnLockAmt));
            }
        }
        // 开始校验
        for (Map.Entry<Long, BigDecimal> entrySet : occupyLockAmt.entrySet()) {
            Long billId = entrySet.getKey();
            BigDecimal occupyAmt = entrySet.getValue().setScale(precision, RoundingMode.HALF_UP);
            BigDecimal billUnLockAmt = arBillUnLockAmt.get(billId).setScale(precision, RoundingMode.HALF_UP);
            // 校验可认领金额
            if (billUnLockAmt.compareTo(occupyAmt) < 0) {
                String billNo = arBillNoMap.get(billId);
                String message = String.format(ResManager.loadKDString("应收单%1$s认领超额（认领金额%2$s＞财务应收单可认领金额%3$s），请检查。", "ReceiptClaimSetlleService_0", "fi-arapcommon"),
                        billNo, occupyAmt, billUnLockAmt.toPlainString());
                excessMsg.add(message);
            }
        }
        return excessMsg;
    }

    /**
     * A fixed list of cas_recbill header and entry fields used by assignJournal to load receipts.
     * It ends with the bill keys of any settle-record extension fields configured for cas_recbill.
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
        lst.add("payeedate"); // 收款日期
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

        List<SettleRecordExtDataListKeyVO> keys = SettleExtDataLoader.loadSettleRecordExtListKeys("cas_recbill");
        keys.forEach(v -> lst.add(v.getBillKey()));

        return lst;
    }
}
