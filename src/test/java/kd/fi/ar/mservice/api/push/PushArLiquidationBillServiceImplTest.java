/*
 * Tests that PushArLiquidationBillServiceImpl pushes one chosen row of a saved cas_recbill into an
 * ar_liquidation bill, copying that row's amount to the target row and head and recording the
 * source bill id on the target row.
 */
package kd.fi.ar.mservice.api.push;

import static kd.fi.ar.mservice.api.push.PushTestData.*;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.fi.arapcommon.api.param.AssignBillPushParam;

public class PushArLiquidationBillServiceImplTest {

    @Before
    public void setUp() {
        DataStore.clear();
    }

    @Test
    public void pushesReceiptRowIntoLiquidationBill() {
        DynamicObject rec = BusinessDataServiceHelper.newDynamicObject("cas_recbill");
        // The head total of 500 is split over rows of 300 and 200.
        rec.set("actrecamt", new BigDecimal(500));
        rec.getDynamicObjectCollection("entry").addNew().set("e_actamt", new BigDecimal(300));
        rec.getDynamicObjectCollection("entry").addNew().set("e_actamt", new BigDecimal(200));
        save(rec);
        // Only the second row, 200, is pushed.
        long rowId = rec.getDynamicObjectCollection("entry").get(1).getLong("id");

        Object id = new PushArLiquidationBillServiceImpl().assignBillEntryPush("cas_recbill", "entry",
                params(new AssignBillPushParam(rec.getLong("id"), rowId)), "rule").get(0);

        DynamicObject bill = load(id, "ar_liquidation");
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(rec.getLong("id"), entry.getLong("sourcebillid"));
        assertEquals(0, new BigDecimal(200).compareTo(entry.getBigDecimal("e_actamt")));
        // The target head total is 200, from the pushed row alone, not the source head's 500.
        assertEquals(0, new BigDecimal(200).compareTo(bill.getBigDecimal("actrecamt")));
    }
}
