/*
 * Exercises manual settlement through RecPayManualSettleService: cash receipt bills against cash
 * payment bills, and received bills against paid bills. Each test gets the plan-init org, builds
 * and stores source bills from per-entry amounts, and turns them into main and assistant rows with
 * a settle amount. It then fills a ManualSettleParam with the whole-bill or entry flag, the org id
 * and the org's settle entry parameter, and calls manualSettle. Expectations are checked by
 * reloading the bills by id and passing them to the checker classes. Some tests then reverse the
 * settlement by cancelling payment, cancelling receipt or unsettling the records, and wait before
 * rechecking where the reversal runs asynchronously.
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
import kd.fi.ar.mservice.RecPayManualSettleService;
import kd.fi.arapcommon.helper.ArApHelper;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.unittest.framework.check.CasPayBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.CasRecBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.PaidSettleTestChecker;
import kd.fi.arapcommon.unittest.framework.check.ReceivedSettleTestChecker;
import kd.fi.arapcommon.unittest.framework.check.SettleRecordTestChecker;
import kd.fi.arapcommon.unittest.framework.dataprovider.BaseDataTestProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.CasPayBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.CasRecBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.PaidBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.ReceivedBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.entity.CasPayBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.CasRecBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.PaidBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.ReceivedBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.helper.SettleRecordTestHelper;
import kd.fi.arapcommon.unittest.scene.process.settle.BillRowVO;
import kd.fi.arapcommon.unittest.scene.process.settle.EntryRowVO;
import kd.fi.arapcommon.unittest.scene.process.settle.ManualSettleUnitTestHelper;
import kd.fi.arapcommon.vo.ManualSettleParam;

import org.junit.Test;

/**
 * Declares no fields; each test creates its own bills, rows, service and parameter. The only state
 * tests share is the org from BaseDataTestProvider and whatever is persisted.
 */
public class AR014_001_RecPayManualSettleSameUnitTest extends AbstractJUnitTestWithOutFormPlugIn {


