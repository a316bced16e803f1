/*
 * Tests the manual settlement service that offsets receipt bills against payment bills in a
 * different currency, then undoes the settlement and checks that the bills return to their
 * starting state. Each test builds new bills through the test data providers.
 * ManualSettleUnitTestHelper turns them into main (receipt) and assistant (payment) settle rows,
 * which go with a ManualSettleParam to RecPayManualSettleService.manualSettle. Private check
 * methods then reload the bills by id and assert bill status, journal presence and settle-record
 * values. The first test reverses the settlement through the payment bill's cancelpay operation
 * and a fixed wait. The second runs unsettle directly on the settle records it looks up.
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
import kd.fi.ar.mservice.RecPayManualSettleService;
import kd.fi.arapcommon.helper.ArApHelper;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.unittest.framework.check.CasPayBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.CasRecBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.SettleRecordTestChecker;
import kd.fi.arapcommon.unittest.framework.dataprovider.BaseDataTestProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.CasPayBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.CasRecBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.entity.CasPayBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.CasPayBillDataVO;
import kd.fi.arapcommon.unittest.framework.entity.CasRecBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.helper.SettleRecordTestHelper;
import kd.fi.arapcommon.unittest.scene.process.settle.EntryRowVO;
import kd.fi.arapcommon.unittest.scene.process.settle.ManualSettleUnitTestHelper;
import kd.fi.arapcommon.vo.ManualSettleParam;

import org.junit.Test;

/**
 * 收款冲付款-中间服务层-手工核销
 */
public class AR014_002_RecPayManualSettleDiffUnitTest extends AbstractJUnitTestWithOutFormPlugIn {

    /**
     * 收款冲付款-异币别-整单-一对一-不同金额
     * 中间服务层-手工核销 进行核销和取消核销
     */
    @TestMethod(1)
    @DisplayName("收款冲付款-异币别-整单-一对一-不同金额")
    @Test
    public void testRecPay_002_1() throws InterruptedException {
        // 组织
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();

        // 收款单
        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(2);
        // Two receipt entries of 100 each give the receipt bill a total of 200, the same amount
        // later passed to buildMainRowsByTotal.
        entryInfoRecList.add(CasRecBillDataDetailVO.New()
                .setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(1));
        entryInfoRecList.add(CasRecBillDataDetailVO.New()
                .setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(2));
        // The receipt bill sets no currency or rate here, while the payment bill below explicitly
        // uses USD at rate 2, which makes this a cross-currency case.
        DynamicObject recBill = CasRecBillTestDataProvider
                .buildByEntryPriceTaxTotal("RecPay_Diff_MS_Rec_002_1", org, entryInfoRecList);

        // 付款单
        CasPayBillDataVO payInfo = CasPayBillDataVO.New().setBillNo("RecPay_Diff_MS_Pay_002_1")
                .setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id"))
                .setExchangerate(BigDecimal.valueOf(2))
                .setOrg(org);
        List<CasPayBillDataDetailVO> entryInfoPayList = new ArrayList<>(2);
        // Payment entries of 100 and 50 total 150, so the two sides carry different amounts, 200
        // against 150, as the display name describes.
        entryInfoPayList.add(CasPayBillDataDetailVO.New()
                .setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(1));
        entryInfoPayList.add(CasPayBillDataDetailVO.New()
                .setPriceTaxTotal(BigDecimal.valueOf(50)).setSeq(2));
        // 150 is the payment total handed to buildAsstRowsByTotal below.
        DynamicObject payBill = CasPayBillTestDataProvider.buildByEntryPriceTaxTotal(payInfo, entryInfoPayList);


        // 收款
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(recBill, BigDecimal.valueOf(200), true);
        // 付款
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(payBill, BigDecimal.valueOf(150), true);

        // Whole-bill mode (setTotal true) matches the rows built by total above.
        // Different-currency settling is switched on because the two bills differ in currency.
        // Settle entry parameters are read from the AR settings of the same org.
        RecPayManualSettleService service = new RecPayManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        param.setDiffCurrencySettle(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));
        service.manualSettle(mainRows, asstRows, param);

        // One id per side; the checks below reload bills and settle records through these ids.
        Long[] mainIds = new Long[]{recBill.getLong("id")};
        Long[] asstIds = new Long[]{payBill.getLong("id")};
        checkForSettleForTesRecPay_002_1(mainIds, asstIds);

