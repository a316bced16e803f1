package kd.fi.ar.mservice.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.enums.VerifyRelationEnum;
import kd.fi.arapcommon.util.StringUtils;
import kd.fi.arapcommon.vo.BillVerifyVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;
import kd.fi.arapcommon.vo.VerifyRecordEntryVO;
import kd.fi.arapcommon.vo.VerifyRecordVO;

/**
 * AR verification helpers: matching of verify lists into records, the verify records
 * (ar_verifyrecord), the verify status of a bill, the write-back to the supply chain, the inventory
 * cost of revenue confirmations, and the check of the workflow verify configuration.
 * <p>
 * Verify record ar_verifyrecord: head org, billtype, mainbillid, mainbillentryid, measureunit,
 * verifyqty, verifybaseqty, verifyamt, totalsettleamt, settletype, verifyrelation; rows in "entry":
 * billid, billentryid, billtype, measureunit, verifyqty, verifybaseqty, verifyamt, settleamt.
 * <p>
 * Workflow verify configuration (业务设置>核销设置>流程核销配置): entity ar_wfverifyconfig, head
 * verifyrelation (the scheme: {@link #WF_ARINVOICE} for the AR invoice scheme, the ARSALOUT value
 * for the AR sales-out scheme) and enable (boolean); its rules are the rows of "entry".
 * <p>
 * Inventory cost: the sales-out entry's billentry.actualcost, the inventory accounting cost of its
 * billentry.baseqty.
 */
public class VerifyServiceHelper {

    private static final Log logger = LogFactory.getLog(VerifyServiceHelper.class);

    public static final String VERIFYRECORD = "ar_verifyrecord";
    public static final String SALOUTBILL = "im_saloutbill";
    public static final String WF_CONFIG = "ar_wfverifyconfig";
    /** The AR invoice verification scheme of the workflow verify configuration. */
    public static final String WF_ARINVOICE = "arinvoice";
    /** The supply chain's operation that writes verification back on sales-out bills. */
    public static final String SCMC_WRITEBACK_OP = "verifywriteback";

    public static final String VERIFYSTATUS_UN = "unverify";
    public static final String VERIFYSTATUS_PART = "partverify";
    public static final String VERIFYSTATUS_ALL = "verified";

    /**
     * 核销状态 of an ar_finarbill or ar_revcfmbill from its entries: nothing verified, every entry
     * fully verified (no unverified quantity or amount left), or partly verified.
     */
    public static String getBillVerifyStatus(DynamicObject bill) {
        boolean verified = false;
        boolean remain = false;
        for (DynamicObject entry : bill.getDynamicObjectCollection("entry")) {
            if (entry.getBigDecimal("e_verifiedqty").signum() != 0
                    || entry.getBigDecimal("e_verifiedamt").signum() != 0) {
                verified = true;
            }
            if (entry.getBigDecimal("e_unverifyqty").signum() != 0
                    || entry.getBigDecimal("e_unverifyamt").signum() != 0) {
                remain = true;
            }
        }
        if (!verified) {
            return VERIFYSTATUS_UN;
        }
        return remain ? VERIFYSTATUS_PART : VERIFYSTATUS_ALL;
    }

