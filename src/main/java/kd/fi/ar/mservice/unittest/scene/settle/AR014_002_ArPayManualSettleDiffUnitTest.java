/*
 * Runs manual settlement of receivable refund bills against US dollar payment bills at an exchange
 * rate of 2, with different-currency settlement switched on. Each test builds a receivable bill
 * with negative quantities in the plan-init org and one or two dollar payment bills in the same
 * org. It turns them into main and assist rows by total and runs
 * ArPayManualSettleService.manualSettle for the whole bill. A private checker reloads the bills by
 * id and asserts finished statuses, journal generation and the first settlement record's swap
 * value. Each test then reverses the settlement, by cancelling the payment in the first test and
 * by unsettling the records in the second, and a second checker asserts initial statuses and that
 * no settlement record remains.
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
import kd.fi.ar.mservice.ArPayManualSettleService;
import kd.fi.arapcommon.helper.ArApHelper;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.unittest.framework.check.CasPayBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.FinArBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.SettleRecordTestChecker;
import kd.fi.arapcommon.unittest.framework.dataprovider.BaseDataTestProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.CasPayBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.FinArBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.entity.CasPayBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.CasPayBillDataVO;
import kd.fi.arapcommon.unittest.framework.entity.FinArBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.helper.SettleRecordTestHelper;
import kd.fi.arapcommon.unittest.scene.process.settle.BillRowVO;
import kd.fi.arapcommon.unittest.scene.process.settle.ManualSettleUnitTestHelper;
import kd.fi.arapcommon.vo.ManualSettleParam;

import org.junit.Test;

/**
 * 异币别测试 应收退款
 */
public class AR014_002_ArPayManualSettleDiffUnitTest extends AbstractJUnitTestWithOutFormPlugIn {

