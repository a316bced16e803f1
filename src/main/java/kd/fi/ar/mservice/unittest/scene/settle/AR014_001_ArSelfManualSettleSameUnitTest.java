/*
 * Tests ArSelfManualSettleService, which settles receivable bills against receivable bills of
 * opposite sign in the same organization, and checks what is saved. Each test builds its bills
 * from price and quantity pairs through FinArBillTestDataProvider. It turns them into main rows
 * with positive amounts and assistant rows with negative amounts through
 * ManualSettleUnitTestHelper, then calls manualSettle with a ManualSettleParam that carries the
 * org id. It then reloads the bills by id and hands them to the private check methods. Several
 * tests undo the settlement by unaudit or unsettle and check that both sides go back to their
 * initial state.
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
import kd.fi.ar.mservice.ArSelfManualSettleService;
import kd.fi.arapcommon.helper.ArApHelper;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.unittest.framework.check.FinArBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.SettleRecordTestChecker;
import kd.fi.arapcommon.unittest.framework.dataprovider.BaseDataTestProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.FinArBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.entity.FinArBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.helper.SettleRecordTestHelper;
import kd.fi.arapcommon.unittest.scene.process.settle.BillRowVO;
import kd.fi.arapcommon.unittest.scene.process.settle.EntryRowVO;
import kd.fi.arapcommon.unittest.scene.process.settle.ManualSettleUnitTestHelper;
import kd.fi.arapcommon.vo.ManualSettleParam;

import org.junit.Test;

/**
 * 应收红蓝对冲手工结算
 *
 */
public class AR014_001_ArSelfManualSettleSameUnitTest extends AbstractJUnitTestWithOutFormPlugIn {

