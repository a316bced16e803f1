/*
 * Builds and saves settlement test bills and checks their settled amounts afterwards. Each
 * instance saves its own org, currency and customer, and every bill it makes shares them. bill
 * fills the detail rows, plan rows and head using the amount field lists that
 * AbstractSettleTemplate gives for the entity, then saves. assertSettled reloads a bill from the
 * store and compares six amount fields on the head and on each row, so tests call it only after
 * the settlement under test has run.
 */
package kd.fi.ar.mservice;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * Audited bills with nothing settled, in one org and currency unless told otherwise.
 */
public class SettleTestBills {

    /**
     * Field initialisers run in order for each new instance, so every instance saves a fresh org,
     * currency and customer.
     */
    public final DynamicObject org = base("bos_org");
    public final DynamicObject cny = currency();
    public final DynamicObject customer = base("bd_customer");

    /**
     * Saves a new object of the entity with no fields set and returns that same object.
     */
    public static DynamicObject base(String entity) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /**
     * Amount precision 2 is the only field set on the currency.
     */
    public static DynamicObject currency() {
        DynamicObject currency = BusinessDataServiceHelper.newDynamicObject("bd_currency");
        currency.set("amtprecision", 2);
        SaveServiceHelper.save(new DynamicObject[]{currency});
        return currency;
    }

    /** A receivable: one plan row per positive line, or one net plan row when a line is not positive. */
    public DynamicObject ar(String billNo, long day, long... lines) {
        // Every line is in cny at rate 1 against this instance's customer, so local amounts equal
        // the amounts.
        return bill("ar_finarbill", billNo, day, cny, customer, BigDecimal.ONE, lines);
    }

    /**
     * Gets the same defaults as ar; in bill the cas_ prefix makes the customer the payer and the
     * status D.
     */
    public DynamicObject rec(String billNo, long day, long... lines) {
        return bill("cas_recbill", billNo, day, cny, customer, BigDecimal.ONE, lines);
    }

    public DynamicObject bill(String entity, String billNo, long day, DynamicObject currency, DynamicObject counterparty, BigDecimal rate, long... lines) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        bill.set("billno", billNo);
        bill.set("org", org);
        bill.set("currency", currency);
        bill.set("basecurrency", cny);
        bill.set("exchangerate", rate);
        // day counts whole days from the epoch in milliseconds, so day 2 becomes 172800000 ms.
        bill.set("bizdate", new Date(day * 86400000L));
        // Entities starting with cas_ take the counterparty as payer with status D; all others
        // take it as asstact with status C.
        bill.set(entity.startsWith("cas_") ? "payer" : "asstact", counterparty);
        bill.set("billstatus", entity.startsWith("cas_") ? "D" : "C");
        // The index meaning of f follows assertAmounts: indexes 0, 1 and 4 hold settled amounts,
        // and 2, 3 and 5 hold unsettled ones.
        String[] f = AbstractSettleTemplate.rowFields(entity, AbstractSettleTemplate.detailKey(entity));
        long net = 0;
        // Starts true only for finarbill or finapbill entities; the loop clears it as soon as any
        // line is zero or negative.
        boolean plans = entity.endsWith("finarbill") || entity.endsWith("finapbill");
        for (long line : lines) {
            init(bill.getDynamicObjectCollection(AbstractSettleTemplate.detailKey(entity)).addNew(), f, line, rate);
            net += line;
            plans &= line > 0;
        }
        if (entity.endsWith("finarbill") || entity.endsWith("finapbill")) {
            // With all lines positive, each line gets its own plan row; otherwise a single plan
            // row holds the net, so 100 and -10 give one plan row of 90.
            for (long line : plans ? lines : new long[]{net}) {
                init(bill.getDynamicObjectCollection(AbstractSettleTemplate.PLAN).addNew(), AbstractSettleTemplate.PLAN_FIELDS, line, rate);
            }
        }
        // The head gets the net of all lines through the same three unsettled fields.
        init(bill, AbstractSettleTemplate.HEAD_FIELDS, net, rate);
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    /**
     * Sets only the unsettled fields: f[2] and f[5] get the amount and f[3] gets the amount times
     * rate, so 100 at rate 1 gives 100 in all three. The settled fields f[0], f[1] and f[4] are
     * not set here.
     */
    private static void init(DynamicObject row, String[] f, long amount, BigDecimal rate) {
        row.set(f[2], BigDecimal.valueOf(amount));
        row.set(f[3], BigDecimal.valueOf(amount).multiply(rate));
        row.set(f[5], BigDecimal.valueOf(amount));
    }

    public static DynamicObject reload(DynamicObject bill) {
        // Loads by primary key and entity name, so assertions see what the settlement saved rather
        // than the in-memory object.
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), bill.getDataEntityType().getName());
    }

    /** Asserts settled and unsettled amounts (and their local twins at rate 1) of the head and of each detail row. */
    public static void assertSettled(DynamicObject bill, long settled, long unsettled, long... rowSettled) {
        DynamicObject fresh = reload(bill);
        String entity = bill.getDataEntityType().getName();
        assertAmounts(fresh, AbstractSettleTemplate.HEAD_FIELDS, settled, unsettled);
        String key = AbstractSettleTemplate.detailKey(entity);
        String[] f = AbstractSettleTemplate.rowFields(entity, key);
        // Only the first rowSettled.length detail rows are checked; any further rows are ignored.
        for (int i = 0; i < rowSettled.length; i++) {
            DynamicObject row = fresh.getDynamicObjectCollection(key).get(i);
            // The expected unsettled amount is the row's stored settled plus unsettled total,
            // minus the expected settled part. For example, a stored 60 plus 40 with rowSettled 60
            // expects 40.
            assertAmounts(row, f, rowSettled[i], row.getBigDecimal(f[0]).add(row.getBigDecimal(f[2])).longValue() - rowSettled[i]);
        }
    }

    public static void assertAmounts(DynamicObject row, String[] f, long settled, long unsettled) {
        // Settled values are checked against f[0], f[1] and f[4], unsettled against f[2], f[3] and
        // f[5]. Because f[3] is written as amount times rate, expecting equal values holds only at
        // rate 1.
        long[] expected = {settled, settled, unsettled, unsettled, settled, unsettled};
        for (int i = 0; i < expected.length; i++) {
            // compareTo ignores scale, so a stored 60.00 matches 60; the assert message names the
            // field.
            assertEquals(f[i], 0, BigDecimal.valueOf(expected[i]).compareTo(row.getBigDecimal(f[i])));
        }
    }

    public static DynamicObject[] records(DynamicObject mainBill) {
        // Selects the settle records whose mainbillid is this bill's primary key.
        return BusinessDataServiceHelper.load("ar_settlerecord", null, new QFilter[]{new QFilter("mainbillid", "=", mainBill.getPkValue())});
    }
}
