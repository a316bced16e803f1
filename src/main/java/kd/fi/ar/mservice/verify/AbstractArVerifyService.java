/*
 * Builds verification value objects from revenue-confirmation bill entries, runs matching through
 * VerifyServiceHelper, and writes the results back onto the bills. getAsstListVO produces the
 * asset-side input that doVerify matches against main-side VOs. afterVerify takes the resulting
 * records, saves them, and passes their entries to disposeAsstBill and the records themselves to
 * disposeMainBill. disposeAsstBill adjusts quantities and amounts on the loaded ar_revcfmbill
 * rows, recomputes each bill's status, saves the bills, and forwards entries sourced from
 * financial receivable bills. The SettleSchemeVO carries the settle direction, the red-red flag
 * and the saved record keys between these steps.
 */
package kd.fi.ar.mservice.verify;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.ar.mservice.helper.ArFinVerifyHelper;
import kd.fi.ar.mservice.helper.VerifyServiceHelper;
import kd.fi.arapcommon.enums.VerifyRelationEnum;
import kd.fi.arapcommon.helper.UnitConvertHelper;
import kd.fi.arapcommon.service.AbstractVerifyTemplate;
import kd.fi.arapcommon.service.helper.OpLogServiceHelper;
import kd.fi.arapcommon.util.StringUtils;
import kd.fi.arapcommon.vo.BillVerifyVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;
import kd.fi.arapcommon.vo.VerifyRecordEntryVO;
import kd.fi.arapcommon.vo.VerifyRecordVO;

/**
 * getSettleRelation, disposeMainBill and logger are not declared here, so they come through
 * AbstractVerifyTemplate or a subclass.
 */
public abstract class AbstractArVerifyService extends AbstractVerifyTemplate {

