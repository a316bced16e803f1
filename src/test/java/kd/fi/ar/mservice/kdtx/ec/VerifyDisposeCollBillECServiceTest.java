/*
 * Runs VerifyDisposeCollBillECService.execute on a CommonParam whose disposeList holds a map of
 * core-bill and contract details for one bill entry. For receivables (isar true), the map targets
 * a revenue confirmation entry, and the tests check that the service writes that row and then the
 * receivable entry it was sourced from. For payables, the map targets the payable entry directly.
 * Rows are reloaded from the in-memory store, cleared before each test, to read what the service
 * saved.
 */
package kd.fi.ar.mservice.kdtx.ec;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class VerifyDisposeCollBillECServiceTest {

    private final VerifyDisposeCollBillECService service = new VerifyDisposeCollBillECService();

    @Before
    public void setUp() {
        DataStore.clear();
    }

    /**
     * Saves a bill with one entry row whose fields are given as name, value pairs; an odd number
     * of entryFields fails with an index out of bounds.
     */
    private static DynamicObject bill(String entity, String entryName, Object... entryFields) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        DynamicObject row = bill.getDynamicObjectCollection(entryName).addNew();
        for (int i = 0; i < entryFields.length; i += 2) {
            row.set((String) entryFields[i], entryFields[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    /**
     * Links the confirmation row to the receivable's first entry through e_sourcebillid and
     * e_sourcebillentryid; the following test finds the receivable updated through this link.
     */
    private static DynamicObject revcfmOf(DynamicObject ar) {
        return bill("ar_revcfmbill", "entry", "e_sourcebillid", ar.getLong("id"),
            "e_sourcebillentryid", ar.getDynamicObjectCollection("entry").get(0).getLong("id"));
    }

    private static DynamicObject entry(DynamicObject bill, String entryName) {
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), bill.getDataEntityType().getName())
            .getDynamicObjectCollection(entryName).get(0);
    }

    /**
     * Every map carries the same core values (sales-out SO-1, ids 501 and 502) and contract (C-1,
     * id 601), so each assertion shows which value landed on which row. Only isar, the target bill
     * and the relation vary between tests.
     */
    private static CommonParam param(boolean isAr, DynamicObject bill, String entryName, String relation) {
        Map<String, Object> info = new HashMap<>();
        info.put("isar", isAr);
        info.put("id", bill.getLong("id"));
        info.put("entryid", bill.getDynamicObjectCollection(entryName).get(0).getLong("id"));
        info.put("ismanual", true);
        info.put("verifyrelation", relation);
        info.put("corebilltype", "im_saloutbill");
        info.put("corebillno", "SO-1");
        info.put("corebillid", 501L);
        info.put("corebillentryid", 502L);
        info.put("conbillnumber", "C-1");
        info.put("conbillid", 601L);
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(info);
        CommonParam param = new CommonParam();
        param.put("disposeList", list);
        return param;
    }

    @Test
    public void fillsRevenueConfirmationThenItsReceivable() {
        DynamicObject ar = bill("ar_finarbill", "entry");
        DynamicObject revcfm = revcfmOf(ar);
        // Relation arsalout with isar true updates both the confirmation row and the receivable
        // entry it came from.
        service.execute(param(true, revcfm, "entry", "arsalout"), null);
        DynamicObject revRow = entry(revcfm, "entry");
        assertEquals(501L, revRow.getLong("e_corebillid"));
        assertEquals("C-1", revRow.getString("e_conbillnumber"));
        DynamicObject arRow = entry(ar, "entry");
        assertEquals(502L, arRow.getLong("corebillentryid"));
        assertEquals("SO-1", arRow.getString("e_corebillno"));
        assertEquals(601L, arRow.getLong("e_conbillid"));
    }

    @Test
    public void receivableKeepsItsContract() {
        // The receivable starts with contract C-0 and id 600, which must survive, while its empty
        // core entry id still gets 502.
        DynamicObject ar = bill("ar_finarbill", "entry", "e_conbillnumber", "C-0", "e_conbillid", 600L);
        DynamicObject revcfm = revcfmOf(ar);
        service.execute(param(true, revcfm, "entry", "arsalout"), null);
        DynamicObject arRow = entry(ar, "entry");
        assertEquals(502L, arRow.getLong("corebillentryid"));
        assertEquals("C-0", arRow.getString("e_conbillnumber"));
        assertEquals(600L, arRow.getLong("e_conbillid"));
    }

    @Test
    public void otherRelationLeavesRevenueConfirmationAndReceivableEmpty() {
        DynamicObject ar = bill("ar_finarbill", "entry");
        DynamicObject revcfm = revcfmOf(ar);
        // With relation arfinself neither row is touched, so the core ids stay at their default of
        // 0.
        service.execute(param(true, revcfm, "entry", "arfinself"), null);
        assertEquals(0L, entry(revcfm, "entry").getLong("e_corebillid"));
        assertEquals(0L, entry(ar, "entry").getLong("corebillid"));
    }

    @Test
    public void fillsPayableOnlyWhereEmpty() {
        // Payable rows live in detailentry and already hold core ids 9 and 10. The service keeps 9
        // but fills the empty contract number with C-1.
        DynamicObject ap = bill("ap_finapbill", "detailentry", "corebillid", 9L, "corebillentryid", 10L);
        service.execute(param(false, ap, "detailentry", "appurin"), null);
        DynamicObject row = entry(ap, "detailentry");
        assertEquals(9L, row.getLong("corebillid"));
        assertEquals("C-1", row.getString("e_conbillnumber"));
    }
}