    /**
     * 计划行情况-其中一行:100，另一行:50
     * 单对单
     * 主单价税合计:200
     * 退款采用美元,汇率2
     */
    @DisplayName("应收退款-异币别-计划行-整单-一对一-不同金额")
    @TestMethod(1)
    @Test
    public void testArPay_002_1() throws InterruptedException {

        // This one org is used for the receivable bill, the payment bill and the settle
        // parameters, so every party of the settlement points at the same org.
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();

        //生成应收单
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        // Quantity -1 at price 100 makes each row a refund line; the two rows give -200, whose
        // magnitude is the 200 passed as the main total below.
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(-1)).setSeq(1));
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(-1)).setSeq(2));
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArPay_Diff_MS_Ar_002_1", org, entryInfoArList);

        //生成同主体美元付款单
        CasPayBillDataVO payInfo = CasPayBillDataVO
                .New()
                .setBillNo("ArPay_Diff_MS_Pay_002_1")
                .setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id"))
                .setExchangerate(BigDecimal.valueOf(2))
                .setOrg(org);
        List<CasPayBillDataDetailVO> entryInfoPayList = new ArrayList<>(2);
        // The differing row amounts, 100 and 50, are what this case covers; together they make the
        // 150 passed as the assist total.
        entryInfoPayList.add(CasPayBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(1));
        entryInfoPayList.add(CasPayBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50)).setSeq(2));
        DynamicObject payBill = CasPayBillTestDataProvider.buildByEntryPriceTaxTotal(payInfo, entryInfoPayList);

        // A main total of 200 equals the whole refund amount, so the receivable bill is settled in
        // full rather than in part.
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill, BigDecimal.valueOf(200), true);

        // 150 is the sum of the payment rows (100 + 50) in the payment bill's dollar currency.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(payBill, BigDecimal.valueOf(150), true);

        //执行方案
        ArPayManualSettleService service = new ArPayManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        // Whole-bill mode plus the different-currency flag let the local-currency refund settle
        // against the dollar payment bill.
        param.setTotal(true);
        param.setDiffCurrencySettle(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        // Settle entry parameters come from the org's receivable settle settings, so the outcome
        // also depends on that org's configuration.
        param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));
        service.manualSettle(mainRows, asstRows, param);

        //检查结果
        Long[] mainIds = new Long[]{arBill.getLong("id")};
        Long[] asstIds = new Long[]{payBill.getLong("id")};
        // Ids rather than the built objects are passed, so the checker reloads the state written
        // by the settlement.
        checkForSettleForTestArPay_002_1(mainIds, asstIds);

        //取消付款并检查数据
        OperationResult cancelPayRusult = OperationServiceHelper.executeOperate("cancelpay", "cas_paybill", asstIds, OperateOption.create());
        OperationHelper.assertResult(cancelPayRusult);
        // The unsettle checks run after this fixed 20-second pause, which is the only wait between
        // the cancel operation and the assertions.
        Thread.sleep(20000);
        checkForUnSettleForTestArPay_002_1(mainIds, asstIds);
    }

    /**
     * 物料行情况-两张付款单金额各为50
     * 一对多
     * 主单价税合计:200
     * 退款采用美元,汇率2
     */
    @DisplayName("应收退款-异币别-物料行-整单-一对多-不同金额")
    @TestMethod(2)
    @Test
    public void testArPay_002_2() {

        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();

        //生成应收单
        List<FinArBillDataDetailVO> entryInfoMainList = new ArrayList<>(1);
        // One material row of 200 × -1 gives the -200 refund that is settled against two payment
        // bills.
        entryInfoMainList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(200)).setQuantity(BigDecimal.valueOf(-1)));
        DynamicObject mainBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArPay_Diff_MS_Ar_002_2", org, entryInfoMainList);

        //生成同主体美元付款单
        CasPayBillDataVO payInfo = CasPayBillDataVO
                .New()
                .setBillNo("ArPay_Diff_MS_Pay_002_2_0")
                .setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id"))
                .setExchangerate(BigDecimal.valueOf(2))
                .setOrg(org);
        // This bill info differs from the first only in bill number, so the two payment bills
        // share currency, rate and org.
        CasPayBillDataVO payInfo1 = CasPayBillDataVO
                .New()
                .setBillNo("ArPay_Diff_MS_Pay_002_2_1")
                .setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id"))
                .setExchangerate(BigDecimal.valueOf(2))
                .setOrg(org);
        List<CasPayBillDataDetailVO> entryInfoAsstList = new ArrayList<>(2);
        entryInfoAsstList.add(CasPayBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50)).setSeq(1));
        DynamicObject asstBill = CasPayBillTestDataProvider.buildByEntryPriceTaxTotal(payInfo, entryInfoAsstList);
        // The same one-row entry list feeds both payment bills, so each gets a single row of 50.
        DynamicObject asstBill1 = CasPayBillTestDataProvider.buildByEntryPriceTaxTotal(payInfo1, entryInfoAsstList);

        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(mainBill, BigDecimal.valueOf(200), true);

        List<BillRowVO> asstBills = new ArrayList<>(2);
        // Each BillRowVO pairs a payment bill with the 50 to settle from it, giving 100 in all on
        // the assist side.
        BillRowVO rowModel = new BillRowVO(asstBill, BigDecimal.valueOf(50));
        BillRowVO rowModel0 = new BillRowVO(asstBill1, BigDecimal.valueOf(50));
        asstBills.add(rowModel);
        asstBills.add(rowModel0);
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(asstBills, true);

        //执行方案
        ArPayManualSettleService service = new ArPayManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        param.setDiffCurrencySettle(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));
        service.manualSettle(mainRows, asstRows, param);

        //检查结果
        Long[] mainIds = new Long[]{mainBill.getLong("id")};
        // Both payment bill ids are passed, and the checkers inspect the first two bills that are
        // loaded from them.
        Long[] asstIds = new Long[]{asstBill.getLong("id"), asstBill1.getLong("id")};
        checkForSettleForTestArPay_002_2(mainIds, asstIds);

        //反核销并检查数据
        Set<Long> settleRecordIds = ManualSettleUnitTestHelper.getSettleRecordIds(mainIds, asstIds, false);
        OperationResult unSettleResult = OperationServiceHelper.executeOperate("unsettle", "ar_settlerecord", settleRecordIds.toArray(), OperateOption.create());
        OperationHelper.assertResult(unSettleResult);
        checkForUnSettleForTestArPay_002_2(mainIds, asstIds);
    }

    /**
     * 核销后检查应收单、付款单状态、凭证及核销记录
     */
    private void checkForSettleForTestArPay_002_1(Long[] mainIds, Long[] asstIds) {
        // Only the first loaded bill is checked, because each test settles exactly one receivable
        // bill.
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        //应收单类型状态
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);

        DynamicObject[] needCheckAsstBills = CasPayBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        //付款单类型状态
        CasPayBillTestChecker.validateFinishCasPayBill(needCheckAsstBill);

        //检查凭证生成
        SettleRecordTestChecker.checkJournal(mainIds, asstIds, true);

        //核销记录
        DynamicObject[] settleRecords = SettleRecordTestHelper.loadData(mainIds, asstIds, true);
        DynamicObject settleRecord0 = settleRecords[0];
        // Only the first settlement record is examined, and this one-to-one case expects a swap
        // value of -100.
        SettleRecordTestChecker.checkSwapL(settleRecord0, BigDecimal.valueOf(-100));

    }

    /**
     * Mirrors the settle check after reversal: bills must be back in their initial state and no
     * settlement record may remain.
     */
    private void checkForUnSettleForTestArPay_002_1(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        //应收单类型状态
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);

        DynamicObject[] needCheckAsstBills = CasPayBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        //付款单类型状态
        CasPayBillTestChecker.validateInitialCasPayBill(needCheckAsstBill);

        // The same true flag as in the settle check's loadData is passed when asserting that the
        // records are gone.
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, true);
    }

    private void checkForSettleForTestArPay_002_2(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        //应收单类型状态
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);

        DynamicObject[] needCheckAsstBills = CasPayBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        //付款单类型状态
        CasPayBillTestChecker.validateFinishCasPayBill(needCheckAsstBill);
        // The second payment bill must also be finished, since each of the two bills is settled
        // for its full 50.
        DynamicObject needCheckAsstBill0 = needCheckAsstBills[1];
        //付款单类型状态
        CasPayBillTestChecker.validateFinishCasPayBill(needCheckAsstBill0);

        //检查凭证生成
        SettleRecordTestChecker.checkJournal(mainIds, asstIds, true);

        //核销记录
        DynamicObject[] settleRecords = SettleRecordTestHelper.loadData(mainIds, asstIds, true);
        DynamicObject settleRecord0 = settleRecords[0];
        // This one-to-many case expects 0 for the first record's swap value, against -100 in the
        // first test.
        SettleRecordTestChecker.checkSwapL(settleRecord0, BigDecimal.valueOf(0));
    }

    /**
     * After the unsettle operation, the receivable bill and both payment bills must be back in
     * their initial state.
     */
    private void checkForUnSettleForTestArPay_002_2(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        //应收单类型状态
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);

        DynamicObject[] needCheckAsstBills = CasPayBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        //付款单类型状态
        CasPayBillTestChecker.validateInitialCasPayBill(needCheckAsstBill);

        // The second payment bill is restored too, so the unsettle has to reverse both settled
        // links.
        DynamicObject needCheckAsstBill0 = needCheckAsstBills[1];
        //付款单类型状态
        CasPayBillTestChecker.validateInitialCasPayBill(needCheckAsstBill0);

        // Confirms that the unsettle operation left no settlement record linking these bills.
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, true);
    }
}