    /**
     * 获取资产单据结果集
     */
    protected List<BillVerifyVO> getAsstListVO(DynamicObject[] assts) {
        // Produces one VO per bill entry that still has unverified quantity. Header fields such as
        // org, currency and counterparty are copied onto every VO of that bill.
        List<BillVerifyVO> asstList = new ArrayList<>();// 待核销信息集合
        for (DynamicObject asst : assts) {
            DynamicObjectCollection asstEntrys = asst.getDynamicObjectCollection("entry");
            for (DynamicObject asstEntry : asstEntrys) {
                // 2端未核销数量,0不参与核销
                BigDecimal unVerifyQty = asstEntry.getBigDecimal("e_unverifyqty");
                // compareTo ignores scale, so an entry with 0.00 unverified quantity is skipped
                // just like one with 0.
                if (unVerifyQty.compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                BillVerifyVO vo = new BillVerifyVO();
                vo.setId(asst.getLong("id"));
                vo.setOrgId(asst.getLong("org.id"));
                vo.setBillNo(asst.getString("billno"));
                vo.setBillType("ar_revcfmbill");
                vo.setBizdate(asst.getDate("bizdate"));
                vo.setEntryId(asstEntry.getLong("id"));
                vo.setCurrencyId(asst.getLong("currency.id"));

                vo.setPrice(asstEntry.getBigDecimal("e_actunitprice"));
                vo.setEntryPayableAmt(asstEntry.getBigDecimal("e_confirmamt"));
                vo.setAsstActType(asst.getString("asstacttype"));
                vo.setAsstActId(asst.getLong("asstact.id"));
                vo.setEntryCoreBillNum(asstEntry.getString("e_corebillno"));
                vo.setEntryCoreBillseq(asstEntry.getString("e_corebillentryseq"));
                vo.setEntrySettledAmt(asstEntry.getBigDecimal("e_verifiedamt"));
                vo.setEntryUnSettleAmt(asstEntry.getBigDecimal("e_unverifyamt"));
                vo.setEntryMaterialId(asstEntry.getLong("e_material.id"));
                vo.setEntryMeasureUnitId(asstEntry.getLong("e_measureunit.id"));
                /** 核销跟单需使用到计量单位,付款核销影响查找跟单单据使用到付款组织等信息 **/
                vo.setEntryMeasureUnit(asstEntry.getDynamicObject("e_measureunit"));
                BigDecimal confirmQty = asstEntry.getBigDecimal("e_confirmqty");
                vo.setEntryQty(confirmQty);

                BigDecimal confirmBaseQty = asstEntry.getBigDecimal("e_confirmbaseqty");
                BigDecimal unitCoefficent = asstEntry.getBigDecimal("e_unitcoefficient");
                DynamicObject baseUnit = asstEntry.getDynamicObject("e_material.baseunit");
                // A stored base quantity of zero is treated as not filled in. With a coefficient
                // of 1 the confirm quantity is reused, so confirmQty 5 gives base 5. Any other
                // coefficient converts through UnitConvertHelper using the material's base unit.
                if (confirmBaseQty.compareTo(BigDecimal.ZERO) == 0) {
                    if (unitCoefficent.compareTo(BigDecimal.ONE) == 0) {
                        confirmBaseQty = confirmQty;
                    } else
                        confirmBaseQty = UnitConvertHelper.getBaseunitqty(confirmQty, unitCoefficent, baseUnit);
                }
                vo.setBaseUnitQty(confirmBaseQty);

                vo.setEntrySettledQty(asstEntry.getBigDecimal("e_verifiedqty"));
                vo.setEntryUnSettleQty(asstEntry.getBigDecimal("e_unverifyqty"));
                vo.setUnitCoefficient(unitCoefficent);

                vo.setEntryBaseUnitId(asstEntry.getLong("e_material.baseunit.id"));
                vo.setEntryBaseUnit(baseUnit);
                vo.setEntrySouBillId(asstEntry.getLong("e_sourcebillentryid"));
                boolean isPresent = asstEntry.getBoolean("e_ispresent");
                vo.setPresent(isPresent);
                vo.setBaseCurrencyId(asst.getLong("basecurrency.id"));
                vo.setQuotation(asst.getString("quotation"));
                vo.setExchangeRate(asst.getBigDecimal("exchangerate"));
                vo.setPrecision(asst.getInt("currency.amtprecision"));
                vo.setBasePrecision(asst.getInt("basecurrency.amtprecision"));

                vo.setAllVerify(asstEntry.getBoolean("e_isallverify"));// 全部核销

                BigDecimal acttaxunitprice = asstEntry.getBigDecimal("e_acttaxunitprice");
                vo.setEntryEntityName(asstEntry.getDataEntityType().getName());

                vo.setEntryMaterialVersion(asstEntry.getLong("e_materialversion.id"));
                vo.setEntryMaterialSpecType(
                        asstEntry.getString("e_material.modelnum") != null ? asstEntry.getString("e_material.modelnum")
                                : "");
                vo.setEntryMaterialAuxProp(
                        asstEntry.getString("e_assistantattr") != null ? asstEntry.getString("e_assistantattr") : "");
                vo.setEntryMaterialConfigNumber(asstEntry.getLong("configuredcode.id"));
                vo.setEntryMaterialTrackNumber(asstEntry.getLong("tracknumber.id"));
                // A non-gift entry with a zero tax unit price takes its tax price from the source
                // bill entry, found by source bill id plus source entry id. Only ar_finarbill and
                // ar_busbill sources are looked up; for any other source type priceTax is left
                // unset.
                if (isPresent == false && acttaxunitprice.compareTo(BigDecimal.ZERO) == 0) {

                    if ("ar_finarbill".equals(asst.getString("sourcebilltype"))) {
                        QFilter filter = new QFilter("id", "=", asstEntry.getLong("e_sourcebillid"));
                        filter.and(new QFilter("entry.id", "=", asstEntry.getLong("e_sourcebillentryid")));
                        DynamicObject bill = QueryServiceHelper.queryOne("ar_finarbill", "entry.e_acttaxunitprice",
                                filter.toArray());
                        vo.setPriceTax(bill.getBigDecimal("entry.e_acttaxunitprice"));
                    }
                    if ("ar_busbill".equals(asst.getString("sourcebilltype"))) {
                        QFilter filter = new QFilter("id", "=", asstEntry.getLong("e_sourcebillid"));
                        filter.and(new QFilter("entry.id", "=", asstEntry.getLong("e_sourcebillentryid")));
                        DynamicObject bill = QueryServiceHelper.queryOne("ar_busbill", "entry.e_acttaxunitprice",
                                filter.toArray());
                        vo.setPriceTax(bill.getBigDecimal("entry.e_acttaxunitprice"));
                    }
                } else {
                    vo.setPriceTax(acttaxunitprice);
                }
                asstList.add(vo);
            }
        }
        return asstList;
    }

    /**
     * Marking the scheme as settle here makes disposeAsstBill add to verified figures rather than
     * reverse them. When the scheme's all-verify flag is set, allVerify is used instead of the
     * normal matching.
     */
    protected List<VerifyRecordVO> doVerify(List<BillVerifyVO> mainList, List<BillVerifyVO> asstList,
            SettleSchemeVO scheme, String settleType) {
        scheme.setSettle(true);
        if (scheme.isAllVerify()) {
            return VerifyServiceHelper.allVerify(mainList, asstList, scheme, settleType);
        } else {
            return VerifyServiceHelper.verify(mainList, asstList, scheme, settleType);
        }
    }

    /**
     * 核销后处理方法
     *
     * @param resultList
     * @param scheme
     */
    protected void afterVerify(List<VerifyRecordVO> resultList, SettleSchemeVO scheme) {
        // A null or empty result list does nothing: no records are saved and no bills are touched.
        if (resultList != null && resultList.size() > 0) {
            String settleRelation = getSettleRelation();
            // The red-red flag is true only for the sales-outbound and sales-return write-off
            // relations. disposeAsstBill reads it to decide whether to clear inventory cost on
            // reversal.
            if (VerifyRelationEnum.SALOUTWRITTENOFF.getValue().equals(settleRelation)
                    || VerifyRelationEnum.SALRETURNWRITTENOFF.getValue().equals(settleRelation)) {
                scheme.setRedVerifyRecord(true);// 是否红红对销（销售出库单/销售退货单核销）
            } else {
                scheme.setRedVerifyRecord(false);
            }

            // 核销记录保存
            // The settle relation is stamped on every record before conversion, so the saved
            // records carry it.
            for (VerifyRecordVO result : resultList) {
                result.setSettleRela(settleRelation);
            }
            DynamicObject[] resultArr = VerifyServiceHelper.converVO2Dyn(resultList);
            // pks stays null when conversion yields no objects. The scheme then gets null record
            // keys, and cost calculation is skipped.
            List<Object> pks = null;
            if (resultArr != null && resultArr.length > 0) {
                pks = VerifyServiceHelper.saveVerifyRecord(resultArr);
            }
            // Entries from all records are flattened so that disposeAsstBill can update each bill
            // entry independently of which record produced it.
            List<VerifyRecordEntryVO> entryList = new ArrayList<>();
            for (VerifyRecordVO result : resultList) {
                entryList.addAll(result.getVrEntrys());
            }
            // The saved keys are put on the scheme before the dispose calls, so those steps and
            // the helpers they call can read them.
            scheme.setRecordPks(pks);
            // 更新资产单据核销状态及已核销金额
            disposeAsstBill(entryList, scheme);

            // 更新主单据核销状态及已核销金额
            disposeMainBill(resultList, scheme);

            // 核销记录已保存且不是应收自身核销时，触发成本计算
            if (pks != null && pks.size() > 0
                    && !VerifyRelationEnum.ARFINSELF.getValue().equals(settleRelation)) {
                VerifyServiceHelper.verifyInvokeCal(pks);
            }
        }
    }

    protected VerifyRecordVO converDyn2VO(DynamicObject result) {
        return VerifyServiceHelper.converDyn2VO(result);
    }

    /**
     * 更新资产单据核销状态及金额
     *
     * @param entryList
     * @param scheme
     */
    protected void disposeAsstBill(List<VerifyRecordEntryVO> entryList, SettleSchemeVO scheme) {
        // Distinct bill ids let all affected ar_revcfmbill rows load in one query. Only the listed
        // fields are loaded, so a new field read or written below must be added to this list.
        Set<Long> billIdSet = new HashSet<>(entryList.size());
        for (VerifyRecordEntryVO entryVo : entryList) {
            billIdSet.add(entryVo.getBillId());
        }
        DynamicObject[] revcfmBills = BusinessDataServiceHelper.load("ar_revcfmbill",
                "id,org,verifystatus,unverifyamt,exchangerate,amount,sourcebilltype,entry.id,entry.e_amount,entry.e_confirmamt,entry.e_verifiedamt,entry.e_unverifyamt,entry.e_verifiedqty,entry.e_unverifyqty,entry.e_sourcebillid,entry.e_sourcebillentryid,entry.e_corebilltype,entry.e_corebillno,entry.e_corebillid,entry.e_corebillentryseq,entry.e_corebillentryid,entry.e_conbillentity,entry.e_conbillnumber,entry.e_conbillrownum,entry.e_conbillid,entry.e_conbillentryid,entry.e_inventorycost,inventorycost",
                new QFilter[] { new QFilter("id", "in", billIdSet) });
        // 源单为财务应收单的分录，需同步回写财务应收单
        List<VerifyRecordEntryVO> arPushList = new ArrayList<>(entryList.size());

        // Bills are indexed by id and entries by entry id, so each record entry finds its targets
        // without a nested search. An entry id is expected to appear in only one bill.
        Map<Long, DynamicObject> billMap = new HashMap<>(revcfmBills.length);
        Map<Long, DynamicObject> billEntryMap = new HashMap<>(64);
        for (DynamicObject bill : revcfmBills) {
            billMap.put(bill.getLong("id"), bill);
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("entry");
            for (DynamicObject entry : entries) {
                billEntryMap.put(entry.getLong("id"), entry);
            }
        }
        revcfmBills = null;

        boolean isSettle = scheme.isSettle();
        long startTime = System.currentTimeMillis();
        for (VerifyRecordEntryVO entryVO : entryList) {
            long billId = entryVO.getBillId();
            long billEntryId = entryVO.getBillEntryId();

            // The confirmation bill ids are kept here because billId and billEntryId may be
            // replaced below with the source receivable's ids.
            entryVO.setRevcfmBillId(billId);
            entryVO.setRevcfmBillEntryId(billEntryId);
            BigDecimal settleAmt = entryVO.getSettleAmt();
            if (!isSettle) {
                settleAmt = settleAmt.negate();
            }
            DynamicObject bill = billMap.get(billId);
            DynamicObject asstEntry = billEntryMap.get(billEntryId);

            // A record entry whose entry id matches no loaded entry is skipped entirely.
            if (asstEntry != null) {
                long orgId = bill.getLong("org.id");
                entryVO.setOrgId(orgId);

                BigDecimal settleamt = entryVO.getSettleAmt();
                BigDecimal verifyQty = entryVO.getVerifyQty();

                BigDecimal unverifyamount = bill.getBigDecimal("unverifyamt");// 单据未核销金额
                BigDecimal entryAmount = asstEntry.getBigDecimal("e_confirmamt");// 确认金额
                BigDecimal verifyquantity = asstEntry.getBigDecimal("e_verifiedqty");// 已核销数量
                BigDecimal unverifyquantity = asstEntry.getBigDecimal("e_unverifyqty");// 未核销数量
                BigDecimal verifyamount = asstEntry.getBigDecimal("e_verifiedamt");// 已核销金额
                BigDecimal e_unverifyamount = asstEntry.getBigDecimal("e_unverifyamt");// 未核销金额
                // On settle, the verified quantity moves from unverified to verified. Once
                // unverified quantity reaches zero, the entry amounts are snapped instead of
                // subtracted. For example, confirm 100, verified 60 and settle 40 with the last 2
                // units give e_unverifyamt 0 and e_verifiedamt 100, even if settleamt differs
                // slightly. The bill-level unverified amount is always reduced by settleamt.
                if (scheme.isSettle()) {// 核销
                    // 已核销数量、未核销数量
                    verifyquantity = verifyquantity.add(verifyQty);
                    unverifyquantity = unverifyquantity.subtract(verifyQty);
                    if (unverifyquantity.compareTo(BigDecimal.ZERO) == 0) {// 完成核销 未核销数量为 0 更新未核销金额字段
                        unverifyamount = unverifyamount.subtract(settleamt);// 单据未核销金额
                        e_unverifyamount = BigDecimal.ZERO;// 未核销金额
                        verifyamount = entryAmount;// 已核销金额
                    } else {// 部分核销
                        unverifyamount = unverifyamount.subtract(settleamt);
                        e_unverifyamount = e_unverifyamount.subtract(settleamt);
                        verifyamount = verifyamount.add(settleamt);
                    }
                } else {// 反核销
                    verifyquantity = verifyquantity.subtract(verifyQty);
                    unverifyquantity = unverifyquantity.add(verifyQty);
                    if (verifyquantity.compareTo(BigDecimal.ZERO) == 0) {
                        unverifyamount = unverifyamount.add(settleamt);// 单据未核销金额
                        verifyamount = BigDecimal.ZERO;// 已核销金额
                        e_unverifyamount = entryAmount; // 未核销金额
                    } else {
                        unverifyamount = unverifyamount.add(settleamt);
                        verifyamount = verifyamount.subtract(settleamt);
                        e_unverifyamount = e_unverifyamount.add(settleamt);
                    }
                    // 非红红对销时清空分录成本
                    if (!(scheme.isRedVerifyRecord())) {
                        asstEntry.set("e_inventorycost", BigDecimal.ZERO);
                    }
                }
                // These changes stay in memory on the loaded objects until the single save after
                // the loop.
                bill.set("unverifyamt", unverifyamount);
                asstEntry.set("e_verifiedqty", verifyquantity);
                asstEntry.set("e_unverifyqty", unverifyquantity);
                asstEntry.set("e_verifiedamt", verifyamount);
                asstEntry.set("e_unverifyamt", e_unverifyamount);

                // 无源头
                if (asstEntry.getLong("e_corebillid") == 0 && asstEntry.getLong("e_corebillentryid") == 0) {
                    // 没源头，维护核销记录业务实体提供的源头单据信息
                    if (scheme.isManual() && scheme.isSettle() && (VerifyRelationEnum.ARSALOUT.getValue()
                            .equals(getSettleRelation()) || VerifyRelationEnum.ARSALRETURN.getValue()
                                    .equals(getSettleRelation()))) {
                        asstEntry.set("e_corebilltype", entryVO.getMainBillEntity());
                        asstEntry.set("e_corebillno", entryVO.getMainBillNumber());
                        asstEntry.set("e_corebillid", entryVO.getMainBillId());
                        asstEntry.set("e_corebillentryseq", entryVO.getMainBillEntrySeq());
                        asstEntry.set("e_corebillentryid", entryVO.getMainBillEntryId());

                        // 没合同，维护核销记录业务实体提供的合同信息
                        if (StringUtils.isEmpty(asstEntry.getString("e_conbillnumber"))
                                && asstEntry.getLong("e_conbillid") == 0) {
                            asstEntry.set("e_conbillentity", entryVO.getConBillEntity());
                            asstEntry.set("e_conbillnumber", entryVO.getConBillNumber());
                            asstEntry.set("e_conbillrownum", entryVO.getConBillRowNum());
                            asstEntry.set("e_conbillid", entryVO.getConBillId());
                            asstEntry.set("e_conbillentryid", entryVO.getConBillEntryId());
                        }
                    }

                }
                // 源单为财务应收单，同步财务应收单核销情况
                if ("ar_finarbill".equals(bill.get("sourcebilltype"))) {
                    entryVO.setBillId(asstEntry.getLong("e_sourcebillid"));
                    entryVO.setBillEntryId(asstEntry.getLong("e_sourcebillentryid"));
                    arPushList.add(entryVO);
                }

            }
        }
        // 处理单个单据核销状态
        if (!ObjectUtils.isEmpty(billMap)) {
            // Status is recomputed once per bill, after all its entries have been adjusted.
            for (DynamicObject bill : billMap.values()) {
                bill.set("verifystatus", VerifyServiceHelper.getBillVerifyStatus(bill));

                // 非正向且不是红红对销代表取消原业务:清空Acc成本字段
                if (!(scheme.isSettle()) && !(scheme.isRedVerifyRecord())) {
                    bill.set("inventorycost", BigDecimal.ZERO);
                }

            }
        }
        // Logs the elapsed milliseconds of the entry loop and status pass.
        long endTime = System.currentTimeMillis();
        logger.info("loop ar_revcfmbill spend " + (endTime - startTime));

        // Every loaded bill is saved, including any whose entries were all skipped.
        Collection<DynamicObject> objColl = billMap.values();
        // 保存应收数据
        SaveServiceHelper.save(objColl.toArray(new DynamicObject[0]));

        // 回写财务应收单核销情况
        if (arPushList != null && arPushList.size() != 0) {
            // The receivable write-back runs only after the confirmation bills are saved, using
            // the redirected ids collected above.
            ArFinVerifyHelper.dispose4AsstBill(arPushList, scheme, this.getSettleRelation());
        }
        // The operation name comes from isSettle, which was captured before the loop. It is
        // "verify" for a settle and "unverify" for a reversal.
        OpLogServiceHelper.addLog(isSettle ? "verify" : "unverify", scheme,
                objColl.toArray(new DynamicObject[0]), false);

    }

    /**
     * 获取结算的业务单据成本计算参数
     */
    protected String getCalPara() {
        // This cost-calculation parameter is fixed here; subclasses may override the method to
        // supply another value.
        return "SALEUNWRITEOFF";
    }

}
