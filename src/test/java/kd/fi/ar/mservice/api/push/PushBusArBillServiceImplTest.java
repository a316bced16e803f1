/*
 * Tests PushBusArBillServiceImpl pushing one row of a saved im_saloutbill into an ar_busbill with
 * an overridden quantity. It checks the row's open amounts and quantity, the uninvoiced head
 * total, and the botp_link row pointing back to the source entry.
 */
package kd.fi.ar.mservice.api.push;

import static kd.fi.ar.mservice.api.push.PushTestData.*;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;
import kd.fi.arapcommon.api.param.AssignBillPushParam;

public class PushBusArBillServiceImplTest {

    @Before
    public void setUp() {
        DataStore.clear();
    }

    @Test
    public void pushesEntryIntoBusinessReceivableWithOpenAmountsAndQuantities() {
        // The source has two rows; only the one at billentry.id is pushed, and the next lines
        // override its quantity of 2 with 4.
        DynamicObject src = bill("im_saloutbill", "billentry", false, false, new double[]{2, 113, 13}, new double[]{5, 1, 0});
        AssignBillPushParam param = new AssignBillPushParam(src.getLong("id"), src.getLong("billentry.id"));
        param.getTarFieldValueMap().put("e_quantity", new BigDecimal(4));

        Object id = new PushBusArBillServiceImpl().assignBillEntryPush("im_saloutbill", "billentry", params(param), "rule").get(0);

        DynamicObject bill = load(id, "ar_busbill");
        DynamicObject entry = bill.getDynamicObjectCollection("entry").get(0);
        // Only the pushed row appears on the target.
        assertEquals(1, bill.getDynamicObjectCollection("entry").size());
        // 4 × 113 = 452.00 stays open, which is 452 / 1.13 = 400.00 before tax and 52.00 tax.
        assertEquals(0, dec("452.00").compareTo(entry.getBigDecimal("e_unwoffamt")));
        assertEquals(0, dec("400.00").compareTo(entry.getBigDecimal("e_unwoffnotaxamt")));
        assertEquals(0, dec("52.00").compareTo(entry.getBigDecimal("e_unwofftax")));
        assertEquals(0, dec("4").compareTo(entry.getBigDecimal("e_unwoffqty")));
        assertEquals(0, dec("452.00").compareTo(bill.getBigDecimal("uninvoicedamt")));
        // The target's link row points back at the pushed source entry.
        assertEquals(src.getLong("billentry.id"), links(bill.getLong("id"))[0].getLong("sourceentryid"));
    }
}
