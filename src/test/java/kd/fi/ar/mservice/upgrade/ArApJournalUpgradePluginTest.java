/*
 * Checks that ArApJournalUpgradePlugin rebuilds receivable journals from the receipts they point
 * at, and rebuilds the balances summed from those journals. Each test saves receipts with entry
 * amounts, journals pointing at them and balance periods, all for one org, customer and currency.
 * It then runs beforeExecuteSqlWithResult and reloads the rows to compare amounts. The result's
 * success flag reports whether every step ran.
 */
package kd.fi.ar.mservice.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ArApJournalUpgradePluginTest {

    private DynamicObject org;
    private DynamicObject customer;
    private DynamicObject currency;

    @Before
    public void setUp() {
        DataStore.clear();
        // Every journal and balance shares this one org, customer and currency, so the sums in the
        // first test add up across the two journals.
        org = save(BusinessDataServiceHelper.newDynamicObject("bos_org"));
        customer = save(BusinessDataServiceHelper.newDynamicObject("bd_customer"));
        currency = save(BusinessDataServiceHelper.newDynamicObject("bd_currency"));
        WoffBusBillPushJournalUpdatePluginTest.initAr(org);
    }

    /** Journals take the receipts' entry totals; balances are summed from them, the earlier period carried in. */
    @Test
    public void journalsAndBalancesRebuiltFromReceipts() throws Exception {
        // The February journal points at one receipt of 20; the March journal at a receipt with
        // entries of 40 and 60, totalling 100.
        DynamicObject feb = journal(receipt(20), "2024-02-10");
        DynamicObject mar = journal(receipt(40, 60), "2024-03-10");
        // first has no start date and ends on 1 March, so it takes February's journal only; second
        // spans March.
        DynamicObject first = balance(null, "2024-03-01");
        DynamicObject second = balance("2024-03-01", "2024-04-01");

        assertTrue(new ArApJournalUpgradePlugin().beforeExecuteSqlWithResult("1", "1", "ar", "x.sql").isSuccess());

        assertAmount(20, reload(feb).getBigDecimal("receivedamt"));
        assertAmount(100, reload(mar).getBigDecimal("localreceivedamt"));
        // first's balance is February's 20. second carries that 20 in as periodreceivedamt, adds
        // March's 100, and ends at 120.
        assertAmount(20, reload(first).getBigDecimal("receivedbalance"));
        DynamicObject carried = reload(second);
        assertAmount(20, carried.getBigDecimal("periodreceivedamt"));
        assertAmount(100, carried.getBigDecimal("receivedamt"));
        assertAmount(120, carried.getBigDecimal("localreceivedbalance"));
    }

    /** Two journals of one receipt stop the journal step, and the run reports the failure. */
    @Test
    public void failedStepFailsTheResult() throws Exception {
        // Two journals on one receipt make the journal step fail, and that failure must turn the
        // whole result unsuccessful.
        long rec = receipt(20);
        journal(rec, "2024-02-10");
        journal(rec, "2024-02-11");

        assertFalse(new ArApJournalUpgradePlugin().beforeExecuteSqlWithResult("1", "1", "ar", "x.sql").isSuccess());
    }

    /**
     * Each amount becomes one entry row with equal transaction and local amounts, and the journals
     * are checked against the sum of these rows.
     */
    private long receipt(int... amounts) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cas_recbill");
        for (int amount : amounts) {
            DynamicObject row = bill.getDynamicObjectCollection("entry").addNew();
            row.set("e_receivableamt", BigDecimal.valueOf(amount));
            row.set("e_receivablelocamt", BigDecimal.valueOf(amount));
        }
        return save(bill).getLong("id");
    }

    private DynamicObject journal(long recBillId, String bizDate) throws Exception {
        DynamicObject journal = withParties("ar_journal");
        journal.set("sourcebilltype", "cas_recbill");
        journal.set("sourcebillid", recBillId);
        journal.set("bizdate", new SimpleDateFormat("yyyy-MM-dd").parse(bizDate));
        return save(journal);
    }

    /**
     * A null startDate leaves the period without a start date.
     */
    private DynamicObject balance(String startDate, String stopDate) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        DynamicObject balance = withParties("ar_balance");
        balance.set("startdate", startDate == null ? null : format.parse(startDate));
        balance.set("stopdate", format.parse(stopDate));
        return save(balance);
    }

    private DynamicObject withParties(String entity) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        obj.set("org", org);
        obj.set("asstact", customer);
        obj.set("currency", currency);
        return obj;
    }

    private static DynamicObject reload(DynamicObject obj) {
        return BusinessDataServiceHelper.loadSingle(obj.getPkValue(), obj.getDataEntityType().getName());
    }

    private static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /**
     * compareTo ignores scale, so 20 equals 20.00.
     */
    private static void assertAmount(int expected, BigDecimal actual) {
        assertEquals(0, BigDecimal.valueOf(expected).compareTo(actual));
    }
}
