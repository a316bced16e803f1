/*
 * Runs manual settlement of receivable (AR) bills against payable (AP) bills through
 * ArApManualSettleService, first on plan rows and then on material detail rows, in whole-bill and
 * per-entry modes. Each test gets an organisation from BaseDataTestProvider and builds bills
 * through the test data providers. It turns them into main rows for the AR side and assistant rows
 * for the AP side, fills a ManualSettleParam with the org id and AP settle parameters, and calls
 * manualSettle. The private check methods reload the bills by id and assert status, amounts and
 * settle records, so each check has to run after the operation it verifies. Several tests then
 * reverse the settlement by unaudit or unsettle and assert the reversed state.
 */
package kd.fi.ar.mservice.unittest.scene.settle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.unittest.DisplayName;
import kd.bos.form.unittest.TestMethod;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.unittest.AbstractJUnitTestWithOutFormPlugIn;
import kd.bos.unittest.framework.KDAssert;
import kd.fi.ar.mservice.ArApManualSettleService;
import kd.fi.arapcommon.helper.ArApHelper;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.unittest.framework.check.FinApBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.FinArBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.SettleRecordTestChecker;
import kd.fi.arapcommon.unittest.framework.dataprovider.BaseDataTestProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.FinApBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.FinArBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.entity.FinApBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.FinArBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.helper.SettleRecordTestHelper;
import kd.fi.arapcommon.unittest.scene.process.settle.BillRowVO;
import kd.fi.arapcommon.unittest.scene.process.settle.EntryRowVO;
import kd.fi.arapcommon.unittest.scene.process.settle.ManualSettleUnitTestHelper;
import kd.fi.arapcommon.vo.ManualSettleParam;

import org.junit.Test;

/**
 * description: 应收冲应付 单据冲销 test case
 */
public class AR014_001_ArApManualSettleSameUnitTest extends AbstractJUnitTestWithOutFormPlugIn {

    /* ----------------- 计划结算 ----------------- */

