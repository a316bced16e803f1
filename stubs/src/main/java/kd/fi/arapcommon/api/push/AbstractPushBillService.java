// Stand-in for the sibling AR/AP library: template of the services that push source bills into AR/AP bills.
package kd.fi.arapcommon.api.push;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.arapcommon.api.param.AssignBillPushParam;
import kd.fi.arapcommon.api.param.BillHeadAmtParam;
import kd.fi.arapcommon.api.param.CalculatorParam;
import kd.fi.arapcommon.business.price.IPriceCalculate;
import kd.fi.arapcommon.business.price.PriceLocalCalculator;
import kd.fi.arapcommon.business.price.PriceTaxTotalCalculator;
import kd.fi.arapcommon.business.price.PriceTotalCalculator;
import kd.fi.arapcommon.business.price.TaxUnitPriceCalculator;
import kd.fi.arapcommon.business.price.UnitPriceCalculator;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.model.BaseBillModel;

/**
 * Pushes source bills, whole or by entry, into new target bills: check the params, convert the sources by the
 * rule, set the forced target values, recalculate the entries and heads, check, run the after-push step, save, and
 * link the saved bills to their sources. All of it in one transaction.
 */
public abstract class AbstractPushBillService {

    private static final Log logger = LogFactory.getLog(AbstractPushBillService.class);

    protected BaseBillModel billModel = new BaseBillModel();

    public abstract String getServiceName();

    /** The entity the pushed bills are created in. */
    protected abstract String getTargetEntity();

    /** The entry collection of the target bill. */
    protected String getTargetEntryEntity() {
        return "entry";
    }

    /** Values the conversion sets on the head of every target bill. */
    protected Map<String, String> getPushArgsMap() {
        return new HashMap<>(4);
    }

    /** Pushes whole source bills; returns the ids of the saved target bills. */
    public List<Object> assignBillPush(String sourEntity, List<AssignBillPushParam> paramList, String ruleId) {
        return push(sourEntity, "", paramList, ruleId, false);
    }

    /** Pushes the given source entries; returns the ids of the saved target bills. */
    public List<Object> assignBillEntryPush(String sourEntity, String sourEntryEntity, List<AssignBillPushParam> paramList, String ruleId) {
        return push(sourEntity, sourEntryEntity, paramList, ruleId, true);
    }