    /**
     * Whole-bill, one-to-one case with unequal totals: a 200 main bill against a -150 counter
     * bill. Only 150 can be offset, so the main bill is expected to stay partly settled. The
     * settlement is then undone by unauditing the counter bill.
     */
    @DisplayName("应收红蓝对冲-计划行-整单-一对一-不同金额-双分录")
    @TestMethod(1)
    @Test
    public void testArSelf_001_1() {
        // 准备数据
        final DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        // Two rows of price 100 × quantity 1 give the main bill a total of 200.
        final List<FinArBillDataDetailVO> entryInfo_ar_list = new ArrayList<>(2);
        entryInfo_ar_list.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)));
        entryInfo_ar_list.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)));
        // Each test passes its own string here, ending in _0 for the main bill and _1 or _2 for
        // counter bills. The returned bill is the one whose id is read later for the checks.
        final DynamicObject arBill0 = FinArBillTestDataProvider.buildByPriceAndQuantity("ArSelfManualSettle_Ar_001_1_0", org, entryInfo_ar_list);

        final List<FinArBillDataDetailVO> entryInfo_ar_list1 = new ArrayList<>(2);
        // Negative quantities give the counter bill rows of -100 and -50, a total of -150.
        entryInfo_ar_list1.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(-1)));
        entryInfo_ar_list1.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50)).setQuantity(BigDecimal.valueOf(-1)));
        final DynamicObject arBill1 = FinArBillTestDataProvider.buildByPriceAndQuantity("ArSelfManualSettle_Ar_001_1_1", org, entryInfo_ar_list1);

        // data
        // 1. 应收
        // 单据总金额：100 + 100 = 200
        // 本次结算金额：150
        // 结清金额：150
        // 部分结算金额：
        //      1. 数据1
        //          结清金额：75
        //          部分结算金额：25
        //      2. 数据2
        //          结清金额：75
        //          部分结算金额：25
        // 2. 应收（-）
        // 单据总金额：-100 + -50 = -150
        // 本次结算金额：-150
        // 结清金额：-150
        // 部分结算金额：-
        // 3. 抵消金额：150

        // 执行结算
        final DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill0, BigDecimal.valueOf(150), false);
        // The main rows carry +150 and the assistant rows -150. The two totals have equal
        // magnitude, which is what lets the whole counter bill be consumed.
        final DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(arBill1, BigDecimal.valueOf(-150), false);

        // Each test creates a new service instance. In test 2, this instance, the rows and the
        // param are reused for three manualSettle calls.
        final ArSelfManualSettleService service = new ArSelfManualSettleService();
        final ManualSettleParam param = new ManualSettleParam();
        // Set to true where the rows come from buildMainRowsByTotal and buildAsstRowsByTotal. The
        // entry-level tests 3 and 6 set false instead.
        param.setTotal(true);
        final Long orgId = org.getLong("id");
        param.setOrgPk(orgId);//组织
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));//服务取数参数

        // The return value is not inspected. Success is judged only by reloading the bills and
        // settle records in the check method that follows.
        service.manualSettle(mainRows, asstRows, param);

        // 检查结算
        final Long[] mainIds = new Long[]{arBill0.getLong("id")};
        // Only ids are handed to the checks, so they read the saved state through loadData rather
        // than these in-memory bill objects.
        final Long[] asstIds = new Long[]{arBill1.getLong("id")};
        // Must run before the unaudit below, because that step changes the saved state this check
        // reads.
        this.checkForSettleForTestArSelf_001_1(mainIds, asstIds);

        // 执行反审核
        final OperationResult unAuditRusult = OperationServiceHelper.executeOperate("unaudit", "ar_finarbill", asstIds, OperateOption.create());
        // assertResult fails the test if the unaudit of the counter bill does not succeed. The
        // next check expects that unauditing this one side also leaves the main bill initial and
        // removes the settle record.
        OperationHelper.assertResult(unAuditRusult);

        // 检查反结算
        this.checkForUnSettleForTestArSelf_001_1(mainIds, asstIds);

    }

    /**
     * Whole-bill, one-to-many case: a 100 main bill is fully offset by two -50 bills. The
     * settlement is then undone three ways in turn: unsettle on the settle records, unaudit of the
     * main bill, and unaudit of one counter bill. The bills are settled again with the same rows
     * between each undo.
     */
    @DisplayName("应收红蓝对冲-计划行-整单-一对多-相同金额")
    @TestMethod(2)
    @Test
    public void testArSelf_001_2() {
        // 准备数据
        final DynamicObject org = BaseDataTestProvider.getPlanInitOrg();

        // A single 100 row, so buildMainRowsByTotal with 100 covers the whole bill.
        final List<FinArBillDataDetailVO> entryInfo_ar_list = new ArrayList<>(1);
        entryInfo_ar_list.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)));
        final DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArSelfManualSettle_Ar_001_2_0", org, entryInfo_ar_list);

        final List<FinArBillDataDetailVO> entryInfo_ar_list1 = new ArrayList<>(1);
        entryInfo_ar_list1.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50)).setQuantity(BigDecimal.valueOf(-1)));
        final DynamicObject arBill1 = FinArBillTestDataProvider.buildByPriceAndQuantity("ArSelfManualSettle_Ar_001_2_1", org, entryInfo_ar_list1);

        final List<FinArBillDataDetailVO> entryInfo_ar_list2 = new ArrayList<>(1);
        // The second counter bill matches the first, so together they offset 50 + 50 = 100.
        entryInfo_ar_list2.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50)).setQuantity(BigDecimal.valueOf(-1)));
        final DynamicObject arBill2 = FinArBillTestDataProvider.buildByPriceAndQuantity("ArSelfManualSettle_Ar_001_2_2", org, entryInfo_ar_list2);

        // data
        // 1. 应收
        // 单据总金额：100
        // 本次结算金额：100
        // 结清金额：100
        // 部分结算金额：100
        // 2. 应收（-）1
        // 单据总金额：-50
        // 本次结算金额：-50
        // 结清金额：-50
        // 部分结算金额：-
        // 3. 应收（-）2
        // 单据总金额：-50
        // 本次结算金额：-50
        // 结清金额：-50
        // 部分结算金额：-
        // 4. 抵消金额：50 + 50 = 100
        // 执行结算
        final DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill, BigDecimal.valueOf(100), false);

        // Each BillRowVO pairs one counter bill with its own amount, so one main bill is matched
        // against several assistant bills in a single manualSettle call.
        final List<BillRowVO> asstBills = new ArrayList<>(2);
        final BillRowVO rowModel = new BillRowVO(arBill1, BigDecimal.valueOf(-50));
        final BillRowVO rowModel1 = new BillRowVO(arBill2, BigDecimal.valueOf(-50));
        asstBills.add(rowModel);
        asstBills.add(rowModel1);
        final DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(asstBills, false);

        final ArSelfManualSettleService service = new ArSelfManualSettleService();
        final ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        final Long orgId = org.getLong("id");
        param.setOrgPk(orgId);//组织
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));//服务取数参数

        service.manualSettle(mainRows, asstRows, param);

        // 检查结算
        final Long[] mainIds = new Long[]{arBill.getLong("id")};
        // Both counter ids go into asstIds, so the checks and the settle-record lookup cover both
        // pairings with the main bill.
        final Long[] asstIds = new Long[]{arBill1.getLong("id"), arBill2.getLong("id")};
        this.checkForSettleForTestArSelf_001_2(mainIds, asstIds);

        // 执行反结算
        final Set<Long> settleRecordIds = ManualSettleUnitTestHelper.getSettleRecordIds(mainIds, asstIds, false);

        // Unsettle runs as an operation on ar_settlerecord with the record ids found for this main
        // and assistant set. toArray passes them as an Object array.
        final OperationResult unSettleResult = OperationServiceHelper.executeOperate("unsettle", "ar_settlerecord", settleRecordIds.toArray(), OperateOption.create());
        OperationHelper.assertResult(unSettleResult);
        // 检查反结算
        this.checkForUnSettleForTestArSelf_001_2(mainIds, asstIds);

        // 重新执行结算
        service.manualSettle(mainRows, asstRows, param);
        // 检查结算
        this.checkForSettleForTestArSelf_001_2(mainIds, asstIds);

        // 执行反审核
        final OperationResult unAuditRusult = OperationServiceHelper.executeOperate("unaudit", "ar_finarbill", mainIds, OperateOption.create());
        // Unauditing the main bill is expected to undo the settlement with both counter bills. The
        // two-argument check below verifies this.
        OperationHelper.assertResult(unAuditRusult);
        // 检查反结算
        this.checkForUnSettleForTestArSelf_001_2(mainIds, asstIds);

        // 恢复单据状态后执行结算
        final DynamicObject[] arBills = FinArBillTestDataProvider.loadData(mainIds);
        // The main bill is reloaded after the unaudit, and its billstatus is set back to C so the
        // same mainRows can be settled a third time. The counter bills were not unaudited in this
        // step and are left as they are.
        for (final DynamicObject bill : arBills) {
            bill.set("billstatus", "C");
        }
        // Saves the status change. Without the save, the new value would stay only in these
        // in-memory objects.
        SaveServiceHelper.save(arBills);
        // 再执行结算
        service.manualSettle(mainRows, asstRows, param);
        // 检查结算
        this.checkForSettleForTestArSelf_001_2(mainIds, asstIds);

        // 执行反审核
        final OperationResult unAuditRusult1 = OperationServiceHelper.executeOperate("unaudit", "ar_finarbill", new Long[]{asstIds[0]}, OperateOption.create());
        // Only asstIds[0] is unaudited. The three-argument check therefore expects that counter
        // bill back to initial and the other still settled, which leaves 50 of the main bill's 100
        // settled.
        OperationHelper.assertResult(unAuditRusult1);
        // 检查反结算
        this.checkForUnSettleForTestArSelf_001_2(mainIds, asstIds, asstIds[0]);

    }

    /**
     * Entry-level version of test 2 on plan rows: the first planentity row of each bill is settled
     * with isTotal false. Only the settled state is checked.
     */
    @DisplayName("应收红蓝对冲-计划行-分录-一对多-相同金额")
    @TestMethod(3)
    @Test
    public void testArSelf_001_3() {
        // 准备数据
        final DynamicObject org = BaseDataTestProvider.getPlanInitOrg();

        final List<FinArBillDataDetailVO> entryInfo_ar_list = new ArrayList<>(1);
        entryInfo_ar_list.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)));
        final DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArSelfManualSettle_Ar_001_3_0", org, entryInfo_ar_list);

        final List<FinArBillDataDetailVO> entryInfo_ar_list1 = new ArrayList<>(1);
        entryInfo_ar_list1.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50)).setQuantity(BigDecimal.valueOf(-1)));
        final DynamicObject arBill1 = FinArBillTestDataProvider.buildByPriceAndQuantity("ArSelfManualSettle_Ar_001_3_1", org, entryInfo_ar_list1);

        final List<FinArBillDataDetailVO> entryInfo_ar_list2 = new ArrayList<>(1);
        entryInfo_ar_list2.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50)).setQuantity(BigDecimal.valueOf(-1)));
        final DynamicObject arBill2 = FinArBillTestDataProvider.buildByPriceAndQuantity("ArSelfManualSettle_Ar_001_3_2", org, entryInfo_ar_list2);

        // data
        // 1. 应收
        // 单据总金额：100
        // 本次结算金额：100
        // 结清金额：100
        // 部分结算金额：100
        // 2. 应收（-）1
        // 单据总金额：-50
        // 本次结算金额：-50
        // 结清金额：-50
        // 部分结算金额：-
        // 3. 应收（-）2
        // 单据总金额：-50
        // 本次结算金额：-50
        // 结清金额：-50
        // 部分结算金额：-
        // 4. 抵消金额：50 + 50 = 100
        // 执行结算
        final DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByEntry(arBill, arBill.getDynamicObjectCollection("planentity").get(0),
                BigDecimal.valueOf(100), false);

        final List<EntryRowVO> asstBills = new ArrayList<>(2);
        // Each EntryRowVO names the exact planentity row of a counter bill and its amount. Index 0
        // is the only row each bill has here.
        final EntryRowVO row1 = new EntryRowVO(arBill1, arBill1.getDynamicObjectCollection("planentity").get(0), BigDecimal.valueOf(-50));
        final EntryRowVO row2 = new EntryRowVO(arBill2, arBill2.getDynamicObjectCollection("planentity").get(0), BigDecimal.valueOf(-50));
        asstBills.add(row1);
        asstBills.add(row2);
        final DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByEntry(asstBills, false);

        final ArSelfManualSettleService service = new ArSelfManualSettleService();
        final ManualSettleParam param = new ManualSettleParam();
        // false because the rows were built per entry rather than per whole bill.
        param.setTotal(false);
        final Long orgId = org.getLong("id");
        param.setOrgPk(orgId);//组织
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));//服务取数参数

        service.manualSettle(mainRows, asstRows, param);

        // 检查结算
        final Long[] mainIds = new Long[]{arBill.getLong("id")};
        final Long[] asstIds = new Long[]{arBill1.getLong("id"), arBill2.getLong("id")};
        this.checkForSettleForTestArSelf_001_3(mainIds, asstIds);

    }

    /**
     * Whole-bill, one-to-one case on detail rows with equal totals, 200 against -200, so both
     * bills are expected to finish. The org comes from getDetailInitOrg instead of the
     * getPlanInitOrg used by tests 1 to 3.
     */
    @DisplayName("应收红蓝对冲-物料行-整单-一对一-同金额-双分录")
    @TestMethod(4)
    @Test
    public void testArSelf_001_4() throws InterruptedException {
        // 准备数据
        final DynamicObject org = BaseDataTestProvider.getDetailInitOrg();

        final List<FinArBillDataDetailVO> entryInfo_ar_list = new ArrayList<>(2);
        entryInfo_ar_list.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)));
        entryInfo_ar_list.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)));
        final DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArSelfManualSettle_Ar_001_4_0", org, entryInfo_ar_list);

        final List<FinArBillDataDetailVO> entryInfo_ar_list1 = new ArrayList<>(2);
        // Mirror of the main bill with quantity -1 on both rows, a total of -100 + -100 = -200.
        entryInfo_ar_list1.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(-1)));
        entryInfo_ar_list1.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(-1)));
        final DynamicObject arBill1 = FinArBillTestDataProvider.buildByPriceAndQuantity("ArSelfManualSettle_Ar_001_4_1", org, entryInfo_ar_list1);

        // data
        // 1. 应收
        // 单据总金额：100 + 100 = 200
        // 本次结算金额：200
        // 结清金额：200
        // 部分结算金额：
        //      1. 数据1
        //          结清金额：100
        //          部分结算金额：-
        //      2. 数据2
        //          结清金额：100
        //          部分结算金额：-
        // 2. 应收（-）
        // 单据总金额：-100 + -100 = -200
        // 本次结算金额：-200
        // 结清金额：-200
        // 部分结算金额：-
        // 3. 抵消金额：200

        // 执行结算
        final DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill, BigDecimal.valueOf(200), false);
        // Magnitudes match the full bill totals, so nothing is left unsettled on either side.
        final DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(arBill1, BigDecimal.valueOf(-200), false);

        final ArSelfManualSettleService service = new ArSelfManualSettleService();
        final ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        final Long orgId = org.getLong("id");
        param.setOrgPk(orgId);//组织
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));//服务取数参数

        service.manualSettle(mainRows, asstRows, param);

        // 检查结算
        final Long[] mainIds = new Long[]{arBill.getLong("id")};
        final Long[] asstIds = new Long[]{arBill1.getLong("id")};
        this.checkForSettleForTestArSelf_001_4(mainIds, asstIds);

        // Pauses 20 seconds (1000 ms × 20) between the settle check and the unaudit. This call is
        // why the method declares InterruptedException.
        Thread.sleep(1000L * 20L);
        // 执行反审核
        final OperationResult unAuditRusult = OperationServiceHelper.executeOperate("unaudit", "ar_finarbill", asstIds, OperateOption.create());
        // The unaudit target is the counter bill, as in test 1. The check below expects both bills
        // back to initial.
        OperationHelper.assertResult(unAuditRusult);

        // 检查反结算
        this.checkForUnSettleForTestArSelf_001_4(mainIds, asstIds);

    }

    /**
     * Mixed-sign rows inside each bill: the main bill nets 200 - 100 = 100 and the counter bill
     * -200 + 100 = -100. A whole-bill settlement of 100 therefore offsets the net totals.
     */
    @DisplayName("应收红蓝对冲-物料行-整单-一对一-同金额-正负分录")
    @TestMethod(5)
    @Test
    public void testArSelf_001_5() throws InterruptedException {
        // 准备数据
        // 单据2行明细数据，
        // 第1行：数量2，金额200；
        // 第2行：数量-1，金额-100；
        final DynamicObject org = BaseDataTestProvider.getDetailInitOrg();

        final List<FinArBillDataDetailVO> entryInfo_ar_list = new ArrayList<>(2);
        // setSeq gives the rows seq 1 and 2, matching the order the check method reads them with
        // get(0) and get(1).
        entryInfo_ar_list.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(2)).setSeq(1));
        entryInfo_ar_list.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(-1)).setSeq(2));
        final DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArSelfManualSettle_Ar_001_5_0", org, entryInfo_ar_list);

        // 单据2行明细数据，
        // 第1行：数量-2，金额-200；
        // 第2行：数量1，金额100；
        final List<FinArBillDataDetailVO> entryInfo_ar_list1 = new ArrayList<>(2);
        // Signs are reversed against the main bill: -2 × 100 on row 1 and 1 × 100 on row 2.
        entryInfo_ar_list1.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(-2)).setSeq(1));
        entryInfo_ar_list1.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(2));
        final DynamicObject arBill1 = FinArBillTestDataProvider.buildByPriceAndQuantity("ArSelfManualSettle_Ar_001_5_1", org, entryInfo_ar_list1);

        // data
        // 1. 应收
        // 单据总金额：200 + -100 = 100
        // 本次结算金额：100
        // 结清金额：100
        // 部分结算金额：
        //      1. 第一行
        //          结清金额：200
        //          部分结算金额：-
        //      2. 第二行
        //          结清金额：-100
        //          部分结算金额：-
        // 2. 应收（-）
        // 单据总金额：-200 + 100 = -100
        // 本次结算金额：-100
        // 结清金额：-100
        // 部分结算金额：-
        //      1. 第一行
        //          结清金额：-200
        //          部分结算金额：-
        //      2. 第二行
        //          结清金额：100
        //          部分结算金额：-
        // 3. 抵消金额：100

        // 执行结算
        final DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill, BigDecimal.valueOf(100), false);
        // Settled at the net totals, 100 and -100, not at the row amounts.
        final DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(arBill1, BigDecimal.valueOf(-100), false);

        final ArSelfManualSettleService service = new ArSelfManualSettleService();
        final ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        final Long orgId = org.getLong("id");
        param.setOrgPk(orgId);//组织
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));//服务取数参数

        service.manualSettle(mainRows, asstRows, param);

        // 检查结算
        final Long[] mainIds = new Long[]{arBill.getLong("id")};
        final Long[] asstIds = new Long[]{arBill1.getLong("id")};
        this.checkForSettleForTestArSelf_001_5(mainIds, asstIds);

        // Same 20-second pause as in test 4 before the counter bill is unaudited.
        Thread.sleep(1000L * 20L);
        // 执行反审核
        final OperationResult unAuditRusult = OperationServiceHelper.executeOperate("unaudit", "ar_finarbill", asstIds, OperateOption.create());
        OperationHelper.assertResult(unAuditRusult);

        // 检查反结算
        this.checkForUnSettleForTestArSelf_001_5(mainIds, asstIds);

    }

    /**
     * Entry-level, one-to-many case on detail rows: the first entry row of the 100 main bill is
     * settled against the first entry rows of two -50 bills.
     */
    @DisplayName("应收红蓝对冲-物料行-分录-一对多-同金额")
    @TestMethod(6)
    @Test
    public void testArSelf_001_6() {
        // 准备数据
        final DynamicObject org = BaseDataTestProvider.getDetailInitOrg();

        final List<FinArBillDataDetailVO> entryInfo_ar_list = new ArrayList<>(1);
        entryInfo_ar_list.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)));
        final DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArSelfManualSettle_Ar_001_6_0", org, entryInfo_ar_list);

        final List<FinArBillDataDetailVO> entryInfo_ar_list1 = new ArrayList<>(2);
        // The list capacity is 2, but each counter bill gets only one row of 50 × -1 = -50.
        entryInfo_ar_list1.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50)).setQuantity(BigDecimal.valueOf(-1)));
        final DynamicObject arBill1 = FinArBillTestDataProvider.buildByPriceAndQuantity("ArSelfManualSettle_Ar_001_6_1", org, entryInfo_ar_list1);

        final List<FinArBillDataDetailVO> entryInfo_ar_list2 = new ArrayList<>(2);
        entryInfo_ar_list2.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50)).setQuantity(BigDecimal.valueOf(-1)));
        final DynamicObject arBill2 = FinArBillTestDataProvider.buildByPriceAndQuantity("ArSelfManualSettle_Ar_001_6_2", org, entryInfo_ar_list2);

        // data
        // 1. 应收
        // 单据总金额：100
        // 本次结算金额：100
        // 结清金额：100
        // 部分结算金额：
        //   1. 明细
        //      结清金额：100
        //   2. 计划
        //      结清金额：100
        // 2. 应收（-）1
        // 单据总金额：-50
        // 本次结算金额：-50
        // 结清金额：-50
        // 部分结算金额：
        //   1. 明细
        //      结清金额：-50
        //   2. 计划
        //      结清金额：-50
        // 3. 应收（-）2
        // 单据总金额：-50
        // 本次结算金额：-50
        // 结清金额：-50
        // 部分结算金额：
        //   1. 明细
        //      结清金额：-50
        //   2. 计划
        //      结清金额：-50
        // 4. 抵消金额：50 + 50 = 100
        // 执行结算
        final DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByEntry(arBill, arBill.getDynamicObjectCollection("entry").get(0),
                BigDecimal.valueOf(100), false);

        final List<EntryRowVO> asstBills = new ArrayList<>(2);
        // Rows come from the entry collection here, whereas test 3 picks planentity rows.
        final EntryRowVO row1 = new EntryRowVO(arBill1, arBill1.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(-50));
        final EntryRowVO row2 = new EntryRowVO(arBill2, arBill2.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(-50));
        asstBills.add(row1);
        asstBills.add(row2);
        final DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByEntry(asstBills, false);

        final ArSelfManualSettleService service = new ArSelfManualSettleService();
        final ManualSettleParam param = new ManualSettleParam();
        // false as in test 3, because the rows are per entry.
        param.setTotal(false);
        final Long orgId = org.getLong("id");
        param.setOrgPk(orgId);//组织
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));//服务取数参数

        service.manualSettle(mainRows, asstRows, param);

        // 检查结算
        final Long[] mainIds = new Long[]{arBill.getLong("id")};
        final Long[] asstIds = new Long[]{arBill1.getLong("id"), arBill2.getLong("id")};
        this.checkForSettleForTestArSelf_001_6(mainIds, asstIds);

    }

    /**
     * Expected partial result of test 1. The main bill head is partsettle with amounts 150, 150,
     * 50, 50, where 50 = 200 - 150. Each 100 entry row expects 75 or 25, because 150 shared by two
     * equal rows gives 75 each and leaves 100 - 75 = 25. The counter bill's whole -150 was offset,
     * so it is checked as finished.
     */
    private void checkForSettleForTestArSelf_001_1(final Long[] mainIds, final Long[] asstIds) {
        // 应收
        // 单据总金额：100 + 100 = 200
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];

        FinArBillTestChecker.validateHeadSettleStatus(needCheckMainBill, "partsettle");
        // The two 150 figures equal the settled amount, and the two 50 figures equal the 200 total
        // minus 150.
        FinArBillTestChecker.validateHeadSettleAmt(needCheckMainBill, BigDecimal.valueOf(150), BigDecimal.valueOf(150), BigDecimal.valueOf(50), BigDecimal.valueOf(50));

        // 分录
        DynamicObjectCollection entries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject entry0 = entries.get(0);
        // Six amounts for the row: 75 in the first, third and fourth positions and 25 in the
        // others. They must sum back to the row's 100 (75 + 25).
        FinArBillTestChecker.validateDetailLockAndSettleAmt(entry0, BigDecimal.valueOf(75), BigDecimal.valueOf(25), BigDecimal.valueOf(75), BigDecimal.valueOf(75), BigDecimal.valueOf(25),
                BigDecimal.valueOf(25));

        DynamicObject entry1 = entries.get(1);
        FinArBillTestChecker.validateDetailLockAndSettleAmt(entry1, BigDecimal.valueOf(75), BigDecimal.valueOf(25), BigDecimal.valueOf(75), BigDecimal.valueOf(75), BigDecimal.valueOf(25),
                BigDecimal.valueOf(25));

        // 检查反关联关系表
        // 检查单据状态
        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        // Index 0 is the only counter bill in this test.
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];

        // Expected finished, because the counter bill's entire -150 was offset.
        FinArBillTestChecker.validateFinishBill(needCheckAsstBill, true, false);
        // 检查反关联关系表
        // 单据总金额：-100 + -50 = -150
        // 本次结算金额：-150
        // 结清金额：-150
        // 部分结算金额：-
        // 3. 抵消金额：150
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);

    }

    /**
     * Expects both bills back in their initial state and no settlement record left for the pair.
     */
    private void checkForUnSettleForTestArSelf_001_1(final Long[] mainIds, final Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);

        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        FinArBillTestChecker.validateInitialBill(needCheckAsstBill);

        // No settle record may remain between these ids after the counter bill was unaudited.
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, false);

    }

    /**
     * Used after each of the three settlements in test 2. validateFinishBill reads only the
     * counter bill at index 0, while the settle-record check receives both asstIds.
     */
    private void checkForSettleForTestArSelf_001_2(final Long[] mainIds, final Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];

        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);
        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        FinArBillTestChecker.validateFinishBill(needCheckAsstBill, true, false);

        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }

    /**
     * Expected state after only unAuditAsstId is unaudited: the main bill keeps the 50 settled
     * against the other counter bill. Its head is partsettle with all four amounts at 50, and its
     * single entry and plan rows show 50 in all six positions (100 - 50 = 50).
     */
    private void checkForUnSettleForTestArSelf_001_2(final Long[] mainIds, final Long[] asstIds, final Long unAuditAsstId) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];

        FinArBillTestChecker.validateHeadSettleStatus(needCheckMainBill, "partsettle");
        FinArBillTestChecker.validateHeadSettleAmt(needCheckMainBill, BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50));

        // 分录
        DynamicObjectCollection entries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject entry0 = entries.get(0);
        FinArBillTestChecker.validateDetailLockAndSettleAmt(entry0, BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50),
                BigDecimal.valueOf(50));

        // 计划
        DynamicObjectCollection planEntries = needCheckMainBill.getDynamicObjectCollection("planentity");
        DynamicObject planEntry0 = planEntries.get(0);
        FinArBillTestChecker.validatePlanLockAndSettleAmt(planEntry0, BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50), BigDecimal.valueOf(50),
                BigDecimal.valueOf(50));

        // 检查反关联关系表
        // 检查单据状态
        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        // Each counter bill is matched by id: the unaudited one must be initial and the other
        // still finished.
        for (final DynamicObject needCheckAsstBill : needCheckAsstBills) {
            final Long asstBillId = needCheckAsstBill.getLong("id");
            if (asstBillId.equals(unAuditAsstId)) {
                FinArBillTestChecker.validateInitialBill(needCheckAsstBill);
            } else {
                FinArBillTestChecker.validateFinishBill(needCheckAsstBill, true, false);
            }
        }

        // 对应单笔结算记录50
        final DynamicObject[] settleRecords = SettleRecordTestHelper.loadData(mainIds, asstIds, false);
        // Exactly one settle record must remain: the one for the counter bill that was not
        // unaudited.
        KDAssert.assertEquals(true, settleRecords.length == 1);

        final DynamicObject settleRecord = settleRecords[0];

        // Its amount is 50, the offset of the remaining -50 bill.
        SettleRecordTestChecker.checkSettleAmt(settleRecord, BigDecimal.valueOf(50));

        // The amount and journal check still runs over both asstIds, although one of them no
        // longer has a record.
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }

    /**
     * Expected state after unsettle or after unauditing the main bill: both sides initial and no
     * settle record. needCheckAsstBill is loaded only from index 0.
     */
    private void checkForUnSettleForTestArSelf_001_2(final Long[] mainIds, final Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);

        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        FinArBillTestChecker.validateInitialBill(needCheckAsstBill);

        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, false);
    }

    /**
     * Expected settled state for test 3: the main bill and the counter bill at index 0 are
     * finished, then the settle amounts and journal are checked for the whole set.
     */
    private void checkForSettleForTestArSelf_001_3(final Long[] mainIds, final Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);

        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        FinArBillTestChecker.validateFinishBill(needCheckAsstBill, true, false);
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }

    /**
     * With equal totals of 200 and -200, both bills are expected finished. In test 1 the main bill
     * stays partsettle instead.
     */
    private void checkForSettleForTestArSelf_001_4(final Long[] mainIds, final Long[] asstIds) {
        // 应收
        // 单据总金额：100 + 100 = 200
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);
        // 检查反关联关系表
        // 检查单据状态
        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        FinArBillTestChecker.validateFinishBill(needCheckAsstBill, true, false);
        // 检查反关联关系表
        // 单据总金额：-100 + -100 = -200
        // 本次结算金额：-200
        // 结清金额：-200
        // 部分结算金额：-
        // 3. 抵消金额：200
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }

    /**
     * Both bills must be back to initial and no settle record left for the pair after the counter
     * bill's unaudit.
     */
    private void checkForUnSettleForTestArSelf_001_4(final Long[] mainIds, final Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);

        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        FinArBillTestChecker.validateInitialBill(needCheckAsstBill);

        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, false);
    }

    /**
     * Expected figures for mixed-sign rows. Each bill's head is partsettle, even though its net
     * total was fully offset. The main bill's first entry expects 100 in all six positions, and
     * its second entry -100 in three positions and 0 in three. The counter bill mirrors this with
     * the signs flipped.
     */
    private void checkForSettleForTestArSelf_001_5(final Long[] mainIds, final Long[] asstIds) {
        // 应收
        // 单据总金额：200 + -100 = 100
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        FinArBillTestChecker.validateHeadSettleStatus(needCheckMainBill, "partsettle");
        // Head amounts 0, 0, 100, 100: the first pair is zero and the second pair equals the
        // bill's net 100.
        FinArBillTestChecker.validateHeadSettleAmt(needCheckMainBill, BigDecimal.valueOf(0), BigDecimal.valueOf(0),
                BigDecimal.valueOf(100), BigDecimal.valueOf(100));

        // 分录
        DynamicObjectCollection entries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject entry0 = entries.get(0);
        FinArBillTestChecker.validateDetailLockAndSettleAmt(entry0, BigDecimal.valueOf(100), BigDecimal.valueOf(100),
                BigDecimal.valueOf(100), BigDecimal.valueOf(100), BigDecimal.valueOf(100), BigDecimal.valueOf(100));
        DynamicObject entry1 = entries.get(1);
        // The negative row expects -100 in the first, third and fourth positions and 0 in the
        // second, fifth and sixth.
        FinArBillTestChecker.validateDetailLockAndSettleAmt(entry1, BigDecimal.valueOf(-100), BigDecimal.valueOf(0),
                BigDecimal.valueOf(-100), BigDecimal.valueOf(-100), BigDecimal.valueOf(0), BigDecimal.valueOf(0));

        // 计划
        DynamicObjectCollection planEntries = needCheckMainBill.getDynamicObjectCollection("planentity");
        DynamicObject planEntry0 = planEntries.get(0);
        // The single plan row holds the net 100 in the second, fifth and sixth positions and 0 in
        // the others.
        FinArBillTestChecker.validatePlanLockAndSettleAmt(planEntry0, BigDecimal.valueOf(0), BigDecimal.valueOf(100),
                BigDecimal.valueOf(0), BigDecimal.valueOf(0), BigDecimal.valueOf(100), BigDecimal.valueOf(100));

        // 检查反关联关系表
        // 检查单据状态
        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        FinArBillTestChecker.validateHeadSettleStatus(needCheckAsstBill, "partsettle");
        // Counter bill head mirrors the main bill: 0, 0, then the net -100 twice.
        FinArBillTestChecker.validateHeadSettleAmt(needCheckAsstBill, BigDecimal.valueOf(0), BigDecimal.valueOf(0),
                BigDecimal.valueOf(-100), BigDecimal.valueOf(-100));

        // 分录
        entries = needCheckAsstBill.getDynamicObjectCollection("entry");
        entry0 = entries.get(0);
        FinArBillTestChecker.validateDetailLockAndSettleAmt(entry0, BigDecimal.valueOf(-100), BigDecimal.valueOf(-100),
                BigDecimal.valueOf(-100), BigDecimal.valueOf(-100), BigDecimal.valueOf(-100), BigDecimal.valueOf(-100));
        entry1 = entries.get(1);
        // The counter bill's positive row expects 100 where the main bill's negative row expects
        // -100, with zeros in the same positions.
        FinArBillTestChecker.validateDetailLockAndSettleAmt(entry1, BigDecimal.valueOf(100), BigDecimal.valueOf(0),
                BigDecimal.valueOf(100), BigDecimal.valueOf(100), BigDecimal.valueOf(0), BigDecimal.valueOf(0));

        // 计划
        planEntries = needCheckAsstBill.getDynamicObjectCollection("planentity");
        planEntry0 = planEntries.get(0);
        // The counter plan row carries the net -100 in the positions where the main plan row has
        // 100.
        FinArBillTestChecker.validatePlanLockAndSettleAmt(planEntry0, BigDecimal.valueOf(0), BigDecimal.valueOf(-100),
                BigDecimal.valueOf(0), BigDecimal.valueOf(0), BigDecimal.valueOf(-100), BigDecimal.valueOf(-100));

        // 对应单笔结算记录
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }

    /**
     * Same expectations as the other unsettle checks: both bills initial and no settle record
     * after the counter bill's unaudit.
     */
    private void checkForUnSettleForTestArSelf_001_5(final Long[] mainIds, final Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);

        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        FinArBillTestChecker.validateInitialBill(needCheckAsstBill);

        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, false);
    }

    /**
     * Expected settled state for test 6: the main bill and both counter bills finished after the
     * 100 = 50 + 50 entry settlement.
     */
    private void checkForSettleForTestArSelf_001_6(final Long[] mainIds, final Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);

        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        // Unlike test 2, where only index 0 is checked, each counter bill is checked.
        for (final DynamicObject needCheckAsstBill : needCheckAsstBills) {
            FinArBillTestChecker.validateFinishBill(needCheckAsstBill, true, false);
        }

        // Settle amounts and journal are checked once for the whole main and assistant set, after
        // the bill checks.
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }
}
