/*
 * Exercises receivable self-settlement between a positive receivable bill and negative receivable
 * bills in US dollars at exchange rate 2, then checks that reversing the settlement restores every
 * bill. Each test method builds its bills through the test data providers, turns them into main
 * and counterpart settle rows, and passes those rows with a ManualSettleParam to
 * ArSelfManualSettleService.manualSettle. Its paired checkForSettle method reloads the bills by id
 * and checks settlement state and settle records. A reversal step follows, either unauditing one
 * bill or unsettling the settle records, and only then the checkForUnSettle method, which expects
 * the bills back in their initial state and no settle records left.
 */
package kd.fi.ar.mservice.unittest.scene.settle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.unittest.DisplayName;
import kd.bos.form.unittest.TestMethod;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.unittest.AbstractJUnitTestWithOutFormPlugIn;
import kd.fi.ar.mservice.ArSelfManualSettleService;
import kd.fi.arapcommon.helper.ArApHelper;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.unittest.framework.check.FinArBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.SettleRecordTestChecker;
import kd.fi.arapcommon.unittest.framework.dataprovider.BaseDataTestProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.FinArBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.entity.FinArBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.FinArBillDataVO;
import kd.fi.arapcommon.unittest.framework.helper.SettleRecordTestHelper;
import kd.fi.arapcommon.unittest.scene.process.settle.EntryRowVO;
import kd.fi.arapcommon.unittest.scene.process.settle.ManualSettleUnitTestHelper;
import kd.fi.arapcommon.vo.ManualSettleParam;

import org.junit.Test;

/**
 * @description: 特殊场景之应收自冲
 */
public class AR014_002_ArSelfManualSettleDiffUnitTest extends AbstractJUnitTestWithOutFormPlugIn {

    /**
     * Pause in milliseconds, 5 × 1000 = 5000, that tests 1 and 3 wait between settling and
     * unauditing; tests 2 and 4 do not use it.
     */
    private static final long sleepTime = 5 * 1000;