    @DisplayName("应收冲应付-计划行-整单-一对一-不同金额-双分录")
    @TestMethod(1)
    @Test
    public void testArAp_001_1() {
        // 正向借方整单大于正向贷方整单
        // 准备数据
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        // The AR bill gets two detail rows of 100 x 1, so its total is 200 against the AP total of
        // 150 built below, which leaves the AR side partly settled.
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(1));
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(2));
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArApManualSettle_FinAr_001_1", org, entryInfoArList);

        // The AP rows are 100 x 1 and 50 x 1, totalling 150, the smaller side, so the whole AP
        // bill can be used up by the settlement.
        List<FinApBillDataDetailVO> entryInfoApList = new ArrayList<>(2);
        entryInfoApList.add(FinApBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(1));
        entryInfoApList.add(FinApBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50)).setQuantity(BigDecimal.valueOf(1)).setSeq(2));
        DynamicObject apBill = FinApBillTestDataProvider.buildByPriceAndQuantity("ArApManualSettle_FinAp_001_1", org, entryInfoApList);
        // 执行冲销过程
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill, BigDecimal.valueOf(150), false);
        // Both sides are requested at 150, the AP total, so the amount settled equals the smaller
        // of the two bills.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(apBill, BigDecimal.valueOf(150), false);
        // A fresh service and param are made per test; test 2 reuses one instance of each for
        // repeated settlement.
        ArApManualSettleService service = new ArApManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        // setTotal(true) goes with the ByTotal row builders for whole-bill settlement; the
        // entry-level tests set false and use the ByEntry builders, and the tests keep the flag
        // matched to the builder kind.
        param.setTotal(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        // The settle entry parameter is read for the same org id given to setOrgPk, so both
        // describe one organisation.
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));
        // The return value of manualSettle is not used; the outcome is judged by reloading the
        // bills afterwards.
        service.manualSettle(mainRows, asstRows, param);
        // 单据核对
        Long[] mainIds = {arBill.getLong("id")};
        // The ids come from the bills built above; the check methods reload by these ids, so the
        // assertions see stored values rather than the objects that were passed to manualSettle.
        Long[] asstIds = {apBill.getLong("id")};
        // This check has to come before the reversal, because the unaudit below is expected to
        // undo the settlement.
        checkForSettleForTestArAp_001_1(mainIds, asstIds);

        // ---------------------------- 反冲销 ----------------------------------------
        OperationResult unAuditRusult = OperationServiceHelper.executeOperate("unaudit", "ap_finapbill", asstIds, OperateOption.create());
        // Reversal here is done by unauditing the AP bill (ap_finapbill), not by an unsettle
        // operation; the check below expects that step to bring both bills back to their initial
        // state and remove the settle record.
        OperationHelper.assertResult(unAuditRusult);

        // ---------------------------- checker ---------------------------------------
        checkForUnSettleForTestArAp_001_1(mainIds, asstIds);

    }

    /**
     * Verifies the state after test 1's settlement by reloading both bills and asserting, in turn,
     * the AR header, its detail rows, its plan rows, AP completion, and the settle record with its
     * journal.
     */
    private void checkForSettleForTestArAp_001_1(Long[] mainIds, Long[] asstIds) {
        // check 主单
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        // Only one id was passed, so index 0 is the AR bill under test.
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // 结算状态与金额
        FinArBillTestChecker.validateHeadSettleStatus(needCheckMainBill, "partsettle");
        // Four expected header figures: 150 and 150 match the settled amount, and 50 and 50 match
        // what remains of the AR total of 200 (200 - 150).
        FinArBillTestChecker.validateHeadSettleAmt(needCheckMainBill, BigDecimal.valueOf(150), BigDecimal.valueOf(150), BigDecimal.valueOf(50), BigDecimal.valueOf(50));
        // 分录金额与锁定金额
        DynamicObjectCollection detailEntries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject detailEntry0 = detailEntries.get(0);
        // Each detail row of 100 expects 75 and 25: the 150 settled is spread evenly over the two
        // equal rows (150 / 2 = 75), leaving 100 - 75 = 25 on each.
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry0, BigDecimal.valueOf(75), BigDecimal.valueOf(25), BigDecimal.valueOf(75), BigDecimal.valueOf(75), BigDecimal.valueOf(25), BigDecimal.valueOf(25));
        DynamicObject detailEntry1 = detailEntries.get(1);
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry1, BigDecimal.valueOf(75), BigDecimal.valueOf(25), BigDecimal.valueOf(75), BigDecimal.valueOf(75), BigDecimal.valueOf(25), BigDecimal.valueOf(25));
        // 计划分录金额与锁定金额
        DynamicObjectCollection planEntries = needCheckMainBill.getDynamicObjectCollection("planentity");
        DynamicObject planEntry0 = planEntries.get(0);
        // Plan rows are expected to fill in order rather than evenly: the first row takes 100 of
        // the 150 and keeps 0 open.
        FinArBillTestChecker.validatePlanLockAndSettleAmt(planEntry0, BigDecimal.valueOf(100), BigDecimal.valueOf(0), BigDecimal.valueOf(100), BigDecimal.valueOf(100), BigDecimal.valueOf(0), BigDecimal.valueOf(0));
        DynamicObject planEntry1 = planEntries.get(1);
        // The second plan row receives the leftover 150 - 100 = 50 and keeps 50 open, which is why
        // its figures differ from the even split on the detail rows.
        FinArBillTestChecker.validatePlanLockAndSettleAmt(planEntry1, BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50));

        // check 应付单
        DynamicObject[] needCheckAsstBills = FinApBillTestDataProvider.loadData(asstIds);
        // The AP bill's whole 150 was used, so it is expected to be finished.
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // 单据状态
        FinApBillTestChecker.validateFinishApFin(needCheckAsstBill, true, false);

        // check 结算记录 + 结算日志
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }

    /**
     * Expected state after unauditing the AP bill in test 1: the AR bill back at its initial
     * values, the AP bill initial, and no settle record left between the two ids.
     */
    private void checkForUnSettleForTestArAp_001_1(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // 结算状态与金额
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);

        DynamicObject[] needCheckAsstBills = FinApBillTestDataProvider.loadData(asstIds);
        // Index 0 again, since asstIds holds the single AP id.
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // 单据状态: 初始
        FinApBillTestChecker.validateInitialApFin(needCheckAsstBill);

        // 结算记录不存在
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, false);
    }

    /**
     * Test 2 settles one AR bill of 100 against two AP bills of 50 each, then runs reversals and
     * re-settlements in a fixed order: unsettle via the settle records, settle again, unaudit the
     * AR bill, restore its status and settle again, then unaudit one AP bill. Each step starts
     * from the state the previous one left, so reordering them changes what every later check
     * expects.
     */
    @DisplayName("应收冲应付-计划行-整单-一对多-相同金额")
    @TestMethod(2)
    @Test
    public void testArAp_001_2() {
        // 相同金额
        // 准备数据
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        // A single AR row of 100 x 1, so the bill total is 100.
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)));
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArApManualSettle_FinAr_001_2_0", org, entryInfoArList);

        // One row list of 50 x 1 builds both AP bills below, so each totals 50 and together they
        // match the AR 100.
        List<FinApBillDataDetailVO> entryInfoApList = new ArrayList<>(1);
        entryInfoApList.add(FinApBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50)).setQuantity(BigDecimal.valueOf(1)));
        DynamicObject apBill0 = FinApBillTestDataProvider.buildByPriceAndQuantity("ArApManualSettle_FinAp_001_2_0", org ,entryInfoApList);
        // Both AP bills come from the same row list and differ only in bill number.
        DynamicObject apBill1 = FinApBillTestDataProvider.buildByPriceAndQuantity("ArApManualSettle_FinAp_001_2_1", org, entryInfoApList);
        // 执行冲销过程
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill, BigDecimal.valueOf(100), false);
        // Each BillRowVO pairs an AP bill with the amount to settle from it; 50 + 50 = 100 equals
        // the AR amount given to buildMainRowsByTotal.
        List<BillRowVO> asstBills = new ArrayList<>(2);
        BillRowVO rowModel = new BillRowVO(apBill0, BigDecimal.valueOf(50));
        BillRowVO rowModel2 = new BillRowVO(apBill1, BigDecimal.valueOf(50));
        asstBills.add(rowModel);
        asstBills.add(rowModel2);
        // Unlike test 1, this overload of buildAsstRowsByTotal takes the list and produces
        // assistant rows for both AP bills in one array.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(asstBills, false);
        ArApManualSettleService service = new ArApManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        // The same param, mainRows and asstRows serve all three manualSettle calls in this test.
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));
        // 执行冲销
        service.manualSettle(mainRows, asstRows, param);
        // 单据核对
        Long[] mainIds = {arBill.getLong("id")};
        // Order matters: asstIds[0] is apBill0, the bill that is later unaudited by itself.
        Long[] asstIds = {apBill0.getLong("id"), apBill1.getLong("id")};
        // This check fixes the settled state that each later re-settlement in this test must
        // reproduce.
        checkForSettleForTestArAp_001_2(mainIds, asstIds);
        // ---------------------------- 反冲销扩展: 反结算 ----------------------------------------
        Set<Long> settleRecordIds = ManualSettleUnitTestHelper.getSettleRecordIds(mainIds, asstIds, false);
        // This reversal goes through the settle record entity (ar_settlerecord) with the unsettle
        // operation, on the record ids found for this AR/AP pair, instead of unauditing a bill.
        OperationResult unSettleResult = OperationServiceHelper.executeOperate("unsettle", "ar_settlerecord", settleRecordIds.toArray(), OperateOption.create());
        OperationHelper.assertResult(unSettleResult);
        // ---------------------------- checker ---------------------------------------
        checkForUnSettleForTestArAp_001_2(mainIds, asstIds);

        // ---------------------------- 扩展: 重新结算 ---------------------------------------
        service.manualSettle(mainRows, asstRows, param);
        // 单据核对
        checkForSettleForTestArAp_001_2(mainIds, asstIds);
        // ---------------------------- 扩展: 反审核应收单 ---------------------------------------
        OperationResult unAuditRusult = OperationServiceHelper.executeOperate("unaudit", "ar_finarbill", mainIds, OperateOption.create());
        // Second reversal path: unauditing the AR bill itself after the re-settlement; the check
        // that follows expects the same initial state as after unsettle.
        OperationHelper.assertResult(unAuditRusult);
        // ---------------------------- checker ---------------------------------------
        checkForUnSettleForTestArAp_001_2(mainIds, asstIds);

        // 应收单状态置回 C 后重新结算
        DynamicObject[] arBills = FinArBillTestDataProvider.loadData(mainIds);
        // The AR bills are reloaded after the unaudit so the status change is made on their
        // current stored version, not on the older arBill object built at the start.
        for (DynamicObject bill : arBills) {
            bill.set("billstatus", "C");
        }
        // Saving writes the status directly instead of running an audit operation, and the next
        // manualSettle runs on the bill with status C.
        SaveServiceHelper.save(arBills);
        // 再执行结算
        service.manualSettle(mainRows, asstRows, param);
        // 单据核对
        checkForSettleForTestArAp_001_2(mainIds, asstIds);

        // ---------------------------- 扩展: 反审核应付单 ---------------------------------------
        unAuditRusult = OperationServiceHelper.executeOperate("unaudit", "ap_finapbill", new Long[]{asstIds[0]}, OperateOption.create());
        // Only apBill0 is unaudited, so its 50 is expected to be undone while apBill1's 50 stays
        // settled; the three-argument check handles this mixed state.
        OperationHelper.assertResult(unAuditRusult);

        // ---------------------------- checker ---------------------------------------
        checkForUnSettleForTestArAp_001_2(mainIds, asstIds, asstIds[0]);
    }

    /**
     * Settled state used after every settle in test 2: AR bill finished, first AP bill finished,
     * and settle records with journals consistent for all ids.
     */
    private void checkForSettleForTestArAp_001_2(Long[] mainIds, Long[] asstIds) {
        // check 主单
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // 单据状态
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);

        // check 应付单
        DynamicObject[] needCheckAsstBills = FinApBillTestDataProvider.loadData(asstIds);
        // Only index 0 of the loaded AP bills gets the status assertion here; the settle record
        // check below takes both ids.
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // 单据状态
        FinApBillTestChecker.validateFinishApFin(needCheckAsstBill, true, false);

        // check 结算记录 + 结算日志
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }

    /**
     * Overload for the partial reversal in test 2: the AP bill whose id equals unAuditAsstId must
     * be back to initial, every other AP bill still finished, and the AR bill partly settled.
     */
    private void checkForUnSettleForTestArAp_001_2(Long[] mainIds, Long[] asstIds, Long unAuditAsstId) {
        // check 主单
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // 结算状态与金额
        FinArBillTestChecker.validateHeadSettleStatus(needCheckMainBill, "partsettle");
        // Header figures 50, 50, 50, 50: the 100 total minus apBill0's reversed 50 leaves 50
        // settled through apBill1 and 50 open.
        FinArBillTestChecker.validateHeadSettleAmt(needCheckMainBill, BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50));
        // 分录金额与锁定金额
        DynamicObjectCollection detailEntries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject detailEntry0 = detailEntries.get(0);
        // The single detail row expects 50 and 50, since with one row there is nothing to spread
        // the open 50 over.
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry0, BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50));
        // 计划分录金额与锁定金额
        DynamicObjectCollection planEntries = needCheckMainBill.getDynamicObjectCollection("planentity");
        DynamicObject planEntry0 = planEntries.get(0);
        // The single plan row shows the same 50 and 50 as the detail row.
        FinArBillTestChecker.validatePlanLockAndSettleAmt(planEntry0, BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50));

        // check 应付单
        DynamicObject[] needCheckAsstBills = FinApBillTestDataProvider.loadData(asstIds);
        // Loops over all loaded AP bills, so unlike the two-argument checks each one is asserted,
        // picked by id rather than by array position.
        for (DynamicObject needCheckAsstBill : needCheckAsstBills) {
            Long asstBillId = needCheckAsstBill.getLong("id");
            // equals is used because two Long objects compared with == would test identity, which
            // fails for values outside the small boxed-value cache.
            if (asstBillId.equals(unAuditAsstId)) {
                // 单据状态：初始
                FinApBillTestChecker.validateInitialApFin(needCheckAsstBill);
            } else {
                // 单据状态
                FinApBillTestChecker.validateFinishApFin(needCheckAsstBill, true, false);
            }
        }

        // check 结算记录 + 结算日志
        DynamicObject[] settleRecords = SettleRecordTestHelper.loadData(mainIds, asstIds, false);
        // Exactly one settle record is expected to remain, the one between the AR bill and
        // apBill1.
        KDAssert.assertEquals(true, settleRecords.length == 1);
        DynamicObject settleRecord = settleRecords[0];
        // Its amount must be 50, apBill1's share of the original 100.
        SettleRecordTestChecker.checkSettleAmt(settleRecord, BigDecimal.valueOf(50));
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }

    /**
     * Two-argument overload for the full reversals in test 2, after unsettle and after unauditing
     * the AR bill: both bills initial and no record left.
     */
    private void checkForUnSettleForTestArAp_001_2(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // 单据状态: 初始
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);

        DynamicObject[] needCheckAsstBills = FinApBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // 单据状态: 初始
        FinApBillTestChecker.validateInitialApFin(needCheckAsstBill);

        // 结算记录不存在
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, false);
    }

    /**
     * Test 3 repeats the one-to-many case of test 2 but settles per entry: the first plan row of
     * each bill is chosen with setTotal(false), and only the settled state is checked.
     */
    @DisplayName("应收冲应付-计划行-分录-一对多-相同金额")
    @TestMethod(3)
    @Test
    public void testArAp_001_3() {
        // 相同金额
        // 准备数据
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)));
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArApManualSettle_FinAr_001_3_0", org, entryInfoArList);

        List<FinApBillDataDetailVO> entryInfoApList = new ArrayList<>(1);
        entryInfoApList.add(FinApBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50)).setQuantity(BigDecimal.valueOf(1)));
        DynamicObject apBill0 = FinApBillTestDataProvider.buildByPriceAndQuantity("ArApManualSettle_FinAp_001_3_0", org ,entryInfoApList);
        DynamicObject apBill1 = FinApBillTestDataProvider.buildByPriceAndQuantity("ArApManualSettle_FinAp_001_3_1", org, entryInfoApList);
        // 执行冲销过程
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByEntry(arBill, arBill.getDynamicObjectCollection("planentity").get(0), BigDecimal.valueOf(100), false);
        // EntryRowVO pairs an AP bill with one of its plan rows and an amount; each AP plan row of
        // 50 is settled in full against the AR plan row of 100.
        List<EntryRowVO> asstBills = new ArrayList<>(2);
        EntryRowVO row1 = new EntryRowVO(apBill0, apBill0.getDynamicObjectCollection("planentity").get(0), BigDecimal.valueOf(50));
        EntryRowVO row2 = new EntryRowVO(apBill1, apBill1.getDynamicObjectCollection("planentity").get(0), BigDecimal.valueOf(50));
        asstBills.add(row1);
        asstBills.add(row2);
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByEntry(asstBills, false);
        ArApManualSettleService service = new ArApManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        // false marks entry-level settlement, matching the ByEntry builders used above.
        param.setTotal(false);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));
        // 执行冲销
        service.manualSettle(mainRows, asstRows, param);
        // 单据核对
        Long[] mainIds = {arBill.getLong("id")};
        Long[] asstIds = {apBill0.getLong("id"), apBill1.getLong("id")};
        checkForSettleForTestArAp_001_3(mainIds, asstIds);
    }

    /**
     * Same expectations as the settled state of test 2, so the entry-level path has to end where
     * the whole-bill path does.
     */
    private void checkForSettleForTestArAp_001_3(Long[] mainIds, Long[] asstIds) {
        // check 主单
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // 单据状态
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);

        // check 应付单
        DynamicObject[] needCheckAsstBills = FinApBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // 单据状态
        FinApBillTestChecker.validateFinishApFin(needCheckAsstBill, true, false);

        // check 结算记录 + 结算日志
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }

    /* ----------------- 物料结算 ----------------- */

    @DisplayName("应收冲应付-物料行-整单-一对一-同金额-双分录")
    @TestMethod(4)
    @Test
    public void testArAp_001_4() {
        // 准备数据
        DynamicObject org = BaseDataTestProvider.getDetailInitOrg();
        // Test 4 switches to the detail-init org, so settlement runs on material rows; two AR rows
        // of 100 against two AP rows of 100 give equal totals of 200.
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)));
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)));
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArApManualSettle_FinAr_001_4", org, entryInfoArList);

        List<FinApBillDataDetailVO> entryInfoApList = new ArrayList<>(2);
        entryInfoApList.add(FinApBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(1));
        entryInfoApList.add(FinApBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(2));
        DynamicObject apBill = FinApBillTestDataProvider.buildByPriceAndQuantity("ArApManualSettle_FinAp_001_4", org, entryInfoApList);
        // Both sides request 200, each bill's full total, so both bills are expected to be
        // finished.
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill, BigDecimal.valueOf(200), false);
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(apBill, BigDecimal.valueOf(200), false);
        ArApManualSettleService service = new ArApManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));
        service.manualSettle(mainRows, asstRows, param);

        Long[] mainIds = {arBill.getLong("id")};
        Long[] asstIds = {apBill.getLong("id")};
        checkForSettleForTestArAp_001_4(mainIds, asstIds);

        // ---------------------------- 反冲销 ----------------------------------------
        OperationResult unAuditRusult = OperationServiceHelper.executeOperate("unaudit", "ap_finapbill", asstIds, OperateOption.create());
        // As in test 1, unauditing the AP bill is the only reversal step, and the check expects
        // both bills restored and the record gone.
        OperationHelper.assertResult(unAuditRusult);

        // ---------------------------- checker ---------------------------------------
        checkForUnSettleForTestArAp_001_4(mainIds, asstIds);

    }

    /**
     * Settled state for test 4: the equal 200 totals leave both bills finished with consistent
     * settle records.
     */
    private void checkForSettleForTestArAp_001_4(Long[] mainIds, Long[] asstIds) {
        // check 主单
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // 单据状态
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);

        // check 应付单
        DynamicObject[] needCheckAsstBills = FinApBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // 单据状态
        FinApBillTestChecker.validateFinishApFin(needCheckAsstBill, true, false);

        // check 结算记录 + 结算日志
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }

    /**
     * After the AP unaudit in test 4, both bills are expected at their initial state and no record
     * remains for the pair.
     */
    private void checkForUnSettleForTestArAp_001_4(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // 结算状态与金额
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);

        DynamicObject[] needCheckAsstBills = FinApBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // 单据状态: 初始
        FinApBillTestChecker.validateInitialApFin(needCheckAsstBill);

        // 结算记录不存在
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, false);
    }

    /**
     * Test 5 uses one positive and one negative row on each side: 100 x 2 = 200 and 100 x -1 =
     * -100, so each bill nets to 100, and the whole-bill settlement of 100 is expected to clear
     * both.
     */
    @DisplayName("应收冲应付-物料行-整单-一对一-同金额-正负分录")
    @TestMethod(5)
    @Test
    public void testArAp_001_5() {
        // 准备数据
        DynamicObject org = BaseDataTestProvider.getDetailInitOrg();
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        // The quantity of -1 makes the second row's amount negative while the price stays
        // positive.
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(2)).setSeq(1));
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(-1)).setSeq(2));
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArApManualSettle_FinAr_001_5", org, entryInfoArList);

        List<FinApBillDataDetailVO> entryInfoApList = new ArrayList<>(2);
        entryInfoApList.add(FinApBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(2)).setSeq(1));
        entryInfoApList.add(FinApBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(-1)).setSeq(2));
        DynamicObject apBill = FinApBillTestDataProvider.buildByPriceAndQuantity("ArApManualSettle_FinAp_001_5", org, entryInfoApList);
        // 执行冲销过程
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill, BigDecimal.valueOf(100), true);
        // Only the AR side is built with the flag set to true; the AP rows keep false as in the
        // other tests.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(apBill, BigDecimal.valueOf(100), false);
        ArApManualSettleService service = new ArApManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));
        service.manualSettle(mainRows, asstRows, param);
        // 单据核对
        Long[] mainIds = {arBill.getLong("id")};
        Long[] asstIds = {apBill.getLong("id")};
        checkForSettleForTestArAp_001_5(mainIds, asstIds);

        // ---------------------------- 反冲销 ----------------------------------------
        OperationResult unAuditRusult = OperationServiceHelper.executeOperate("unaudit", "ap_finapbill", asstIds, OperateOption.create());
        OperationHelper.assertResult(unAuditRusult);

        // ---------------------------- checker ---------------------------------------
        checkForUnSettleForTestArAp_001_5(mainIds, asstIds);
    }

    /**
     * Expected state after test 5's settlement: header 100, 100, 0, 0 shows the net 100 settled
     * with nothing open.
     */
    private void checkForSettleForTestArAp_001_5(Long[] mainIds, Long[] asstIds) {
        // check 主单
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // 结算状态与金额
        FinArBillTestChecker.validateHeadSettleAmt(needCheckMainBill, BigDecimal.valueOf(100), BigDecimal.valueOf(100), BigDecimal.valueOf(0), BigDecimal.valueOf(0));
        // 分录金额与锁定金额
        DynamicObjectCollection detailEntries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject detailEntry0 = detailEntries.get(0);
        // The positive row expects 200 and 0 and the negative row -100 and 0, so each row is used
        // at its full signed amount and the two give the net 100 (200 + -100).
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry0, BigDecimal.valueOf(200), BigDecimal.valueOf(0), BigDecimal.valueOf(200), BigDecimal.valueOf(200), BigDecimal.valueOf(0), BigDecimal.valueOf(0));
        DynamicObject detailEntry1 = detailEntries.get(1);
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry1, BigDecimal.valueOf(-100), BigDecimal.valueOf(0), BigDecimal.valueOf(-100), BigDecimal.valueOf(-100), BigDecimal.valueOf(0), BigDecimal.valueOf(0));
        // 计划分录金额与锁定金额
        DynamicObjectCollection planEntries = needCheckMainBill.getDynamicObjectCollection("planentity");
        DynamicObject planEntry0 = planEntries.get(0);
        // The single plan row holds the net 100 and is expected to be fully used.
        FinArBillTestChecker.validatePlanLockAndSettleAmt(planEntry0, BigDecimal.valueOf(100), BigDecimal.valueOf(0), BigDecimal.valueOf(100), BigDecimal.valueOf(100), BigDecimal.valueOf(0), BigDecimal.valueOf(0));

        // check 应付单
        DynamicObject[] needCheckAsstBills = FinApBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // 表头结算状态
        FinApBillTestChecker.validateApFinHeadSettleStatus(needCheckAsstBill, "settled");
        // 结算金额
        FinApBillTestChecker.validateApFinHeadSettleAmt(needCheckAsstBill, BigDecimal.valueOf(0), BigDecimal.valueOf(0), BigDecimal.valueOf(100), BigDecimal.valueOf(100));
        // 物料行金额与锁定
        detailEntries = needCheckAsstBill.getDynamicObjectCollection("detailentry");
        // The AP material rows are read from detailentry, while the AR bill uses entry; the
        // expected amounts mirror the AR side row for row.
        detailEntry0 = detailEntries.get(0);
        FinApBillTestChecker.validateApFinDetailLockAndSettleAmt(detailEntry0, BigDecimal.valueOf(200), BigDecimal.valueOf(0), BigDecimal.valueOf(200), BigDecimal.valueOf(200), BigDecimal.valueOf(0), BigDecimal.valueOf(0));
        detailEntry1 = detailEntries.get(1);
        FinApBillTestChecker.validateApFinDetailLockAndSettleAmt(detailEntry1, BigDecimal.valueOf(-100), BigDecimal.valueOf(0), BigDecimal.valueOf(-100), BigDecimal.valueOf(-100), BigDecimal.valueOf(0), BigDecimal.valueOf(0));
        // 计划行金额与锁定
        planEntries = needCheckAsstBill.getDynamicObjectCollection("planentity");
        // The AP plan row expects the same 100 and 0 as the AR plan row.
        planEntry0 = planEntries.get(0);
        FinApBillTestChecker.validateApFinPlanLockAndSettleAmt(planEntry0, BigDecimal.valueOf(100), BigDecimal.valueOf(0), BigDecimal.valueOf(100), BigDecimal.valueOf(100), BigDecimal.valueOf(0), BigDecimal.valueOf(0));

        // check 结算记录 + 结算日志
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }

    /**
     * Expected state after unauditing the AP bill in test 5. Unlike tests 1 and 4, the AR bill is
     * not expected back at its initial values: it stays partly settled with header 0, 0, 100, 100.
     */
    private void checkForUnSettleForTestArAp_001_5(Long[] mainIds, Long[] asstIds) {
        // check 应收单
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // 结算状态与金额
        FinArBillTestChecker.validateHeadSettleStatus(needCheckMainBill, "partsettle");
        FinArBillTestChecker.validateHeadSettleAmt(needCheckMainBill, BigDecimal.valueOf(0), BigDecimal.valueOf(0), BigDecimal.valueOf(100), BigDecimal.valueOf(100));
        // 分录金额与锁定金额
        DynamicObjectCollection detailEntries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject detailEntry0 = detailEntries.get(0);
        // The positive row expects 100 and 100 while the negative row keeps -100 and 0, so 100 of
        // the 200 row stays paired with the full -100 row inside the AR bill and 200 - 100 = 100
        // is open again.
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry0, BigDecimal.valueOf(100), BigDecimal.valueOf(100), BigDecimal.valueOf(100), BigDecimal.valueOf(100), BigDecimal.valueOf(100), BigDecimal.valueOf(100));
        DynamicObject detailEntry1 = detailEntries.get(1);
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry1, BigDecimal.valueOf(-100), BigDecimal.valueOf(0), BigDecimal.valueOf(-100), BigDecimal.valueOf(-100), BigDecimal.valueOf(0), BigDecimal.valueOf(0));
        // 计划分录金额与锁定金额
        DynamicObjectCollection planEntries = needCheckMainBill.getDynamicObjectCollection("planentity");
        DynamicObject planEntry0 = planEntries.get(0);
        // The plan row expects 0 and 100: the net 100 is entirely open again.
        FinArBillTestChecker.validatePlanLockAndSettleAmt(planEntry0, BigDecimal.valueOf(0), BigDecimal.valueOf(100), BigDecimal.valueOf(0), BigDecimal.valueOf(0), BigDecimal.valueOf(100), BigDecimal.valueOf(100));

        DynamicObject[] needCheckAsstBills = FinApBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // 单据状态: 初始
        FinApBillTestChecker.validateInitialApFin(needCheckAsstBill);

        // 结算记录不存在
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, false);
    }

    /**
     * Test 6 is the material-row form of test 3: the first detail row of the AR bill (entry) is
     * settled for 100 against the first detail row (detailentry) of each of two AP bills at 50.
     */
    @DisplayName("应收冲应付-物料行-分录-一对多-同金额")
    @TestMethod(6)
    @Test
    public void testArAp_001_6() {
        // 相同金额
        // 准备数据
        DynamicObject org = BaseDataTestProvider.getDetailInitOrg();
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)));
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArApManualSettle_FinAr_001_3_0", org, entryInfoArList);

        List<FinApBillDataDetailVO> entryInfoApList = new ArrayList<>(1);
        entryInfoApList.add(FinApBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50)).setQuantity(BigDecimal.valueOf(1)));
        DynamicObject apBill0 = FinApBillTestDataProvider.buildByPriceAndQuantity("ArApManualSettle_FinAp_001_3_0", org ,entryInfoApList);
        DynamicObject apBill1 = FinApBillTestDataProvider.buildByPriceAndQuantity("ArApManualSettle_FinAp_001_3_1", org, entryInfoApList);
        // 执行冲销过程
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByEntry(arBill, arBill.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(100), true);
        List<EntryRowVO> asstBills = new ArrayList<>(2);
        // Here the AP rows come from detailentry, where test 3 used planentity.
        EntryRowVO row1 = new EntryRowVO(apBill0, apBill0.getDynamicObjectCollection("detailentry").get(0), BigDecimal.valueOf(50));
        EntryRowVO row2 = new EntryRowVO(apBill1, apBill1.getDynamicObjectCollection("detailentry").get(0), BigDecimal.valueOf(50));
        asstBills.add(row1);
        asstBills.add(row2);
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByEntry(asstBills, false);
        ArApManualSettleService service = new ArApManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        // Entry-level again: setTotal(false) goes with buildAsstRowsByEntry.
        param.setTotal(false);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));
        service.manualSettle(mainRows, asstRows, param);
        // 单据核对
        Long[] mainIds = {arBill.getLong("id")};
        Long[] asstIds = {apBill0.getLong("id"), apBill1.getLong("id")};
        checkForSettleForTestArAp_001_6(mainIds, asstIds);
    }

    /**
     * Settled state for test 6: the AR bill and the first AP bill finished, and settle records
     * with journals consistent for all three ids.
     */
    private void checkForSettleForTestArAp_001_6(Long[] mainIds, Long[] asstIds) {
        // check 主单
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // 单据状态
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);

        // check 应付单
        DynamicObject[] needCheckAsstBills = FinApBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // 单据状态
        FinApBillTestChecker.validateFinishApFin(needCheckAsstBill, true, false);

        // check 结算记录 + 结算日志
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }
}
