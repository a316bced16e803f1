// Stand-in for the host platform: starts the AR app and settles one receivable against one receipt.
package kd.bos.framework.lifecycle.appstart;

import java.math.BigDecimal;
import java.util.Collections;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.api.param.NoAssignSettleParam;
import kd.fi.arapcommon.enums.SettleTypeEnum;
import kd.sdk.fi.ar.ArInitializer;

/**
 * Usage: AppStartExample receivableAmount receiptAmount. Starts the app as the host does, makes an
 * audited receivable and a received receipt of one customer, settles them through the app's
 * arRecNoAssignSettle hook and prints what each bill has settled and still open.
 */
public class AppStartExample {

    public static void main(String[] args) {
        ((AppStarter) TypesContainer.createInstance("kd.fi.ar.mservice.appstart.ArAppStarter")).start();
        DynamicObject org = baseData("bos_org", "name", "Org 1");
        DynamicObject currency = baseData("bd_currency", "number", "CNY");
        currency.set("amtprecision", 2);
        SaveServiceHelper.save(new DynamicObject[]{currency});
        DynamicObject customer = baseData("bd_customer", "name", "Customer 1");
        DynamicObject receivable = bill("ar_finarbill", "AR-0001", org, currency, customer, new BigDecimal(args[0]));
        DynamicObject receipt = bill("cas_recbill", "REC-0001", org, currency, customer, new BigDecimal(args[1]));

        NoAssignSettleParam param = new NoAssignSettleParam(org.getLong("id"), SettleTypeEnum.AUTO.getValue());
        param.setMainBillIds(Collections.singleton(receivable.getLong("id")));
        param.setAsstBillIds(Collections.singleton(receipt.getLong("id")));
        ArInitializer.arRecNoAssignSettle.accept(param);

        print(BusinessDataServiceHelper.loadSingle(receivable.getPkValue(), "ar_finarbill"));
        print(BusinessDataServiceHelper.loadSingle(receipt.getPkValue(), "cas_recbill"));
    }

    private static DynamicObject baseData(String entity, String field, String value) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        obj.set(field, value);
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /** An audited bill of one row, nothing settled yet. */
    private static DynamicObject bill(String entity, String billNo, DynamicObject org, DynamicObject currency, DynamicObject customer, BigDecimal amount) {
        boolean receivable = "ar_finarbill".equals(entity);
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        bill.set("billno", billNo);
        bill.set("org", org);
        bill.set("currency", currency);
        bill.set("basecurrency", currency);
        bill.set("exchangerate", BigDecimal.ONE);
        bill.set(receivable ? "asstact" : "payer", customer);
        bill.set("billstatus", receivable ? "C" : "D");
        bill.set("unsettleamount", amount);
        bill.set("unsettlelocalamt", amount);
        DynamicObject entry = bill.getDynamicObjectCollection("entry").addNew();
        entry.set(receivable ? "e_pricetaxtotal" : "e_receivableamt", amount);
        entry.set(receivable ? "e_unsettleamt" : "e_unsettledamt", amount);
        entry.set(receivable ? "e_unsettlelocalamt" : "e_unsettledlocalamt", amount);
        entry.set("e_unlockamt", amount);
        if (receivable) {
            DynamicObject plan = bill.getDynamicObjectCollection("planentity").addNew();
            plan.set("planpricetax", amount);
            plan.set("unplansettleamt", amount);
            plan.set("unplansettlelocamt", amount);
            plan.set("unplanlockamt", amount);
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    private static void print(DynamicObject bill) {
        System.out.println(bill.getDataEntityType().getName() + " " + bill.getString("billno") + ": settled "
                + bill.getBigDecimal("settleamount").stripTrailingZeros().toPlainString() + ", unsettled "
                + bill.getBigDecimal("unsettleamount").stripTrailingZeros().toPlainString() + " (" + bill.getString("settlestatus") + ")");
    }
}
