/*
 * Checks isExistIsVoucher, which takes a JSON array of ids. It gives true only when a saved
 * ar_originalwfrecord with isvoucher set has an entry row whose assbillid is one of those ids.
 */
package kd.fi.ar.mservice.verify;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ArOriginalMessageServiceTest {

    private final ArOriginalMessageService service = new ArOriginalMessageService();

    @Before
    public void setUp() {
        DataStore.clear();
    }

    /**
     * Saves one record with one entry row per given id.
     */
    private void record(boolean isVoucher, long... assBillIds) {
        DynamicObject rec = BusinessDataServiceHelper.newDynamicObject("ar_originalwfrecord");
        rec.set("isvoucher", isVoucher);
        for (long id : assBillIds) {
            rec.getDynamicObjectCollection("entry").addNew().set("assbillid", id);
        }
        SaveServiceHelper.save(new DynamicObject[]{rec});
    }

    @Test
    public void vouchedRecordNamingAnIdGivesTrue() {
        record(true, 1405616784618318001L, 7L);
        // True because 7 belongs to a vouchered record, although 3 matches nothing.
        assertTrue(service.isExistIsVoucher("[3,7]"));
    }

    @Test
    public void unknownIdOrRecordNotVoucheredGivesFalse() {
        record(true, 7L);
        record(false, 8L);
        assertFalse(service.isExistIsVoucher("[9]"));
        // 8 is named by a record, but that record is not vouchered.
        assertFalse(service.isExistIsVoucher("[8]"));
    }
}