        // The settlement is reversed indirectly, by running cancelpay on the payment bill rather
        // than unsettling the records. assertResult fails the test if the operation reports an
        // error.
        OperationResult cancelPayRusult = OperationServiceHelper
                .executeOperate("cancelpay", "cas_paybill", asstIds, OperateOption.create());
        OperationHelper.assertResult(cancelPayRusult);

        // The unsettle checks run only after a fixed 20-second pause, so any reversal that follows
        // cancelpay must have finished by then or the checks below fail.
        Thread.sleep(20000);
        checkForUnSettleForTestRecPay_002_1(mainIds, asstIds);
    }

    /**
     * 收款冲付款-异币别-分录-一对多-不同金额
     * 中间服务层-手工核销
     */
    @TestMethod(2)
    @DisplayName("收款冲付款-异币别-分录-一对多-不同金额")
    @Test
    public void testRecPay_002_2() {
        // 组织
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();

        // 收款单
        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(2);
        // A single receipt entry of 200 is settled by entry against two separate payment bills.
        entryInfoRecList.add(CasRecBillDataDetailVO.New()
                .setPriceTaxTotal(BigDecimal.valueOf(200)).setSeq(1));
        DynamicObject mainBill = CasRecBillTestDataProvider
                .buildByEntryPriceTaxTotal("RecPay_Diff_MS_Rec_002_2", org, entryInfoRecList);

        // 付款单
        CasPayBillDataVO payInfo = CasPayBillDataVO.New().setBillNo("RecPay_Diff_MS_Pay_002_2_1")
                .setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id"))
                .setExchangerate(BigDecimal.valueOf(2))
                .setOrg(org);
        // A second payment bill with the same currency, rate and org as the first, differing only
        // in bill number.
        CasPayBillDataVO payInfo1 = CasPayBillDataVO.New().setBillNo("RecPay_Diff_MS_Pay_002_2_2")
                .setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id"))
                .setExchangerate(BigDecimal.valueOf(2))
                .setOrg(org);
        List<CasPayBillDataDetailVO> entryInfoPayList = new ArrayList<>(2);
        entryInfoPayList.add(CasPayBillDataDetailVO.New()
                .setPriceTaxTotal(BigDecimal.valueOf(50)).setSeq(1));
        // Both payment bills are built from the same detail list, so each gets exactly one entry
        // of 50.
        DynamicObject asstBill0 = CasPayBillTestDataProvider.buildByEntryPriceTaxTotal(payInfo, entryInfoPayList);
        DynamicObject asstBill1 = CasPayBillTestDataProvider.buildByEntryPriceTaxTotal(payInfo1, entryInfoPayList);

        // 收款
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByEntry(mainBill, mainBill.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(200), false);
        // 付款
        List<EntryRowVO> asstBills = new ArrayList<>(2);
        // Each payment row offers 50, which is 100 in total against the 200 receipt row. Each row
        // uses the first and only entry of its bill.
        EntryRowVO row1 = new EntryRowVO(asstBill0, asstBill0.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(50));
        EntryRowVO row2 = new EntryRowVO(asstBill1, asstBill1.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(50));
        asstBills.add(row1);
        asstBills.add(row2);
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByEntry(asstBills, true);

        // Entry mode (setTotal false) pairs with the per-entry rows built above; the other
        // settings mirror the first test.
        RecPayManualSettleService service = new RecPayManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(false);
        param.setDiffCurrencySettle(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));
        service.manualSettle(mainRows, asstRows, param);

        Long[] mainIds = new Long[]{mainBill.getLong("id")};
        Long[] asstIds = new Long[]{asstBill0.getLong("id"), asstBill1.getLong("id")};
        checkForSettleForTestRecPay_002_2(mainIds, asstIds);

        // Settle record ids are looked up by the same bill ids and flag, so unsettle targets the
        // records linked to these bills.
        Set<Long> settleRecordIds = ManualSettleUnitTestHelper.getSettleRecordIds(mainIds, asstIds, true);
        OperationResult unSettleResult = OperationServiceHelper
                .executeOperate("unsettle", "ar_settlerecord", settleRecordIds.toArray(), OperateOption.create());
        OperationHelper.assertResult(unSettleResult);

        // The checks follow straight after unsettle with no pause, unlike the cancelpay path in
        // the first test.
        checkForUnSettleForTestRecPay_002_2(mainIds, asstIds);
    }

    /**
     * Asserts the settled state for the first test: the reloaded receipt and payment bills must
     * pass the finish checks, and a journal must exist. The first two settle records are each
     * checked with checkSwapL against 50.
     */
    private void checkForSettleForTesRecPay_002_1(Long[] mainIds, Long[] asstIds) {
        // 收款单校验
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        // Only the first loaded bill is checked, since a single id was passed.
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        CasRecBillTestChecker.validateFinishBill(needCheckMainBill);

        // 付款单校验
        DynamicObject[] needCheckAsstBills = CasPayBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        CasPayBillTestChecker.validateFinishCasPayBill(needCheckAsstBill);

        // 存在核销记录
        SettleRecordTestChecker.checkJournal(mainIds, asstIds, true);

        // The flag true is the same one passed to checkJournal and to getSettleRecordIds.
        DynamicObject[] settleRecords = SettleRecordTestHelper.loadData(mainIds, asstIds, true);

        // Indexing 0 and 1 expects at least two settle records; with fewer, an
        // ArrayIndexOutOfBoundsException ends the test.
        DynamicObject settleRecord0 = settleRecords[0];
        SettleRecordTestChecker.checkSwapL(settleRecord0, BigDecimal.valueOf(50));
        DynamicObject settleRecord1 = settleRecords[1];
        SettleRecordTestChecker.checkSwapL(settleRecord1, BigDecimal.valueOf(50));
    }

    /**
     * The reverse of the settle check: both bills must be back in their initial state, and no
     * settle record may remain for this pair of ids.
     */
    private void checkForUnSettleForTestRecPay_002_1(Long[] mainIds, Long[] asstIds) {
        // 收款单校验
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // validateInitialBill here is the counterpart of validateFinishBill in the settle check.
        CasRecBillTestChecker.validateInitialBill(needCheckMainBill);

        // 付款单校验
        DynamicObject[] needCheckAsstBills = CasPayBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        CasPayBillTestChecker.validateInitialCasPayBill(needCheckAsstBill);

        // 核销记录不存在
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, true);
    }

    /**
     * Same as the first settle check, but with two payment bills, both checked for the finished
     * state. Only one settle record is checked, and its checkSwapL value is expected to be 0
     * rather than 50.
     */
    private void checkForSettleForTestRecPay_002_2(Long[] mainIds, Long[] asstIds) {
        // 收款单校验
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        CasRecBillTestChecker.validateFinishBill(needCheckMainBill);

        // 付款单校验
        DynamicObject[] needCheckAsstBills = CasPayBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        CasPayBillTestChecker.validateFinishCasPayBill(needCheckAsstBill);

        // The second payment bill sits at index 1, which relies on loadData returning a bill for
        // both ids.
        DynamicObject needCheckAsstBill0 = needCheckAsstBills[1];
        CasPayBillTestChecker.validateFinishCasPayBill(needCheckAsstBill0);

        // 存在核销记录
        SettleRecordTestChecker.checkJournal(mainIds, asstIds, true);

        // Only index 0 is read here, so this test needs just one settle record to be present.
        DynamicObject[] settleRecords = SettleRecordTestHelper.loadData(mainIds, asstIds, true);

        DynamicObject settleRecord0 = settleRecords[0];
        SettleRecordTestChecker.checkSwapL(settleRecord0, BigDecimal.valueOf(0));
    }

    /**
     * After unsettle, the receipt bill and both payment bills must be initial again, and no settle
     * records may remain.
     */
    private void checkForUnSettleForTestRecPay_002_2(Long[] mainIds, Long[] asstIds) {
        // 收款单校验
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        CasRecBillTestChecker.validateInitialBill(needCheckMainBill);

        // 付款单校验
        DynamicObject[] needCheckAsstBills = CasPayBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        CasPayBillTestChecker.validateInitialCasPayBill(needCheckAsstBill);

        // The second payment bill is checked the same way as the first, so neither may stay in a
        // settled state.
        DynamicObject needCheckAsstBill0 = needCheckAsstBills[1];
        CasPayBillTestChecker.validateInitialCasPayBill(needCheckAsstBill0);

        // 核销记录不存在
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, true);
    }


}
