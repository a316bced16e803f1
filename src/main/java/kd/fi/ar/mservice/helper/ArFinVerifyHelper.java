/*
 * Applies a verification, or its reversal, to financial receivable bills of type ar_finarbill. It
 * updates the header unverified amount and each entry's verified and unverified amount and
 * quantity, recomputes the verify status, and saves the bills. dispose4AsstBill works from record
 * entries, looked up by bill entry id, and can also fill in missing core-bill and contract fields.
 * dispose4MainBill works from record headers, looked up by main bill and entry id. Both drop bills
 * whose organization has ar_005 set to false, load the rest in one query, change them in memory
 * and save them in one call.
 */
package kd.fi.ar.mservice.helper;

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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.enums.VerifyRelationEnum;
import kd.fi.arapcommon.helper.SystemParameterHelper;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.util.StringUtils;
import kd.fi.arapcommon.vo.SettleSchemeVO;
import kd.fi.arapcommon.vo.VerifyRecordEntryVO;
import kd.fi.arapcommon.vo.VerifyRecordVO;

/**
 * Holds static methods only; each acts through its arguments and the bills it loads.
 */
public class ArFinVerifyHelper {
    private static final Log logger = LogFactory.getLog(ArFinVerifyHelper.class);

    /**
     * 处理财务应收单，区分核销方向
     */
    public static void dispose4AsstBill(List<VerifyRecordEntryVO> entryList, SettleSchemeVO scheme,
                                        String verifyRelation) {
        // Entries with an empty bill id are ignored; orgIds may hold duplicates, and it is used
        // only for the parameter lookup.
        Set<Long> finArBillIds = new HashSet<>(16);

        List<Long> orgIds = new ArrayList<Long>(16);
        // 获取应收单id集合
        for (VerifyRecordEntryVO entryVo : entryList) {
            if (!EmptyUtils.isEmpty(entryVo.getBillId())) {
                orgIds.add(entryVo.getOrgId());
                finArBillIds.add(entryVo.getBillId());
            }
        }
        // 根据各业务组织下的参数ar_005，参数为否的单据不处理
        Map<Long, Object> confirmParams = SystemParameterHelper.batchGetAppParameter(Boolean.TRUE, orgIds, "ar_005");
        // Only an explicit false removes a bill, and a missing value keeps it; removal is by bill
        // id, so one row from a false organization excludes that bill for every row.
        for (VerifyRecordEntryVO entryVo : entryList) {
            long orgId = entryVo.getOrgId();
            Object ar_005 = confirmParams.get(orgId);
            if (ar_005 != null && (boolean)ar_005 == false) {
                finArBillIds.remove(entryVo.getBillId());
            }
        }
        // Returns before loading or saving when the list was empty or every bill was filtered out.
        if (finArBillIds.size() == 0) {
            return;
        }
        // Only the listed fields are loaded; the core-bill and contract fields are read and
        // written by the back-fill below.
        DynamicObject[] finArBills = BusinessDataServiceHelper.load("ar_finarbill",
                "id,verifystatus,unverifyamount,exchangerate,amount,entry.id,entry.e_amount,"
                        + "entry.e_verifiedamt,entry.e_unverifyamt,entry.e_verifiedqty,entry.e_unverifyqty,"
                        + "entry.e_corebilltype,entry.e_corebillno,entry.corebillid,entry.e_corebillentryseq,entry.corebillentryid,"
                        // 应收单协议信息
                        + "entry.e_conbillentity,entry.e_conbillnumber,entry.e_conbillrownum,entry.e_conbillid,entry.e_conbillentryid",
                new QFilter[] { new QFilter("id", "in", finArBillIds) });

        Map<Long, DynamicObject> billMap = new HashMap<>(finArBills.length);

        // 按分录id缓存分录
        Map<Long, DynamicObject> billEntryMap = new HashMap<>();
        for (DynamicObject bill : finArBills) {
            billMap.put(bill.getLong("id"), bill);

            DynamicObjectCollection entries = bill.getDynamicObjectCollection("entry");
            for(DynamicObject entry : entries){
                billEntryMap.put(entry.getLong("id"), entry);
            }
        }

        finArBills = null;

        boolean isSettle = scheme.isSettle();

        // The timing covers the update loop and the status recompute and is logged after them.
        long startTime = System.currentTimeMillis();
        for (VerifyRecordEntryVO entryVO : entryList) {
            long billId = entryVO.getBillId();
            long billEntryId = entryVO.getBillEntryId();
            BigDecimal settleAmt = entryVO.getSettleAmt();
            if (!isSettle) {
                settleAmt = settleAmt.negate();
            }

            DynamicObject bill = billMap.get(billId);
            // Entries of bills dropped by the ar_005 check are absent here and are skipped by the
            // null test; when an entry is found, its bill is found too, because both maps are
            // filled from the same load.
            DynamicObject asstEntry = billEntryMap.get(billEntryId);

            // 找不到对应分录时跳过
            if (asstEntry != null) {

                // settleamt is the amount as given; each branch decides whether to add it or
                // subtract it.
                BigDecimal settleamt = entryVO.getSettleAmt();

                BigDecimal verifyQty = entryVO.getVerifyQty();

                BigDecimal unverifyamount = bill.getBigDecimal("unverifyamount");

                BigDecimal entryAmount = asstEntry.getBigDecimal("e_amount");
                BigDecimal verifyquantity = asstEntry.getBigDecimal("e_verifiedqty");
                BigDecimal unverifyquantity = asstEntry.getBigDecimal("e_unverifyqty");

                BigDecimal verifyamount = asstEntry.getBigDecimal("e_verifiedamt");
                BigDecimal e_unverifyamount = asstEntry.getBigDecimal("e_unverifyamt");

                // The zero test uses the unverified quantity stored before this row's quantity is
                // taken off. When it is zero, the entry's remaining unverified amount is deducted
                // from the header and the entry is marked fully verified. Example: entry amount
                // 100, 40 of it verified before, and header unverified 300 give header 240, entry
                // unverified 0 and verified 100.
                if (scheme.isSettle()) {
                    if (unverifyquantity.compareTo(BigDecimal.ZERO) == 0) {// 未核销数量为0，则全部核销
                        unverifyamount = unverifyamount.subtract(e_unverifyamount);
                        e_unverifyamount = BigDecimal.ZERO;
                        verifyamount = entryAmount;
                    } else {
                        // Partial case: settleamt moves from unverified to verified on the entry,
                        // and the header loses the same amount; for example, entry unverified 60
                        // and settleamt 25 give 35, and the verified amount grows by 25.
                        unverifyamount = unverifyamount.subtract(settleamt);
                        e_unverifyamount = e_unverifyamount.subtract(settleamt);
                        verifyamount = verifyamount.add(settleamt);
                    }
                    // 核销数量叠加，未核销数量减少
                    verifyquantity = verifyquantity.add(verifyQty);
                    unverifyquantity = unverifyquantity.subtract(verifyQty);
                } else {

                    // In a reversal the quantities move back first, and the zero test uses the
                    // updated verified quantity. Example: entry amount 100, verified quantity 5,
                    // verify quantity 5, settleamt 60 and header unverified 200 give verified
                    // quantity 0, entry unverified 100, verified amount 0 and header 260.
                    verifyquantity = verifyquantity.subtract(verifyQty);
                    unverifyquantity = unverifyquantity.add(verifyQty);

                    if (verifyquantity.compareTo(BigDecimal.ZERO) == 0) { // 已核销数量为0，则全部还原
                        unverifyamount = unverifyamount.add(settleamt);
                        verifyamount = BigDecimal.ZERO;
                        e_unverifyamount = entryAmount;
                    } else {
                        unverifyamount = unverifyamount.add(settleamt);
                        verifyamount = verifyamount.subtract(settleamt);
                        e_unverifyamount = e_unverifyamount.add(settleamt);
                    }
                }

                // The header amount is read from and written to the same in-memory bill for each
                // row, so several rows of one bill add up before the single save.
                bill.set("unverifyamount", unverifyamount);

                asstEntry.set("e_verifiedqty", verifyquantity);
                asstEntry.set("e_unverifyqty", unverifyquantity);

                asstEntry.set("e_verifiedamt", verifyamount);
                asstEntry.set("e_unverifyamt", e_unverifyamount);

                // 分录没有核心单据信息时，在手工核销且为销售出库/销售退货核销关系的场景下回写核心单据及协议信息
                if (asstEntry.getLong("corebillid") == 0 && asstEntry.getLong("corebillentryid") == 0) {
                    if (scheme.isManual() && scheme.isSettle()
                            && (VerifyRelationEnum.ARSALOUT.getValue().equals(verifyRelation)
                            || VerifyRelationEnum.ARSALRETURN.getValue().equals(verifyRelation))) {
                        asstEntry.set("e_corebilltype", entryVO.getMainBillEntity());
                        asstEntry.set("e_corebillno", entryVO.getMainBillNumber());
                        asstEntry.set("corebillid", entryVO.getMainBillId());
                        asstEntry.set("e_corebillentryseq", entryVO.getMainBillEntrySeq());
                        asstEntry.set("corebillentryid", entryVO.getMainBillEntryId());

                        // Contract fields are filled only when the row number is empty and the
                        // contract id is zero, and only inside the core-bill back-fill.
                        if (StringUtils.isEmpty(asstEntry.getString("e_conbillrownum"))
                                && asstEntry.getLong("e_conbillid") == 0) {
                            asstEntry.set("e_conbillentity", entryVO.getConBillEntity());
                            asstEntry.set("e_conbillnumber", entryVO.getConBillNumber());
                            asstEntry.set("e_conbillrownum", entryVO.getConBillRowNum());
                            asstEntry.set("e_conbillid", entryVO.getConBillId());
                            asstEntry.set("e_conbillentryid", entryVO.getConBillEntryId());
                        }
                    }
                }
            }
        }

        // Status is recomputed once per loaded bill after all rows, including bills whose entries
        // matched no row.
        if (!ObjectUtils.isEmpty(billMap)) {
            for (DynamicObject dynamicObject : billMap.values()) {
                // 更改核销状态
                dynamicObject.set("verifystatus", VerifyServiceHelper.getBillVerifyStatus(dynamicObject));
            }
        }
        long endTime = System.currentTimeMillis();
        logger.info("loop ar_finarbill spend " + (endTime - startTime));
        // 保存修改
        Collection<DynamicObject> objColl = billMap.values();
        // Every loaded bill is saved in one call, including any the loop left unchanged.
        SaveServiceHelper.save(objColl.toArray(new DynamicObject[0]));
    }

