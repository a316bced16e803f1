/*
 * Drives RecSelfManualSettleService through five scenarios, each with positive main bills and
 * negative assistant bills: whole-bill one-to-one with unequal totals, whole-bill one-to-many,
 * whole-bill with mixed-sign entries, entry-level one-to-many, and a whole-bill case built on
 * ReceivedBill data. Each test builds its bills through a test data provider and turns them into
 * main and assistant settle rows with ManualSettleUnitTestHelper. It then fills a
 * ManualSettleParam with the org and that org's settle entry parameter, calls manualSettle, and
 * reloads the bills by id to assert per-entry amounts and settle records. Most tests then undo the
 * settlement, either by running cancelrec on a bill or unsettle on the settle records, and assert
 * the bills are back in their initial state with no settle record left. The private check methods
 * are matched to the tests by their numeric suffix.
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
import kd.fi.ar.mservice.RecSelfManualSettleService;
import kd.fi.arapcommon.helper.ArApHelper;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.unittest.framework.check.CasRecBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.ReceivedSettleTestChecker;
import kd.fi.arapcommon.unittest.framework.check.SettleRecordTestChecker;
import kd.fi.arapcommon.unittest.framework.dataprovider.BaseDataTestProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.CasRecBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.ReceivedBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.entity.CasRecBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.ReceivedBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.helper.SettleRecordTestHelper;
import kd.fi.arapcommon.unittest.scene.process.settle.BillRowVO;
import kd.fi.arapcommon.unittest.scene.process.settle.EntryRowVO;
import kd.fi.arapcommon.unittest.scene.process.settle.ManualSettleUnitTestHelper;
import kd.fi.arapcommon.vo.ManualSettleParam;

import org.junit.Test;

/**
 * 收款单内部红蓝手工冲销
 */
public class AR014_001_RecSelfManualSettleSameUnitTest extends AbstractJUnitTestWithOutFormPlugIn {

