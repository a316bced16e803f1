/*
 * Adjusts the financial receivable bills ("ar_finarbill") built when source documents are pushed
 * down. Each entry's adjustment amount is fed into the calculator parameter. The entry and head
 * overrides then copy calculator and head results into the adjustment and open-balance fields
 * after the inherited logic has run. afterPush then works in order: bills pushed from "ar_invoice"
 * are marked fully invoiced, quantities are recomputed when any parameter supplies a target
 * quantity, and plan entries are always rebuilt through PlanSplitAndBuilder. Field keys come from
 * one shared FinArBillModel instance.
 */
package kd.fi.ar.mservice.api.push;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.fi.plugin.ArApConvert.InitConvertHelper;
import kd.bos.script.annotations.KSObject;
import kd.fi.arapcommon.api.param.AssignBillPushParam;
import kd.fi.arapcommon.api.param.BillHeadAmtParam;
import kd.fi.arapcommon.api.param.CalculatorParam;
import kd.fi.arapcommon.api.param.ServiceNameEnum;
import kd.fi.arapcommon.api.push.AbstractPushBillService;
import kd.fi.arapcommon.business.price.PriceLocalCalculator;
import kd.fi.arapcommon.model.FinArBillModel;
import kd.fi.arapcommon.service.plan.split.PlanSplitAndBuilder;

/**
 * 下推财务应收单
 *
 *
 */
@KSObject
public class PushFinArBillServiceImpl extends AbstractPushBillService {

    protected FinArBillModel finArBillModel = new FinArBillModel();

    @Override
    protected CalculatorParam genCalculatorParam(DynamicObject targetBill, DynamicObject targetBillEntry) {

        CalculatorParam calculatorParam = super.genCalculatorParam(targetBill, targetBillEntry);

        // Passes the entry's stored E_ADJUSTAMOUNT into the parameter the superclass built;
        // resetEntryAmtField later writes the calculator's adjustment values back to the entry.
        calculatorParam.setAdjustAmt(targetBillEntry.getBigDecimal(finArBillModel.E_ADJUSTAMOUNT));
        return calculatorParam;
    }

    @Override
    protected void resetEntryAmtField(PriceLocalCalculator localCalculator, DynamicObject targetBillEntry, List<AssignBillPushParam> paramList) {
        super.resetEntryAmtField(localCalculator, targetBillEntry, paramList);

        // Adjustment amounts return from the calculator in both currencies. E_UNVERIFYAMT and
        // E_UNCONFIRMAMT take the tax-exclusive amount, while the uninvoiced, unlock and unsettle
        // amounts take the tax-inclusive total. Example: amount 100, pricetaxtotal 113 gives
        // E_UNVERIFYAMT 100 and E_UNSETTLEAMT 113.
        targetBillEntry.set(finArBillModel.E_ADJUSTAMOUNT, localCalculator.getAdjustamt());
        targetBillEntry.set(finArBillModel.E_ADJUSTLOCALAMT, localCalculator.getAdjustamtlocal());
        targetBillEntry.set(finArBillModel.E_UNVERIFYAMT, localCalculator.getAmount());
        targetBillEntry.set(finArBillModel.E_UNINVOICEDAMT, localCalculator.getPricetaxtotal());
        targetBillEntry.set(finArBillModel.E_UNLOCKAMT, localCalculator.getPricetaxtotal());
        targetBillEntry.set(finArBillModel.E_UNSETTLEAMT, localCalculator.getPricetaxtotal());
        targetBillEntry.set(finArBillModel.E_UNSETTLELOCALAMT, localCalculator.getPricetaxtotallocal());

        targetBillEntry.set(finArBillModel.E_UNCONFIRMAMT, localCalculator.getAmount());

    }

    @Override
    protected void resetHeadAmtField(DynamicObject targetBill, BillHeadAmtParam billHeadAmtParam) {
        super.resetHeadAmtField(targetBill, billHeadAmtParam);
        // Head fields mirror the entry mapping: adjustment values, tax-exclusive amount for
        // HEAD_UNVERIFYAMOUNT, and tax-inclusive totals for the uninvoiced and unsettle fields.
        targetBill.set(finArBillModel.HEAD_ADJUSTAMOUNT, billHeadAmtParam.getAdjustAmt());
        targetBill.set(finArBillModel.HEAD_ADJUSTLOCALAMT, billHeadAmtParam.getAdjustAmtLocal());
        targetBill.set(finArBillModel.HEAD_UNVERIFYAMOUNT, billHeadAmtParam.getAmount());
        targetBill.set(finArBillModel.HEAD_UNINVOICEDAMT, billHeadAmtParam.getPriceTaxTotal());
        targetBill.set(finArBillModel.HEAD_UNINVOICEDLOCALAMT, billHeadAmtParam.getPriceTaxTotalLocal());
        targetBill.set(finArBillModel.HEAD_UNSETTLEAMOUNT, billHeadAmtParam.getPriceTaxTotal());
        targetBill.set(finArBillModel.HEAD_UNSETTLELOCALAMT, billHeadAmtParam.getPriceTaxTotalLocal());
    }

