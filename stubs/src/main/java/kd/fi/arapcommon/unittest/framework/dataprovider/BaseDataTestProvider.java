// Stand-in for the sibling AR/AP library's test framework: base data of the settle scenes.
package kd.fi.arapcommon.unittest.framework.dataprovider;

import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * Orgs, currencies and counterparties of the settle scenes. Each is looked up by its number and
 * made on first use, so the objects survive a cleared store.
 */
public class BaseDataTestProvider {

    /** An org started for AR, AP and cash whose fin bills settle on plan rows. */
    public static DynamicObject getPlanInitOrg() {
        return getOrg("UT_SETTLE_PLAN_ORG", "planentity");
    }

    /** An org started for AR, AP and cash whose fin bills settle on detail rows. */
    public static DynamicObject getDetailInitOrg() {
        return getOrg("UT_SETTLE_DETAIL_ORG", "entry");
    }

    public static DynamicObject getCurrencyCNY() {
        return getOrCreate("bd_currency", "CNY", c -> c.set("amtprecision", 2));
    }

    public static DynamicObject getCurrencyUSD() {
        return getOrCreate("bd_currency", "USD", c -> c.set("amtprecision", 2));
    }

    /**
     * The coordination partner as a customer. It is one business partner with
     * getCoordinationSupplier: both carry the same id, so its receivables and receipts match that
     * supplier's payables and payments by counterparty.
     */
    public static DynamicObject getCoordinationCustomer() {
        return getOrCreate("bd_customer", "UT_COORD_PARTNER", c -> { });
    }

    /** The coordination partner as a supplier, under the id of getCoordinationCustomer. */
    public static DynamicObject getCoordinationSupplier() {
        DynamicObject customer = getCoordinationCustomer();
        return getOrCreate("bd_supplier", "UT_COORD_PARTNER", s -> s.set("id", customer.getLong("id")));
    }

    static DynamicObject getCustomer() {
        return getOrCreate("bd_customer", "UT_CUSTOMER", c -> { });
    }

    static DynamicObject getSupplier() {
        return getOrCreate("bd_supplier", "UT_SUPPLIER", s -> { });
    }

    static DynamicObject getMaterial() {
        return getOrCreate("bd_material", "UT_MATERIAL", m -> { });
    }

    private static DynamicObject getOrg(String number, String settleEntry) {
        DynamicObject cny = getCurrencyCNY();
        DynamicObject org = getOrCreate("bos_org", number, o -> o.set("basecurrency", cny));
        for (String app : new String[]{"ar", "ap"}) {
            QFilter filter = new QFilter("org", "=", org.getLong("id"));
            filter.and("app", "=", app);
            filter.and("paramkey", "=", AbstractSettleTemplate.DIMENSION_PARAM);
            getOrCreate("sys_appparam", filter, p -> {
                p.set("org", org.getLong("id"));
                p.set("app", app);
                p.set("paramkey", AbstractSettleTemplate.DIMENSION_PARAM);
                p.set("paramvalue", settleEntry);
            });
        }
        return org;
    }

    private static DynamicObject getOrCreate(String entity, String number, Consumer<DynamicObject> init) {
        return getOrCreate(entity, new QFilter("number", "=", number), o -> {
            o.set("number", number);
            o.set("name", number);
            init.accept(o);
        });
    }

    private static DynamicObject getOrCreate(String entity, QFilter filter, Consumer<DynamicObject> init) {
        DynamicObject[] found = BusinessDataServiceHelper.load(entity, "id", filter.toArray());
        if (found.length > 0) {
            return found[0];
        }
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        init.accept(obj);
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }
}
