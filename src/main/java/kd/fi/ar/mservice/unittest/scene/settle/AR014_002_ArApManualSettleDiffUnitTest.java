/*
 * Four JUnit tests run a manual settlement of one receivable against one or two payables. Each
 * payable is built in USD with an exchange rate of 2, and no currency is set on the receivable.
 * Every test builds the bills, turns them into main and assistant settle rows, and calls
 * ArApManualSettleService.manualSettle with the different-currency flag on. It then reloads the
 * bills by id and checks their status and the settle records. Last, it reverses the settlement, by
 * unauditing the payable or by unsettling the records, and checks that the bills are back to their
 * initial state and the records are gone.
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
import kd.fi.arapcommon.unittest.framework.entity.FinApBillDataVO;
import kd.fi.arapcommon.unittest.framework.entity.FinArBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.helper.SettleRecordTestHelper;
import kd.fi.arapcommon.unittest.scene.process.settle.EntryRowVO;
import kd.fi.arapcommon.unittest.scene.process.settle.ManualSettleUnitTestHelper;
import kd.fi.arapcommon.vo.ManualSettleParam;

import org.junit.Test;

/**
 * 手工冲应收应付异币别场景
 */
public class AR014_002_ArApManualSettleDiffUnitTest extends AbstractJUnitTestWithOutFormPlugIn {

