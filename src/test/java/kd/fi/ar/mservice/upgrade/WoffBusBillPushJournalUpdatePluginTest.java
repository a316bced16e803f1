/*
 * Checks an upgrade step that writes BusAdjust journals for adjusting business bills on the AR and
 * AP sides. setUp empties the entity store and the four raw tables, then saves one org. Each test
 * seeds bills through busBill, which writes both an entity and a raw table row under the same id.
 * Each test then runs beforeExecuteSqlWithResult once and reads the journals back from the entity
 * store with journalSources. initAr marks AR as finished with initialisation; without it the step
 * reports that no upgrade is needed.
 */
package kd.fi.ar.mservice.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.consts.DBRouteConst;

public class WoffBusBillPushJournalUpdatePluginTest {

    /**
     * Shared by every bill and by the init record; it is saved in setUp, so it has an id before
     * any bill refers to it.
     */
    private DynamicObject org;

    @Before
    public void setUp() {
        // Both stores are reset because busBill writes to each of them separately; leftover rows
        // in either would leak into the next test.
        DataStore.clear();
        for (String table : new String[]{"t_ar_busbill", "t_ar_journal", "t_ap_busbill", "t_ap_journal"}) {
            sql("delete from " + table);
        }
        org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        SaveServiceHelper.save(new DynamicObject[]{org});
    }

    /** Adjusting bills after 2020-09-01 without a BusAdjust journal get one, on the AR and the AP side. */
    @Test
    public void pushesMissingBusAdjustJournals() {
        initAr(org);
        long due = busBill("ar", "2021-01-05", "1");
        long journaled = busBill("ar", "2021-01-05", "1");
        // A BusAdjust journal row already exists for this bill, so the step must skip it. The row
        // is inserted only into the raw table, so journalSources never sees it and only a newly
        // pushed journal could make this bill show up.
        sql("insert into t_ar_journal values (?,'ar_busbill','BusAdjust',?)", journaled, Timestamp.valueOf("2021-01-06 00:00:00"));
        // Dated before 2020-09-01, so the step must leave it out.
        busBill("ar", "2020-08-01", "1");
        // Not an adjusting bill ("0"), so the step must leave it out.
        busBill("ar", "2021-01-05", "0");
        long apDue = busBill("ap", "2021-01-05", "1");

        assertTrue(new WoffBusBillPushJournalUpdatePlugin().beforeExecuteSqlWithResult("1", "1", "ar", "x.sql").isSuccess());

        // Of the four AR bills, only the one that is adjusting, late enough and without a journal
        // gets one.
        assertEquals(Collections.singleton(due), journalSources("ar"));
        // The AP bill gets its journal although only AR was initialised.
        assertEquals(Collections.singleton(apDue), journalSources("ap"));
    }

    /** The AP step fails after the AR step: the run reports the failure. */
    @Test
    public void failedStepFailsTheResult() {
        initAr(org);
        busBill("ar", "2021-01-05", "1");
        // With the AP journal table renamed away, the AP step's SQL fails after the AR step has
        // run; the finally block renames it back so later tests find the table.
        sql("alter table t_ap_journal rename to t_ap_journal_off");
        try {
            assertFalse(new WoffBusBillPushJournalUpdatePlugin().beforeExecuteSqlWithResult("1", "1", "ar", "x.sql").isSuccess());
        } finally {
            sql("alter table t_ap_journal_off rename to t_ap_journal");
        }
    }

    /** Neither AR nor AP initialised: nothing is pushed. */
    @Test
    public void notInitialisedNeedsNoUpgrade() {
        busBill("ar", "2021-01-05", "1");

        UpgradeResult result = new WoffBusBillPushJournalUpdatePlugin().beforeExecuteSqlWithResult("1", "1", "ar", "x.sql");

        assertTrue(result.isSuccess());
        assertEquals("is not need Upgrade", result.getInfo());
        assertTrue(journalSources("ar").isEmpty());
    }

    /** 101 bills: one full batch of 100 and the rest. */
    @Test
    public void pushesAcrossBatchBoundary() {
        initAr(org);
        // A TreeSet keeps the comparison with journalSources independent of insertion order.
        Set<Long> ids = new TreeSet<>();
        for (int i = 0; i < 101; i++) {
            ids.add(busBill("ar", "2021-01-05", "1"));
        }

        new WoffBusBillPushJournalUpdatePlugin().beforeExecuteSqlWithResult("1", "1", "ar", "x.sql");

        assertEquals(ids, journalSources("ar"));
    }

    /**
     * The entity gets isadjust as a boolean, while the raw row keeps the "1"/"0" text; the raw row
     * reuses the id and bizdate that the save produced.
     */
    private long busBill(String app, String bizDate, String isAdjust) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(app + "_busbill");
        bill.set("org", org);
        bill.set("isadjust", "1".equals(isAdjust));
        bill.set("bizdate", Timestamp.valueOf(bizDate + " 00:00:00"));
        SaveServiceHelper.save(new DynamicObject[]{bill});
        sql("insert into t_" + app + "_busbill values (?,?,?)", bill.getLong("id"), bill.getDate("bizdate"), isAdjust);
        return bill.getLong("id");
    }

    /**
     * Reads journals from the entity store only, so raw journal rows inserted by sql are never
     * counted.
     */
    private static Set<Long> journalSources(String app) {
        Set<Long> ids = new TreeSet<>();
        for (DynamicObject journal : BusinessDataServiceHelper.load(app + "_journal", "sourcebillid", null)) {
            ids.add(journal.getLong("sourcebillid"));
        }
        return ids;
    }

    static void initAr(DynamicObject org) {
        DynamicObject init = BusinessDataServiceHelper.newDynamicObject("ar_init");
        init.set("org", org);
        init.set("isfinishinit", Boolean.TRUE);
        SaveServiceHelper.save(new DynamicObject[]{init});
    }

    /**
     * Runs one statement with one parameter set through executeBatch; the AP tables are reached
     * over the AR route as well.
     */
    static void sql(String sql, Object... params) {
        DB.executeBatch(DBRouteConst.AR, sql, Collections.singletonList(params));
    }
}
