/*
 * Checks that ArBadDebtPlanUpgradePlugin rewrites the aging start date field names stored in
 * t_ar_accrualplanentry, prefixing each with the part of the bill it belongs to. The first test
 * seeds rows directly through DB and reads them back. The second makes the table unreachable to
 * show that a failing query becomes an unsuccessful result.
 */
package kd.fi.ar.mservice.upgrade;

import static kd.fi.ar.mservice.upgrade.WoffBusBillPushJournalUpdatePluginTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.service.upgrade.UpgradeResult;
import kd.fi.arapcommon.consts.DBRouteConst;

public class ArBadDebtPlanUpgradePluginTest {

    /**
     * Rows carrying this value are the ones the plugin rewrites; row 5, with 7 in the same column,
     * shows that other rows are left as they are.
     */
    private static final long ACCRUAL_ENTITY = 1405616784618318848L;

    @Test
    public void prefixesEntryAndPlanFieldsOnly() {
        // Runs the delete once, as a batch of a single empty parameter set, so the table then
        // holds only the rows inserted next.
        DB.executeBatch(DBRouteConst.AR, "delete from t_ar_accrualplanentry", List.<Object[]>of(new Object[0]));
        DB.executeBatch(DBRouteConst.AR, "insert into t_ar_accrualplanentry values (?, ?, ?)", Arrays.asList(
            new Object[]{1L, ACCRUAL_ENTITY, "e_material"}, new Object[]{2L, ACCRUAL_ENTITY, "planduedate"},
            new Object[]{3L, ACCRUAL_ENTITY, "bizdate"}, new Object[]{4L, ACCRUAL_ENTITY, "nosuchfield"},
            new Object[]{5L, 7L, "planduedate"}));

        assertTrue(new ArBadDebtPlanUpgradePlugin().beforeExecuteSqlWithResult("1", "1", "ar", "x.sql").isSuccess());

        Map<Long, String> fields = new HashMap<>();
        for (Row row : DB.queryDataSet("test", DBRouteConst.AR,
                "select fentryid, fagingstartdatefield from t_ar_accrualplanentry")) {
            fields.put(row.getLong("fentryid"), row.getString("fagingstartdatefield"));
        }
        // An entry field gains the prefix entry. and a plan field gains planentity.; bizdate and
        // an unknown name stay bare.
        assertEquals("entry.e_material", fields.get(1L));
        assertEquals("planentity.planduedate", fields.get(2L));
        assertEquals("bizdate", fields.get(3L));
        assertEquals("nosuchfield", fields.get(4L));
        assertEquals("planduedate", fields.get(5L));
    }

    /** A query that fails is rolled back and reported as a failure with its trace. */
    @Test
    public void failureFailsTheResult() {
        // Renaming the table makes the plugin's query fail; the finally block renames it back so
        // later tests find it.
        sql("alter table t_ar_accrualplanentry rename to t_ar_accrualplanentry_off");
        try {
            UpgradeResult result = new ArBadDebtPlanUpgradePlugin().beforeExecuteSqlWithResult("1", "1", "ar", "x.sql");

            assertFalse(result.isSuccess());
            // The info text carries the failure's trace, which names the missing table.
            assertTrue(result.getInfo().contains("t_ar_accrualplanentry"));
        } finally {
            sql("alter table t_ar_accrualplanentry_off rename to t_ar_accrualplanentry");
        }
    }
}
