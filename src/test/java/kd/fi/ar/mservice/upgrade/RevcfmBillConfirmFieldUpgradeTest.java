/*
 * Checks the upgrade that fills the confirmed, received and unreceived columns of revenue
 * confirmation entries. It runs through RevcfmBillConfirmFieldUpgradePlugin and also through
 * RevcfmBillConfirmFieldUpgradeHandle.upgrade called on chosen bill ids. setUp clears the three
 * tables and seeds a currency with amount precision 2 and a measure unit. Each test then writes
 * bill heads and entries with raw SQL, runs the upgrade, and reads the entry rows back column by
 * column.
 */
package kd.fi.ar.mservice.upgrade;

import static kd.fi.ar.mservice.upgrade.WoffBusBillPushJournalUpdatePluginTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.consts.DBRouteConst;

public class RevcfmBillConfirmFieldUpgradeTest {

    /**
     * Column order used by entry(): nine bound values, then a literal 5 for fconfirmlocamt and 9
     * for frecqty.
     */
    private static final String ENTRY_COLS = "fentryid,fid,flocalamt,fbaseunitqty,fconfirmamt,fconfirmqty,fmeasureunitid,fbaseunit,funitcoefficient,fconfirmlocamt,frecqty";

    private long base;

    @Before
    public void setUp() {
        DataStore.clear();
        for (String table : new String[]{"t_ar_revcfmbill", "t_ar_revcfmbillentry", "t_bd_currency"}) {
            sql("delete from " + table);
        }
        // Currency 1, which bill() sets as base currency, rounds amounts to 2 places; this gives
        // the 14.29 below.
        sql("insert into t_bd_currency (fid,famtprecision) values (?,?)", 1L, 2);
        // This unit's id becomes base, and most entries use it as both unit and base unit.
        DynamicObject unit = BusinessDataServiceHelper.newDynamicObject("bd_measureunits");
        unit.set("precision", 0);
        unit.set("precisionaccount", "1");
        SaveServiceHelper.save(new DynamicObject[]{unit});
        base = unit.getLong("id");
    }

    /** All, none and part confirmed, from a receivable and from other sources. */
    @Test
    public void upgradeFillsConfirmedFields() {
        // all confirms 100 of 100 from a receivable and none confirms nothing. part confirms 40 of
        // 100, which is 4 units of unit 11 at coefficient 12.
        long all = bill(100, 100, "ar_finarbill", "0", 7);
        entry(all, 1, 700, 10, 100, 10, base, base, 1);
        long none = bill(100, 0, "ar_busbill", "0", 7);
        entry(none, 2, 700, 10, 0, 0, base, base, 1);
        long part = bill(100, 40, "ar_busbill", "0", 7);
        entry(part, 3, 700, 120, 40, 4, 11, base, 12);

        assertTrue(new RevcfmBillConfirmFieldUpgradePlugin().beforeExecuteSqlWithResult("1", "1", "ar", "x.sql").isSuccess());

        // fconfirmlocamt, fconfirmbaseqty, frecqty, frecbaseqty, frecamt, funrecqty, funrecbaseqty, funrecamt
        check(1, "700", "10", "10", "10", "100", "0", "0", "0");
        // none: every column, including the junk 5 and 9, is rewritten to 0.
        check(2, "0", "0", "0", "0", "0", "0", "0", "0");
        // part: 40 at rate 7 gives 280, and 4 × 12 gives 48 base units. Coming from ar_busbill,
        // the confirmed 4, 48 and 40 land in the unreceived columns, whereas all's receivable
        // source put them in the received ones.
        check(3, "280", "48", "0", "0", "0", "4", "48", "40");
    }

    /** Quotation "1" divides by the rate, any other multiplies; no currency precision leaves the entry alone. */
    @Test
    public void partConfirmLocalAmountByQuotation() {
        // All three confirm 100 of 200 at rate 7. Quotation 1 gives 100 / 7 = 14.285…, rounded to
        // 14.29; quotation 2 gives 100 × 7 = 700.
        long divide = bill(200, 100, "ar_finarbill", "1", 7);
        entry(divide, 1, 0, 0, 100, 1, base, base, 1);
        long multiply = bill(200, 100, "ar_finarbill", "2", 7);
        entry(multiply, 2, 0, 0, 100, 1, base, base, 1);
        long noPrecision = bill(200, 100, "ar_finarbill", "1", 7);
        // Base currency 99 has no t_bd_currency row, so no precision is found, and entry 3 keeps
        // its junk 5 and a zero base quantity.
        sql("update t_ar_revcfmbill set fbasecurrencyid = 99 where fid = ?", noPrecision);
        entry(noPrecision, 3, 0, 0, 100, 1, 11, base, 1);

        // Calls the handle directly with the three ids, bypassing the plugin.
        new RevcfmBillConfirmFieldUpgradeHandle().upgrade(Arrays.asList(divide, multiply, noPrecision));

        assertAmount("14.29", entryRow(1).getBigDecimal("fconfirmlocamt"));
        assertAmount("700", entryRow(2).getBigDecimal("fconfirmlocamt"));
        assertAmount("5", entryRow(3).getBigDecimal("fconfirmlocamt"));
        assertAmount("0", entryRow(3).getBigDecimal("fconfirmbaseqty"));
    }

    /**
     * Saves a new bill only to obtain an id, then inserts the head row by SQL with the amount,
     * confirmed amount, source type, quotation, base currency 1 and rate.
     */
    private long bill(int amount, int confirmAmt, String srcType, String quotation, int rate) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("ar_revcfmbill");
        bill.set("bizdate", new Date());
        SaveServiceHelper.save(new DynamicObject[]{bill});
        long id = bill.getLong("id");
        sql("insert into t_ar_revcfmbill (fid,famount,fconfirmamt,fsourcebilltype,fquotation,fbasecurrencyid,fexchangerate) values (?,?,?,?,?,?,?)",
                id, amount, confirmAmt, srcType, quotation, 1L, rate);
        return id;
    }

    /** Entry with junk in fconfirmlocamt (5) and frecqty (9), to see what the upgrade rewrites. */
    private void entry(long billId, long entryId, int localAmt, int baseQty, int confirmAmt, int confirmQty, long unit, long baseUnit, int coefficient) {
        sql("insert into t_ar_revcfmbillentry (" + ENTRY_COLS + ") values (?,?,?,?,?,?,?,?,?,5,9)",
                entryId, billId, localAmt, baseQty, confirmAmt, confirmQty, unit, baseUnit, coefficient);
    }

    /**
     * expected follows the order of cols, and each failure message names the entry and column,
     * e.g. 3.funrecqty.
     */
    private void check(long entryId, String... expected) {
        Row row = entryRow(entryId);
        String[] cols = {"fconfirmlocamt", "fconfirmbaseqty", "frecqty", "frecbaseqty", "frecamt", "funrecqty", "funrecbaseqty", "funrecamt"};
        for (int i = 0; i < cols.length; i++) {
            assertAmount(entryId + "." + cols[i], expected[i], row.getBigDecimal(cols[i]));
        }
    }

    /**
     * Takes the first row of the result; an entry id with no row fails on next().
     */
    private static Row entryRow(long entryId) {
        return DB.queryDataSet("test", DBRouteConst.AR, "select * from t_ar_revcfmbillentry where fentryid = ?", new Object[]{entryId}).iterator().next();
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        assertAmount("", expected, actual);
    }

    private static void assertAmount(String msg, String expected, BigDecimal actual) {
        assertEquals(msg, 0, new BigDecimal(expected).compareTo(actual));
    }
}
