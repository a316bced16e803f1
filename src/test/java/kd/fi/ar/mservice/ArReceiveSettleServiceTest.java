package kd.fi.ar.mservice;

import static kd.fi.ar.mservice.SettleTestBills.assertSettled;
import static kd.fi.ar.mservice.SettleTestBills.records;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.api.param.AssignSettleParam;
import kd.fi.arapcommon.api.param.NoAssignSettleParam;
import kd.fi.arapcommon.api.param.ServiceNameEnum;
import kd.fi.arapcommon.api.param.SettleDetailParam;
import kd.fi.arapcommon.api.settle.ISettleService;
import kd.fi.arapcommon.enums.SettleDetailTypeEnum;
import kd.fi.arapcommon.enums.SettleTypeEnum;
import kd.fi.arapcommon.factory.ArApServiceAPIFactory;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * Automatic and assigned settlement of receivables against receipts, and its reversal.
 */
public class ArReceiveSettleServiceTest {

    private SettleTestBills data;
    private final ISettleService service = ArApServiceAPIFactory.getSettleService(ServiceNameEnum.ARRECSETTLE.getValue());

    @Before
    public void setUp() {
        DataStore.clear();
        data = new SettleTestBills();
    }

    private NoAssignSettleParam param(DynamicObject... assts) {
        NoAssignSettleParam param = new NoAssignSettleParam(data.org.getLong("id"), SettleTypeEnum.AUTO.getValue());
        param.setAsstBillIds(new HashSet<>(Arrays.asList(Arrays.stream(assts).map(b -> b.getLong("id")).toArray(Long[]::new))));
        return param;
    }

    @Test
    public void partialThenFullSettlement() {
        DynamicObject ar = data.ar("AR1", 1, 100);
        DynamicObject rec1 = data.rec("R1", 2, 60);
        service.settle(param(rec1));
        assertSettled(ar, 60, 40, 60);
        assertEquals("partsettle", SettleTestBills.reload(ar).getString("settlestatus"));
        assertSettled(rec1, 60, 0, 60);
        assertEquals("settled", SettleTestBills.reload(rec1).getString("settlestatus"));

        DynamicObject rec2 = data.rec("R2", 3, 70);
        service.settle(param(rec1, rec2));
        assertSettled(ar, 100, 0, 100);
        assertSettled(rec2, 40, 30, 40);
        DynamicObject[] records = records(ar);
        assertEquals(2, records.length);
        DynamicObject second = records[1];
        assertEquals(0, new BigDecimal(40).compareTo(second.getBigDecimal("settleamt")));
        assertEquals(rec2.getLong("id"), second.getDynamicObjectCollection("entry").get(0).getLong("billid"));
        assertEquals(2, QueryServiceHelper.query("ar_settlejournal", "id", null).size());
    }

    @Test
    public void oldestBillsFirstOnPlanRowsThenDetailRows() {
        DynamicObject newer = data.ar("AR2", 5, 100, 100);
        DynamicObject older = data.ar("AR1", 1, 50);
        DynamicObject rec = data.rec("R1", 6, 100, 100);
        service.settle(param(rec));
        assertSettled(older, 50, 0, 50);
        // plan rows filled in order (100, then 50), detail rows pro rata
        assertSettled(newer, 150, 50, 75, 75);
        DynamicObject plan = SettleTestBills.reload(newer).getDynamicObjectCollection("planentity").get(1);
        SettleTestBills.assertAmounts(plan, AbstractSettleTemplate.PLAN_FIELDS, 50, 50);
        // receipt rows in seq order
        assertSettled(rec, 200, 0, 100, 100);

        // detail rows drive in a detail org: rows in seq order, plan rows follow in order
        data.detailOrg();
        DynamicObject detail = data.ar("AR3", 7, 100, 100);
        service.settle(param(data.rec("R2", 8, 150)));
        assertSettled(newer, 200, 0, 100, 100);
        assertSettled(detail, 100, 100, 100, 0);
        plan = SettleTestBills.reload(detail).getDynamicObjectCollection("planentity").get(0);
        SettleTestBills.assertAmounts(plan, AbstractSettleTemplate.PLAN_FIELDS, 100, 0);
    }

    @Test
    public void counterpartyOrCurrencyMismatchLeftUnpaired() {
        DynamicObject ar = data.ar("AR1", 1, 100);
        DynamicObject otherCustomer = data.bill("cas_recbill", "R1", 2, data.cny, SettleTestBills.base("bd_customer"), BigDecimal.ONE, 100);
        DynamicObject otherCurrency = data.bill("cas_recbill", "R2", 2, SettleTestBills.currency(), data.customer, BigDecimal.ONE, 100);
        service.settle(param(otherCustomer, otherCurrency));
        assertSettled(ar, 0, 100, 0);
        assertSettled(otherCustomer, 0, 100, 0);
        assertEquals(0, records(ar).length);
    }

