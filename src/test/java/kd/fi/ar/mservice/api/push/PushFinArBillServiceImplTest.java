/*
 * Tests PushFinArBillServiceImpl pushing a whole receivable or invoice into a new ar_finarbill.
 * The pushed bill is recalculated from the source rows plus any values in the param's target field
 * map. Its unsettled, unlocked and uninvoiced amounts start at the new totals. From an ar_invoice,
 * every amount and quantity counts as invoiced.
 */
package kd.fi.ar.mservice.api.push;

import static kd.fi.ar.mservice.api.push.PushTestData.*;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;
import kd.fi.arapcommon.api.param.AssignBillPushParam;

public class PushFinArBillServiceImplTest {

    private final PushFinArBillServiceImpl service = new PushFinArBillServiceImpl();

    @Before
    public void setUp() {
        DataStore.clear();
    }

    private static void assertAmt(String expected, DynamicObject obj, String field) {
        assertEquals(field, 0, dec(expected).compareTo(obj.getBigDecimal(field)));
    }

    @Test
    public void pushesRecalculatedReceivableWithAdjustment() {
        // The rows are 2 × 113 = 226 and 1 × 56.5.
        DynamicObject src = bill("ar_finarbill", "entry", false, false, new double[]{2, 113, 13}, new double[]{1, 56.5, 13});
        AssignBillPushParam param = new AssignBillPushParam(src.getLong("id"));
        // The adjustment of 11.3 is added to each row: 226 + 11.3 = 237.30 and 56.5 + 11.3 =
        // 67.80. That gives a head of 305.10 and an adjustamount of 22.60.
        param.getTarFieldValueMap().put("e_adjustamount", dec("11.3"));

        List<Object> ids = service.assignBillPush("ar_finarbill", params(param), "rule");

        assertEquals(1, ids.size());
        DynamicObject bill = load(ids.get(0), "ar_finarbill");
        // The new bill has status A, while the source was saved with C.
        assertEquals("A", bill.getString("billstatus"));
        DynamicObject entry = bill.getDynamicObjectCollection("entry").get(0);
        assertAmt("237.30", entry, "e_pricetaxtotal");
        // 237.30 / 1.13 = 210.00 before tax and 27.30 tax; the second row adds 60.00, so
        // unverifyamount is 270.00.
        assertAmt("210.00", entry, "e_amount");
        assertAmt("27.30", entry, "e_tax");
        assertAmt("210.00", entry, "e_unverifyamt");
        assertAmt("237.30", entry, "e_unsettleamt");
        assertAmt("237.30", entry, "e_unlockamt");
        assertAmt("237.30", entry, "e_uninvoicedamt");
        assertAmt("305.10", bill, "pricetaxtotal");
        assertAmt("22.60", bill, "adjustamount");
        assertAmt("270.00", bill, "unverifyamount");
        assertAmt("305.10", bill, "unsettleamount");
        // One plan row holds the whole 305.10.
        assertAmt("305.10", bill.getDynamicObjectCollection("planentity").get(0), "unplansettleamt");
        // There is one link per pushed source row.
        assertEquals(2, links(bill.getLong("id")).length);
    }

    @Test
    public void fromInvoiceEverythingCountsAsInvoiced() {
        DynamicObject src = bill("ar_invoice", "entry", false, false, new double[]{2, 113, 13});
        AssignBillPushParam param = new AssignBillPushParam(src.getLong("id"));
        // Quantity 3 overrides the source's 2, so the total is 3 × 113 = 339.00.
        param.getTarFieldValueMap().put("e_quantity", new BigDecimal(3));

        DynamicObject bill = load(service.assignBillPush("ar_invoice", params(param), "rule").get(0), "ar_finarbill");

        DynamicObject entry = bill.getDynamicObjectCollection("entry").get(0);
        assertAmt("339.00", entry, "e_invoicedamt");
        assertAmt("0", entry, "e_uninvoicedamt");
        assertAmt("3", entry, "e_invoicedqty");
        assertAmt("0", entry, "e_uninvoicedqty");
        // The base-unit quantity equals the quantity because bill sets the unit coefficient to 1.
        assertAmt("3", entry, "e_baseunitqty");
        assertAmt("339.00", bill, "invoicedamt");
        assertAmt("0", bill, "uninvoicedamt");
    }
}