    /**
     * Whether the workflow verify configuration enables the AR invoice scheme (true) or the AR
     * sales-out scheme (false) with at least one rule.
     */
    public static boolean enablePreOriginalWfConfig(boolean invoiceScheme) {
        String relation = invoiceScheme ? WF_ARINVOICE : VerifyRelationEnum.ARSALOUT.getValue();
        DynamicObject[] configs = BusinessDataServiceHelper.load(WF_CONFIG, "id,enable,entry.id",
                new QFilter[] { new QFilter("verifyrelation", "=", relation), new QFilter("enable", "=", true) });
        for (DynamicObject config : configs) {
            if (!config.getDynamicObjectCollection("entry").isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the inventory cost of the revenue confirmation entries verified against these
     * sales-out bills (ARSALOUT and ARSALRETURN records of the org): each entry gets the cost of all
     * base quantity verified on it, at its sales-out entries' cost per base unit; the head gets the entries' sum.
     */
    public static void autoGetInventoryCost(String eventNumber, Long orgId, List<Long> salOutBillIds) {
        logger.info("autoGetInventoryCost " + eventNumber + " org " + orgId + " bills " + salOutBillIds);
        if (salOutBillIds == null || salOutBillIds.isEmpty()) {
            return;
        }
        QFilter relationFilter = new QFilter("verifyrelation", "in", new String[] { VerifyRelationEnum.ARSALOUT.getValue(),
                VerifyRelationEnum.ARSALRETURN.getValue() });
        Set<Long> revcfmEntryIds = new HashSet<>();
        for (DynamicObject record : BusinessDataServiceHelper.load(VERIFYRECORD, "id,entry.billentryid",
                new QFilter[] { relationFilter, new QFilter("org", "=", orgId),
                        new QFilter("mainbillid", "in", salOutBillIds) })) {
            for (DynamicObject entry : record.getDynamicObjectCollection("entry")) {
                revcfmEntryIds.add(entry.getLong("billentryid"));
            }
        }
        if (revcfmEntryIds.isEmpty()) {
            return;
        }
        // every record of these confirmation entries, so that each cost is summed whole
        DynamicObject[] records = BusinessDataServiceHelper.load(VERIFYRECORD,
                "id,mainbillid,mainbillentryid,entry.billentryid,entry.verifybaseqty",
                new QFilter[] { relationFilter, new QFilter("entry.billentryid", "in", revcfmEntryIds) });
        Set<Long> salOutIds = new HashSet<>();
        for (DynamicObject record : records) {
            salOutIds.add(record.getLong("mainbillid"));
        }
        Map<Long, BigDecimal> baseCosts = new HashMap<>();
        for (DynamicObject bill : BusinessDataServiceHelper.load(SALOUTBILL,
                "id,billentry.id,billentry.baseqty,billentry.actualcost", new QFilter[] { new QFilter("id", "in", salOutIds) })) {
            for (DynamicObject entry : bill.getDynamicObjectCollection("billentry")) {
                BigDecimal baseQty = entry.getBigDecimal("baseqty");
                if (baseQty.signum() != 0) {
                    baseCosts.put(entry.getLong("id"),
                            entry.getBigDecimal("actualcost").divide(baseQty, 10, RoundingMode.HALF_UP));
                }
            }
        }
        Map<Long, BigDecimal> costs = new HashMap<>();
        for (DynamicObject record : records) {
            BigDecimal baseCost = baseCosts.get(record.getLong("mainbillentryid"));
            for (DynamicObject entry : record.getDynamicObjectCollection("entry")) {
                long entryId = entry.getLong("billentryid");
                if (baseCost != null && revcfmEntryIds.contains(entryId)) {
                    costs.merge(entryId, baseCost.multiply(entry.getBigDecimal("verifybaseqty")), BigDecimal::add);
                }
            }
        }
        DynamicObject[] revcfmBills = BusinessDataServiceHelper.load("ar_revcfmbill",
                "id,inventorycost,basecurrency.amtprecision,entry.id,entry.e_inventorycost",
                new QFilter[] { new QFilter("entry.id", "in", revcfmEntryIds) });
        for (DynamicObject bill : revcfmBills) {
            int precision = bill.getInt("basecurrency.amtprecision");
            BigDecimal total = BigDecimal.ZERO;
            for (DynamicObject entry : bill.getDynamicObjectCollection("entry")) {
                BigDecimal cost = costs.get(entry.getLong("id"));
                if (cost != null) {
                    entry.set("e_inventorycost", cost.setScale(precision, RoundingMode.HALF_UP));
                }
                total = total.add(entry.getBigDecimal("e_inventorycost"));
            }
            bill.set("inventorycost", total);
        }
        SaveServiceHelper.save(revcfmBills);
    }

    /**
     * Matches main entries to assistant entries in list order, each pair verifying the smaller
     * remaining quantity (compared in base units). One record per main entry.
     */
    public static List<VerifyRecordVO> verify(List<BillVerifyVO> mainList, List<BillVerifyVO> asstList,
            SettleSchemeVO scheme, String settleType) {
        return match(mainList, asstList, scheme, settleType, false);
    }

    /**
     * 全部核销: as verify, but a matched assistant entry flagged all-verify is verified with all
     * its remaining quantity.
     */
    public static List<VerifyRecordVO> allVerify(List<BillVerifyVO> mainList, List<BillVerifyVO> asstList,
            SettleSchemeVO scheme, String settleType) {
        return match(mainList, asstList, scheme, settleType, true);
    }

    private static List<VerifyRecordVO> match(List<BillVerifyVO> mainList, List<BillVerifyVO> asstList,
            SettleSchemeVO scheme, String settleType, boolean allVerify) {
        List<VerifyRecordVO> resultList = new ArrayList<>();
        // each entry's remaining base quantity (absolute), kept apart from its quantity's rounding
        Map<BillVerifyVO, BigDecimal> baseLeft = new IdentityHashMap<>();
        for (BillVerifyVO main : mainList) {
            VerifyRecordVO record = null;
            for (BillVerifyVO asst : asstList) {
                BigDecimal mainBase = baseLeft.computeIfAbsent(main, vo -> baseQty(vo, vo.getEntryUnSettleQty()).abs());
                if (mainBase.signum() == 0) {
                    break;
                }
                BigDecimal asstBase = baseLeft.computeIfAbsent(asst, vo -> baseQty(vo, vo.getEntryUnSettleQty()).abs());
                if (asstBase.signum() == 0 || !isMatch(main, asst, scheme.isOnlyByBotp())) {
                    continue;
                }
                BigDecimal base = mainBase.min(asstBase);
                BigDecimal mainQty = toQty(main, base, mainBase);
                BigDecimal asstQty = allVerify && asst.isAllVerify() ? asst.getEntryUnSettleQty()
                        : toQty(asst, base, asstBase);
                take(baseLeft, main, mainQty, base);
                take(baseLeft, asst, asstQty, base);
                if (record == null) {
                    record = new VerifyRecordVO();
                    record.setBillType(main.getBillType());
                    record.setOrgId(main.getOrgId());
                    record.setMainBillId(main.getId());
                    record.setMainBillEntryId(main.getEntryId());
                    record.setMeasureunitId(main.getEntryMeasureUnitId());
                    record.setSettleType(settleType);
                    resultList.add(record);
                }
                BigDecimal settleAmt = amountOf(asst, asstQty);
                VerifyRecordEntryVO entry = new VerifyRecordEntryVO();
                entry.setBillId(asst.getId());
                entry.setBillEntryId(asst.getEntryId());
                entry.setBillType(asst.getBillType());
                entry.setOrgId(asst.getOrgId());
                entry.setMeasureunitId(asst.getEntryMeasureUnitId());
                entry.setVerifyQty(asstQty);
                entry.setVerifyBaseQty(baseQty(asst, asstQty));
                entry.setVerifyAmt(settleAmt);
                entry.setSettleAmt(settleAmt);
                entry.setMainBillEntity(main.getMainBillEntity());
                entry.setMainBillNumber(main.getMainBillNumber());
                entry.setMainBillId(main.getMainBillId());
                entry.setMainBillEntrySeq(main.getMainBillEntrySeq());
                entry.setMainBillEntryId(main.getMainBillEntryId());
                entry.setConBillEntity(main.getConBillEntity());
                entry.setConBillNumber(main.getConBillNumber());
                entry.setConBillRowNum(main.getConBillRowNum());
                entry.setConBillId(main.getConBillId());
                entry.setConBillEntryId(main.getConBillEntryId());
                record.getVrEntrys().add(entry);
                record.setVerifyQty(record.getVerifyQty().add(mainQty));
                record.setVerifyBaseQty(record.getVerifyBaseQty().add(baseQty(main, mainQty)));
                record.setVerifyAmt(record.getVerifyAmt().add(amountOf(main, mainQty)));
                record.setTotalSettleAmt(record.getTotalSettleAmt().add(settleAmt));
            }
        }
        return resultList;
    }

    /**
     * Same material, version, spec, auxiliary property, configuration and tracking number, gift
     * flag, core bill entry when both name one, and the BOTP source entry when asked. Entries of two
     * bill types (sales-out and confirmation) have one sign: blue against red is self verification's.
     */
    private static boolean isMatch(BillVerifyVO main, BillVerifyVO asst, boolean onlyByBotp) {
        if (onlyByBotp && asst.getEntrySouBillId() != main.getEntryId()) {
            return false;
        }
        if (!Objects.equals(main.getBillType(), asst.getBillType())
                && main.getEntryUnSettleQty().signum() != asst.getEntryUnSettleQty().signum()) {
            return false;
        }
        if (!StringUtils.isEmpty(main.getEntryCoreBillNum()) && !StringUtils.isEmpty(asst.getEntryCoreBillNum())
                && !(main.getEntryCoreBillNum().equals(asst.getEntryCoreBillNum())
                        && Objects.equals(main.getEntryCoreBillseq(), asst.getEntryCoreBillseq()))) {
            return false;
        }
        return main.getEntryMaterialId() == asst.getEntryMaterialId()
                && main.getEntryMaterialVersion() == asst.getEntryMaterialVersion()
                && Objects.toString(main.getEntryMaterialSpecType(), "").equals(Objects.toString(asst.getEntryMaterialSpecType(), ""))
                && Objects.toString(main.getEntryMaterialAuxProp(), "").equals(Objects.toString(asst.getEntryMaterialAuxProp(), ""))
                && main.getEntryMaterialConfigNumber() == asst.getEntryMaterialConfigNumber()
                && main.getEntryMaterialTrackNumber() == asst.getEntryMaterialTrackNumber()
                && main.isPresent() == asst.isPresent();
    }

    private static BigDecimal baseQty(BillVerifyVO vo, BigDecimal qty) {
        BigDecimal rate = vo.getUnitCoefficient();
        return rate == null || rate.signum() == 0 ? qty : qty.multiply(rate);
    }

    /**
     * The part of the entry's remaining quantity that makes base of its remainBase units, signed;
     * all of it when they are used up.
     */
    private static BigDecimal toQty(BillVerifyVO vo, BigDecimal base, BigDecimal remainBase) {
        BigDecimal remain = vo.getEntryUnSettleQty();
        if (base.compareTo(remainBase) == 0) {
            return remain;
        }
        BigDecimal qty = remain.abs().multiply(base).divide(remainBase, 10, RoundingMode.HALF_UP).stripTrailingZeros();
        return remain.signum() < 0 ? qty.negate() : qty;
    }

    /** Takes qty off the entry's remaining quantity and base off its remaining base quantity. */
    private static void take(Map<BillVerifyVO, BigDecimal> baseLeft, BillVerifyVO vo, BigDecimal qty,
            BigDecimal base) {
        vo.setEntryUnSettleQty(vo.getEntryUnSettleQty().subtract(qty));
        baseLeft.put(vo, vo.getEntryUnSettleQty().signum() == 0 ? BigDecimal.ZERO : baseLeft.get(vo).subtract(base));
    }

    /** The entry amount's share for this quantity, at the currency's precision. */
    private static BigDecimal amountOf(BillVerifyVO vo, BigDecimal qty) {
        if (vo.getEntryQty() == null || vo.getEntryQty().signum() == 0) {
            return BigDecimal.ZERO;
        }
        return vo.getEntryPayableAmt().multiply(qty).divide(vo.getEntryQty(), vo.getPrecision(), RoundingMode.HALF_UP);
    }

    /**
     * Verify records (ar_verifyrecord) for the results, not saved.
     */
    public static DynamicObject[] converVO2Dyn(List<VerifyRecordVO> voList) {
        DynamicObject[] records = new DynamicObject[voList.size()];
        for (int i = 0; i < records.length; i++) {
            VerifyRecordVO vo = voList.get(i);
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject(VERIFYRECORD);
            record.set("org", vo.getOrgId());
            record.set("billtype", vo.getBillType());
            record.set("mainbillid", vo.getMainBillId());
            record.set("mainbillentryid", vo.getMainBillEntryId());
            record.set("measureunit", vo.getMeasureunitId());
            record.set("verifyqty", vo.getVerifyQty());
            record.set("verifybaseqty", vo.getVerifyBaseQty());
            record.set("verifyamt", vo.getVerifyAmt());
            record.set("totalsettleamt", vo.getTotalSettleAmt());
            record.set("settletype", vo.getSettleType());
            record.set("verifyrelation", vo.getSettleRela());
            DynamicObjectCollection entries = record.getDynamicObjectCollection("entry");
            for (VerifyRecordEntryVO entryVO : vo.getVrEntrys()) {
                DynamicObject entry = entries.addNew();
                entry.set("billid", entryVO.getBillId());
                entry.set("billentryid", entryVO.getBillEntryId());
                entry.set("billtype", entryVO.getBillType());
                entry.set("measureunit", entryVO.getMeasureunitId());
                entry.set("verifyqty", entryVO.getVerifyQty());
                entry.set("verifybaseqty", entryVO.getVerifyBaseQty());
                entry.set("verifyamt", entryVO.getVerifyAmt());
                entry.set("settleamt", entryVO.getSettleAmt());
            }
            records[i] = record;
        }
        return records;
    }

    /**
     * Saves the verify records and returns their pks.
     */
    public static List<Object> saveVerifyRecord(DynamicObject[] records) {
        SaveServiceHelper.save(records);
        List<Object> pks = new ArrayList<>(records.length);
        for (DynamicObject record : records) {
            pks.add(record.getPkValue());
        }
        return pks;
    }

    /**
     * A saved verify record as a VO.
     */
    public static VerifyRecordVO converDyn2VO(DynamicObject record) {
        VerifyRecordVO vo = new VerifyRecordVO();
        vo.setOrgId(record.getLong("org"));
        vo.setBillType(record.getString("billtype"));
        vo.setMainBillId(record.getLong("mainbillid"));
        vo.setMainBillEntryId(record.getLong("mainbillentryid"));
        vo.setMeasureunitId(record.getLong("measureunit"));
        vo.setVerifyQty(record.getBigDecimal("verifyqty"));
        vo.setVerifyBaseQty(record.getBigDecimal("verifybaseqty"));
        vo.setVerifyAmt(record.getBigDecimal("verifyamt"));
        vo.setTotalSettleAmt(record.getBigDecimal("totalsettleamt"));
        vo.setSettleType(record.getString("settletype"));
        vo.setSettleRela(record.getString("verifyrelation"));
        for (DynamicObject entry : record.getDynamicObjectCollection("entry")) {
            VerifyRecordEntryVO entryVO = new VerifyRecordEntryVO();
            entryVO.setBillId(entry.getLong("billid"));
            entryVO.setBillEntryId(entry.getLong("billentryid"));
            entryVO.setBillType(entry.getString("billtype"));
            entryVO.setOrgId(vo.getOrgId());
            entryVO.setMeasureunitId(entry.getLong("measureunit"));
            entryVO.setVerifyQty(entry.getBigDecimal("verifyqty"));
            entryVO.setVerifyBaseQty(entry.getBigDecimal("verifybaseqty"));
            entryVO.setVerifyAmt(entry.getBigDecimal("verifyamt"));
            entryVO.setSettleAmt(entry.getBigDecimal("settleamt"));
            vo.getVrEntrys().add(entryVO);
        }
        return vo;
    }

    /**
     * Hands saved records to the inventory accounting's cost calculation. There is no inventory
     * accounting here: the costs come back through its events (autoGetInventoryCost).
     */
    public static void verifyInvokeCal(List<Object> recordPks) {
        logger.info("verify records for cost calculation: " + recordPks);
    }

    /**
     * Selector of the sales-out bill fields that self-verification reads.
     */
    public static String getSalSelector() {
        return "id,billno,biztime,customer,settlecurrency,settlecurrency.amtprecision,currency,currency.amtprecision,"
                + "quotation,exchangerate,billentry.id,billentry.amount,billentry.qty,billentry.baseqty,"
                + "billentry.unverifyqty,billentry.actualprice,billentry.actualtaxprice,billentry.ispresent,"
                + "billentry.entrysettleorg,billentry.material,billentry.material.masterid,"
                + "billentry.material.masterid.modelnum,billentry.unit,billentry.baseunit,billentry.mversion,"
                + "billentry.auxpty,billentry.configuredcode,billentry.tracknumber,billentry.mainbillnumber,"
                + "billentry.mainbillentryseq,billentry.srcbillentryid,billentry.logisticsbill";
    }

    /**
     * Hands the verification rows to the supply chain, which writes them back on the sales-out
     * bills (operation verifywriteback of im_saloutbill; undo when scheme.isSettle() is false).
     */
    public static void invokeDisposeScmc(List<VerifyRecordVO> voList, List<Map<String, Object>> disposeList,
            SettleSchemeVO scheme) {
        Set<Object> pks = new LinkedHashSet<>();
        for (Map<String, Object> row : disposeList) {
            if (SALOUTBILL.equals(row.get("entity"))) {
                pks.add(row.get("pk"));
            }
        }
        if (pks.isEmpty()) {
            return;
        }
        OperateOption option = OperateOption.create();
        option.setVariableValue("disposeList", JSON.toJSONString(disposeList));
        option.setVariableValue("settle", String.valueOf(scheme.isSettle()));
        OperationResult result = OperationServiceHelper.executeOperate(SCMC_WRITEBACK_OP, SALOUTBILL, pks.toArray(),
                option);
        if (!result.isSuccess()) {
            throw new KDBizException(result.getMessage());
        }
    }
}
