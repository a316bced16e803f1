package kd.fi.ar.mservice;

import static kd.fi.ar.mservice.SettleTestBills.assertAmounts;
import static kd.fi.ar.mservice.SettleTestBills.assertSettled;
import static kd.fi.ar.mservice.SettleTestBills.records;
import static kd.fi.ar.mservice.SettleTestBills.reload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.service.AbstractSettleTemplate;
import kd.fi.arapcommon.service.IManualSettleService;
import kd.fi.arapcommon.vo.ManualSettleParam;

/**
 * The engine's manual path: whole-bill and entry rows, mixed signs, currencies, reversal by unaudit.
 */
public class ManualSettleTest {

    private SettleTestBills data;

    @Before
    public void setUp() {
        DataStore.clear();
        data = new SettleTestBills();
    }

    private static DynamicObject[] rows(Object... billsAndAmounts) {
        DynamicObject[] rows = new DynamicObject[billsAndAmounts.length / 2];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = IManualSettleService.newRow((DynamicObject) billsAndAmounts[2 * i], null, new BigDecimal((Integer) billsAndAmounts[2 * i + 1]));
        }
        return rows;
    }

    private static ManualSettleParam param(boolean total, boolean diffCurrency) {
        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(total);
        param.setDiffCurrencySettle(diffCurrency);
        return param;
    }

    private static void settle(String relation, DynamicObject[] mains, DynamicObject[] assts, ManualSettleParam param) {
        SettleServiceFactory.getService(relation).manualSettle(mains, assts, param);
    }

    @Test
    public void entryRowsSettleAgainAndAccumulate() {
        data.detailOrg();
        DynamicObject ar = data.ar("AR1", 1, 100, 100);
        DynamicObject rec1 = data.rec("R1", 2, 50);
        DynamicObject rec2 = data.rec("R2", 2, 50);
        DynamicObject[] mains = {IManualSettleService.newRow(ar, ar.getDynamicObjectCollection("entry").get(0), new BigDecimal(50))};
        DynamicObject[] assts = {IManualSettleService.newRow(rec1, rec1.getDynamicObjectCollection("entry").get(0), new BigDecimal(25)),
                IManualSettleService.newRow(rec2, rec2.getDynamicObjectCollection("entry").get(0), new BigDecimal(25))};
        settle("recsettle", mains, assts, param(false, false));
        assertSettled(ar, 50, 150, 50, 0);
        DynamicObject[] records = records(ar);
        assertEquals(1, records.length);
        assertEquals(2, records[0].getDynamicObjectCollection("entry").size());
        settle("recsettle", mains, assts, param(false, false));
        assertSettled(ar, 100, 100, 100, 0);
        assertSettled(rec1, 50, 0, 50);
        assertAmounts(reload(ar).getDynamicObjectCollection("planentity").get(0), AbstractSettleTemplate.PLAN_FIELDS, 100, 0);
    }

    @Test
    public void mixedSignBillsOffsetInsideAndKeepItWhenTheCounterBillGoes() {
        data.detailOrg();
        DynamicObject ar = data.ar("AR1", 1, 200, -100);
        DynamicObject rec = data.rec("R1", 2, 200, -100);
        settle("recsettle", rows(ar, 100), rows(rec, 100), param(true, false));
        assertSettled(ar, 100, 0, 200, -100);
        assertEquals("settled", reload(ar).getString("settlestatus"));
        assertSettled(rec, 100, 0, 200, -100);

        AbstractSettleTemplate.unSettleBills("cas_recbill", Collections.singleton(rec.getLong("id")));
        assertSettled(rec, 0, 100, 0, 0);
        assertSettled(ar, 0, 100, 100, -100);
        assertEquals("partsettle", reload(ar).getString("settlestatus"));
        assertAmounts(reload(ar).getDynamicObjectCollection("planentity").get(0), AbstractSettleTemplate.PLAN_FIELDS, 0, 100);
        assertEquals(0, records(ar).length);
    }

    @Test
    public void selfRelationsPairWrongSignRowsOnFinBillsOnly() {
        data.detailOrg();
        DynamicObject blue = data.ar("AR1", 1, 200, -100);
        DynamicObject red = data.ar("AR2", 1, -200, 100);
        settle("arself", rows(blue, 100), rows(red, -100), param(true, false));
        assertSettled(blue, 0, 100, 100, -100);
        assertSettled(red, 0, -100, -100, 100);
        assertEquals("partsettle", reload(red).getString("settlestatus"));

        DynamicObject rec = data.rec("R1", 1, 200, -100);
        DynamicObject redRec = data.rec("R2", 1, -200, 100);
        settle("recself", rows(rec, 100), rows(redRec, -100), param(true, false));
        assertSettled(rec, 100, 0, 100, 0);
        assertSettled(redRec, -100, 0, -100, 0);

        OperationHelper.assertResult(OperationServiceHelper.executeOperate("unaudit", "ar_finarbill", new Object[]{red.getPkValue()}, OperateOption.create()));
        assertSettled(blue, 0, 100, 0, 0);
        assertSettled(red, 0, -100, 0, 0);
    }

    @Test
    public void differentCurrenciesPairByRatioWithTheExchangeDifference() {
        DynamicObject ar = data.ar("AR1", 1, 100, 100);
        DynamicObject usd = SettleTestBills.currency();
        DynamicObject ap = data.bill("ap_finapbill", "AP1", 1, usd, SettleTestBills.base("bd_supplier"), new BigDecimal(2), 150);
        try {
            settle("arapsettle", rows(ar, 200), rows(ap, 150), param(true, false));
            fail();
        } catch (KDBizException e) {
            assertEquals(0, records(ar).length);
        }
        settle("arapsettle", rows(ar, 200), rows(ap, 150), param(true, true));
        assertSettled(ar, 200, 0, 100, 100);
        assertEquals("settled", reload(ap).getString("settlestatus"));
        DynamicObject apRow = reload(ap).getDynamicObjectCollection("detailentry").get(0);
        assertEquals(0, new BigDecimal(300).compareTo(apRow.getBigDecimal("e_settledlocalamt")));
        DynamicObject[] records = records(ar);
        assertEquals(2, records.length);
        for (DynamicObject record : records) {
            assertEquals(0, new BigDecimal(75).compareTo(record.getDynamicObjectCollection("entry").get(0).getBigDecimal("settleamt")));
            assertEquals(0, new BigDecimal(50).compareTo(record.getBigDecimal("swappl")));
        }
    }

    @Test
    public void unauditOfOneAssistantBillReversesOnlyItsShare() {
        DynamicObject ar = data.ar("AR1", 1, 100);
        DynamicObject supplier = SettleTestBills.base("bd_supplier");
        DynamicObject ap1 = data.bill("ap_finapbill", "AP1", 1, data.cny, supplier, BigDecimal.ONE, 50);
        DynamicObject ap2 = data.bill("ap_finapbill", "AP2", 1, data.cny, supplier, BigDecimal.ONE, 50);
        settle("arapsettle", rows(ar, 100), rows(ap1, 50, ap2, 50), param(true, false));
        assertSettled(ar, 100, 0, 100);
        OperationHelper.assertResult(OperationServiceHelper.executeOperate("unaudit", "ap_finapbill", new Object[]{ap1.getPkValue()}, OperateOption.create()));
        assertSettled(ar, 50, 50, 50);
        assertSettled(ap1, 0, 50, 0);
        assertSettled(ap2, 50, 0, 50);
        DynamicObject[] records = records(ar);
        assertEquals(1, records.length);
        assertEquals(0, new BigDecimal(50).compareTo(records[0].getBigDecimal("settleamt")));
        assertFalse(records[0].getDynamicObjectCollection("entry").stream().anyMatch(e -> e.getLong("billid") == ap1.getLong("id")));
    }
}