	/**
	 * 应收冲应付-异币别-计划行-整单-一对一-不同金额-双分录1
	 */
	@DisplayName("应收冲应付-异币别-计划行-整单-一对一-不同金额-双分录")
	@TestMethod(1)
	@Test
	public void testArAp_002_1() {
		// 应收数据
		DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
		// Two entries of price 100 and quantity 1 add up to 200, the total later passed to
		// buildMainRowsByTotal; each entry's seq keeps the two rows apart.
		List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(1));
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(2));
		// The bill number is a fixed string, so each run of this test makes a bill with the same
		// number.
		DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArAp_Diff_MS_Ar_002_1", org, entryInfoArList);
		
		// 应付数据
		FinApBillDataVO apInfo = FinApBillDataVO.New().setBillNo("ArAp_Diff_MS_Ap_002_1").setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id")).setExchangerate(BigDecimal.valueOf(2L)).setOrg(org);
		// The payable header above sets USD and a rate of 2; these entries of 100 and 50 add up to
		// 150, the amount given to buildAsstRowsByTotal below.
		List<FinApBillDataDetailVO> entryInfoApList = new ArrayList<>(2);
		entryInfoApList.add(FinApBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(1));
		entryInfoApList.add(FinApBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50)).setQuantity(BigDecimal.valueOf(1)).setSeq(2));
		DynamicObject apBill = FinApBillTestDataProvider.buildByPriceAndQuantity(apInfo, entryInfoApList);
				
		// 构建冲销客户参数
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill, BigDecimal.valueOf(200), true);
        // The 200 on the receivable side and the 150 here differ in amount, which is the
        // "different amount" case; the checks still expect both bills to end up finished.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(apBill, BigDecimal.valueOf(150), true);
		// A fresh service and parameter object are created for each test, so no settle state is
		// carried over between tests.
		ArApManualSettleService service = new ArApManualSettleService();
		ManualSettleParam param = new ManualSettleParam();
		// Total mode goes with the ByTotal row builders above; the entry-level tests set false and
		// build their rows with ByEntry.
		param.setTotal(true);
		// This flag is set because the payable's currency is USD while the receivable has no
		// currency set here.
		param.setDiffCurrencySettle(true);
		Long orgId = org.getLong("id");
		param.setOrgPk(orgId);
		// The settle entry parameters come from the receivable-side helper for this org, and the
		// same call is used in all four tests.
		param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));
		// The return value is not read, so the test judges success only from the data it reloads
		// afterwards.
		service.manualSettle(mainRows, asstRows, param);
		
		// 冲销结果验证
		Long[] mainIds = new Long[] { arBill.getLong("id")};
		Long[] asstIds = new Long[] { apBill.getLong("id")};
		// The settle check must run before the reversal, because afterwards the settle records it
		// inspects no longer exist.
		checkForSettleForTestArAp_002_1(mainIds, asstIds);
		
		// 拆分单据
		OperationResult unAuditRusult = OperationServiceHelper.executeOperate("unaudit", "ap_finapbill",
	            asstIds, OperateOption.create());
		// Unauditing the payable is the reversal step here, and the unsettle check that follows
		// expects every settle record for these ids to be gone afterwards.
		OperationHelper.assertResult(unAuditRusult);
		
		// 拆分结果验证
		checkForUnSettleForTestArAp_002_1(mainIds, asstIds);
	}
	
	/**
	 * 应收冲应付-异币别-计划行-分录-一对多-不同金额
	 * 	1.计划行冲销
	 */
	@DisplayName("应收冲应付-异币别-计划行-分录-一对多-不同金额")
	@TestMethod(2)
	@Test
	public void testArAp_002_2() {
		// 应收数据
		DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
		// A single entry of 200 × 1 gives a receivable of 200, which is settled against two
		// payables of 50.
		List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(1);
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(200)).setQuantity(BigDecimal.valueOf(1)));
		DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArAp_Diff_MS_Ar_002_2", org, entryInfoArList);
		
		// 应付数据
		FinApBillDataVO apInfo = FinApBillDataVO.New().setBillNo("ArAp_Diff_MS_Ap_002_2_1").setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id")).setExchangerate(BigDecimal.valueOf(2L)).setOrg(org);
		// The two headers differ only in bill number, so two separate payables are created with
		// the same currency, rate and org.
		FinApBillDataVO apInfo1 = FinApBillDataVO.New().setBillNo("ArAp_Diff_MS_Ap_002_2_2").setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id")).setExchangerate(BigDecimal.valueOf(2L)).setOrg(org);
		// One entry list is shared by both payables, so each gets a single entry of 50.
		List<FinApBillDataDetailVO> entryInfoApList = new ArrayList<>(2);
		entryInfoApList.add(FinApBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50)).setQuantity(BigDecimal.valueOf(1)));
		DynamicObject apBill0 = FinApBillTestDataProvider.buildByPriceAndQuantity(apInfo, entryInfoApList);
        DynamicObject apBill1 = FinApBillTestDataProvider.buildByPriceAndQuantity(apInfo1, entryInfoApList);
		
		// 冲销客户参数
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByEntry(arBill, arBill.getDynamicObjectCollection("planentity").get(0), BigDecimal.valueOf(200), true);
        List<EntryRowVO> asstBills = new ArrayList<>(2);
        // Each assistant row uses the first plan row of its own payable at 50, so the two rows
        // settle 100 in total against the 200 main row.
        EntryRowVO row1 = new EntryRowVO(apBill0, apBill0.getDynamicObjectCollection("planentity").get(0), BigDecimal.valueOf(50));
        EntryRowVO row2 = new EntryRowVO(apBill1, apBill1.getDynamicObjectCollection("planentity").get(0), BigDecimal.valueOf(50));
        asstBills.add(row1);
        asstBills.add(row2);
        // The flag is true here with plan rows; test 4 passes false together with "detailentry"
        // rows.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByEntry(asstBills, true);
		ArApManualSettleService service = new ArApManualSettleService();
		ManualSettleParam param = new ManualSettleParam();
		// Entry mode goes with the ByEntry row builders above.
		param.setTotal(false);
		param.setDiffCurrencySettle(true);
		Long orgId = org.getLong("id");
		param.setOrgPk(orgId);
		param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));
		service.manualSettle(mainRows, asstRows, param);
		
		// 冲销结果验证
		Long[] mainIds = new Long[] { arBill.getLong("id")};
		// Both payables' ids are passed so that the checks can load and verify each of them.
		Long[] asstIds = new Long[] { apBill0.getLong("id"), apBill1.getLong("id")};
		checkForSettleForTestArAp_002_2(mainIds, asstIds);
		
		// 拆分单据
		// 根据主资源及辅资源信息，获取已生成的核销记录id
        Set<Long> settleRecordIds = ManualSettleUnitTestHelper.getSettleRecordIds(mainIds, asstIds, true);
		OperationResult unSettleResult = OperationServiceHelper.executeOperate("unsettle", "ar_settlerecord",
	            settleRecordIds.toArray(), OperateOption.create());
		// Unsettling the records directly, and not unauditing a bill, is the reversal path for the
		// entry-level tests.
		OperationHelper.assertResult(unSettleResult);
		
		// 拆分结果验证
		checkForUnSettleForTestArAp_002_2(mainIds, asstIds);
	}
	
	/**
	 * 应收冲应付-异币别-物料行-整单-一对一-不同金额-双分录1
	 */
	@DisplayName("应收冲应付-异币别-物料行-整单-一对一-不同金额-双分录")
	@TestMethod(3)
	@Test
	public void testArAp_002_3() throws InterruptedException {
		// 应收数据
		DynamicObject org = BaseDataTestProvider.getDetailInitOrg();
		// This test repeats test 1 step for step, except that it takes the org from
		// getDetailInitOrg.
		List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(1));
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(2));
		DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArAp_Diff_MS_Ar_002_3", org, entryInfoArList);
				
		// 应付数据
		FinApBillDataVO apInfo = FinApBillDataVO.New().setBillNo("ArAp_Diff_MS_Ap_002_2_3").setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id")).setExchangerate(BigDecimal.valueOf(2L)).setOrg(org);
		// Same amounts as test 1: entries of 100 and 50 give the 150 passed as the assistant
		// total.
		List<FinApBillDataDetailVO> entryInfoApList = new ArrayList<>(2);
		entryInfoApList.add(FinApBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(1));
		entryInfoApList.add(FinApBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50)).setQuantity(BigDecimal.valueOf(1)).setSeq(2));
		DynamicObject apBill = FinApBillTestDataProvider.buildByPriceAndQuantity(apInfo, entryInfoApList);
				
		// 冲销客户参数
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill, BigDecimal.valueOf(200), true);
        // The receivable again totals 100 + 100 = 200 against 150 on the payable.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(apBill, BigDecimal.valueOf(150), true);
		ArApManualSettleService service = new ArApManualSettleService();
		ManualSettleParam param = new ManualSettleParam();
		param.setTotal(true);
		param.setDiffCurrencySettle(true);
		Long orgId = org.getLong("id");
		param.setOrgPk(orgId);
		param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));
		service.manualSettle(mainRows, asstRows, param);
		
		// 冲销结果验证
		Long[] mainIds = new Long[] { arBill.getLong("id")};
		Long[] asstIds = new Long[] { apBill.getLong("id")};
		// A fixed 20-second Thread.sleep follows this check before the unaudit, so this test takes
		// at least that long to run.
		checkForSettleForTestArAp_002_3(mainIds, asstIds);
		
		// 等待20秒后再反审核
		Thread.sleep(20000);
		// 拆分单据
		OperationResult unAuditRusult = OperationServiceHelper.executeOperate("unaudit", "ap_finapbill",
	            asstIds, OperateOption.create());
		// The unsettle check below reads the stored data right after this result is asserted.
		OperationHelper.assertResult(unAuditRusult);
		
		// 拆分结果验证
		checkForUnSettleForTestArAp_002_3(mainIds, asstIds);
	}
	
	/**
	 * 应收冲应付-异币别-物料行-分录-一对多-不同金额
	 */
	@DisplayName("应收冲应付-物料行-分录-一对多-不同金额")
	@TestMethod(4)
	@Test
	public void testArAp_002_4() {
		// 应收数据
		DynamicObject org = BaseDataTestProvider.getDetailInitOrg();
		// A single receivable entry of 200 × 1, as in test 2, but under the detail org.
		List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(1);
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(200)).setQuantity(BigDecimal.valueOf(1)));
		DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArAp_Diff_MS_Ar_002_4", org, entryInfoArList);
		
		// 应付数据
		FinApBillDataVO apInfo = FinApBillDataVO.New().setBillNo("ArAp_Diff_MS_Ap_002_4_0").setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id")).setExchangerate(BigDecimal.valueOf(2L)).setOrg(org);
		// As in test 2, the two headers differ only in bill number.
		FinApBillDataVO apInfo1 = FinApBillDataVO.New().setBillNo("ArAp_Diff_MS_Ap_002_4_1").setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id")).setExchangerate(BigDecimal.valueOf(2L)).setOrg(org);
		// The same list is reused for both payables, so each gets one entry of 50.
		List<FinApBillDataDetailVO> entryInfoApList = new ArrayList<>(2);
		entryInfoApList.add(FinApBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50)).setQuantity(BigDecimal.valueOf(1)));
		DynamicObject apBill0 = FinApBillTestDataProvider.buildByPriceAndQuantity(apInfo, entryInfoApList);
        DynamicObject apBill1 = FinApBillTestDataProvider.buildByPriceAndQuantity(apInfo1, entryInfoApList);
		
		// 冲销客户参数
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByEntry(arBill, arBill.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(200), true);
        List<EntryRowVO> asstBills = new ArrayList<>(2);
        // Assistant rows take each payable's first "detailentry" row at 50 each, which gives 100
        // in total.
        EntryRowVO row1 = new EntryRowVO(apBill0, apBill0.getDynamicObjectCollection("detailentry").get(0), BigDecimal.valueOf(50));
        EntryRowVO row2 = new EntryRowVO(apBill1, apBill1.getDynamicObjectCollection("detailentry").get(0), BigDecimal.valueOf(50));
        asstBills.add(row1);
        asstBills.add(row2);
        // False here goes with detail rows; test 2 passes true with plan rows.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByEntry(asstBills, false);
		ArApManualSettleService service = new ArApManualSettleService();
		ManualSettleParam param = new ManualSettleParam();
		// Entry-level settlement as in test 2, with the different-currency flag on as well.
		param.setTotal(false);
		param.setDiffCurrencySettle(true);
		Long orgId = org.getLong("id");
		param.setOrgPk(orgId);
		param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));
		service.manualSettle(mainRows, asstRows, param);
		
		// 冲销结果验证
		Long[] mainIds = new Long[] { arBill.getLong("id")};
		// Both payable ids are passed so that each payable is checked after settling and after
		// unsettling.
		Long[] asstIds = new Long[] { apBill0.getLong("id") , apBill1.getLong("id")};
		checkForSettleForTestArAp_002_4(mainIds, asstIds);
		
		// 拆分单据
		// 根据主资源及辅资源信息，获取已生成的核销记录id
        Set<Long> settleRecordIds = ManualSettleUnitTestHelper.getSettleRecordIds(mainIds, asstIds, false);
		OperationResult unSettleResult = OperationServiceHelper.executeOperate("unsettle", "ar_settlerecord",
	            settleRecordIds.toArray(), OperateOption.create());
		// Once this assert passes, the check below expects all three bills back to initial and no
		// settle record left.
		OperationHelper.assertResult(unSettleResult);
		
		// 拆分结果验证
		checkForUnSettleForTestArAp_002_4(mainIds, asstIds);
	}
	
	/**
	 * 测试应收应付异币别场景1-测试冲销检查
	 * @param mainIds
	 * @param asstIds
	 */
	private void checkForSettleForTestArAp_002_1(Long[] mainIds, Long[] asstIds) {
		// Only one main id is passed, so index 0 is the single receivable.
		DynamicObject[] arBills = FinArBillTestDataProvider.loadData(mainIds);
		DynamicObject needCheckMainBill = arBills[0];
		// 应收侧：已完成 是 否 0 0 0
		FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);
		// The payable is loaded the same way, by the id taken before settling.
		DynamicObject[] apBills = FinApBillTestDataProvider.loadData(asstIds);
		
		// Index 0 is the single payable of this test.
		DynamicObject needCheckAsstBill = apBills[0];
		// 应付侧：已完成 是 否 0 0 0
		FinApBillTestChecker.validateFinishApFin(needCheckAsstBill, true, false);
		
		// 生成的核销记录
		SettleRecordTestChecker.checkJournal(mainIds, asstIds, true);
		
		// Two records are indexed below, so fewer than two raises ArrayIndexOutOfBoundsException
		// before any amount is checked.
		DynamicObject[] settleRecords = SettleRecordTestHelper.loadData(mainIds, asstIds, true);
		// 核销记录 未被使用本金 50
		DynamicObject settleRecord0 = settleRecords[0];	
		// Each record is expected to show 50 as unused principal, per the existing comment.
		SettleRecordTestChecker.checkSwapL(settleRecord0, BigDecimal.valueOf(50));
		// The second record has the same expected value of 50 as the first.
		DynamicObject settleRecord1 = settleRecords[1];	
		SettleRecordTestChecker.checkSwapL(settleRecord1, BigDecimal.valueOf(50));
	
	}
	
	/**
	 * 测试应收应付异币别场景1-测试拆分检查
	 * @param mainIds
	 * @param asstIds
	 */
	private void checkForUnSettleForTestArAp_002_1(Long[] mainIds, Long[] asstIds) {
		// After the unaudit, the receivable is checked with the plain initial-state validator,
		// which takes no flags.
		DynamicObject[] arBills = FinArBillTestDataProvider.loadData(mainIds);
		DynamicObject needCheckMainBill = arBills[0];
		// 应收侧：初始化 0 0 0
		FinArBillTestChecker.validateInitialBill(needCheckMainBill);
		// The payable is reloaded after the unaudit so that its reverted state is what gets
		// checked.
		DynamicObject[] apBills = FinApBillTestDataProvider.loadData(asstIds);
		
		// The payable side uses its own initial-state validator, validateInitialApFin.
		DynamicObject needCheckAsstBill = apBills[0];
		// 应付侧：未完成 0 0 0
		FinApBillTestChecker.validateInitialApFin(needCheckAsstBill);
		
		// 生成的核销记录
		SettleRecordTestChecker.checkNotExist(mainIds, asstIds, true);
	}
	
	/**
	 * 测试应收应付异币别场景2-测试冲销检查
	 * @param mainIds
	 * @param asstIds
	 */
	private void checkForSettleForTestArAp_002_2(Long[] mainIds, Long[] asstIds) {
		// This check covers one receivable settled against two payables of 50 each.
		DynamicObject[] arBills = FinArBillTestDataProvider.loadData(mainIds);
		DynamicObject needCheckMainBill = arBills[0];
		// 应收侧：已完成 是 否 0 0 0
		FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);
		DynamicObject[] apBills = FinApBillTestDataProvider.loadData(asstIds);
		
		// The first payable is expected to be finished with the same flags as the receivable.
		DynamicObject needCheckAsstBill = apBills[0];
		// 应付侧：已完成 是 否 0 0 0
		FinApBillTestChecker.validateFinishApFin(needCheckAsstBill, true, false);
		
		// The second payable must also be finished, so both 50 rows were settled in full.
		DynamicObject needCheckAsstBill0 = apBills[1];
		// 应付侧：已完成 是 否 0 0 0
		FinApBillTestChecker.validateFinishApFin(needCheckAsstBill0, true, false);
		
		// 生成的核销记录
		SettleRecordTestChecker.checkJournal(mainIds, asstIds, true);
		
		// Only the first loaded record is checked here, even if more are returned.
		DynamicObject[] settleRecords = SettleRecordTestHelper.loadData(mainIds, asstIds, true);
		// 核销记录 未被使用本金 0
		DynamicObject settleRecord0 = settleRecords[0];	
		// The expected unused principal is 0, unlike the 50 per record in the total-mode tests.
		SettleRecordTestChecker.checkSwapL(settleRecord0, BigDecimal.valueOf(0));
	}
	
	/**
	 * 测试应收应付异币别场景2-测试拆分检查
	 * @param mainIds
	 * @param asstIds
	 */
	private void checkForUnSettleForTestArAp_002_2(Long[] mainIds, Long[] asstIds) {
		// This check runs after the records are unsettled and expects the receivable back in its
		// initial state.
		DynamicObject[] arBills = FinArBillTestDataProvider.loadData(mainIds);
		DynamicObject needCheckMainBill = arBills[0];
		// 应收侧：初始化 0 0 0
		FinArBillTestChecker.validateInitialBill(needCheckMainBill);
		DynamicObject[] apBills = FinApBillTestDataProvider.loadData(asstIds);
		
		DynamicObject needCheckAsstBill = apBills[0];
		// 应付侧：未完成 0 0 0
		FinApBillTestChecker.validateInitialApFin(needCheckAsstBill);
		
		// The second payable must also be back in its initial state, so both settle rows were
		// undone.
		DynamicObject needCheckAsstBill0 = apBills[1];
		// 应付侧：未完成 0 0 0
		FinApBillTestChecker.validateInitialApFin(needCheckAsstBill0);
		
		// 生成的核销记录
		SettleRecordTestChecker.checkNotExist(mainIds, asstIds, true);
	}
	
	/**
	 * 测试应收应付异币别场景3-测试冲销检查
	 * @param mainIds
	 * @param asstIds
	 */
	private void checkForSettleForTestArAp_002_3(Long[] mainIds, Long[] asstIds) {
		// This check is the same as the one for test 1, applied to the bills built under the
		// detail org.
		DynamicObject[] arBills = FinArBillTestDataProvider.loadData(mainIds);
		DynamicObject needCheckMainBill = arBills[0];
		// 应收侧：已完成 是 否 0 0 0
		FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);
		// The payable is reloaded by id to verify its finished state.
		DynamicObject[] apBills = FinApBillTestDataProvider.loadData(asstIds);
		
		// As in test 1, both sides are expected to be finished with flags true and false.
		DynamicObject needCheckAsstBill = apBills[0];
		// 应付侧：已完成 是 否 0 0 0
		FinApBillTestChecker.validateFinishApFin(needCheckAsstBill, true, false);
		
		// 生成的核销记录
		SettleRecordTestChecker.checkJournal(mainIds, asstIds, true);
		
		// Two records are expected again, and each is checked at 50.
		DynamicObject[] settleRecords = SettleRecordTestHelper.loadData(mainIds, asstIds, true);
		// 核销记录 未被使用本金 50
		DynamicObject settleRecord0 = settleRecords[0];	
		// The first record's unused principal is expected to be 50.
		SettleRecordTestChecker.checkSwapL(settleRecord0, BigDecimal.valueOf(50));
		// The second record must exist and also show 50.
		DynamicObject settleRecord1 = settleRecords[1];	
		SettleRecordTestChecker.checkSwapL(settleRecord1, BigDecimal.valueOf(50));
	}
	
	/**
	 * 测试应收应付异币别场景3-测试拆分检查
	 * @param mainIds
	 * @param asstIds
	 */
	private void checkForUnSettleForTestArAp_002_3(Long[] mainIds, Long[] asstIds) {
		// This check runs after the unaudit, which follows the 20-second wait in test 3.
		DynamicObject[] arBills = FinArBillTestDataProvider.loadData(mainIds);
		DynamicObject needCheckMainBill = arBills[0];
		// 应收侧：初始化 0 0 0
		FinArBillTestChecker.validateInitialBill(needCheckMainBill);
		// The single payable is loaded for the initial-state check.
		DynamicObject[] apBills = FinApBillTestDataProvider.loadData(asstIds);
		
		// The payable must show its initial values again after the unaudit.
		DynamicObject needCheckAsstBill = apBills[0];
		// 应付侧：未完成 0 0 0
		FinApBillTestChecker.validateInitialApFin(needCheckAsstBill);
		
		// 生成的核销记录
		SettleRecordTestChecker.checkNotExist(mainIds, asstIds, true);
	}
	
	/**
	 * 测试应收应付异币别场景4-测试冲销检查
	 * @param mainIds
	 * @param asstIds
	 */
	private void checkForSettleForTestArAp_002_4(Long[] mainIds, Long[] asstIds) {
		// This check matches test 2's settle check but runs on the detail-row bills.
		DynamicObject[] arBills = FinArBillTestDataProvider.loadData(mainIds);
		DynamicObject needCheckMainBill = arBills[0];
		// 应收侧：已完成 是 否 0 0 0
		FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);
		// Both payables are loaded, and the two finished-state checks below rely on there being
		// two.
		DynamicObject[] apBills = FinApBillTestDataProvider.loadData(asstIds);
		
		DynamicObject needCheckAsstBill = apBills[0];
		// 应付侧：已完成 是 否 0 0 0
		FinApBillTestChecker.validateFinishApFin(needCheckAsstBill, true, false);
		
		// The second payable's finished state shows that the second "detailentry" row was settled.
		DynamicObject needCheckAsstBill0 = apBills[1];
		// 应付侧：已完成 是 否 0 0 0
		FinApBillTestChecker.validateFinishApFin(needCheckAsstBill0, true, false);
		
		// 生成的核销记录
		SettleRecordTestChecker.checkJournal(mainIds, asstIds, true);
		
		// The true flag here differs from the false used when test 4 looked up record ids.
		DynamicObject[] settleRecords = SettleRecordTestHelper.loadData(mainIds, asstIds, true);
		// 核销记录 未被使用本金 0
		DynamicObject settleRecord0 = settleRecords[0];	
		// Only the first record is checked, with an expected unused principal of 0.
		SettleRecordTestChecker.checkSwapL(settleRecord0, BigDecimal.valueOf(0));
	}
	
	/**
	 * 测试应收应付异币别场景4-测试拆分检查
	 * @param mainIds
	 * @param asstIds
	 */
	private void checkForUnSettleForTestArAp_002_4(Long[] mainIds, Long[] asstIds) {
		// This check runs after the records are unsettled and expects every bill back in its
		// initial state.
		DynamicObject[] arBills = FinArBillTestDataProvider.loadData(mainIds);
		DynamicObject needCheckMainBill = arBills[0];
		// 应收侧：初始化 0 0 0
		FinArBillTestChecker.validateInitialBill(needCheckMainBill);
		// Both payables are reloaded after the unsettle.
		DynamicObject[] apBills = FinApBillTestDataProvider.loadData(asstIds);
		
		// The first payable must be back in its initial state.
		DynamicObject needCheckAsstBill = apBills[0];
		// 应付侧：未完成 0 0 0
		FinApBillTestChecker.validateInitialApFin(needCheckAsstBill);
		
		// The second payable must also be back in its initial state, confirming both assistant
		// rows were reversed.
		DynamicObject needCheckAsstBill0 = apBills[1];
		// 应付侧：未完成 0 0 0
		FinApBillTestChecker.validateInitialApFin(needCheckAsstBill0);
		
		// 生成的核销记录
		SettleRecordTestChecker.checkNotExist(mainIds, asstIds, true);
	}
	
}
