/*
 * Reverses business receivable source bills instead of pushing them normally. A head push checks
 * the params, runs batchwoff on the target entity with the distinct source bill ids, and returns
 * the target bills that BOTPHelper.findTargetBills links to those ids. An entry push runs woff
 * inside checkParam and then calls the parent's entry push. The other methods mark the save option
 * and push args as self reversal, rebuild entry amounts and sum them into head totals, and check
 * the params of amount-based bills.
 */
package kd.fi.ar.mservice.api.push;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.arapcommon.api.param.AssignBillPushParam;
import kd.fi.arapcommon.api.param.BillHeadAmtParam;
import kd.fi.arapcommon.api.param.CalculatorParam;
import kd.fi.arapcommon.api.param.ServiceNameEnum;
import kd.fi.arapcommon.business.price.IPriceCalculate;
import kd.fi.arapcommon.business.price.PriceLocalCalculator;
import kd.fi.arapcommon.business.price.PriceTaxTotalCalculator;
import kd.fi.arapcommon.business.price.PriceTotalCalculator;
import kd.fi.arapcommon.business.price.TaxUnitPriceCalculator;
import kd.fi.arapcommon.business.price.UnitPriceCalculator;
import kd.fi.arapcommon.helper.BOTPHelper;
import kd.fi.arapcommon.helper.OperationHelper;

/**
 * Reversal variant of the business receivable push. The source bills are reversed through woff
 * operations: a head push only reverses them in place, an entry push reverses them and then pushes
 * by the reversal conversion rule.
 */
@KSObject
public class BusBillWoffServiceImpl extends PushBusArBillServiceImpl {

    /**
     * Conversion rule of the reversal entry push, used whatever rule id is passed.
     */
    private static final String woffRuleId = "697561685841434624";//特殊下推的冲回默认单据转化规则

    /**
     * Delegates with the reversal rule, although the overload below never reads its rule id.
     */
    public List<Object> assignBillPush(String sourEntity, List<AssignBillPushParam> paramList) {
        return assignBillPush(sourEntity, paramList, woffRuleId);
    }

    /**
     * ruleId is not read. Passing assignEntry false stops checkParam from running its own woff, so
     * each source bill is reversed only once, by the batchwoff below.
     */
    @Override
    public List<Object> assignBillPush(String sourEntity, List<AssignBillPushParam> paramList, String ruleId) {
        // 只校验源单参数
        checkParam(sourEntity, "", paramList, false);

        // A set, so a source bill named by several params is sent once; for example, params for
        // bills 7, 7 and 9 give the ids {7, 9}.
        Set<Long> billIdSet = paramList.stream().map(AssignBillPushParam::getSourBillId).collect(Collectors.toSet());

        // 拼装op
        OperateOption woffOption = OperateOption.create();
        // The source bill ids are the pks of the batchwoff operation on the target entity, and its
        // result goes through OperationHelper.assertResult before the lookup below.
        OperationResult woffOpResult = OperationServiceHelper.executeOperate("batchwoff", getTargetEntity(), billIdSet.toArray(), woffOption);
        OperationHelper.assertResult(woffOpResult);

        // Looks up the bills linked downstream of the source bills, keyed by entity name; only the
        // target entity's key is read afterwards.
        Map<String, HashSet<Long>> tarBusBillMap = BOTPHelper.findTargetBills(getTargetEntity(), billIdSet.toArray(new Long[0]));

        // 产生冲回单
        List<Object> result = new ArrayList<>(billIdSet.size());
        // When nothing is found under the target entity, the empty list built above is returned
        // rather than null.
        HashSet<Long> tarIds = tarBusBillMap.get(getTargetEntity());
        if (!ObjectUtils.isEmpty(tarIds)) {
            result = new ArrayList<>(tarIds);
        }
        return result;
    }

    /**
     * Same result as the four-argument overload, which replaces any rule id with the reversal
     * rule.
     */
    public List<Object> assignBillEntryPush(String sourEntity, String sourEntryEntity, List<AssignBillPushParam> paramList) {
        return assignBillEntryPush(sourEntity, sourEntryEntity, paramList, woffRuleId);
    }

    @Override
    public List<Object> assignBillEntryPush(String sourEntity, String sourEntryEntity, List<AssignBillPushParam> paramList, String ruleId) {
        // The caller's ruleId is dropped, so every entry push converts by the reversal rule.
        return super.assignBillEntryPush(sourEntity, sourEntryEntity, paramList, woffRuleId);
    }