    @Test
    public void botpOnlyAndCoreBillOnlySelection() {
        DynamicObject ar1 = data.ar("AR1", 1, 100);
        DynamicObject ar2 = data.ar("AR2", 2, 100);
        DynamicObject rec = data.rec("R1", 3, 100, 30);
        DynamicObject link = SettleTestBills.base("botp_link");
        link.set("sourceentity", "ar_finarbill");
        link.set("sourcebillid", ar2.getLong("id"));
        link.set("sourceentryid", ar2.getDynamicObjectCollection("entry").get(0).getLong("id"));
        link.set("targetentity", "cas_recbill");
        link.set("targetbillid", rec.getLong("id"));
        link.set("targetentryid", rec.getDynamicObjectCollection("entry").get(0).getLong("id"));
        SaveServiceHelper.save(new DynamicObject[]{link});
        NoAssignSettleParam byBotp = param(rec);
        byBotp.setOnlyByBotp(true);
        service.settle(byBotp);
        assertSettled(ar1, 0, 100, 0);
        assertSettled(ar2, 100, 0, 100);
        assertSettled(rec, 100, 30, 100, 0);

        DynamicObject ar3 = data.ar("AR3", 4, 100);
        DynamicObject rec2 = data.rec("R2", 5, 40, 20);
        rec2.getDynamicObjectCollection("entry").get(1).set("e_corebillno", "AR3");
        SaveServiceHelper.save(new DynamicObject[]{rec2});
        NoAssignSettleParam byCoreBill = param(rec2);
        byCoreBill.setOnlyByCoreBill(true);
        service.settle(byCoreBill);
        assertSettled(ar1, 0, 100, 0);
        assertSettled(ar3, 20, 80, 20);
        assertSettled(rec2, 20, 40, 0, 20);
    }

    @Test
    public void assignedDetailsPairByMatchValue() {
        DynamicObject ar = data.ar("AR1", 1, 100, 100);
        DynamicObject rec = data.rec("R1", 2, 80, 80);
        AssignSettleParam param = new AssignSettleParam(data.org.getLong("id"), SettleTypeEnum.AUTO.getValue(), SettleDetailTypeEnum.BYENTRY.getValue());
        long arEntry = ar.getDynamicObjectCollection("entry").get(1).getLong("id");
        long recEntry = rec.getDynamicObjectCollection("entry").get(0).getLong("id");
        SettleDetailParam main = new SettleDetailParam(ar.getLong("id"), arEntry, new BigDecimal(30));
        main.setMatchFieldValue("entryidstr", arEntry + "_" + recEntry);
        SettleDetailParam asst = new SettleDetailParam(rec.getLong("id"), recEntry, new BigDecimal(30));
        asst.setMatchFieldValue("entryidstr", arEntry + "_" + recEntry);
        SettleDetailParam unmatched = new SettleDetailParam(rec.getLong("id"), rec.getDynamicObjectCollection("entry").get(1).getLong("id"), new BigDecimal(30));
        unmatched.setMatchFieldValue("entryidstr", "other");
        param.setMainDetailParamList(Collections.singletonList(main));
        param.setAsstDetailParamList(Arrays.asList(unmatched, asst));
        service.assignSettle(param);
        assertSettled(ar, 30, 170, 0, 30);
        assertSettled(rec, 30, 130, 30, 0);
    }

    @Test
    public void unsettleRestoresBothSidesAndRemovesRecords() {
        DynamicObject ar = data.ar("AR1", 1, 100, 100);
        DynamicObject rec = data.rec("R1", 2, 150);
        service.settle(param(rec));
        Object[] ids = Arrays.stream(records(ar)).map(DynamicObject::getPkValue).toArray();
        assertEquals(2, ids.length);
        OperationHelper.assertResult(OperationServiceHelper.executeOperate("unsettle", "ap_settlerecord", ids, OperateOption.create()));
        assertSettled(ar, 0, 200, 0, 0);
        assertEquals("unsettle", SettleTestBills.reload(ar).getString("settlestatus"));
        SettleTestBills.assertAmounts(SettleTestBills.reload(ar).getDynamicObjectCollection("planentity").get(0),
                AbstractSettleTemplate.PLAN_FIELDS, 0, 100);
        assertSettled(rec, 0, 150, 0);
        assertEquals(0, records(ar).length);
        assertTrue(QueryServiceHelper.query("ar_settlejournal", "id", null).isEmpty());
    }
}
