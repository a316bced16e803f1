/*
 * Tests the receivable archive plugins through ArchiveServiceHelper.archive, whose result the
 * tests read as archived objects keyed by entity. Bills and settle records are saved with no
 * fields set except the ids each record names. FinArBillArchiPlugin must also take the settle
 * records naming the bill, while BusArBillArchiPlugin moves the bill alone. Other bills and
 * records must stay loadable.
 */
package kd.fi.ar.mservice.archi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.archive.ArchiveServiceHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ArBillArchiPluginTest {

    @Before
    public void setUp() {
        DataStore.clear();
    }

    /** Financial receivables leave the live store with the settle records naming them, as main bill or in an entry. */
    @Test
    public void finBillArchivedWithItsSettleRecords() {
        long bill = save("ar_finarbill");
        long kept = save("ar_finarbill");
        // asMain names the bill as main bill, asEntry names it only in its entry, and other names
        // only kept.
        long asMain = record(bill, kept);
        long asEntry = record(kept, bill);
        long other = record(kept, kept);

        // Only the first bill's id is passed.
        Map<String, DynamicObject[]> moved = ArchiveServiceHelper.archive(FinArBillArchiPlugin.class.getName(), new Object[]{bill});

        assertEquals(1, moved.get("ar_finarbill").length);
        // Exactly asMain and asEntry go, and other stays.
        assertEquals(2, moved.get("ar_settlerecord").length);
        assertNull(BusinessDataServiceHelper.loadSingle(bill, "ar_finarbill"));
        assertNull(BusinessDataServiceHelper.loadSingle(asMain, "ar_settlerecord"));
        assertNull(BusinessDataServiceHelper.loadSingle(asEntry, "ar_settlerecord"));
        assertNotNull(BusinessDataServiceHelper.loadSingle(kept, "ar_finarbill"));
        assertNotNull(BusinessDataServiceHelper.loadSingle(other, "ar_settlerecord"));
    }

    /** Business receivables leave alone; settle records stay. */
    @Test
    public void busBillArchivedAlone() {
        long bill = save("ar_busbill");
        long kept = save("ar_busbill");
        long rec = record(bill, bill);

        Map<String, DynamicObject[]> moved = ArchiveServiceHelper.archive(BusArBillArchiPlugin.class.getName(), new Object[]{bill});

        // There is only one key: no settle record moved, even though rec names the bill twice.
        assertEquals(1, moved.size());
        assertNull(BusinessDataServiceHelper.loadSingle(bill, "ar_busbill"));
        assertNotNull(BusinessDataServiceHelper.loadSingle(kept, "ar_busbill"));
        assertNotNull(BusinessDataServiceHelper.loadSingle(rec, "ar_settlerecord"));
    }

    private static long save(String entity) {
        return save(BusinessDataServiceHelper.newDynamicObject(entity));
    }

    /**
     * Returns the id read after saving.
     */
    private static long save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj.getLong("id");
    }

    /**
     * Builds a record with mainBillId as mainbillid and a single entry whose billid is asstBillId.
     */
    private static long record(long mainBillId, long asstBillId) {
        DynamicObject rec = BusinessDataServiceHelper.newDynamicObject("ar_settlerecord");
        rec.set("mainbillid", mainBillId);
        rec.getDynamicObjectCollection("entry").addNew().set("billid", asstBillId);
        return save(rec);
    }
}
