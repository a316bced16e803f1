/*
 * Automatically verifies sales outbound bills against other sales outbound bills of the same
 * entity ("im_saloutbill"). autoVerifyById loads both sides by ID, keeping only bills that match
 * the non-logistics entry condition, and takes a verification mutex inside one transaction. It
 * then runs the inherited verify with a new SettleSchemeVO flagged only-by-BOTP and the AUTO
 * verify mode. The overrides supply the base class hooks: they turn each bill entry with open
 * quantity into a BillVerifyVO, turn verify records into flat write-back rows for the supply-chain
 * bills, and name SALSELF as the relation. addLogInfo records business-log lines that carry the
 * request trace id.
 */
package kd.fi.ar.mservice.verify;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.log.api.AppLogInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.fi.ar.mservice.helper.VerifyServiceHelper;
import kd.fi.arapcommon.enums.VerifyModeEnum;
import kd.fi.arapcommon.enums.VerifyRelationEnum;
import kd.fi.arapcommon.helper.UnitConvertHelper;
import kd.fi.arapcommon.service.helper.CommonVerifyServiceHelper;
import kd.fi.arapcommon.vo.BillVerifyVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;
import kd.fi.arapcommon.vo.VerifyRecordEntryVO;
import kd.fi.arapcommon.vo.VerifyRecordVO;

/**
 *  销售出库单自核销服务
 */
public class SalSelfVerifyService extends ArSaloutVerifyService {
   

    /**
     * 按单据ID自动核销销售出库单（排除物流单据）
     *
     * @param mainIds 主方单据ID
     * @param asstIds 辅方单据ID
     */
    public void autoVerifyById(List<Long> mainIds,List<Long> asstIds) {
        logger.info("SalSelfVerifyService-autoVerifyById");
        // Null or empty ID lists return before any load, lock or transaction; only a business log
        // line records the case.
        if (mainIds == null || mainIds.size() == 0 || asstIds == null || asstIds.size() == 0){
            addLogInfo("mainIds or asstIds is null");
            return;
        }
        // Both loads use the same selector and the condition billentry.logisticsbill = false. IDs
        // that match nothing give an empty array instead of an error.
        DynamicObject[] mainBills = BusinessDataServiceHelper.load("im_saloutbill", VerifyServiceHelper.getSalSelector(), new QFilter[]{new QFilter("id", "in", mainIds), new QFilter("billentry.logisticsbill", "=", false)});
        DynamicObject[] asstBills = BusinessDataServiceHelper.load("im_saloutbill", VerifyServiceHelper.getSalSelector(), new QFilter[]{new QFilter("id", "in", asstIds), new QFilter("billentry.logisticsbill", "=", false)});
        // If either side loads nothing, the method logs this as the logistics case and returns
        // without locking, so verify never runs with an empty side.
        if (mainBills == null || asstBills == null || mainBills.length == 0 || asstBills.length == 0){
            addLogInfo("mainBills or asstBills is logisticsbill");
            return;
        }
        // The mutex check and verify share this required transaction, so the lock and the
        // verification writes commit or roll back together.
        try (TXHandle tx = TX.required("SalSelf-autoVerifyById")) {

            // 判断核销单锁互斥
            CommonVerifyServiceHelper.verifyAddMutexCtrlInTX(new HashSet<>(mainIds),"im_saloutbill",new HashSet<>(asstIds),"im_saloutbill",false);

            // A fresh scheme with only the BOTP flag set; every other scheme option keeps the
            // value a new SettleSchemeVO starts with.
            SettleSchemeVO scheme = new SettleSchemeVO();
            scheme.setOnlyByBotp(true);

            // Only the first primary key of each side is logged, as a short marker of the batch in
            // the business log.
            addLogInfo(mainBills[0].getPkValue() + " " + asstBills[0].getPkValue());
            verify(mainBills,asstBills,scheme, VerifyModeEnum.AUTO.getValue());
        }

    }

    /**
     * 按单据对象自动核销，取出ID后转调 autoVerifyById
     *
     * @param mains 主方单据
     * @param assts 辅方单据
     */
    @Deprecated
    public void autoVerify(DynamicObject[] mains, DynamicObject[] assts) {
        logger.info("SalSelfVerifyService-autoVerify");
        // The passed objects are reduced to their IDs and reloaded in autoVerifyById, so their
        // loaded field values are not reused and the logistics filter is applied again.
        if (mains == null || assts == null || mains.length == 0 || assts.length == 0) {
            addLogInfo("mains or assts is null");
            return;
        }
        // Each element must be non-null and carry an "id" value; duplicates pass through unchanged
        // to the IN filter.
        List<Long> mainIds = Arrays.stream(mains).map(main -> main.getLong("id")).collect(Collectors.toList());
        List<Long> asstIds = Arrays.stream(assts).map(asst -> asst.getLong("id")).collect(Collectors.toList());
        autoVerifyById(mainIds,asstIds);
    }

