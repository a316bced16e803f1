/*
 * Adjusts the business receivable bills ("ar_busbill") built when source documents are pushed
 * down. Each amount override runs the inherited hook first. It then copies the values from the
 * price calculator or the head-amount parameter into the bill's open-balance fields, so those
 * balances start at the full amount. After the push, if any push parameter supplies a target
 * quantity, each entry's base-unit quantity and open quantities are recomputed from that quantity.
 * Every method reads its field keys from one shared BusArBillModel instance.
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
import kd.fi.arapcommon.api.param.ServiceNameEnum;
import kd.fi.arapcommon.api.push.AbstractPushBillService;
import kd.fi.arapcommon.business.price.PriceLocalCalculator;
import kd.fi.arapcommon.model.BusArBillModel;

/**
 * 实现业务单下推业务应收单
 *
 *
 */
@KSObject
public class PushBusArBillServiceImpl extends AbstractPushBillService {

    /**
     * Holds the field-key constants that every method here reads; each service object creates its
     * own instance.
     */
    protected BusArBillModel busArBillModel = new BusArBillModel();

    @Override
    protected void resetEntryAmtField(PriceLocalCalculator localCalculator, DynamicObject targetBillEntry, List<AssignBillPushParam> paramList) {

        // The inherited logic runs first, so the sets below win over anything it wrote under the
        // same keys.
        super.resetEntryAmtField(localCalculator, targetBillEntry, paramList);
        // 单据体金额字段统一进行重新赋值
        targetBillEntry.set(busArBillModel.E_UNWOFFAMT, localCalculator.getPricetaxtotal());
        // Tax-inclusive totals go to the E_UNWOFF and E_UNINVOICED amount fields. The
        // tax-exclusive amount goes to the confirm and no-tax fields, and tax goes to the tax
        // fields, each with a local-currency twin. Example: pricetaxtotal 113, amount 100, tax 13
        // gives E_UNWOFFAMT 113, E_UNWOFFNOTAXAMT 100 and E_UNWOFFTAX 13.
        targetBillEntry.set(busArBillModel.E_UNWOFFLOCAMT, localCalculator.getPricetaxtotallocal());
        targetBillEntry.set(busArBillModel.E_UNINVOICEDAMT, localCalculator.getPricetaxtotal());
        targetBillEntry.set(busArBillModel.E_UNINVOICEDLOCAMT, localCalculator.getPricetaxtotallocal());
        targetBillEntry.set(busArBillModel.E_CONFIRMEDAMT, localCalculator.getAmount());
        targetBillEntry.set(busArBillModel.E_UNCONFIRMAMT, localCalculator.getAmount());
        targetBillEntry.set(busArBillModel.E_UNWOFFNOTAXAMT, localCalculator.getAmount());
        targetBillEntry.set(busArBillModel.E_UNWOFFNOTAXLOCAMT, localCalculator.getAmountlocal());
        targetBillEntry.set(busArBillModel.E_UNWOFFTAX, localCalculator.getTax());
        targetBillEntry.set(busArBillModel.E_UNWOFFTAXLOCAL, localCalculator.getTaxlocal());
        targetBillEntry.set(busArBillModel.E_UNINVNOTAXAMT, localCalculator.getAmount());
        targetBillEntry.set(busArBillModel.E_UNINVNOTAXLOCALAMT, localCalculator.getAmountlocal());
    }

    @Override
    protected void resetHeadAmtField(DynamicObject targetBill, BillHeadAmtParam billHeadAmtParam) {
        super.resetHeadAmtField(targetBill, billHeadAmtParam);
        // 单据头金额字段统一进行重新赋值
        targetBill.set(busArBillModel.HEAD_UNINVOICEDAMT, billHeadAmtParam.getPriceTaxTotal());
        // The head follows the entry pattern, using the head-level totals carried by
        // BillHeadAmtParam in both currencies.
        targetBill.set(busArBillModel.HEAD_UNINVOICEDLOCAMT, billHeadAmtParam.getPriceTaxTotalLocal());
        targetBill.set(busArBillModel.HEAD_UNWOFFAMT, billHeadAmtParam.getPriceTaxTotal());
        targetBill.set(busArBillModel.HEAD_UNWOFFLOCAMT, billHeadAmtParam.getPriceTaxTotalLocal());
        targetBill.set(busArBillModel.HEAD_UNWOFFNOTAXAMT, billHeadAmtParam.getAmount());
        targetBill.set(busArBillModel.HEAD_UNWOFFNOTAXLOCAMT, billHeadAmtParam.getAmountLocal());
        targetBill.set(busArBillModel.HEAD_UNWOFFTAX, billHeadAmtParam.getTaxAmt());
        targetBill.set(busArBillModel.HEAD_UNWOFFTAXLOCAL, billHeadAmtParam.getTaxAmtLocal());
    }

    @Override
    protected void afterPush(String sourEntity, String sourEntryEntity, List<AssignBillPushParam> paramList, String ruleId, List<DynamicObject> targetBills) {
        super.afterPush(sourEntity, sourEntryEntity, paramList, ruleId, targetBills);
        // findAny only tests whether any parameter's target field map holds a non-null E_QUANTITY.
        // An empty paramList, or one with no such value, skips the quantity reset entirely.
        Optional<AssignBillPushParam> entryPushParamOptional = paramList.stream().filter(entryPushParam -> entryPushParam.getTarFieldValueMap().get(busArBillModel.E_QUANTITY) != null).findAny();
        if (entryPushParamOptional.isPresent()) {
            reSetEntryQty(targetBills);
        }
    }

    /**
     * Visits every entry of every target bill and works from the quantity and unit coefficient
     * already stored on the entry.
     */
    private void reSetEntryQty(List<DynamicObject> targetBills) {
        for (DynamicObject targetBill : targetBills) {
            DynamicObjectCollection entries = targetBill.getDynamicObjectCollection(getTargetEntryEntity());
            for (DynamicObject entry : entries) {
                DynamicObject baseunit = entry.getDynamicObject(busArBillModel.E_BASEUNIT);
                BigDecimal quantity = entry.getBigDecimal(busArBillModel.E_QUANTITY);
                BigDecimal covertRate = entry.getBigDecimal(busArBillModel.E_UNITCOEFFICIENT);
                // InitConvertHelper turns quantity and coefficient into a base-unit quantity for
                // the entry's base unit; any rounding is its own.
                BigDecimal baseQty = InitConvertHelper.getBaseunitqty(quantity, covertRate, baseunit);
                entry.set(busArBillModel.E_BASEUNITQTY, baseQty);
                // Both open quantities restart at the entry's full quantity, matching how the
                // amounts are seeded.
                entry.set(busArBillModel.E_UNWOFFQTY, quantity);
                entry.set(busArBillModel.E_UNINVOICEDQTY, quantity);
            }
        }
    }

    /**
     * Entity key of the bill this service creates.
     */
    protected String getTargetEntity() {
        return "ar_busbill";
    }

    /**
     * Service name taken from ServiceNameEnum, which identifies this push service.
     */
    public String getServiceName() {
        return ServiceNameEnum.PUSHBUSAR.getValue();
    }
}