    /**
     * 收款冲付款-整单-一对一-不同金额
     */
    @TestMethod(1)
    @DisplayName("收款冲付款-整单-一对一-不同金额")
    @Test
    public void testRecPay_001_1() throws InterruptedException {
        //1、准备数据
        //1.1、基础数据(保证账簿启用且已启用)
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        //1.2、准备源单
        //1.2.1、准备收款单
        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(2);
        // The receipt bill gets two entries of 100 each, 200 in total, so a 150 settlement cannot
        // consume it fully.
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(1));
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(2));
        // Builds and stores the receipt bill from the entry list; the string identifies this
        // test's bill.
        DynamicObject recBill = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal("RecPayMSettle_CasRec_001_1",
                org, entryInfoRecList);
        //1.2.2、准备付款单
        List<CasPayBillDataDetailVO> entryInfoPayList = new ArrayList<>(2);
        // The payment bill totals 100 + 50 = 150, exactly the amount settled below.
        entryInfoPayList.add(CasPayBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(1));
        entryInfoPayList.add(CasPayBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50)).setSeq(2));
        // Builds and stores the payment bill under the same org as the receipt bill, so both fall
        // under the settlement org passed to the service.
        DynamicObject payBill = CasPayBillTestDataProvider.buildByEntryPriceTaxTotal("RecPayMSettle_CasPay_001_1",
                org, entryInfoPayList);
        //1.3、准备调用手工结算的数据集合
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(recBill, BigDecimal.valueOf(150),
                false);
        // Both sides use 150: the whole payment bill against 150 of the 200 receipt bill. The
        // check expects the first receipt entry fully used (100) and 50 left on the second.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(payBill, BigDecimal.valueOf(150), false);

        //2、创建手工操作, 获取执行手工结算所需的参数ManualSettleParam, 调用service
        //创建手工操作
        RecPayManualSettleService service = new RecPayManualSettleService();
        //获取执行手工结算所需的参数ManualSettleParam, 调用service
        ManualSettleParam param = new ManualSettleParam();
        // true selects whole-bill settlement, matching the ByTotal row builders above; test 3
        // passes false together with the ByEntry builders.
        param.setTotal(true);                                   //整单结算支持
        // The same org id feeds both the settlement org and the lookup of the settle entry
        // parameter on the next line.
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);                                  //结算组织
        // The settle entry parameter is derived from the org id through
        // ArApHelper.getApSettleParam; every test here uses this same call.
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));
        // Settlement writes to the stored bills. The checks below reload them by id rather than
        // reading the in-memory recBill and payBill.
        service.manualSettle(mainRows, asstRows, param);

        //3、验证手工结算后的正确性
        Long[] mainIds = new Long[1];
        // Each id array holds one bill here, and the checker methods read index 0 only.
        mainIds[0] = recBill.getLong("id");
        Long[] asstIds = new Long[1];
        asstIds[0] = payBill.getLong("id");
        checkForSettleForTestRecPay_001_1(mainIds, asstIds);

        //4、取消支付
        OperationResult cancelPayRusult = OperationServiceHelper.executeOperate("cancelpay", "cas_paybill", asstIds, OperateOption.create());
        // assertResult fails the test if cancelling payment failed. The following sleep gives the
        // asynchronous unsettlement 10 seconds before the check expects both bills back at their
        // initial state.
        OperationHelper.assertResult(cancelPayRusult);
        //异步取消结算是否成功
        Thread.sleep(10000);

        //5、验证取消结算的正确性
        checkForUnSettleForTestRecPay_001_1(mainIds, asstIds);
    }

    /**
     * 收款冲付款-整单-一对多-相同金额
     */
    @TestMethod(2)
    @DisplayName("收款冲付款-整单-一对多-相同金额")
    @Test
    public void testRecPay_001_2() throws InterruptedException {
        //1、准备数据
        //1.1、基础数据(保证账簿启用且已启用)
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        //1.2、准备源单
        //1.2.1、准备收款单
        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(2);
        // A single receipt entry of 100, matched by two payment bills of 50 each.
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(1));
        DynamicObject recBill = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecPayMSettle_CasRec_001_2_0",
                org, entryInfoRecList);
        //1.2.2、准备付款单0
        List<CasPayBillDataDetailVO> entryInfoPayList = new ArrayList<>(1);
        // No seq is set on this entry, unlike the receipt entries.
        entryInfoPayList.add(CasPayBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50)));
        // The same one-entry list of 50 builds both payment bills, so payBill0 and payBill1 each
        // hold one 50 entry.
        DynamicObject payBill0 = CasPayBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecPayMSettle_CasPay_001_2_0",
                org, entryInfoPayList);
        //1.2.3、准备付款单1
        DynamicObject payBill1 = CasPayBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecPayMSettle_CasPay_001_2_1",
                org, entryInfoPayList);
        //1.3、准备调用手工结算的数据集合
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(recBill, BigDecimal.valueOf(100), false);
        // Each payment bill contributes 50 through its own BillRowVO, so the assistant side totals
        // 100 and matches the 100 main row.
        List<BillRowVO> asstBills = new ArrayList<>(2);
        BillRowVO rowModel = new BillRowVO(payBill0, BigDecimal.valueOf(50));
        BillRowVO rowModel0 = new BillRowVO(payBill1, BigDecimal.valueOf(50));
        asstBills.add(rowModel);
        asstBills.add(rowModel0);
        // This overload takes a list of bill/amount pairs, one-to-many, where test 1 passes a
        // single bill and total.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(asstBills, false);

        //2、创建手工操作, 获取执行手工结算所需的参数ManualSettleParam, 调用service
        //创建手工操作
        RecPayManualSettleService service = new RecPayManualSettleService();
        //获取执行手工结算所需的参数ManualSettleParam, 调用service
        ManualSettleParam param = new ManualSettleParam();
        // Whole-bill mode, as in test 1.
        param.setTotal(true);                                   //整单结算支持
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);                                  //结算组织
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));
        // The row arrays and param built here are passed unchanged to two later settlements in
        // this test.
        service.manualSettle(mainRows, asstRows, param);

        //3、验证手工结算后的正确性
        Long[] mainIds = new Long[1];
        mainIds[0] = recBill.getLong("id");
        // Both payment bill ids go to the checks; the settle-record checks use the full arrays.
        Long[] asstIds = new Long[2];
        asstIds[0] = payBill0.getLong("id");
        asstIds[1] = payBill1.getLong("id");
        checkForSettleForTestRecPay_001_2(mainIds, asstIds);

        //4、取消结算
        Set<Long> settleRecordIds = ManualSettleUnitTestHelper.getSettleRecordIds(mainIds, asstIds, false);
        // Finds the settle records linking these bills and unsettles them directly on
        // ap_settlerecord. The check runs right after with no wait, unlike the cancelpay and
        // cancelrec paths.
        OperationResult unSettleResult = OperationServiceHelper.executeOperate("unsettle",
                "ap_settlerecord", settleRecordIds.toArray(), OperateOption.create());
        // Stops the test if unsettlement failed, before the state check.
        OperationHelper.assertResult(unSettleResult);

        //5、验证取消结算的正确性
        checkForUnSettleForTestRecPay_001_2(mainIds, asstIds);

        //6、再次手工结算后取消收款
        service.manualSettle(mainRows, asstRows, param);
        // After the same rows are settled again, the finished state must hold once more before the
        // cancel-receipt path is tried.
        checkForSettleForTestRecPay_001_2(mainIds, asstIds);
        // Cancelling the receipt on the main bill is the second reversal path. Like cancelpay, it
        // is followed by a 10-second wait before the state check.
        OperationResult cancelRecRusult = OperationServiceHelper.executeOperate("cancelrec", "cas_recbill", mainIds, OperateOption.create());
        OperationHelper.assertResult(cancelRecRusult);
        //异步取消结算是否成功
        Thread.sleep(10000);
        // Expects the receipt and payment bills back at their initial state and no settle records
        // for the pair.
        checkForUnSettleForTestRecPay_001_2(mainIds, asstIds);

        //7、重新设置收款单状态为D
        DynamicObject[] recBills = CasRecBillTestDataProvider.loadData(mainIds);
        // Loads fresh copies from storage and sets billstatus to D on each, so the third
        // settlement in step 8 starts from that status.
        for (DynamicObject bill : recBills) {
            bill.set("billstatus", "D");
        }
        // Saves the changed status before settling again.
        SaveServiceHelper.save(recBills);


        //8、第三次手工结算后取消其中一张付款单的支付
        service.manualSettle(mainRows, asstRows, param);
        // Confirms the full finished state again before only one payment is cancelled.
        checkForSettleForTestRecPay_001_2(mainIds, asstIds);
        //取消支付0
        OperationResult cancelPayRusult = OperationServiceHelper.executeOperate("cancelpay",
                "cas_paybill", new Long[] {asstIds[0]}, OperateOption.create());
        // Only asstIds[0] has its payment cancelled; payBill1 stays settled. A 20-second wait
        // follows, longer than the other cancel paths, before the partial-state check.
        OperationHelper.assertResult(cancelPayRusult);
        //异步取消结算是否成功
        Thread.sleep(20000);
        // Passes the cancelled payment bill's id so the check can expect initial state for that
        // bill and finished state for the other.
        checkForUnSettleForTestRecPay_001_2_0(mainIds, asstIds, asstIds[0]);
    }

    /**
     * 收款冲付款-分录-一对多-相同金额
     */
    @TestMethod(3)
    @DisplayName("收款冲付款-分录-一对多-相同金额")
    @Test
    public void testRecPay_001_3() {
        //1、准备数据
        //1.1、基础数据(保证账簿启用且已启用)
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        //1.2、准备源单
        //1.2.1、准备收款单
        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(2);
        // One receipt entry of 100, settled at entry level against one entry on each of two
        // payment bills.
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(1));
        // Builds the receipt bill whose first entry is targeted by entry-level settlement.
        DynamicObject recBill = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecPayMSettle_CasRec_001_3_0",
                org, entryInfoRecList);
        //1.2.2、准备付款单0
        List<CasPayBillDataDetailVO> entryInfoPayList = new ArrayList<>(2);
        // Each payment bill gets a single 50 entry from this shared list, so the two entry rows
        // add up to the receipt entry's 100.
        entryInfoPayList.add(CasPayBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50)).setSeq(1));
        // Built before the entry rows, which read entry index 0 from it.
        DynamicObject payBill0 = CasPayBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecPayMSettle_CasPay_001_3_0",
                org, entryInfoPayList);
        //1.2.3、准备付款单1
        DynamicObject payBill1 = CasPayBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecPayMSettle_CasPay_001_3_1",
                org, entryInfoPayList);
        //1.3、准备调用手工结算的数据集合
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByEntry(recBill,
                recBill.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(100), false);
        // EntryRowVO pins the exact payment entry plus the amount, 50 each, where BillRowVO in
        // test 2 names only the bill.
        List<EntryRowVO> asstBills = new ArrayList<>(2);
        EntryRowVO row1 = new EntryRowVO(payBill0, payBill0.getDynamicObjectCollection("entry").get(0),
                BigDecimal.valueOf(50));
        EntryRowVO row2 = new EntryRowVO(payBill1, payBill1.getDynamicObjectCollection("entry").get(0),
                BigDecimal.valueOf(50));
        asstBills.add(row1);
        asstBills.add(row2);
        // Builds the assistant rows from those entry pairs, the entry-level counterpart of
        // buildAsstRowsByTotal.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByEntry(asstBills, false);

        //2、创建手工操作, 获取执行手工结算所需的参数ManualSettleParam, 调用service
        //创建手工操作
        RecPayManualSettleService service = new RecPayManualSettleService();
        //获取执行手工结算所需的参数ManualSettleParam, 调用service
        ManualSettleParam param = new ManualSettleParam();
        // false switches to entry settlement, matching the ByEntry row builders; the rows carry
        // specific entries instead of whole bills.
        param.setTotal(false);                                   //分录结算支持
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);                                  //结算组织
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));
        // This test ends after the settled-state check; there is no reversal step.
        service.manualSettle(mainRows, asstRows, param);

        //3、验证手工结算后的正确性
        Long[] mainIds = new Long[1];
        mainIds[0] = recBill.getLong("id");
        Long[] asstIds = new Long[2];
        asstIds[0] = payBill0.getLong("id");
        asstIds[1] = payBill1.getLong("id");
        // The receipt entry is fully used (100 = 50 + 50), so the finished checks apply to both
        // sides.
        checkForSettleForTestRecPay_001_3(mainIds, asstIds);
    }

    /**
     * 付款(预付)冲收款(预收)-整单-一对一-不同金额
     */
    @TestMethod(4)
    @DisplayName("付款(预付)冲收款(预收)-整单-一对一-不同金额")
    @Test
    public void testRecPay_001_4() {
        //1、准备数据
        //1.1、基础数据(保证账簿启用且已启用)
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        //1.2、准备源单
        //1.2.1、准备预收单
        List<ReceivedBillDataDetailVO> entryInfoRecList = new ArrayList<>(1);
        // The received bill gets two entries of 100, 200 in total; no seq is set on them.
        entryInfoRecList.add(ReceivedBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)));
        entryInfoRecList.add(ReceivedBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)));
        // Builds the received bill; the same code string is passed for the paid bill below.
        DynamicObject receivedBill = ReceivedBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecPayMSettle_Paid_001_5_0",
                org, entryInfoRecList);
        //1.2.2、准备预付单
        List<PaidBillDataDetailVO> entryInfoPayList = new ArrayList<>(1);
        // The paid bill holds 100 + 50 = 150, the amount settled on both sides.
        entryInfoPayList.add(PaidBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)));
        entryInfoPayList.add(PaidBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50)));
        DynamicObject paidBill = PaidBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecPayMSettle_Paid_001_5_0",
                org, entryInfoPayList);
        //1.3、准备调用手工结算的数据集合
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(receivedBill,
                BigDecimal.valueOf(150), false);
        // 150 on each side: the whole paid bill against 150 of the received bill's 200.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(paidBill, BigDecimal.valueOf(150), false);

        //2、创建手工操作, 获取执行手工结算所需的参数ManualSettleParam, 调用service
        //创建手工操作
        RecPayManualSettleService service = new RecPayManualSettleService();
        //获取执行手工结算所需的参数ManualSettleParam, 调用service
        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);                                   //整单结算支持
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);                                  //结算组织
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));
        // Whole-bill settlement of received against paid bills uses the same service and settle
        // entry parameter as the cash bills.
        service.manualSettle(mainRows, asstRows, param);

        //3、验证手工结算后的正确性
        Long[] mainIds = new Long[1];
        mainIds[0] = receivedBill.getLong("id");
        Long[] asstIds = new Long[1];
        asstIds[0] = paidBill.getLong("id");
        // Only the settled state is checked for this pair; no reversal follows.
        checkForSettleForTestRecPay_001_4(mainIds, asstIds);

    }


    /**
     * 检查手工结算后的正确性
     * @param mainIds 主单ID
     * @param asstIds 从单ID
     */
    private void checkForSettleForTestRecPay_001_1(Long[] mainIds, Long[] asstIds) {
        //1、校验主单状态
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        // Only the first loaded receipt bill is inspected; mainIds holds a single id.
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        DynamicObjectCollection entries = needCheckMainBill.getDynamicObjectCollection("entry");
        // First entry: all 100 used by the 150 settlement, so the second expected figure is 0.
        DynamicObject entry0 = entries.get(0);
        CasRecBillTestChecker.validateBillLockAndSettleAmt(entry0, BigDecimal.valueOf(100),
                BigDecimal.ZERO, BigDecimal.valueOf(100), BigDecimal.valueOf(100),
                BigDecimal.ZERO, BigDecimal.ZERO);

        DynamicObject entry1 = entries.get(1);
        // Second entry: the remaining 50 of the 150 is applied, leaving 50 open, so every figure
        // here is 50.
        CasRecBillTestChecker.validateBillLockAndSettleAmt(entry1, BigDecimal.valueOf(50),
                BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50),
                BigDecimal.valueOf(50), BigDecimal.valueOf(50));

        //2、校验从单状态
        DynamicObject[] needCheckAsstBills = CasPayBillTestDataProvider.loadData(asstIds);
        // The payment bill was settled in full (150 of 150), so it must pass the finished check.
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // Checks the payment bill after full settlement.
        CasPayBillTestChecker.validateFinishCasPayBill(needCheckAsstBill);

        //3、校验结算结果&核销流水
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }


    /**
     * 校验取消结算单据状态
     * @param mainIds 主单ID
     * @param asstIds 从单ID
     */
    private void checkForUnSettleForTestRecPay_001_1(Long[] mainIds, Long[] asstIds) {
        //1、校验主单状态
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        // Cancelling payment must return the receipt bill to its initial state, undoing the
        // partial settlement on both entries.
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        CasRecBillTestChecker.validateInitialBill(needCheckMainBill);
        //2、校验从单状态
        DynamicObject[] needCheckAsstBills = CasPayBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];

        // The payment bill must also be back at its initial state once its payment is cancelled.
        CasPayBillTestChecker.validateInitialCasPayBill(needCheckAsstBill);

        //3、校验结算记录已被删除
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, false);
    }

    /**
     * 校验手工结算单据状态
     * @param mainIds 主单ID
     * @param asstIds 从单ID
     */
    private void checkForSettleForTestRecPay_001_2(Long[] mainIds, Long[] asstIds) {
        //1、校验主单状态
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        // The receipt bill was fully settled (100 against 50 + 50), so the whole-bill finished
        // check applies.
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        CasRecBillTestChecker.validateFinishBill(needCheckMainBill);
        //2、校验从单状态
        DynamicObject[] needCheckAsstBills = CasPayBillTestDataProvider.loadData(asstIds);
        // Only the first bill returned by loadData is checked by status; both ids still reach the
        // settle-record check.
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];

        // Checks one payment bill for the finished state.
        CasPayBillTestChecker.validateFinishCasPayBill(needCheckAsstBill);

        //3、校验结算结果&核销流水
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }


    /**
     * 校验取消结算单据状态
     * @param mainIds 主单ID
     * @param asstIds 从单ID
     */
    private void checkForUnSettleForTestRecPay_001_2(Long[] mainIds, Long[] asstIds) {
        //1、校验主单状态
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        // Shared by both full-reversal paths in test 2, unsettle and cancel receipt, which must
        // leave the same initial state.
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        CasRecBillTestChecker.validateInitialBill(needCheckMainBill);
        //2、校验从单状态
        DynamicObject[] needCheckAsstBills = CasPayBillTestDataProvider.loadData(asstIds);
        // As in the settled check, only the first loaded payment bill is inspected.
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];

        // Checks that payment bill for its initial state.
        CasPayBillTestChecker.validateInitialCasPayBill(needCheckAsstBill);

        //3、校验结算记录已被删除
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, false);
    }


    /**
     * 校验取消结算单据状态(取消其中一张付款单的支付)
     * @param mainIds 主单ID
     * @param asstIds 从单ID
     * @param cancelPayAsstId 被取消支付的从单ID
     */
    private void checkForUnSettleForTestRecPay_001_2_0(Long[] mainIds, Long[] asstIds, Long cancelPayAsstId) {
        //1、校验主单状态
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        // One of the two 50 payments was cancelled, so the receipt entry's 100 is half settled:
        // every figure below is 50.
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        DynamicObjectCollection entries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject entry = entries.get(0);
        // Checks the receipt entry after the partial reversal.
        CasRecBillTestChecker.validateBillLockAndSettleAmt(entry, BigDecimal.valueOf(50),
                BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50),
                BigDecimal.valueOf(50), BigDecimal.valueOf(50));
        //2、校验从单状态
        DynamicObject[] needCheckAsstBills = CasPayBillTestDataProvider.loadData(asstIds);
        // loadData may return the bills in any order, so each bill is matched by id rather than by
        // array position.
        for (DynamicObject needCheckAsstBill : needCheckAsstBills) {
            Long asstBillId = needCheckAsstBill.getLong("id");
            // The bill whose payment was cancelled must be back at its initial state; the other
            // keeps its finished state.
            if (asstBillId.equals(cancelPayAsstId)) {
                CasPayBillTestChecker.validateInitialCasPayBill(needCheckAsstBill);
            } else {
                CasPayBillTestChecker.validateFinishCasPayBill(needCheckAsstBill);
            }
        }
        //3、校验结算记录
        DynamicObject[] settleRecords = SettleRecordTestHelper.loadData(mainIds, asstIds, false);
        // Exactly one settle record must remain for the pair, the one for the payment bill that is
        // still paid.
        KDAssert.assertEquals(true, settleRecords.length == 1);
        DynamicObject settleRecord = settleRecords[0];
        // The surviving record carries the 50 of the payment that was not cancelled.
        SettleRecordTestChecker.checkSettleAmt(settleRecord, BigDecimal.valueOf(50));
        //4、校验核销流水
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }


    /**
     * 校验手工结算单据状态
     * @param mainIds 主单ID
     * @param asstIds 从单ID
     */
    private void checkForSettleForTestRecPay_001_3(Long[] mainIds, Long[] asstIds) {
        //1、校验主单状态
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        // Entry-level settlement used the whole 100 of the receipt entry, so the receipt bill is
        // expected finished.
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        CasRecBillTestChecker.validateFinishBill(needCheckMainBill);
        //2、校验从单状态
        DynamicObject[] needCheckAsstBills = CasPayBillTestDataProvider.loadData(asstIds);
        // Only the first loaded payment bill is status-checked; both ids go to the settle-record
        // check.
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];

        // Checks that payment bill for the finished state.
        CasPayBillTestChecker.validateFinishCasPayBill(needCheckAsstBill);

        //3、校验结算结果&核销流水
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }


    /**
     * 付款(预付)冲收款(预收)-整单-一对一-不同金额
     * @param mainIds 主单ID
     * @param asstIds 从单ID
     */
    private void checkForSettleForTestRecPay_001_4(Long[] mainIds, Long[] asstIds) {
        //1、校验主单状态
        DynamicObject[] needCheckMainBills = ReceivedBillTestDataProvider.loadData(mainIds);
        // The received bill had 200 and 150 was settled, so the figures below trace how the 150
        // fills its entries.
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        DynamicObjectCollection entries = needCheckMainBill.getDynamicObjectCollection("entry");

        DynamicObject entry0 = entries.get(0);
        // Entry 0: 100 settled with 0 open.
        ReceivedSettleTestChecker.checkEntry(entry0, BigDecimal.valueOf(100), BigDecimal.ZERO);

        DynamicObject entry1 = entries.get(1);
        // Entry 1: the remaining 50 of the 150 is settled, leaving 50 of its 100 open.
        ReceivedSettleTestChecker.checkEntry(entry1, BigDecimal.valueOf(50), BigDecimal.valueOf(50));

        //2、校验从单状态
        DynamicObject[] needCheckAsstBills = PaidBillTestDataProvider.loadData(asstIds);
        // The paid bill's 150 was fully consumed, so neither entry keeps an open amount.
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        entries = needCheckAsstBill.getDynamicObjectCollection("entry");

        entry0 = entries.get(0);
        // Paid entry 0: 100 settled, 0 open.
        PaidSettleTestChecker.checkEntry(entry0, BigDecimal.valueOf(100), BigDecimal.ZERO);

        entry1 = entries.get(1);
        // Paid entry 1: 50 settled, 0 open, which closes the whole 150.
        PaidSettleTestChecker.checkEntry(entry1, BigDecimal.valueOf(50), BigDecimal.ZERO);


        //3、校验结算结果&核销流水
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }
}