    @Override
    protected List<BillVerifyVO> getMainListVO(DynamicObject[] mains) {
        // Builds one VO per bill entry whose unverifyqty is not zero and copies the header fields
        // into every VO of that bill, so bills are matched entry by entry.
        List<BillVerifyVO> mainList = new ArrayList<>();
        // The cache lives for one call and is keyed by material, unit and base unit, so entries
        // with the same triple share one UnitConvertHelper lookup.
        Map<String,BigDecimal> unitrateCache = new HashMap<>(); // 计量单位换算率缓存
        for (DynamicObject main : mains) {
            // The bill total sums every entry, including entries skipped below. For example,
            // entries of 100 and 50 where the second has unverifyqty 0 give a payable amount of
            // 150 but only one VO, with entry amount 100.
            BigDecimal mainAmount = BigDecimal.ZERO;// 单据总金额
            DynamicObjectCollection mainEntrys = main.getDynamicObjectCollection("billentry");
            for(DynamicObject mainEntry : mainEntrys){// 单据金额=sum(分录金额)
                mainAmount = mainAmount.add(mainEntry.getBigDecimal("amount"));
            }
            for (DynamicObject mainEntry : mainEntrys) {
                // compareTo ignores scale, so 0.00 counts as zero. Negative open quantities are
                // not zero and stay in the list.
                if (BigDecimal.ZERO.compareTo(mainEntry.getBigDecimal("unverifyqty")) == 0) {
                    continue;// 过滤未结算数量为0的分录
                }

                BillVerifyVO vo = new BillVerifyVO();
                vo.setId(main.getLong("id"));// 单据ID
                vo.setOrgId(mainEntry.getLong("entrysettleorg.id"));// 单据财务组织
                vo.setBillNo(main.getString("billno"));// 单据编号
                vo.setCurrencyId(main.getLong("settlecurrency.id"));// 结算币别
                vo.setBillType(main.getDataEntityType().getName());// 单据entity类型
                vo.setBizdate(main.getDate("biztime"));// 业务日期
                vo.setPayableAmt(mainAmount);// 单据总金额
                vo.setAsstActType("bd_customer");// 往来户类型
                vo.setAsstActId(main.getLong("customer.id"));// 往来户

                vo.setEntryId(mainEntry.getLong("id"));// 单据分录id
                BigDecimal amount = mainEntry.getBigDecimal("amount");
                vo.setEntryPayableAmt(amount);// 单据分录应收金额
                // The unsettled amount is the full entry amount, not reduced by what the entry has
                // already settled.
                vo.setEntryUnSettleAmt(amount);// 分录未结算金额

                vo.setEntryMaterialId(mainEntry.getLong("material.masterid.id"));// 物料id
                // The key is a plain string such as "1001-5-6" for material 1001, unit 5 and base
                // unit 6.
                String key = vo.getEntryMaterialId() + "-" + mainEntry.getLong("unit.id")
                        + "-" + mainEntry.getLong("baseunit.id");
                BigDecimal unitrate = unitrateCache.get(key);
                // A null rate from the helper is stored as null, which reads back as a miss, so
                // that triple is fetched again each time.
                if (unitrate == null) {
                    unitrate = UnitConvertHelper.getUnitRateConv(vo.getEntryMaterialId(),
                            mainEntry.getLong("unit.id"),
                            mainEntry.getLong("baseunit.id"));
                    unitrateCache.put(key, unitrate);
                }
                vo.setUnitCoefficient(unitrate);// 分录换算率
                BigDecimal qty = mainEntry.getBigDecimal("qty");
                vo.setEntryQty(qty);// 分录数量
                vo.setBaseUnitQty(mainEntry.getBigDecimal("baseqty"));// 分录基本数量
                vo.setPrice(mainEntry.getBigDecimal("actualprice"));// 分录实际价格
                vo.setEntryMeasureUnitId(mainEntry.getLong("unit.id"));// 分录单位id
                vo.setEntryMeasureUnit(mainEntry.getDynamicObject("unit"));// 分录单位
                vo.setEntryBaseUnitId(mainEntry.getLong("baseunit.id"));// 分录基本单位id
                vo.setEntryBaseUnit(mainEntry.getDynamicObject("baseunit"));// 分录基本单位
                vo.setEntryUnSettleQty(mainEntry.getBigDecimal("unverifyqty"));// 分录未结算数量
                vo.setPresent(mainEntry.getBoolean("ispresent"));// 礼品
                vo.setBaseCurrencyId(main.getLong("currency.id"));// 本位币id
                vo.setQuotation(main.getString("quotation"));// 换汇方式
                vo.setExchangeRate(main.getBigDecimal("exchangerate"));// 汇率

                // The core bill number and entry sequence are set only on the main side; asst VOs
                // leave them unset.
                vo.setEntryCoreBillNum(mainEntry.getString("mainbillnumber"));// 核销分录核心单据编号
                vo.setEntryCoreBillseq(mainEntry.getString("mainbillentryseq"));// 核销分录核心单据分录序号
                vo.setPriceTax(mainEntry.getBigDecimal("actualtaxprice"));// 分录实际含税单价
                vo.setPrecision(main.getInt("settlecurrency.amtprecision"));// 结算币别精度
                vo.setBasePrecision(main.getInt("currency.amtprecision"));// 本位币精度
                // 物料版本、规格型号、辅助属性、配置号、跟踪号
                vo.setEntryMaterialVersion(mainEntry.getLong("mversion.id"));
                // Missing spec type and auxiliary property become empty strings, so the VO never
                // holds null for these two text fields.
                vo.setEntryMaterialSpecType(mainEntry.getString("material.masterid.modelnum") != null ? mainEntry.getString("material.masterid.modelnum"):"");
                vo.setEntryMaterialAuxProp( mainEntry.getString("auxpty") != null ? mainEntry.getString("auxpty") :"");
                vo.setEntryMaterialConfigNumber(mainEntry.getLong("configuredcode.id"));
                vo.setEntryMaterialTrackNumber(mainEntry.getLong("tracknumber.id"));

                vo.setEntryEntityName(mainEntry.getDataEntityType().getName());// 单据分录类型
                mainList.add(vo);
            }
        }
        return mainList;
    }