    private List<Object> push(String sourEntity, String sourEntryEntity, List<AssignBillPushParam> paramList, String ruleId, boolean assignEntry) {
        logger.info(getServiceName() + " push from " + sourEntity + " by rule " + ruleId);
        try (TXHandle tx = TX.required()) {
            try {
                checkParam(sourEntity, sourEntryEntity, paramList, assignEntry);
                Map<Long, Set<Long>> sourIds = new LinkedHashMap<>(paramList.size());
                for (AssignBillPushParam param : paramList) {
                    Set<Long> entryIds = sourIds.computeIfAbsent(param.getSourBillId(), id -> new HashSet<>());
                    if (assignEntry) {
                        entryIds.add(param.getSourBillEntryId());
                    }
                }
                List<DynamicObject> targetBills = ConvertServiceHelper.push(sourEntity, sourEntryEntity, getTargetEntity(),
                        getTargetEntryEntity(), ruleId, sourIds, getPushArgsMap());
                setTarFieldValue(targetBills, paramList);
                List<BillHeadAmtParam> billHeadAmtParams = reCalculateEntryField(targetBills, paramList);
                for (int i = 0; i < billHeadAmtParams.size(); i++) {
                    resetHeadAmtField(targetBills.get(i), billHeadAmtParams.get(i));
                }
                checkAfterPush(paramList, targetBills);
                afterPush(sourEntity, sourEntryEntity, paramList, ruleId, targetBills);
                List<Object> pks = saveTargetBills(sourEntity, sourEntryEntity, paramList, ruleId, targetBills);
                ConvertServiceHelper.saveLinks(getTargetEntity(), getTargetEntryEntity(), targetBills.toArray(new DynamicObject[0]));
                return pks;
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
    }

    /**
     * Refuses an empty source entity or param list, a param without a source bill, an entry push without the source
     * entry, and source bills that do not exist.
     */
    protected void checkParam(String sourEntity, String sourEntryEntity, List<AssignBillPushParam> paramList, boolean assignEntry) {
        if (sourEntity == null || sourEntity.isEmpty() || paramList == null || paramList.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("下推参数不能为空。", "AbstractPushBillService_0", "fi-arapcommon"));
        }
        Set<Long> sourBillIds = new HashSet<>(paramList.size());
        for (AssignBillPushParam param : paramList) {
            if (param.getSourBillId() == null) {
                throw new KDBizException(ResManager.loadKDString("下推参数的源单id不能为空。", "AbstractPushBillService_1", "fi-arapcommon"));
            }
            if (assignEntry && (sourEntryEntity == null || sourEntryEntity.isEmpty() || param.getSourBillEntryId() == 0)) {
                throw new KDBizException(ResManager.loadKDString("按分录下推需传入源单分录标识和分录id。", "AbstractPushBillService_2", "fi-arapcommon"));
            }
            sourBillIds.add(param.getSourBillId());
        }
        int found = QueryServiceHelper.query(sourEntity, "id", new QFilter[]{new QFilter("id", "in", sourBillIds)}).size();
        if (found != sourBillIds.size()) {
            throw new KDBizException(ResManager.loadKDString("源单不存在，源单id：%s。", "AbstractPushBillService_3", "fi-arapcommon", sourBillIds));
        }
    }

    /** Sets the params' target values on the target entries converted from their source bill or entry. */
    private void setTarFieldValue(List<DynamicObject> targetBills, List<AssignBillPushParam> paramList) {
        for (DynamicObject targetBill : targetBills) {
            long sourBillId = targetBill.getLong(billModel.HEAD_SOURCEBILLID);
            for (DynamicObject entry : targetBill.getDynamicObjectCollection(getTargetEntryEntity())) {
                for (AssignBillPushParam param : paramList) {
                    if (param.getSourBillId() == sourBillId
                            && (param.getSourBillEntryId() == 0 || param.getSourBillEntryId() == entry.getLong(billModel.E_SRCENTRYID))) {
                        param.getTarFieldValueMap().forEach(entry::set);
                    }
                }
            }
        }
    }

    /** Recalculates every target entry and sums the heads, one param per target bill in the bills' order. */
    protected List<BillHeadAmtParam> reCalculateEntryField(List<DynamicObject> targetBills, List<AssignBillPushParam> paramList) {
        List<BillHeadAmtParam> billHeadAmtParamList = new ArrayList<>(targetBills.size());
        for (DynamicObject targetBill : targetBills) {
            BillHeadAmtParam head = new BillHeadAmtParam(targetBill.getLong("id"));
            for (DynamicObject entry : targetBill.getDynamicObjectCollection(getTargetEntryEntity())) {
                CalculatorParam calParam = genCalculatorParam(targetBill, entry);
                PriceLocalCalculator local = new PriceLocalCalculator(newCalculator(calParam), calParam.getExchangeRate(),
                        calParam.getBaseCurrencyPrecision(), calParam.getQuotation());
                local.calculate();
                resetEntryAmtField(local, entry, paramList);
                head.setAmount(head.getAmount().add(local.getAmount()));
                head.setAmountLocal(head.getAmountLocal().add(local.getAmountlocal()));
                head.setPriceTaxTotal(head.getPriceTaxTotal().add(local.getPricetaxtotal()));
                head.setPriceTaxTotalLocal(head.getPriceTaxTotalLocal().add(local.getPricetaxtotallocal()));
                head.setTaxAmt(head.getTaxAmt().add(local.getTax()));
                head.setTaxAmtLocal(head.getTaxAmtLocal().add(local.getTaxlocal()));
                head.setAdjustAmt(head.getAdjustAmt().add(local.getAdjustamt()));
                head.setAdjustAmtLocal(head.getAdjustAmtLocal().add(local.getAdjustamtlocal()));
            }
            billHeadAmtParamList.add(head);
        }
        return billHeadAmtParamList;
    }

    /** The calculator for the bill's pricing: by tax-inclusive or not, and unit price or total. */
    private static IPriceCalculate newCalculator(CalculatorParam p) {
        if (p.isPriceTotal()) {
            return p.isIncludeTax()
                    ? new PriceTaxTotalCalculator(p.getQty(), p.getPriceTaxTotal(), p.getTaxRate(), p.getDiscountMode(),
                            p.getDiscountRate(), p.getCurrencyPrecision(), p.getAdjustAmt(), p.getDiscountAmt())
                    : new PriceTotalCalculator(p.getQty(), p.getAmount(), p.getTaxRate(), p.getDiscountMode(),
                            p.getDiscountRate(), p.getCurrencyPrecision(), p.getAdjustAmt(), p.getDiscountAmt());
        }
        return p.isIncludeTax()
                ? new TaxUnitPriceCalculator(p.getQty(), p.getTaxUnitPrice(), p.getTaxRate(), p.getDiscountMode(),
                        p.getDiscountRate(), p.getCurrencyPrecision(), p.getAdjustAmt(), p.getDiscountAmt())
                : new UnitPriceCalculator(p.getQty(), p.getUnitPrice(), p.getTaxRate(), p.getDiscountMode(),
                        p.getDiscountRate(), p.getCurrencyPrecision(), p.getAdjustAmt(), p.getDiscountAmt());
    }

    /** Pricing inputs of one entry: head flags, currency and rate, entry prices, totals, tax and discount. */
    protected CalculatorParam genCalculatorParam(DynamicObject targetBill, DynamicObject targetBillEntry) {
        CalculatorParam param = new CalculatorParam();
        param.setIncludeTax(targetBill.getBoolean(billModel.HEAD_ISINCLUDETAX));
        param.setPriceTotal(targetBill.getBoolean(billModel.HEAD_ISPRICETOTAL));
        param.setCurrencyPrecision(targetBill.getInt(billModel.HEAD_CURRENCY + ".amtprecision"));
        param.setBaseCurrencyPrecision(targetBill.getInt(billModel.HEAD_BASECURRENCY + ".amtprecision"));
        param.setExchangeRate(targetBill.getBigDecimal(billModel.HEAD_EXCHANGERATE));
        param.setQuotation(targetBill.getString(billModel.HEAD_QUOTATION));
        param.setQty(targetBillEntry.getBigDecimal(billModel.E_QUANTITY));
        param.setUnitPrice(targetBillEntry.getBigDecimal(billModel.E_UNITPRICE));
        param.setTaxUnitPrice(targetBillEntry.getBigDecimal(billModel.E_TAXUNITPRICE));
        param.setAmount(targetBillEntry.getBigDecimal(billModel.E_AMOUNT));
        param.setPriceTaxTotal(targetBillEntry.getBigDecimal(billModel.E_PRICETAXTOTAL));
        param.setTaxRate(targetBillEntry.getBigDecimal(billModel.E_TAXRATE));
        param.setDiscountMode(targetBillEntry.getString(billModel.E_DISCOUNTMODE));
        param.setDiscountRate(targetBillEntry.getBigDecimal(billModel.E_DISCOUNTRATE));
        param.setDiscountAmt(targetBillEntry.getBigDecimal(billModel.E_DISCOUNTAMOUNT));
        return param;
    }

    /** Writes the calculated prices and amounts onto the entry. */
    protected void resetEntryAmtField(PriceLocalCalculator localCalculator, DynamicObject targetBillEntry, List<AssignBillPushParam> paramList) {
        targetBillEntry.set(billModel.E_UNITPRICE, localCalculator.getUnitprice());
        targetBillEntry.set(billModel.E_TAXUNITPRICE, localCalculator.getTaxunitprice());
        targetBillEntry.set(billModel.E_ACTUNITPRICE, localCalculator.getActunitprice());
        targetBillEntry.set(billModel.E_ACTTAXUNITPRICE, localCalculator.getActtaxunitprice());
        targetBillEntry.set(billModel.E_DISCOUNTAMOUNT, localCalculator.getDiscountamt());
        targetBillEntry.set(billModel.E_AMOUNT, localCalculator.getAmount());
        targetBillEntry.set(billModel.E_LOCALAMT, localCalculator.getAmountlocal());
        targetBillEntry.set(billModel.E_TAX, localCalculator.getTax());
        targetBillEntry.set(billModel.E_TAXLOCALAMT, localCalculator.getTaxlocal());
        targetBillEntry.set(billModel.E_PRICETAXTOTAL, localCalculator.getPricetaxtotal());
        targetBillEntry.set(billModel.E_PRICETAXTOTALLOC, localCalculator.getPricetaxtotallocal());
    }

    /** Writes the summed totals onto the head. */
    protected void resetHeadAmtField(DynamicObject targetBill, BillHeadAmtParam billHeadAmtParam) {
        targetBill.set(billModel.HEAD_AMOUNT, billHeadAmtParam.getAmount());
        targetBill.set(billModel.HEAD_LOCALAMT, billHeadAmtParam.getAmountLocal());
        targetBill.set(billModel.HEAD_TAX, billHeadAmtParam.getTaxAmt());
        targetBill.set(billModel.HEAD_TAXLOCALAMT, billHeadAmtParam.getTaxAmtLocal());
        targetBill.set(billModel.HEAD_PRICETAXTOTAL, billHeadAmtParam.getPriceTaxTotal());
        targetBill.set(billModel.HEAD_PRICETAXTOTALLOC, billHeadAmtParam.getPriceTaxTotalLocal());
    }

    /** Checks the target bills before they are saved; nothing to check here. */
    protected void checkAfterPush(List<AssignBillPushParam> paramList, List<DynamicObject> targetBills) {
    }

    /** Last changes to the target bills before they are saved; none here. */
    protected void afterPush(String sourEntity, String sourEntryEntity, List<AssignBillPushParam> paramList, String ruleId, List<DynamicObject> targetBills) {
    }

    /** Saves the target bills through the save operation; returns their ids. */
    protected List<Object> saveTargetBills(String sourEntity, String sourEntryEntity, List<AssignBillPushParam> paramList, String ruleId, List<DynamicObject> targetBills) {
        OperationResult result = OperationServiceHelper.executeOperate("save", getTargetEntity(), targetBills.toArray(new DynamicObject[0]), OperateOption.create());
        OperationHelper.assertResult(result);
        return result.getSuccessPkIds();
    }
}