    @Override
    protected void afterPush(String sourEntity, String sourEntryEntity, List<AssignBillPushParam> paramList, String ruleId, List<DynamicObject> targetBills) {
        super.afterPush(sourEntity, sourEntryEntity, paramList, ruleId, targetBills);
        // Putting the constant first means a null sourEntity compares false instead of throwing.
        if ("ar_invoice".equals(sourEntity)) {
            reSetInvoicedAmt(targetBills);
        }
        Optional<AssignBillPushParam> entryPushParamOptional = paramList.stream().filter(entryPushParam -> entryPushParam.getTarFieldValueMap().get(finArBillModel.E_QUANTITY) != null).findAny();
        if (entryPushParamOptional.isPresent()) {
            reSetEntryQty(targetBills, sourEntity);
        }
        // Runs on every push, after the invoice and quantity resets above, and takes all target
        // bills at once.
        reSetPlanEntry(targetBills);
    }

    /**
     * A bill pushed from an invoice counts as fully invoiced, so invoiced amounts copy the
     * price-tax totals and uninvoiced amounts become zero, at both head and entry level. Example:
     * HEAD_PRICETAXTOTAL 226 gives HEAD_INVOICEDAMT 226 and HEAD_UNINVOICEDAMT 0.
     */
    private void reSetInvoicedAmt(List<DynamicObject> targetBills) {
        for (DynamicObject targetBill : targetBills) {
            targetBill.set(finArBillModel.HEAD_INVOICEDAMT, targetBill.getBigDecimal(finArBillModel.HEAD_PRICETAXTOTAL));
            targetBill.set(finArBillModel.HEAD_INVOICEDLOCALAMT, targetBill.getBigDecimal(finArBillModel.HEAD_PRICETAXTOTALLOC));
            targetBill.set(finArBillModel.HEAD_UNINVOICEDAMT, BigDecimal.ZERO);
            targetBill.set(finArBillModel.HEAD_UNINVOICEDLOCALAMT, BigDecimal.ZERO);
            DynamicObjectCollection entries = targetBill.getDynamicObjectCollection(getTargetEntryEntity());
            for (DynamicObject entry : entries) {
                entry.set(finArBillModel.E_UNINVOICEDAMT, BigDecimal.ZERO);
                entry.set(finArBillModel.E_UNINVOICEDLOCAMT, BigDecimal.ZERO);
                entry.set(finArBillModel.E_INVOICEDAMT, entry.getBigDecimal(finArBillModel.E_PRICETAXTOTAL));
                entry.set(finArBillModel.E_INVOICEDLOCAMT, entry.getBigDecimal(finArBillModel.E_PRICETAXTOTALLOC));
            }
        }
    }

    /**
     * Recomputes the base-unit quantity and open quantities of every entry from the entry's own
     * quantity; the source entity decides the invoiced split.
     */
    private void reSetEntryQty(List<DynamicObject> targetBills, String sourEntity) {
        for (DynamicObject targetBill : targetBills) {
            DynamicObjectCollection entries = targetBill.getDynamicObjectCollection(getTargetEntryEntity());
            for (DynamicObject entry : entries) {
                DynamicObject baseunit = entry.getDynamicObject(finArBillModel.E_BASEUNIT);
                BigDecimal quantity = entry.getBigDecimal(finArBillModel.E_QUANTITY);
                BigDecimal covertRate = entry.getBigDecimal(finArBillModel.E_UNITCOEFFICIENT);
                // InitConvertHelper converts quantity and unit coefficient into the base-unit
                // quantity for the entry's base unit.
                BigDecimal baseQty = InitConvertHelper.getBaseunitqty(quantity, covertRate, baseunit);
                entry.set(finArBillModel.E_BASEUNITQTY, baseQty);
                entry.set(finArBillModel.E_UNVERIFYQTY, quantity);
                entry.set(finArBillModel.E_UNCONFIRMQTY, quantity);
                // With quantity 5, an "ar_invoice" source gives E_INVOICEDQTY 5 and
                // E_UNINVOICEDQTY 0; any other source gives 0 and 5.
                if ("ar_invoice".equals(sourEntity)) {
                    entry.set(finArBillModel.E_INVOICEDQTY, quantity);
                    entry.set(finArBillModel.E_UNINVOICEDQTY, BigDecimal.ZERO);
                } else {
                    entry.set(finArBillModel.E_INVOICEDQTY, BigDecimal.ZERO);
                    entry.set(finArBillModel.E_UNINVOICEDQTY, quantity);
                }
            }
        }
    }

    private void reSetPlanEntry(List<DynamicObject> targetBills) {
        // splitAndBuild takes an array, so the list is copied into one; an empty list yields an
        // empty array.
        PlanSplitAndBuilder.splitAndBuild(targetBills.toArray(new DynamicObject[0]));
    }

    /**
     * Entity key of the bill this service creates.
     */
    protected String getTargetEntity() {
        return "ar_finarbill";
    }

    /**
     * Service name taken from ServiceNameEnum, which identifies this push service.
     */
    public String getServiceName() {
        return ServiceNameEnum.PUSHFINAR.getValue();
    }
}
