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
    public void pushesReceiptIntoLiquidationBill() {
        DynamicObject rec = BusinessDataServiceHelper.newDynamicObject("cas_recbill");
        rec.getDynamicObjectCollection("entry").addNew().set("e_receivableamt", new BigDecimal(100));
        save(rec);

        Object id = new PushArLiquidationBillServiceImpl().assignBillPush("cas_recbill",
                params(new AssignBillPushParam(rec.getLong("id"))), "rule").get(0);

        DynamicObject bill = load(id, "ar_liquidation");
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(rec.getLong("id"), entry.getLong("sourcebillid"));
        assertEquals(0, new BigDecimal(100).compareTo(entry.getBigDecimal("e_receivableamt")));
    }
}