    /**
     * 收款红蓝对冲-整单-一对一-不同金额
     */
    @TestMethod(1)
    @DisplayName("收款红蓝对冲-整单-一对一-不同金额")
    @Test
    public void testRecSelf_001_1(){

        // Every test starts from the same org from BaseDataTestProvider; its id later goes on the
        // settle param, so the bills and the settlement share one org.
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();

        // 主单:单据id, 单据编号, 组织, 总金额:200, 分录(金额:100, 100) -> 未结算冲销金额200
        // 价税合计, 未结算冲销, 结算冲销, 累计结算冲销, 累计锁定金额, 累计未冲金额, 累计已冲金额
        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(2);
        // Two entries of 100 give the main bill a total of 200; setSeq numbers them 1 and 2, and
        // the settled-state check reads them back by index 0 and 1 and expects different amounts
        // on each.
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(1));
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(2));
        // Each bill in this class gets its own number string, ending in the test number and a side
        // index: 0 for the main bill, 1 or 2 for the assistant bills.
        DynamicObject recBill = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecSelfMSettle_CasRec_001_1_0", org, entryInfoRecList);

        // 对方:单据id, 单据编号, 组织, 总金额:-150, 分录(金额:-100, -50) -> 未结算冲销金额-150
        // 价税合计, 未结算冲销, 结算冲销, 累计结算冲销, 累计锁定金额, 累计未冲金额, 累计已冲金额
        List<CasRecBillDataDetailVO> entryInfoRecList1 = new ArrayList<>(2);
        // Entries of -100 and -50 give the assistant bill a total of -150, smaller in magnitude
        // than the main bill's 200, so the main bill can only be partly offset.
        entryInfoRecList1.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(-100)).setSeq(1));
        entryInfoRecList1.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(-50)).setSeq(2));
        DynamicObject recBill1 = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecSelfMSettle_CasRec_001_1_1", org, entryInfoRecList1);

        // 结算信息
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(recBill, BigDecimal.valueOf(150), false);
        // The main rows ask for 150 and these rows for -150; the two amounts cancel and equal the
        // whole assistant total, leaving 50 of the main bill's 200 unsettled.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(recBill1, BigDecimal.valueOf(-150), false);

        //结算服务
        RecSelfManualSettleService service = new RecSelfManualSettleService();

        // setTotal(true) pairs with the ByTotal row builders; test 4 builds ByEntry rows and
        // passes false instead.
        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        // The settle entry parameter is looked up for the same org id that is set as OrgPk, so
        // both describe one org.
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));
        // The return of manualSettle is not inspected; the outcome is judged only by reloading
        // bills and settle records in the check method below.
        service.manualSettle(mainRows, asstRows, param);

        // The checks reload bills from these ids instead of reusing the recBill objects built
        // above, so they see the stored values after settlement.
        Long[] mainIds = new Long[]{recBill.getLong("id")};
        Long[] asstIds = new Long[]{recBill1.getLong("id")};
        // 验证结算流水与单据, 最终状态
        checkForSettleForTestRecSelf_001_1(mainIds, asstIds);

        // cancelrec runs on the assistant bill only, yet the following check expects both bills
        // back in their initial state and no settle record between them.
        OperationResult cancelRecRusult = OperationServiceHelper.executeOperate("cancelrec", "cas_recbill",
                asstIds, OperateOption.create());
        OperationHelper.assertResult(cancelRecRusult);
        // 验证结算流水与单据, 初始状态
        checkForUnSettleForTestRecSelf_001_1(mainIds, asstIds);
    }

    /**
     * 收款红蓝对冲-整单-一对多-相同金额
     */
    @TestMethod(2)
    @DisplayName("收款红蓝对冲-整单-一对多-相同金额")
    @Test
    public void testRecSelf_001_2(){

        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();

        // 主单:单据id, 单据编号, 组织, 总金额:100, -> 未结算冲销金额100
        // 价税合计, 未结算冲销, 结算冲销, 累计结算冲销, 累计锁定金额, 累计未冲金额, 累计已冲金额
        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(1);
        // A single entry of 100 with no seq set gives the main bill a total of 100.
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)));
        DynamicObject recBill = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecSelfMSettle_CasRec_001_2_0", org, entryInfoRecList);

        // 对方1:单据id, 单据编号, 组织, 总金额:-50, -> 未结算冲销金额-50
        // 价税合计, 未结算冲销, 结算冲销, 累计结算冲销, 累计锁定金额, 累计未冲金额, 累计已冲金额
        List<CasRecBillDataDetailVO> entryInfoRecList1 = new ArrayList<>(1);
        // This one -50 entry list feeds both assistant bills below, so recBill1 and recBill2 are
        // built with identical entries and totals of -50 each.
        entryInfoRecList1.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(-50)));
        DynamicObject recBill1 = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecSelfMSettle_CasRec_001_2_1", org, entryInfoRecList1);

        // 对方2:单据id, 单据编号, 组织, 总金额:-50, -> 未结算冲销金额-50
        // 价税合计, 未结算冲销, 结算冲销, 累计结算冲销, 累计锁定金额, 累计未冲金额, 累计已冲金额
        DynamicObject recBill2 = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecSelfMSettle_CasRec_001_2_2", org, entryInfoRecList1);

        // 结算信息
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(recBill, BigDecimal.valueOf(100), false);
        // One main row for 100 against two assistant rows of -50 each: -50 + -50 = -100 cancels
        // the main amount exactly, so every bill is expected to finish.
        List<BillRowVO> asstBills = new ArrayList<>(2);
        BillRowVO rowModel = new BillRowVO(recBill1, BigDecimal.valueOf(-50));
        BillRowVO rowModel0 = new BillRowVO(recBill2, BigDecimal.valueOf(-50));
        asstBills.add(rowModel);
        asstBills.add(rowModel0);
        // This overload of buildAsstRowsByTotal takes BillRowVO pairs of bill and amount, one per
        // assistant bill, instead of a single bill and amount.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(asstBills, false);
        //结算服务
        RecSelfManualSettleService service = new RecSelfManualSettleService();

        // The same param, service, mainRows and asstRows are reused by all three manualSettle
        // calls in this test.
        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));
        service.manualSettle(mainRows, asstRows, param);

        // These id arrays are built once and serve every check, the settle record lookup and both
        // cancelrec calls below.
        Long[] mainIds = new Long[]{recBill.getLong("id")};
        Long[] asstIds = new Long[]{recBill1.getLong("id"), recBill2.getLong("id")};
        // 验证结算流水与单据, 最终状态
        checkForSettleForTestRecSelf_001_2(mainIds, asstIds);

        // Settle record ids linked to these bills are collected so unsettle can run on the
        // ar_settlerecord entity instead of on a bill.
        Set<Long> settleRecordIds = ManualSettleUnitTestHelper.getSettleRecordIds(mainIds, asstIds, false);
        //删除结算记录
        OperationResult unSettleResult = OperationServiceHelper.executeOperate("unsettle",
                "ar_settlerecord", settleRecordIds.toArray(), OperateOption.create());
        // After unsettle, the same initial-state check as after cancelrec applies: bills back to
        // initial and no settle records.
        OperationHelper.assertResult(unSettleResult);
        // 验证结算流水与单据, 初始状态
        checkForUnSettleForTestRecSelf_001_2(mainIds, asstIds);

        //执行结算
        service.manualSettle(mainRows, asstRows, param);
        // 验证结算流水与单据, 最终状态
        checkForSettleForTestRecSelf_001_2(mainIds, asstIds);
        //取消收款
        OperationResult cancelrecRusult = OperationServiceHelper.executeOperate("cancelrec", "cas_recBill", mainIds,
                OperateOption.create());
        OperationHelper.assertResult(cancelrecRusult);
        // 验证结算流水与单据, 初始状态
        checkForUnSettleForTestRecSelf_001_2(mainIds, asstIds);

        // 直接修改主单单据状态并保存, 不调用操作
        DynamicObject[] recBills = CasRecBillTestDataProvider.loadData(mainIds);
        // billstatus is set to "D" on each reloaded main bill and stored with SaveServiceHelper,
        // so no operation runs; the next manualSettle with the same rows is then expected to
        // settle fully again.
        for (DynamicObject bill : recBills) {
            bill.set("billstatus", "D");
        }
        SaveServiceHelper.save(recBills);

        //执行结算
        service.manualSettle(mainRows, asstRows, param);
        // 验证结算流水与单据, 最终状态
        checkForSettleForTestRecSelf_001_2(mainIds, asstIds);

        // cancelrec now runs only on the first assistant bill and leaves the second one settled:
        // of the main 100, 50 stays offset and 50 is freed, which the partial-state check asserts.
        cancelrecRusult = OperationServiceHelper.executeOperate("cancelrec", "cas_recBill", new Long[]{asstIds[0]},
                OperateOption.create());
        OperationHelper.assertResult(cancelrecRusult);
        // 验证结算流水与单据, 部分状态
        checkForUnSettleForTestRecSelf_001_2_0(mainIds, asstIds, asstIds[0]);
    }

    /**
     * 收款红蓝对冲-整单-一对一-同金额-正负分录
     */
    @TestMethod(3)
    @DisplayName("收款红蓝对冲-整单-一对一-同金额-正负分录")
    @Test
    public void testRecSelf_001_3(){

        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();

        // 主单:单据id, 单据编号, 组织, 总金额:100, 分录(金额:200, -100) -> 未结算冲销金额100
        // 价税合计, 未结算冲销, 结算冲销, 累计结算冲销, 累计锁定金额, 累计未冲金额, 累计已冲金额
        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(2);
        // Entries of 200 and -100 sum to 100, so the main bill mixes signs within itself.
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(200)).setSeq(1));
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(-100)).setSeq(2));
        DynamicObject recBill = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecSelfMSettle_CasRec_001_3_0", org, entryInfoRecList);

        // 对方:单据id, 单据编号, 组织, 总金额:-100, 分录(金额:-200, 100) -> 未结算冲销金额-100
        // 价税合计, 未结算冲销, 结算冲销, 累计结算冲销, 累计锁定金额, 累计未冲金额, 累计已冲金额
        List<CasRecBillDataDetailVO> entryInfoRecList1 = new ArrayList<>(2);
        // Entries of -200 and 100 mirror the main bill with flipped signs and sum to -100.
        entryInfoRecList1.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(-200)).setSeq(1));
        entryInfoRecList1.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(2));
        DynamicObject recBill1 = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecSelfMSettle_CasRec_001_3_1", org, entryInfoRecList1);

        // 结算信息
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(recBill, BigDecimal.valueOf(100), false);
        // 100 against -100 covers both bill totals completely.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(recBill1, BigDecimal.valueOf(-100), false);

        //结算服务
        RecSelfManualSettleService service = new RecSelfManualSettleService();

        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));
        service.manualSettle(mainRows, asstRows, param);

        Long[] mainIds = new Long[]{recBill.getLong("id")};
        Long[] asstIds = new Long[]{recBill1.getLong("id")};
        // 验证结算流水与单据, 最终状态
        checkForSettleForTestRecSelf_001_3(mainIds, asstIds);

        // cancelrec on the assistant bill; the check expects both bills initial again, including
        // the mixed-sign entries.
        OperationResult cancelrecRusult = OperationServiceHelper.executeOperate("cancelrec", "cas_recBill", asstIds,
                OperateOption.create());
        OperationHelper.assertResult(cancelrecRusult);
        // 验证结算流水与单据, 初始状态
        checkForUnSettleForTestRecSelf_001_3(mainIds, asstIds);
    }

    /**
     * 收款红蓝对冲-分录-一对多-相同金额
     */
    @TestMethod(4)
    @DisplayName("收款红蓝对冲-分录-一对多-相同金额")
    @Test
    public void testRecSelf_001_4(){
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();

        // 主单:单据id, 单据编号, 组织, 总金额:100, 分录(金额:100) -> 未结算冲销金额100
        // 价税合计, 未结算冲销, 结算冲销, 累计结算冲销, 累计锁定金额, 累计未冲金额, 累计已冲金额
        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(2);
        // The main bill has a single entry of 100, which the entry-level rows below select with
        // get(0).
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(1));
        DynamicObject recBill = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecSelfMSettle_CasRec_001_4_0", org, entryInfoRecList);

        // 对方1:单据id, 单据编号, 组织, 总金额:-50, 分录(金额:-50) -> 未结算冲销金额-50
        // 价税合计, 未结算冲销, 结算冲销, 累计结算冲销, 累计锁定金额, 累计未冲金额, 累计已冲金额
        List<CasRecBillDataDetailVO> entryInfoRecList1 = new ArrayList<>(1);
        // One -50 entry, reused for both assistant bills below.
        entryInfoRecList1.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(-50)));
        DynamicObject recBill1 = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecSelfMSettle_CasRec_001_4_1", org, entryInfoRecList1);

        // 对方2: 单据id, 单据编号, 组织, 总金额:-50, 分录(金额:-50) -> 未结算冲销金额-50
        // 价税合计, 未结算冲销, 结算冲销, 累计结算冲销, 累计锁定金额, 累计未冲金额, 累计已冲金额
        DynamicObject recBill2 = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecSelfMSettle_CasRec_001_4_2", org, entryInfoRecList1);

        // 结算信息
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByEntry(recBill,recBill.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(100), false);
        // Each EntryRowVO ties a bill, its first entry and the amount -50; two of them give -100
        // against the main entry's 100.
        List<EntryRowVO> asstBills = new ArrayList<>(2);
        EntryRowVO row1 = new EntryRowVO(recBill1, recBill1.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(-50));
        EntryRowVO row2 = new EntryRowVO(recBill2, recBill2.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(-50));
        asstBills.add(row1);
        asstBills.add(row2);
        // buildAsstRowsByEntry takes entry-level rows, unlike the ByTotal builders in the other
        // tests.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByEntry(asstBills, false);

        //结算服务
        RecSelfManualSettleService service = new RecSelfManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        // false here pairs with the entry-level rows above.
        param.setTotal(false);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));
        // No undo step follows; this test ends after the settled-state check and leaves the bills
        // settled.
        service.manualSettle(mainRows, asstRows, param);

        Long[] mainIds = new Long[]{recBill.getLong("id")};
        Long[] asstIds = new Long[]{recBill1.getLong("id"), recBill2.getLong("id")};
        // 验证结算流水与单据, 最终状态
        checkForSettleForTestRecSelf_001_4(mainIds, asstIds);
    }

    /**
     * 收款红蓝对冲(预付)-整单-一对一-不同金额
     */
    @TestMethod(5)
    @DisplayName("收款红蓝对冲(预付)-整单-一对一-不同金额")
    @Test
    public void testRecSelf_001_5() throws InterruptedException {

        // This test uses the ReceivedBill data provider and ReceivedSettleTestChecker instead of
        // the CasRecBill ones.
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();

        // 主单:单据id, 单据编号, 组织, 分录100, 分录100
        List<ReceivedBillDataDetailVO> entryInfoRecList = new ArrayList<>(1);
        // Two entries of 100 with no seq give a total of 200.
        entryInfoRecList.add(ReceivedBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)));
        entryInfoRecList.add(ReceivedBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)));
        DynamicObject receivedBill = ReceivedBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecSelfMS_Received_001_5_0", org, entryInfoRecList);

        // 对方:单据id, 单据编号, 组织, 分录-100, 分录-100
        List<ReceivedBillDataDetailVO> entryInfoRecList1 = new ArrayList<>(2);
        // Entries of -100 and -100 with seq 1 and 2 give a total of -200.
        entryInfoRecList1.add(ReceivedBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(-100)).setSeq(1));
        entryInfoRecList1.add(ReceivedBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(-100)).setSeq(2));
        DynamicObject receiveBill1 = ReceivedBillTestDataProvider.buildByEntryPriceTaxTotal(
                "RecSelfMS_Received_001_5_1", org, entryInfoRecList1);

        // 结算信息
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(receivedBill, BigDecimal.valueOf(200), false);
        // 200 against -200 settles both whole bills.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(receiveBill1, BigDecimal.valueOf(-200), false);

        //结算服务
        RecSelfManualSettleService service = new RecSelfManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));
        service.manualSettle(mainRows, asstRows, param);

        Long[] mainIds = new Long[]{receivedBill.getLong("id")};
        Long[] asstIds = new Long[]{receiveBill1.getLong("id")};
        // 验证结算流水与单据, 最终状态
        checkForSettleForTestRecSelf_001_5(mainIds, asstIds);

        // 休眠20秒后再删除结算记录
        Thread.sleep(20000);

        // The settle record lookup runs only after the fixed 20 second pause above; that sleep is
        // why the method declares InterruptedException.
        Set<Long> settleRecordIds = ManualSettleUnitTestHelper.getSettleRecordIds(mainIds, asstIds, false);
        //删除结算记录
        OperationResult unSettleResult = OperationServiceHelper.executeOperate("unsettle",
                "ar_settlerecord", settleRecordIds.toArray(), OperateOption.create());
        // The unsettled-state check below expects all four entries reverted and no settle record.
        OperationHelper.assertResult(unSettleResult);
        // 验证结算流水与单据, 初始状态
        checkForUnSettleForTestRecSelf_001_5(mainIds, asstIds);

    }

    /**
     * Reloads the main bill and checks its two entries separately, because the partial offset
     * leaves them in different states. Of the 150 settled, the first entry expects 100 in its
     * first, third and fourth checked amounts and 0 in the rest. The second entry expects 50 in
     * every position, so 100 + 50 = 150.
     */
    private void checkForSettleForTestRecSelf_001_1(Long[] mainIds, Long[] asstIds) {
        // 主单分录
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        DynamicObjectCollection entries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject entry0 = entries.get(0);
        CasRecBillTestChecker.validateBillLockAndSettleAmt(entry0,
                BigDecimal.valueOf(100), BigDecimal.valueOf(0), BigDecimal.valueOf(100), BigDecimal.valueOf(100), BigDecimal.valueOf(0), BigDecimal.valueOf(0));
        DynamicObject entry1 = entries.get(1);
        CasRecBillTestChecker.validateBillLockAndSettleAmt(entry1,
                BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50));

        // 对方单据全部冲销
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // The assistant bill's whole -150 was settled, so it is validated as finished as a whole
        // bill rather than entry by entry.
        CasRecBillTestChecker.validateFinishBill(needCheckAsstBill);

        // Settle amounts and journals are checked across both id arrays with the flag false, as in
        // every check here.
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds,false);
    }

    /**
     * Expects both bills back in their initial state and no settle record between the two id sets.
     */
    private void checkForUnSettleForTestRecSelf_001_1(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        CasRecBillTestChecker.validateInitialBill(needCheckMainBill);

        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        CasRecBillTestChecker.validateInitialBill(needCheckAsstBill);

        SettleRecordTestChecker.checkNotExist(mainIds, asstIds,false);
    }

    /**
     * validateFinishBill runs on the main bill and on the first loaded assistant bill; the settle
     * record check then covers all assistant ids.
     */
    private void checkForSettleForTestRecSelf_001_2(Long[] mainIds, Long[] asstIds) {
        // 主单	累计结算冲销:100, 累计锁定金额:100, 累计未冲金额:0, 累计已冲金额: 100
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        CasRecBillTestChecker.validateFinishBill(needCheckMainBill);

        // 负数分录	累计结算冲销:-50, 累计锁定金额:-50, 累计未冲金额:0, 累计已冲金额: -50
        // 负数分录	累计结算冲销: -50, 累计锁定金额:-50, 累计未冲金额:0, 累计已冲金额: -50
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        CasRecBillTestChecker.validateFinishBill(needCheckAsstBill);

        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds,false);
    }

    /**
     * Shared by both undo paths in test 2, unsettle and cancelrec on the main bill, so both are
     * expected to end in the same initial state.
     */
    private void checkForUnSettleForTestRecSelf_001_2(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        CasRecBillTestChecker.validateInitialBill(needCheckMainBill);

        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        CasRecBillTestChecker.validateInitialBill(needCheckAsstBill);

        SettleRecordTestChecker.checkNotExist(mainIds, asstIds,false);
    }

    /**
     * Partial-undo state for test 2: after the first assistant bill's cancelrec, the main entry
     * expects 50 in every checked amount, which is 100 minus the 50 released.
     */
    private void checkForUnSettleForTestRecSelf_001_2_0(Long[] mainIds, Long[] asstIds, Long cancelrecAsstId) {
        // 主单	累计结算冲销:50, 累计锁定金额:50, 累计未冲金额:50, 累计已冲金额: 50
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        DynamicObjectCollection entries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject entry0 = entries.get(0);
        CasRecBillTestChecker.validateBillLockAndSettleAmt(entry0,
                BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50));

        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        // The expectation is chosen by id, not by array position: the bill matching
        // cancelrecAsstId must be initial and the other one finished.
        for (DynamicObject needCheckAsstBill : needCheckAsstBills) {
            Long asstBillId = needCheckAsstBill.getLong("id");
            if (asstBillId.equals(cancelrecAsstId)) {
                // 负数填表	累计结算冲销:0, 累计锁定金额:0, 累计未冲金额:-50, 累计已冲金额: 0
                CasRecBillTestChecker.validateInitialBill(needCheckAsstBill);
            } else {
                // 负数分录	累计结算冲销:-50, 累计锁定金额:-50, 累计未冲金额:0, 累计已冲金额: -50
                CasRecBillTestChecker.validateFinishBill(needCheckAsstBill);
            }
        }


        // Exactly one settle record is expected to remain, for the still-settled assistant bill,
        // carrying 50.
        DynamicObject[] settleRecords = SettleRecordTestHelper.loadData(mainIds, asstIds,false);
        // 此处应只有一条结算流水
        KDAssert.assertEquals(true, settleRecords.length == 1);
        DynamicObject settleRecord = settleRecords[0];
        SettleRecordTestChecker.checkSettleAmt(settleRecord, BigDecimal.valueOf(50));

        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds,false);

    }

    /**
     * Mixed-sign entries: on the main bill the 200 entry expects 100 in every position. The -100
     * entry expects 0 in the first, third and fourth positions and -100 in the second, fifth and
     * sixth, following the parameter order of validateBillLockAndSettleAmt.
     */
    private void checkForSettleForTestRecSelf_001_3(Long[] mainIds, Long[] asstIds) {
        // 主单: 正数分录, 负数分录
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        DynamicObjectCollection entries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject entry0 = entries.get(0);
        CasRecBillTestChecker.validateBillLockAndSettleAmt(entry0,
                BigDecimal.valueOf(100), BigDecimal.valueOf(100), BigDecimal.valueOf(100), BigDecimal.valueOf(100), BigDecimal.valueOf(100), BigDecimal.valueOf(100));
        DynamicObject entry1 = entries.get(1);
        CasRecBillTestChecker.validateBillLockAndSettleAmt(entry1,
                BigDecimal.valueOf(0), BigDecimal.valueOf(-100), BigDecimal.valueOf(0), BigDecimal.valueOf(0), BigDecimal.valueOf(-100), BigDecimal.valueOf(-100));

        // 对方: 负数分录, 正数分录
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        // The assistant bill mirrors the main bill with flipped signs: -100 throughout on its -200
        // entry, and 0 or 100 on its 100 entry.
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        entries = needCheckAsstBill.getDynamicObjectCollection("entry");
        entry0 = entries.get(0);
        CasRecBillTestChecker.validateBillLockAndSettleAmt(entry0,
                BigDecimal.valueOf(-100), BigDecimal.valueOf(-100),
                BigDecimal.valueOf(-100), BigDecimal.valueOf(-100),
                BigDecimal.valueOf(-100), BigDecimal.valueOf(-100));
        entry1 = entries.get(1);
        CasRecBillTestChecker.validateBillLockAndSettleAmt(entry1,
                BigDecimal.valueOf(0), BigDecimal.valueOf(100), BigDecimal.valueOf(0), BigDecimal.valueOf(0), BigDecimal.valueOf(100), BigDecimal.valueOf(100));

        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds,false);
    }
    /**
     * Same initial-state expectation as in test 1, here with mixed-sign entries on both bills.
     */
    private void checkForUnSettleForTestRecSelf_001_3(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        CasRecBillTestChecker.validateInitialBill(needCheckMainBill);

        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        CasRecBillTestChecker.validateInitialBill(needCheckAsstBill);

        SettleRecordTestChecker.checkNotExist(mainIds, asstIds,false);
    }

    /**
     * Entry-level settlement is expected to leave the same finished state as a whole-bill one;
     * only the first loaded assistant bill is validated directly.
     */
    private void checkForSettleForTestRecSelf_001_4(Long[] mainIds, Long[] asstIds) {
        // 主单	累计结算冲销:100, 累计锁定金额:100, 累计未冲金额:0, 累计已冲金额: 100
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        CasRecBillTestChecker.validateFinishBill(needCheckMainBill);

        // 负数分录	累计结算冲销:-50, 累计锁定金额:-50, 累计未冲金额:0, 累计已冲金额: -50
        // 负数分录	累计结算冲销: -50, 累计锁定金额:-50, 累计未冲金额:0, 累计已冲金额: -50
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        CasRecBillTestChecker.validateFinishBill(needCheckAsstBill);

        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds,false);
    }

    /**
     * After settling, each entry of both bills expects its own amount, 100 or -100, as the first
     * value given to checkEntry and 0 as the second.
     */
    private void checkForSettleForTestRecSelf_001_5(Long[] mainIds, Long[] asstIds) {
        // 查询主单的金额
        DynamicObject[] needCheckMainBills = ReceivedBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        DynamicObjectCollection entries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject entry0 = entries.get(0);
        ReceivedSettleTestChecker.checkEntry(entry0, BigDecimal.valueOf(100), BigDecimal.valueOf(0));
        DynamicObject entry1 = entries.get(1);
        ReceivedSettleTestChecker.checkEntry(entry1, BigDecimal.valueOf(100), BigDecimal.valueOf(0));

        // 查询从单的金额
        DynamicObject[] needCheckAsstBills = ReceivedBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        entries = needCheckAsstBill.getDynamicObjectCollection("entry");
        entry0 = entries.get(0);
        ReceivedSettleTestChecker.checkEntry(entry0, BigDecimal.valueOf(-100), BigDecimal.valueOf(0));
        entry1 = entries.get(1);
        ReceivedSettleTestChecker.checkEntry(entry1, BigDecimal.valueOf(-100), BigDecimal.valueOf(0));

        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds,false);
    }

    /**
     * After unsettle the two values swap: 0 comes first and the entry amount second on all four
     * entries, and no settle record remains.
     */
    private void checkForUnSettleForTestRecSelf_001_5(Long[] mainIds, Long[] asstIds) {
        // 查询主单的金额
        DynamicObject[] needCheckMainBills = ReceivedBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        DynamicObjectCollection entries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject entry0 = entries.get(0);
        ReceivedSettleTestChecker.checkEntry(entry0, BigDecimal.valueOf(0), BigDecimal.valueOf(100));
        DynamicObject entry1 = entries.get(1);
        ReceivedSettleTestChecker.checkEntry(entry1, BigDecimal.valueOf(0), BigDecimal.valueOf(100));

        // 查询从单的金额
        DynamicObject[] needCheckAsstBills = ReceivedBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        entries = needCheckAsstBill.getDynamicObjectCollection("entry");
        entry0 = entries.get(0);
        ReceivedSettleTestChecker.checkEntry(entry0, BigDecimal.valueOf(0), BigDecimal.valueOf(-100));
        entry1 = entries.get(1);
        ReceivedSettleTestChecker.checkEntry(entry1, BigDecimal.valueOf(0), BigDecimal.valueOf(-100));

        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, false);
    }
}