    /**
     * Whole-bill settlement on the plan-row organization: one positive bill against one two-row
     * negative USD bill, reversed by unauditing the negative bill.
     */
    @TestMethod(value = 1)
    @DisplayName("应收红蓝对冲-异币别-计划行-整单-一对一-不同金额-双分录")
    @Test
    public void testArSelf_002_1() throws InterruptedException {
        //存货公司业务组织
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        //正向业务单据
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        // Two rows of price 100 × quantity 1 give the positive bill a total of 200, the amount
        // passed for the main rows below.
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(1));
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(2));
        //正收
        DynamicObject arBill0 = FinArBillTestDataProvider.buildByPriceAndQuantity("ArSelf_Diff_MS_Ar_002_1_0",org,entryInfoArList);
        //反向业务单据
        // 构造红蓝应收单数据
        FinArBillDataVO arInfo1 = FinArBillDataVO.New().setBillNo("ArSelf_Diff_MS_Ar_002_1_1")
                .setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id"))
                .setExchangerate(BigDecimal.valueOf(2)).setOrg(org);
        // 应收单-负向业务单据
        List<FinArBillDataDetailVO> entryInfoArList1 = new ArrayList<>(2);
        // Quantity -1 makes these rows negative: 100 × -1 plus 50 × -1 gives the USD bill a total
        // of -150, the counterpart amount passed below, so the two sides differ in amount as well
        // as currency.
        entryInfoArList1.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(-1)).setSeq(1));
        entryInfoArList1.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50)).setQuantity(BigDecimal.valueOf(-1)).setSeq(2));
        //负收
        DynamicObject arBill1 = FinArBillTestDataProvider.buildByPriceAndQuantity(arInfo1 ,entryInfoArList1);
        // 【主体】准备生成应收自冲需要的客户结算信息
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill0 ,BigDecimal.valueOf(200) ,true);
        // 【对方】准备生成应收自冲需要的客户结算信息
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(arBill1,BigDecimal.valueOf(-150),true);
        // A new service instance per test; the param carries the whole-bill flag, the
        // cross-currency flag, the organization id and its AR settle parameters, all set before
        // manualSettle is called.
        ArSelfManualSettleService service = new ArSelfManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        // True here, matching rows built with buildMainRowsByTotal and buildAsstRowsByTotal; tests
        // 2 and 4 pair false with entry-built rows.
        param.setTotal(true);
        // Set in all four tests, each of which settles a USD counterpart bill at exchange rate 2
        // against a main bill built without an explicit currency.
        param.setDiffCurrencySettle(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        // Settle parameters are looked up with the same organization id passed to setOrgPk, so
        // both refer to the organization the bills were built in.
        param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));
        // The checks right after this call reload the bills and expect them already settled, so
        // the settlement must be complete when manualSettle returns.
        service.manualSettle(mainRows, asstRows, param);
        //单据结描校验
        Long[] mainIds = new Long[]{arBill0.getLong("id")};
        // These ids are used for both the checks and the reversal; the checks reload the bills by
        // id instead of inspecting arBill0 and arBill1.
        Long[] asstIds = new Long[]{arBill1.getLong("id")};
        // Runs before any reversal so it sees the settled state.
        this.checkForSettleForTestArSelf_002_1(mainIds,asstIds);
        //反审核
        Thread.sleep(sleepTime);
        // 应收单-负向业务单据，进行反审核
        OperationResult unAuditRusult =
                OperationServiceHelper.executeOperate("unaudit", "ar_finarbill", asstIds, OperateOption.create());
        // Unaudit targets only the negative bill, yet the check that follows expects both bills
        // and the settle records reset, so the test relies on unauditing one side undoing the
        // whole settlement.
        OperationHelper.assertResult(unAuditRusult);
        //反结描校验
        this.checkForUnSettleForTestArSelf_002_1(mainIds,asstIds);
    }

    /**
     * Entry-level settlement on the plan-row organization: one 200 positive row against two
     * separate -50 USD bills, reversed by unsettling the settle records.
     */
    @TestMethod(value = 2)
    @DisplayName("应收红蓝对冲-异币别-计划行-分录-一对多-不同金额")
    @Test
    public void testArSelf_002_2() {
        //存货公司业务组织
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        //正向业务单据
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(1);
        // A single row of 200 × 1; no seq is set, unlike test 1.
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(200)).setQuantity(BigDecimal.valueOf(1)));
        //正收
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArSelf_Diff_MS_Ar_002_2_0",org,entryInfoArList);

        // 构造红蓝应收单数据2
        FinArBillDataVO arInfo1 = FinArBillDataVO.New().setBillNo("ArSelf_Diff_MS_Ar_002_2_1_1")
                .setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id"))
                .setExchangerate(BigDecimal.valueOf(2)).setOrg(org);
        // 构造红蓝应收单数据3
        FinArBillDataVO arInfo2 = FinArBillDataVO.New().setBillNo("ArSelf_Diff_MS_Ar_002_2_1_2")
                .setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id"))
                .setExchangerate(BigDecimal.valueOf(2)).setOrg(org);
        // 应收单-负向业务单据
        List<FinArBillDataDetailVO> entryInfoArList1 = new ArrayList<>(1);
        // One row of 50 × -1 = -50; this same list feeds both negative bills below, so they get
        // identical rows and differ only in bill number.
        entryInfoArList1.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50)).setQuantity(BigDecimal.valueOf(-1)));
        //负收2
        DynamicObject arBill1 = FinArBillTestDataProvider.buildByPriceAndQuantity(arInfo1 ,entryInfoArList1);
        //负收3
        DynamicObject arBill2 = FinArBillTestDataProvider.buildByPriceAndQuantity(arInfo2, entryInfoArList1);

        // 【主体】应收单-正向业务单据
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByEntry(arBill,arBill.getDynamicObjectCollection("planentity").get(0),BigDecimal.valueOf(200),false);
        // 【对方】应收单-负向业务单据
        List<EntryRowVO> asstBills = new ArrayList<>(2);
        // Each counterpart row pairs a bill with the first row of its planentity collection and
        // the amount -50, that row's full total, so the two rows together offer -100 against the
        // main row's 200.
        EntryRowVO row1 = new EntryRowVO(arBill1, arBill1.getDynamicObjectCollection("planentity").get(0), BigDecimal.valueOf(-50));
        EntryRowVO row2 = new EntryRowVO(arBill2, arBill2.getDynamicObjectCollection("planentity").get(0), BigDecimal.valueOf(-50));
        asstBills.add(row1);
        asstBills.add(row2);
        // Counterpart rows are built from the list in insertion order, row1 then row2.
        DynamicObject[] asstRows =ManualSettleUnitTestHelper.buildAsstRowsByEntry(asstBills, true);

        ArSelfManualSettleService service = new ArSelfManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        // False selects entry-level settlement, matching the rows built by entry.
        param.setTotal(false);
        param.setDiffCurrencySettle(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));
        service.manualSettle(mainRows, asstRows, param);
        //单据结描校验
        Long[] mainIds = new Long[]{arBill.getLong("id")};
        // asstIds holds both negative bills so the checks and the settle record lookup cover each
        // of them.
        Long[] asstIds = new Long[]{arBill1.getLong("id"),arBill2.getLong("id")};
        this.checkForSettleForTestArSelf_002_2(mainIds,asstIds);

        // Settle record ids are collected for the main and counterpart bills together; the
        // unsettle operation acts only on the ids in this set.
        Set<Long> settleRecordIds = ManualSettleUnitTestHelper.getSettleRecordIds(mainIds, asstIds, true);
        //反结描
        OperationResult unSettleResult = OperationServiceHelper.executeOperate("unsettle", "ar_settlerecord",
                settleRecordIds.toArray(), OperateOption.create());
        OperationHelper.assertResult(unSettleResult);

        //反结描校验
        this.checkForUnSettleForTestArSelf_002_2(mainIds,asstIds);
    }

    /**
     * Same amounts and flow as test 1, but on the detail-row organization, and the unaudit is
     * applied to the positive main bill instead of the negative one.
     */
    @TestMethod(value = 3)
    @DisplayName("应收红蓝对冲-异币别-物料行-整单-一对一-不同金额-双分录")
    @Test
    public void testArSelf_002_3() throws InterruptedException {
        //存货公司业务组织
        DynamicObject org = BaseDataTestProvider.getDetailInitOrg();
        //正向业务单据
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        // Same two 100 × 1 rows as test 1, total 200.
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(1));
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(2));
        //正收
        DynamicObject arBill0 = FinArBillTestDataProvider.buildByPriceAndQuantity("ArSelf_Diff_MS_Ar_002_3_0",org,entryInfoArList);
        //反向业务单据
        // 构造红蓝应收单数据
        FinArBillDataVO arInfo1 = FinArBillDataVO.New().setBillNo("ApSelf_Diff_MS_Ap_002_3_1")
                .setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id"))
                .setExchangerate(BigDecimal.valueOf(2)).setOrg(org);
        // 应收单-负向业务单据
        List<FinArBillDataDetailVO> entryInfoArList1 = new ArrayList<>(2);
        // -100 and -50 again give a -150 USD counterpart total.
        entryInfoArList1.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(-1)).setSeq(1));
        entryInfoArList1.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50)).setQuantity(BigDecimal.valueOf(-1)).setSeq(2));
        //负收
        DynamicObject arBill1 = FinArBillTestDataProvider.buildByPriceAndQuantity(arInfo1 ,entryInfoArList1);
        // 【主体】准备生成应收自冲需要的客户结算信息
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill0 ,BigDecimal.valueOf(200) ,true);
        // 【对方】准备生成应收自冲需要的客户结算信息
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(arBill1,BigDecimal.valueOf(-150),true);
        ArSelfManualSettleService service = new ArSelfManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        param.setDiffCurrencySettle(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));
        // Same call as test 1; only the organization differs.
        service.manualSettle(mainRows, asstRows, param);
        //单据结描校验
        Long[] mainIds = new Long[]{arBill0.getLong("id")};
        Long[] asstIds = new Long[]{arBill1.getLong("id")};
        this.checkForSettleForTestArSelf_002_3(mainIds,asstIds);
        //反审核
        Thread.sleep(sleepTime);
        // 应收单-正向业务单据，进行反审核
        OperationResult unAuditRusult =
                OperationServiceHelper.executeOperate("unaudit", "ar_finarbill", mainIds, OperateOption.create());
        // Unaudits mainIds, the positive bill, where test 1 unaudits the counterpart; the same
        // reset expectations follow.
        OperationHelper.assertResult(unAuditRusult);
        //反结描校验
        this.checkForUnSettleForTestArSelf_002_3(mainIds,asstIds);
    }

    /**
     * Entry-level settlement on the detail-row organization, mirroring test 2 but reading rows
     * from the entry collection instead of planentity.
     */
    @TestMethod(value = 4)
    @DisplayName("应收红蓝对冲-异币别-物料行-分录-一对多-不同金额")
    @Test
    public void testArSelf_002_4() {
        //存货公司业务组织
        DynamicObject org = BaseDataTestProvider.getDetailInitOrg();
        //正向业务单据
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(1);
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(200)).setQuantity(BigDecimal.valueOf(1)));
        //正收
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArSelf_Diff_MS_Ar_002_4_0_0",org,entryInfoArList);
        // 构造红蓝应收单数据2
        FinArBillDataVO arInfo1 = FinArBillDataVO.New().setBillNo("ArSelf_Diff_MS_Ar_002_4_1_0")
                .setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id"))
                .setExchangerate(BigDecimal.valueOf(2)).setOrg(org);
        // 构造红蓝应收单数据3
        FinArBillDataVO arInfo2 = FinArBillDataVO.New().setBillNo("ArSelf_Diff_MS_Ar_002_4_1_1")
                .setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id"))
                .setExchangerate(BigDecimal.valueOf(2)).setOrg(org);
        // 应收单-负向业务单据
        List<FinArBillDataDetailVO> entryInfoArList1 = new ArrayList<>(1);
        entryInfoArList1.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50)).setQuantity(BigDecimal.valueOf(-1)));
        //负收2
        DynamicObject arBill1 = FinArBillTestDataProvider.buildByPriceAndQuantity(arInfo1 ,entryInfoArList1);
        //负收3
        DynamicObject arBill2 = FinArBillTestDataProvider.buildByPriceAndQuantity(arInfo2, entryInfoArList1);

        // 【主体】应收单-正向业务单据
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByEntry(arBill,arBill.getDynamicObjectCollection("entry").get(0),BigDecimal.valueOf(200),true);
        // 【对方】应收单-负向业务单据
        List<EntryRowVO> asstBills = new ArrayList<>(2);
        // The first row of each negative bill's entry collection is settled for -50, its full
        // amount.
        EntryRowVO row1 = new EntryRowVO(arBill1, arBill1.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(-50));
        EntryRowVO row2 = new EntryRowVO(arBill2, arBill2.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(-50));
        asstBills.add(row1);
        asstBills.add(row2);
        DynamicObject[] asstRows =ManualSettleUnitTestHelper.buildAsstRowsByEntry(asstBills, true);

        ArSelfManualSettleService service = new ArSelfManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        // False again: entry-level settlement.
        param.setTotal(false);
        param.setDiffCurrencySettle(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));
        service.manualSettle(mainRows, asstRows, param);
        //单据结描校验
        Long[] mainIds = new Long[]{arBill.getLong("id")};
        Long[] asstIds = new Long[]{arBill1.getLong("id"),arBill2.getLong("id")};
        this.checkForSettleForTestArSelf_002_4(mainIds,asstIds);

        // Collects the settle records for both sides; unsettle acts on exactly these ids.
        Set<Long> settleRecordIds = ManualSettleUnitTestHelper.getSettleRecordIds(mainIds, asstIds, true);
        //反结描
        OperationResult unSettleResult = OperationServiceHelper.executeOperate("unsettle", "ar_settlerecord",
                settleRecordIds.toArray(), OperateOption.create());
        OperationHelper.assertResult(unSettleResult);

        //反结描校验
        this.checkForUnSettleForTestArSelf_002_4(mainIds,asstIds);
    }

    /**
     * Checks after test 1's settlement: both bills fully settled, the journal check passes for the
     * pair, and the first two settle records each give 50 to checkSwapL.
     */
    private void checkForSettleForTestArSelf_002_1(Long[] mainIds, Long[] asstIds){
        //【主体】待校验应收单数据
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        // Only index 0 is read because mainIds holds one id.
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        //已完全结算
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);

        //【对方】待校验应收单-负向数据
        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        //已完全结算
        FinArBillTestChecker.validateFinishBill(needCheckAsstBill, true, false);

        //校验结算记录，只存在一组结算记录-立账
        SettleRecordTestChecker.checkJournal(mainIds,asstIds,true);

        // Indexes 0 and 1 are read below, so this call must return at least two records for the
        // pair; fewer would throw ArrayIndexOutOfBoundsException.
        DynamicObject[] settleRecords = SettleRecordTestHelper.loadData(mainIds, asstIds, true);
        //待校验结算记录0
        DynamicObject settleRecord0 = settleRecords[0];
        SettleRecordTestChecker.checkSwapL(settleRecord0,BigDecimal.valueOf(50));

        //待校验结算记录1
        DynamicObject settleRecord1 = settleRecords[1];
        // Same expected value of 50 as record 0.
        SettleRecordTestChecker.checkSwapL(settleRecord1,BigDecimal.valueOf(50));
    }

    /**
     * Checks that test 1's reversal left both bills in their initial state and removed all settle
     * records for the pair.
     */
    private void checkForUnSettleForTestArSelf_002_1(Long[] mainIds, Long[] asstIds){
        //【主体】待校验应收单数据
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // 反结算后，恢复为初始态：未结算
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);

        //【对方】待校验应收单-负向数据
        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // 反结算后，恢复为初始态：未结算
        FinArBillTestChecker.validateInitialBill(needCheckAsstBill);

        // Runs after the bill checks, with the same true flag used when settling and loading
        // records.
        SettleRecordTestChecker.checkNotExist(mainIds,asstIds,true);
    }

    /**
     * Checks after test 2: the main bill and each of the two counterpart bills must be fully
     * settled, and only the first settle record is examined.
     */
    private void checkForSettleForTestArSelf_002_2(Long[] mainIds, Long[] asstIds){
        //【主体】待校验应收单数据
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        //已完全结算
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);

        //【对方】待校验应收单-负向数据
        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        //已完全结算
        FinArBillTestChecker.validateFinishBill(needCheckAsstBill, true, false);
        // Index 1 exists because asstIds has two ids; both loaded negative bills get the same
        // check, so their order in the array does not matter.
        DynamicObject needCheckAsstBill0 = needCheckAsstBills[1];
        //已完全结算
        FinArBillTestChecker.validateFinishBill(needCheckAsstBill0, true, false);

        //校验结算记录，只存在一组结算记录-立账
        SettleRecordTestChecker.checkJournal(mainIds,asstIds,true);

        DynamicObject[] settleRecords = SettleRecordTestHelper.loadData(mainIds, asstIds, true);
        //待校验结算记录0，金额一致，一正一负
        DynamicObject settleRecord0 = settleRecords[0];
        // Expects 0 here, unlike 50 in tests 1 and 3.
        SettleRecordTestChecker.checkSwapL(settleRecord0,BigDecimal.valueOf(0));
    }

    /**
     * Reversal check for test 2: each of the three bills back in its initial state and no settle
     * records remaining.
     */
    private void checkForUnSettleForTestArSelf_002_2(Long[] mainIds, Long[] asstIds){
        //【主体】待校验应收单数据
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // 反结算后，恢复为初始态：未结算
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);

        //【对方】待校验应收单-负向数据
        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // 反结算后，恢复为初始态：未结算
        FinArBillTestChecker.validateInitialBill(needCheckAsstBill);

        // Second negative bill, present because asstIds has two entries.
        DynamicObject needCheckAsstBill0 = needCheckAsstBills[1];
        // 反结算后，恢复为初始态：未结算
        FinArBillTestChecker.validateInitialBill(needCheckAsstBill0);

        SettleRecordTestChecker.checkNotExist(mainIds,asstIds,true);
    }

    /**
     * Settlement check for test 3, identical in expectations to test 1's check.
     */
    private void checkForSettleForTestArSelf_002_3(Long[] mainIds, Long[] asstIds){
        //【主体】待校验应收单数据
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        //已完全结算
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);

        //【对方】待校验应收单-负向数据
        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        //已完全结算
        FinArBillTestChecker.validateFinishBill(needCheckAsstBill, true, false);

        //校验结算记录，只存在一组结算记录-立账
        SettleRecordTestChecker.checkJournal(mainIds,asstIds,true);

        DynamicObject[] settleRecords = SettleRecordTestHelper.loadData(mainIds, asstIds, true);
        //待校验结算记录0
        DynamicObject settleRecord0 = settleRecords[0];
        // Expects 50 for each of the first two records, as in test 1.
        SettleRecordTestChecker.checkSwapL(settleRecord0,BigDecimal.valueOf(50));

        //待校验结算记录1
        DynamicObject settleRecord1 = settleRecords[1];
        SettleRecordTestChecker.checkSwapL(settleRecord1,BigDecimal.valueOf(50));
    }

    /**
     * Reversal check for test 3, expecting the same reset as test 1 even though here the main bill
     * was unaudited.
     */
    private void checkForUnSettleForTestArSelf_002_3(Long[] mainIds, Long[] asstIds){
        //【主体】待校验应收单数据
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // 反结算后，恢复为初始态：未结算
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);

        //【对方】待校验应收单-负向数据
        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // 反结算后，恢复为初始态：未结算
        FinArBillTestChecker.validateInitialBill(needCheckAsstBill);

        SettleRecordTestChecker.checkNotExist(mainIds,asstIds,true);
    }

    /**
     * Settlement check for test 4, same expectations as test 2's check.
     */
    private void checkForSettleForTestArSelf_002_4(Long[] mainIds, Long[] asstIds){
        //【主体】待校验应收单数据
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        //已完全结算
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);

        //【对方】待校验应收单-负向数据
        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        //已完全结算
        FinArBillTestChecker.validateFinishBill(needCheckAsstBill, true, false);
        DynamicObject needCheckAsstBill0 = needCheckAsstBills[1];
        //已完全结算
        FinArBillTestChecker.validateFinishBill(needCheckAsstBill0, true, false);

        //校验结算记录，只存在一组结算记录-立账
        SettleRecordTestChecker.checkJournal(mainIds,asstIds,true);

        DynamicObject[] settleRecords = SettleRecordTestHelper.loadData(mainIds, asstIds, true);
        //待校验结算记录0，金额一致，一正一负
        DynamicObject settleRecord0 = settleRecords[0];
        // Only record 0 is checked, expecting 0 as in test 2.
        SettleRecordTestChecker.checkSwapL(settleRecord0,BigDecimal.valueOf(0));
    }

    /**
     * Reversal check for test 4: all three bills reset and no settle records left.
     */
    private void checkForUnSettleForTestArSelf_002_4(Long[] mainIds, Long[] asstIds){
        //【主体】待校验应收单数据
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // 反结算后，恢复为初始态：未结算
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);

        //【对方】待校验应收单-负向数据
        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // 反结算后，恢复为初始态：未结算
        FinArBillTestChecker.validateInitialBill(needCheckAsstBill);

        DynamicObject needCheckAsstBill0 = needCheckAsstBills[1];
        // 反结算后，恢复为初始态：未结算
        FinArBillTestChecker.validateInitialBill(needCheckAsstBill0);

        // The record check runs last, after all three bills are confirmed reset.
        SettleRecordTestChecker.checkNotExist(mainIds,asstIds,true);
    }


}