    @Override
    protected List<BillVerifyVO> getAsstListVO(DynamicObject[] assts) {
        // Mirrors getMainListVO with these differences: no unit-rate cache, a source entry id is
        // set, no unsettled amount is set, no core bill fields are set, and the price is derived
        // instead of read.
        List<BillVerifyVO> asstList = new ArrayList<>();
        for (DynamicObject asst : assts) {
            BigDecimal asstAmount = BigDecimal.ZERO; //单据总金额
            DynamicObjectCollection asstEntrys = asst.getDynamicObjectCollection("billentry");
            for (DynamicObject asstEntry : asstEntrys){// 单据金额=sum(分录金额)
                asstAmount = asstAmount.add(asstEntry.getBigDecimal("amount"));
            }
            for (DynamicObject asstEntry : asstEntrys) {
                // The same zero-quantity filter as the main side: entries with nothing left to
                // verify produce no VO.
                if (BigDecimal.ZERO.compareTo(asstEntry.getBigDecimal("unverifyqty")) == 0) {
                    continue;// 过滤未结算数量为0的分录
                }

                BillVerifyVO vo = new BillVerifyVO();
                vo.setId(asst.getLong("id"));// 单据ID
                vo.setOrgId(asstEntry.getLong("entrysettleorg.id"));// 单据财务组织
                vo.setBillNo(asst.getString("billno"));// 单据编号
                vo.setCurrencyId(asst.getLong("settlecurrency.id"));// 结算币别
                vo.setBillType(asst.getDataEntityType().getName());// 单据entity类型
                vo.setBizdate(asst.getDate("biztime"));// 业务日期
                vo.setPayableAmt(asstAmount);// 单据总金额
                vo.setAsstActType("bd_customer");// 往来户类型
                vo.setAsstActId(asst.getLong("customer.id"));// 往来户

                vo.setEntryId(asstEntry.getLong("id"));// 单据分录id
                // The source entry id is copied only for asst entries.
                vo.setEntrySouBillId(asstEntry.getLong("srcbillentryid"));// 源单分录id
                BigDecimal amount = asstEntry.getBigDecimal("amount");
                vo.setEntryPayableAmt(amount);// 单据分录应收金额

                vo.setEntryMaterialId(asstEntry.getLong("material.masterid.id"));// 物料id
                // The rate is looked up for every entry, so repeated material and unit triples
                // call the helper repeatedly.
                BigDecimal unitrate = UnitConvertHelper.getUnitRateConv(vo.getEntryMaterialId(),
                        asstEntry.getLong("unit.id"),
                        asstEntry.getLong("baseunit.id"));
                vo.setUnitCoefficient(unitrate); // 分录换算率
                BigDecimal qty = asstEntry.getBigDecimal("qty");
                vo.setEntryQty(qty); // 分录数量
                vo.setBaseUnitQty(asstEntry.getBigDecimal("baseqty"));// 分录基本数量
                // Price is amount divided by quantity at ten decimals, HALF_UP; for example, 100 /
                // 3 gives 33.3333333333. This differs from the main side, which reads actualprice.
                vo.setPrice(amount.divide(qty, 10, RoundingMode.HALF_UP));// 分录实际价格
                vo.setEntryMeasureUnitId(asstEntry.getLong("unit.id"));// 分录单位id
                vo.setEntryMeasureUnit(asstEntry.getDynamicObject("unit"));// 分录单位对象值
                vo.setEntryBaseUnitId(asstEntry.getLong("baseunit.id"));// 分录基本单位id
                vo.setEntryBaseUnit(asstEntry.getDynamicObject("baseunit"));// 分录基本单位对象值
                vo.setEntryUnSettleQty(asstEntry.getBigDecimal("unverifyqty"));// 分录未结算数量
                vo.setPresent(asstEntry.getBoolean("ispresent"));// 礼品
                vo.setBaseCurrencyId(asst.getLong("currency.id"));// 本位币id
                vo.setQuotation(asst.getString("quotation"));// 换汇方式
                vo.setExchangeRate(asst.getBigDecimal("exchangerate"));// 汇率

                vo.setPriceTax(asstEntry.getBigDecimal("actualtaxprice"));// 分录实际含税单价
                vo.setPrecision(asst.getInt("settlecurrency.amtprecision"));// 结算币别精度
                vo.setBasePrecision(asst.getInt("currency.amtprecision"));// 本位币精度

                vo.setEntryEntityName(asstEntry.getDataEntityType().getName());// 单据分录类型

                // 物料版本、规格型号、辅助属性、配置号、跟踪号
                vo.setEntryMaterialVersion(asstEntry.getLong("mversion.id"));
                vo.setEntryMaterialSpecType(asstEntry.getString("material.masterid.modelnum") != null ? asstEntry.getString("material.masterid.modelnum"):"");
                vo.setEntryMaterialAuxProp( asstEntry.getString("auxpty") != null ? asstEntry.getString("auxpty"):"");
                vo.setEntryMaterialConfigNumber(asstEntry.getLong("configuredcode.id"));
                vo.setEntryMaterialTrackNumber(asstEntry.getLong("tracknumber.id"));

                asstList.add(vo);
            }
        }
        return asstList;
    }