    @Override
    protected void checkParam(String sourEntity, String sourEntryEntity, List<AssignBillPushParam> paramList, boolean assignEntry) {
        super.checkParam(sourEntity, sourEntryEntity, paramList, assignEntry);
        // On an entry push the reversal happens here, after the parent's checks, and the head push
        // reverses in assignBillPush instead. Distinct source bill ids go to woff, so two entries
        // of one bill lead to a single reversal of that bill.
        if(assignEntry) {
            // 分录下推时，按源单id执行冲回操作
            OperationResult result = OperationServiceHelper.executeOperate("woff",getTargetEntity(), paramList.stream().map(param -> param.getSourBillId()).distinct().toArray(), OperateOption.create());
            OperationHelper.assertResult(result);
        }
    }

    /**
     * Saves the built target bills with isselfwoff set to true in the operate option, and returns
     * the pks that saved. sourEntity, sourEntryEntity, paramList and ruleId are not read.
     */
    protected List<Object> saveTargetBills(String sourEntity, String sourEntryEntity, List<AssignBillPushParam> paramList, String ruleId, List<DynamicObject> targetBills) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("isselfwoff", "true");
        OperationResult saveResult = OperationServiceHelper.executeOperate("save", getTargetEntity(), targetBills.toArray(new DynamicObject[0]), option);
        OperationHelper.assertResult(saveResult);
        return saveResult.getSuccessPkIds();
    }

    @Override
    public String getServiceName() {
        // Identifies this service as BUSARWOFF.
        return ServiceNameEnum.BUSARWOFF.getValue();
    }

    @Override
    protected Map<String, String> getPushArgsMap() {
        // Puts the self reversal flag into the map the parent returns, so the push args carry the
        // same marker as the save option.
        Map<String, String> paramMap = super.getPushArgsMap();
        // 标记为自身冲回
        paramMap.put("isselfwoff", "true");
        return paramMap;
    }

    /**
     * Builds one BillHeadAmtParam per target bill, in bill order, by summing entry amounts. A
     * last-reversal entry of a bill that is not amount-based keeps its pushed amounts. Every other
     * entry is priced again from its own fields and written back through resetEntryAmtField before
     * it is summed.
     */
    protected List<BillHeadAmtParam> reCalculateEntryField(List<DynamicObject> targetBills, List<AssignBillPushParam> paramList) {
        List<BillHeadAmtParam> billHeadAmtParamList = new ArrayList<>(targetBills.size());
        for(DynamicObject targetBill : targetBills){
            BillHeadAmtParam billHeadAmtParam = new BillHeadAmtParam(targetBill.getLong("id"));
            DynamicObjectCollection targetBillEntries = targetBill.getDynamicObjectCollection(getTargetEntryEntity());
            DynamicObject payproperty = targetBill.getDynamicObject(billModel.HEAD_PAYPROPERTY);
            // The amount-basis flag is read once per bill, so only islast differs between that
            // bill's entries.
            boolean isBaseAmt = payproperty.getBoolean("isbasedonamt");
            for(DynamicObject targetBillEntry : targetBillEntries){
                long srcEntryId = targetBillEntry.getLong("e_srcentryid");
                // 查找对应的下推参数
                Optional<AssignBillPushParam> entryParamOptional = paramList.stream().filter(param -> (srcEntryId == param.getSourBillEntryId())).findFirst();
                AssignBillPushParam entryPushParam = entryParamOptional.get();
                Map<String, Object> tarFieldValueMap = entryPushParam.getTarFieldValueMap();
                // 如果是最后一次冲回，取分录金额
                Object islast = tarFieldValueMap.get("islast");
                // Any non-null islast value counts, even the string "false". Such an entry's
                // amounts are added as they were pushed, and its adjust amounts are not added to
                // the head totals.
                if (islast != null && !isBaseAmt) {
                    // 最后一次冲回且非金额基准，直接累加分录金额
                    billHeadAmtParam.setAmount(billHeadAmtParam.getAmount().add(targetBillEntry.getBigDecimal(billModel.E_AMOUNT)));
                    billHeadAmtParam.setAmountLocal(billHeadAmtParam.getAmountLocal().add(targetBillEntry.getBigDecimal(billModel.E_LOCALAMT)));
                    billHeadAmtParam.setPriceTaxTotal(billHeadAmtParam.getPriceTaxTotal().add(targetBillEntry.getBigDecimal(billModel.E_PRICETAXTOTAL)));
                    billHeadAmtParam.setPriceTaxTotalLocal(billHeadAmtParam.getPriceTaxTotalLocal().add(targetBillEntry.getBigDecimal(billModel.E_PRICETAXTOTALLOC)));
                    billHeadAmtParam.setTaxAmt(billHeadAmtParam.getTaxAmt().add(targetBillEntry.getBigDecimal(billModel.E_TAX)));
                    billHeadAmtParam.setTaxAmtLocal(billHeadAmtParam.getTaxAmtLocal().add(targetBillEntry.getBigDecimal(billModel.E_TAXLOCALAMT)));
                    continue;
                }
                //根据计价方式、模式、含税不含税总价
                CalculatorParam calParam = genCalculatorParam(targetBill, targetBillEntry);
                IPriceCalculate calculator = null;
                // The four branches cover every pair of include-tax and price-total flags, so a
                // calculator is always chosen. For example, include tax on with price total off
                // picks TaxUnitPriceCalculator, driven by the tax unit price.
                if (calParam.isIncludeTax() && !calParam.isPriceTotal()) {
                    // case1 : 含税单价
                    BigDecimal taxUnitPrice = calParam.getTaxUnitPrice();
                    calculator = new TaxUnitPriceCalculator(calParam.getQty(), taxUnitPrice
                        , calParam.getTaxRate(), calParam.getDiscountMode(), calParam.getDiscountRate()
                        , calParam.getCurrencyPrecision(), calParam.getAdjustAmt(), calParam.getDiscountAmt());
                }

                else if (!calParam.isIncludeTax() && !calParam.isPriceTotal()) {
                    // case2 : 无税单价
                    BigDecimal unitPrice = calParam.getUnitPrice();
                    calculator = new UnitPriceCalculator(calParam.getQty(), unitPrice
                        , calParam.getTaxRate(), calParam.getDiscountMode(), calParam.getDiscountRate()
                        , calParam.getCurrencyPrecision(), calParam.getAdjustAmt(), calParam.getDiscountAmt());
                }

                else if (!calParam.isIncludeTax() && calParam.isPriceTotal()) {
                    // case3 : 无税总价
                    BigDecimal amount = calParam.getAmount();
                    calculator = new PriceTotalCalculator(calParam.getQty(), amount
                        , calParam.getTaxRate(), calParam.getDiscountMode(), calParam.getDiscountRate()
                        , calParam.getCurrencyPrecision(), calParam.getAdjustAmt(), calParam.getDiscountAmt());
                }

                else if (calParam.isIncludeTax() && calParam.isPriceTotal()) {
                    // case4 : 含税总价
                    BigDecimal priceTaxTotal = calParam.getPriceTaxTotal();
                    calculator = new PriceTaxTotalCalculator(calParam.getQty(), priceTaxTotal
                        , calParam.getTaxRate(), calParam.getDiscountMode(), calParam.getDiscountRate()
                        , calParam.getCurrencyPrecision(), calParam.getAdjustAmt(), calParam.getDiscountAmt());
                }
                // Wraps the chosen calculator to add local currency amounts from the exchange
                // rate, base currency precision and quotation. Its getters are read only after
                // calculate has run.
                PriceLocalCalculator localCalculator = new PriceLocalCalculator(calculator, calParam.getExchangeRate(), calParam.getBaseCurrencyPrecision(), calParam.getQuotation());
                localCalculator.calculate();
                // 重设分录金额字段
                resetEntryAmtField(localCalculator, targetBillEntry, paramList);

                // 计算表头金额
                billHeadAmtParam.setAmount(billHeadAmtParam.getAmount().add(localCalculator.getAmount()));
                billHeadAmtParam.setAmountLocal(billHeadAmtParam.getAmountLocal().add(localCalculator.getAmountlocal()));
                billHeadAmtParam.setPriceTaxTotal(billHeadAmtParam.getPriceTaxTotal().add(localCalculator.getPricetaxtotal()));
                billHeadAmtParam.setPriceTaxTotalLocal(billHeadAmtParam.getPriceTaxTotalLocal().add(localCalculator.getPricetaxtotallocal()));
                billHeadAmtParam.setTaxAmt(billHeadAmtParam.getTaxAmt().add(localCalculator.getTax()));
                billHeadAmtParam.setTaxAmtLocal(billHeadAmtParam.getTaxAmtLocal().add(localCalculator.getTaxlocal()));
                // Unlike the last-reversal path, this path also sums the adjust amounts and their
                // local values.
                billHeadAmtParam.setAdjustAmt(billHeadAmtParam.getAdjustAmt().add(localCalculator.getAdjustamt()));
                billHeadAmtParam.setAdjustAmtLocal(billHeadAmtParam.getAdjustAmtLocal().add(localCalculator.getAdjustamtlocal()));
            }
            // 回写到结果集
            billHeadAmtParamList.add(billHeadAmtParam);
        }

        return billHeadAmtParamList;
    }

    /**
     * Checks the params of each target bill's source bill. Bills that are not amount-based are not
     * checked. For an amount-based bill, each matching param must keep any given quantity at
     * magnitude one and must supply the price field that the bill's include-tax and price-total
     * flags call for.
     */
    protected void checkAfterPush(List<AssignBillPushParam> paramList, List<DynamicObject> targetBills) {
        for(DynamicObject targetBill : targetBills){
            // 1 数量基准则跳过不检测
            DynamicObject payproperty = targetBill.getDynamicObject(billModel.HEAD_PAYPROPERTY);
            // The header holds the source bill id as a string, and a value that is not a whole
            // number makes Long.valueOf throw NumberFormatException.
            Long sourceBillId = Long.valueOf(targetBill.getString(billModel.HEAD_SOURCEBILLID));
            boolean isBaseAmt = payproperty.getBoolean("isbasedonamt");
            boolean isIncludeTax = targetBill.getBoolean(billModel.HEAD_ISINCLUDETAX);
            boolean isPricetotal = targetBill.getBoolean(billModel.HEAD_ISPRICETOTAL);

            // 匹配参数
            for(AssignBillPushParam param : paramList){
                Long paramBillId = param.getSourBillId();
                // Compares the Long values rather than references, and skips params that belong to
                // other source bills.
                if(sourceBillId.compareTo(paramBillId) != 0){
                    continue;
                }
                Map<String, Object> tarFieldValueMap = param.getTarFieldValueMap();
                if(isBaseAmt){
                    if(tarFieldValueMap.get(billModel.E_QUANTITY) != null){
                        BigDecimal qty = (BigDecimal)tarFieldValueMap.get(billModel.E_QUANTITY);
                        // compareTo ignores scale, so 1, -1 and 1.00 pass while 0, 2 and 0.5 are
                        // rejected. A quantity value that is not a BigDecimal fails the cast above
                        // with ClassCastException.
                        if(qty.abs().compareTo(BigDecimal.ONE) != 0){
                            throw new KDBizException(ResManager.loadKDString("金额基准下，冲回单数量只能为1或-1。", "PushBusApBillServiceImpl_0", "fi-arapcommon"));
                        }
                    }
                    // The required field follows the pair of flags: include tax with price total
                    // needs the price tax total, include tax alone needs the tax unit price, price
                    // total alone needs the amount, and neither needs the unit price. Only
                    // presence is checked, not the value.
                    if (isIncludeTax) {
                        if (isPricetotal) {
                            // 含税总价
                            Object priceTaxTotal = tarFieldValueMap.get(billModel.E_PRICETAXTOTAL);
                            if (priceTaxTotal == null) {
                                throw new KDBizException(ResManager.loadKDString("录入总价打开、录入含税价打开需传入价税合计。", "PushBusApBillServiceImpl_1", "fi-arapcommon"));
                            }
                        }
                        else{
                            // 含税单价
                            Object taxPrice = tarFieldValueMap.get(billModel.E_TAXUNITPRICE);
                            if (taxPrice == null) {
                                throw new KDBizException(ResManager.loadKDString("录入总价关闭、录入含税价打开需传入含税单价。", "PushBusApBillServiceImpl_2", "fi-arapcommon"));
                            }
                        }
                    } else {
                        if (isPricetotal) {
                            // 无税总价
                            Object amount = tarFieldValueMap.get(billModel.E_AMOUNT);
                            if (amount == null) {
                                throw new KDBizException(ResManager.loadKDString("录入总价打开、录入含税价关闭需传入金额。", "PushBusApBillServiceImpl_3", "fi-arapcommon"));
                            }
                        }
                        else{
                            // 无税单价
                            Object price = tarFieldValueMap.get(billModel.E_UNITPRICE);
                            if (price == null) {
                                throw new KDBizException(ResManager.loadKDString("录入总价关闭、录入含税价关闭需传入单价。", "PushBusApBillServiceImpl_4", "fi-arapcommon"));
                            }
                        }
                    }
                }
            }
        }
    }
}
