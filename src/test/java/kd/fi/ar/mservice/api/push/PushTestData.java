/*
 * Builds and saves the source bills for the push tests in this package, and provides small helpers
 * for them. bill gives every bill its own freshly saved currency, pay property and measure unit,
 * then sets audited status C, rate 1 and the price flags, and adds one entry per row. The other
 * helpers build param lists, load by id or by entity, look up botp_link rows by target bill, and
 * parse decimals.
 */
package kd.fi.ar.mservice.api.push;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.api.param.AssignBillPushParam;

/** Source bills for the push tests, saved in the store. */
final class PushTestData {

    /**
     * Holds only static helpers, so nothing constructs it.
     */
    private PushTestData() {
    }

    /**
     * Returns its argument, so a builder can end with return save(...).
     */
    static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /**
     * An audited bill in a 2-decimal currency at rate 1; rows are {quantity, price, tax rate}, the price being the
     * tax-inclusive unit price, or the price-tax total when priceTotal.
     */
    static DynamicObject bill(String entity, String entryKey, boolean basedOnAmt, boolean priceTotal, double[]... rows) {
        // Each call makes its own currency, pay property and unit, so two bills never share them.
        DynamicObject currency = BusinessDataServiceHelper.newDynamicObject("bd_currency");
        currency.set("amtprecision", 2);
        DynamicObject payProperty = BusinessDataServiceHelper.newDynamicObject("ar_payproperty");
        // basedOnAmt lands in the pay property's isbasedonamt, not on the bill itself.
        payProperty.set("isbasedonamt", basedOnAmt);
        DynamicObject unit = BusinessDataServiceHelper.newDynamicObject("bd_measureunits");
        unit.set("precision", 2);
        // Referenced objects are saved before the bill that points at them.
        save(currency);
        save(payProperty);
        save(unit);
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        bill.set("billstatus", "C");
        bill.set("currency", currency);
        bill.set("basecurrency", currency);
        bill.set("exchangerate", BigDecimal.ONE);
        bill.set("payproperty", payProperty);
        // Every bill starts tax-inclusive; tests that need otherwise set isincludetax afterwards
        // and save again.
        bill.set("isincludetax", true);
        bill.set("ispricetotal", priceTotal);
        for (double[] row : rows) {
            DynamicObject entry = bill.getDynamicObjectCollection(entryKey).addNew();
            entry.set("e_quantity", BigDecimal.valueOf(row[0]));
            // row[1] goes to e_pricetaxtotal when priceTotal is set and to e_taxunitprice
            // otherwise.
            entry.set(priceTotal ? "e_pricetaxtotal" : "e_taxunitprice", BigDecimal.valueOf(row[1]));
            entry.set("e_taxrate", BigDecimal.valueOf(row[2]));
            // A coefficient of 1 keeps the base-unit quantity equal to the quantity.
            entry.set("e_unitcoefficient", BigDecimal.ONE);
            entry.set("e_baseunit", unit);
        }
        return save(bill);
    }

    static List<AssignBillPushParam> params(AssignBillPushParam... params) {
        // Copies into an ArrayList, which, unlike the fixed-size Arrays.asList view, can grow and
        // shrink.
        return new ArrayList<>(Arrays.asList(params));
    }

    static DynamicObject load(Object id, String entity) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    static DynamicObject[] loadAll(String entity) {
        // No filter is passed; tests use the result to count the entity's stored objects.
        return BusinessDataServiceHelper.load(entity, "id", null);
    }

    static DynamicObject[] links(long targetBillId) {
        return BusinessDataServiceHelper.load("botp_link", "id", new QFilter("targetbillid", "=", targetBillId).toArray());
    }

    static BigDecimal dec(String value) {
        // Parsing from a String keeps the exact decimal, so "56.5" stays 56.5.
        return new BigDecimal(value);
    }
}