    /**
     * 组装核销结果并回写供应链单据
     */
    @Override
    protected void disposeMainBill(List<VerifyRecordVO> voList,SettleSchemeVO scheme) {
        // A null or empty record list writes nothing back, and invokeDisposeScmc is not called.
        if (voList != null && voList.size() > 0) {
            // Rows are flat: one row for each record's own main entry, followed by one row for
            // each of its record entries, all in a single list.
            List<Map<String, Object>> disposeList = new ArrayList<>(voList.size());
            for (VerifyRecordVO vo : voList) {
                Map<String, Object> rowMap = new HashMap<>();
                rowMap.put("entity", vo.getBillType());
                rowMap.put("orgid", vo.getOrgId());
                rowMap.put("pk", vo.getMainBillId());
                rowMap.put("entrypk", vo.getMainBillEntryId());
                rowMap.put("measureunit", vo.getMeasureunitId());
                rowMap.put("verifyqty", vo.getVerifyQty());
                rowMap.put("verifybaseqty", vo.getVerifyBaseQty());
                // AUTO records do not write the remaining quantity; every other settle type does.
                // The flag is reused for that record's entry rows.
                boolean needDisposeRemain = !VerifyModeEnum.AUTO.getValue().equals(vo.getSettleType());// 非自动核销才写剩余
                rowMap.put("needDisposeRemain",needDisposeRemain);
                // The verifyrelation column always takes this class's SALSELF value, while the
                // confirmamt choice below uses the record's own settle relation.
                rowMap.put("verifyrelation", getSettleRelation());
                rowMap.put("verifytype", vo.getSettleType());
                rowMap.put("verifyamt",vo.getVerifyAmt());

                String verifyRelation = vo.getSettleRela();
                // For the three sales relations the confirmed amount is zero. Any other relation,
                // including null, takes the record's total settle amount.
                if (VerifyRelationEnum.SALOUTWRITTENOFF.getValue().equals(verifyRelation)
                        || VerifyRelationEnum.SALSELF.getValue().equals(verifyRelation)
                        || VerifyRelationEnum.SALRETURNWRITTENOFF.getValue().equals(verifyRelation)){
                    rowMap.put("confirmamt",BigDecimal.ZERO);// 销售类核销关系的确认金额为0
                }else {
                    rowMap.put("confirmamt",vo.getTotalSettleAmt());
                }
                //核销参数是否红字写核销记录
                if (scheme.isRedVerifyRecord()){
                    rowMap.put("iswrittenoffverify", Boolean.TRUE);
                }else {
                    rowMap.put("iswrittenoffverify",Boolean.FALSE);
                }

                disposeList.add(rowMap);

                List<VerifyRecordEntryVO> vrEntrys = vo.getVrEntrys();
                // Each record's entry list is iterated directly, so every record must carry a
                // non-null list.
                for (VerifyRecordEntryVO entryVo : vrEntrys) {
                    Map<String, Object> entryRowMap = new HashMap<>();
                    entryRowMap.put("entity", entryVo.getBillType());
                    // Entry rows take orgid and verifytype from the parent record, but pk,
                    // entrypk, quantities and amounts from the entry itself.
                    entryRowMap.put("orgid", vo.getOrgId());
                    entryRowMap.put("pk", entryVo.getBillId());
                    entryRowMap.put("entrypk", entryVo.getBillEntryId());
                    entryRowMap.put("measureunit", entryVo.getMeasureunitId());
                    entryRowMap.put("verifyqty", entryVo.getVerifyQty());
                    entryRowMap.put("verifybaseqty", entryVo.getVerifyBaseQty());
                    entryRowMap.put("needDisposeRemain", needDisposeRemain);
                    entryRowMap.put("verifyrelation", getSettleRelation());
                    entryRowMap.put("verifytype", vo.getSettleType());
                    entryRowMap.put("verifyamt", entryVo.getVerifyAmt());

                    if (VerifyRelationEnum.SALOUTWRITTENOFF.getValue().equals(verifyRelation)
                            || VerifyRelationEnum.SALSELF.getValue().equals(verifyRelation)
                            || VerifyRelationEnum.SALRETURNWRITTENOFF.getValue().equals(verifyRelation)){
                        entryRowMap.put("confirmamt", BigDecimal.ZERO);// 销售类核销关系的确认金额为0
                    }else {
                        // Entry rows use the per-entry settle amount, whereas the main row uses
                        // the record total.
                        entryRowMap.put("confirmamt", entryVo.getSettleAmt());
                    }
                    disposeList.add(entryRowMap);
                }
            }
            // Both the original records and the flat rows are passed, together with the scheme,
            // for the supply-chain write-back.
            VerifyServiceHelper.invokeDisposeScmc(voList, disposeList,scheme);
        }
    }

    @Override
    protected void disposeAsstBill(List<VerifyRecordEntryVO> entryList,SettleSchemeVO scheme) {
        
    }

    @Override
    protected String getSettleRelation() {
        // This value fills the verifyrelation column of every write-back row.
        return VerifyRelationEnum.SALSELF.getValue();
    }

    /**
     * 记录业务日志，附带traceid
     *
     * @param opDescription 操作描述
     */
    private void addLogInfo(String opDescription) {
        // Any failure while building or adding the log is caught and only written to the logger,
        // so logging never interrupts verification.
        try {
            AppLogInfo appLogInfo = new AppLogInfo();
            appLogInfo.setBizAppID("/BBRH+122=39");
            appLogInfo.setBizObjID("ar_verifyrecord");
            appLogInfo.setOpName("SalSelfautoVerify");
            // A null description logs only the trace id; otherwise the trace id is appended after
            // the text.
            appLogInfo.setOpDescription(opDescription == null ? RequestContext.get().getTraceId()
                    : opDescription + " traceid:" + RequestContext.get().getTraceId());
            LogServiceHelper.addLog(appLogInfo);
        } catch (Exception e) {
            logger.info("autoVerify-addLogInfo:" + e);
        }
    }


}