    /**
     * Overload that passes an empty verify relation to the three-argument method.
     */
    public static void dispose4AsstBill(List<VerifyRecordEntryVO> entryList, SettleSchemeVO scheme) {
        dispose4AsstBill(entryList, scheme, "");
    }

    /**
     * 处理财务应收单主表
     */
    public static void dispose4MainBill(List<VerifyRecordVO> voList, SettleSchemeVO scheme) {
        // Uses the same ar_005 filter and bulk load as dispose4AsstBill, but looks up the record's
        // main bill and entry, and does no core-bill back-fill.
        Set<Long> finArBillIds = new HashSet<>(16);
        List<Long> orgIds = new ArrayList<Long>(16);

        for (VerifyRecordVO vo : voList) {
            if (!EmptyUtils.isEmpty(vo.getMainBillId())) {
                finArBillIds.add(vo.getMainBillId());
                orgIds.add(vo.getOrgId());
            }
        }
        // 根据各业务组织下的参数ar_005，参数为否的单据不处理
        Map<Long, Object> confirmParams = SystemParameterHelper.batchGetAppParameter(Boolean.TRUE, orgIds, "ar_005");
        for (VerifyRecordVO vo : voList) {
            long orgId = vo.getOrgId();
            Object ar_005 = confirmParams.get(orgId);
            if (ar_005 != null && (boolean)ar_005 == false) {
                finArBillIds.remove(vo.getMainBillId());
            }
        }
        if (finArBillIds.size() == 0) {
            return;
        }
        DynamicObject[] finArBills =
                BusinessDataServiceHelper.load("ar_finarbill",
                        "id,verifystatus,unverifyamount,exchangerate,amount,entry.id,entry.e_amount,hadwrittenoff,"
                                + "entry.e_verifiedamt,entry.e_unverifyamt,entry.e_verifiedqty,entry.e_unverifyqty",
                        new QFilter[] {new QFilter("id", "in", finArBillIds)});
        Map<Long, DynamicObject> billMap = new HashMap<>(finArBills.length);
        for (DynamicObject bill : finArBills) {
            billMap.put(bill.getLong("id"), bill);
            logger.info("被冲销的应收单已核销数量为" + bill.getBigDecimal("entry.e_verifiedqty"));
        }

        finArBills = null;

        boolean isSettle = scheme.isSettle();

        for (VerifyRecordVO vo : voList) {
            long billId = vo.getMainBillId();
            long billEntryId = vo.getMainBillEntryId();

            BigDecimal settleAmt = vo.getTotalSettleAmt();
            if (!isSettle) {
                settleAmt = settleAmt.negate();
            }

            DynamicObject bill = billMap.get(billId);

            // Bills dropped by the ar_005 check, or not returned by the load, are skipped.
            if (bill == null) {
                continue;
            }

            DynamicObject mainEntry = null;

            DynamicObjectCollection collection = bill.getDynamicObjectCollection("entry");
            // Linear search of the bill's entries for the record's main entry; if none matches,
            // the row changes nothing, but the bill is still saved.
            for (DynamicObject entry : collection) {
                if (billEntryId == entry.getLong("id")) {
                    mainEntry = entry;
                    break;
                }
            }

            if (mainEntry != null) {

                BigDecimal settleamt = vo.getTotalSettleAmt();

                BigDecimal verifyQty = vo.getVerifyQty();

                BigDecimal unverifyamount = bill.getBigDecimal("unverifyamount");

                BigDecimal verifyquantity = mainEntry.getBigDecimal("e_verifiedqty");
                BigDecimal entryAmount = mainEntry.getBigDecimal("e_amount");
                BigDecimal unverifyquantity = mainEntry.getBigDecimal("e_unverifyqty");

                BigDecimal verifyamount = mainEntry.getBigDecimal("e_verifiedamt");
                BigDecimal e_unverifyamount = mainEntry.getBigDecimal("e_unverifyamt");

                if (scheme.isSettle()) {// 核销
                    // Unlike dispose4AsstBill, quantities change before the zero test, so full
                    // verification depends on the quantity after this row, and the header still
                    // loses settleamt. Example: unverified quantity 3, verify quantity 3, entry
                    // amount 100, settleamt 90 and header 150 give quantity 0, entry unverified 0,
                    // verified 100 and header 60.
                    verifyquantity = verifyquantity.add(verifyQty);
                    unverifyquantity = unverifyquantity.subtract(verifyQty);

                    if (unverifyquantity.compareTo(BigDecimal.ZERO) == 0) {// 未核销数量为0，则全部核销
                        unverifyamount = unverifyamount.subtract(settleamt);
                        e_unverifyamount = BigDecimal.ZERO;
                        verifyamount = entryAmount;
                    } else {
                        unverifyamount = unverifyamount.subtract(settleamt);
                        e_unverifyamount = e_unverifyamount.subtract(settleamt);
                        verifyamount = verifyamount.add(settleamt);
                    }

                } else {// 反核销
                    // The reversal follows the same rules as in dispose4AsstBill: quantities move
                    // back first, then a verified quantity of zero restores the entry in full.
                    verifyquantity = verifyquantity.subtract(verifyQty);
                    unverifyquantity = unverifyquantity.add(verifyQty);

                    if (verifyquantity.compareTo(BigDecimal.ZERO) == 0) { // 已核销数量为0，则全部还原
                        unverifyamount = unverifyamount.add(settleamt);
                        verifyamount = BigDecimal.ZERO;
                        e_unverifyamount = entryAmount;
                    } else {
                        unverifyamount = unverifyamount.add(settleamt);
                        verifyamount = verifyamount.subtract(settleamt);
                        e_unverifyamount = e_unverifyamount.add(settleamt);
                    }
                }

                bill.set("unverifyamount", unverifyamount);

                mainEntry.set("e_verifiedqty", verifyquantity);
                mainEntry.set("e_unverifyqty", unverifyquantity);

                mainEntry.set("e_verifiedamt", verifyamount);
                mainEntry.set("e_unverifyamt", e_unverifyamount);

                // Status is recomputed after each row rather than once at the end, so it reflects
                // every row applied to this bill so far.
                bill.set("verifystatus", VerifyServiceHelper.getBillVerifyStatus(bill));
            }
        }

        // 保存修改
        Collection<DynamicObject> objColl = billMap.values();
        // Every loaded bill is saved in one call, including any whose entry was not found.
        SaveServiceHelper.save(objColl.toArray(new DynamicObject[0]));
    }

}
