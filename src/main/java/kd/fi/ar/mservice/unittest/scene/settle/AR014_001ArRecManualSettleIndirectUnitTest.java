/*
 * Tests the accounts-receivable manual settle services for seven pairings: receivable against
 * receipt, receivable against payment, receivable against payable, red-blue offset between
 * receivables, receipt against payment, red-blue offset between receipts, and bad-debt loss
 * against receipts. Each test creates its bills in one planning organization, in CNY at quotation
 * "1" and rate 1. It turns the bills into main and assistant settle rows for a chosen amount,
 * fills a ManualSettleParam and calls manualSettle on the matching service. A private check then
 * reloads the bills by id and asserts settled and unsettled amounts and the settle record. A
 * paired check asserts the initial state after an unsettle, unaudit or cancel operation takes the
 * settle back. The receipt and bad-debt tests run this settle-then-undo cycle three times, reusing
 * the same rows.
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
import kd.fi.ar.mservice.ArPayManualSettleService;
import kd.fi.ar.mservice.ArRecManualSettleService;
import kd.fi.ar.mservice.ArSelfManualSettleService;
import kd.fi.ar.mservice.BaddebtRecoveryManualSettleService;
import kd.fi.ar.mservice.RecPayManualSettleService;
import kd.fi.ar.mservice.RecSelfManualSettleService;
import kd.fi.arapcommon.helper.ArApHelper;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.unittest.framework.check.BaddebtlossBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.CasPayBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.CasRecBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.FinApBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.FinArBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.SettleRecordTestChecker;
import kd.fi.arapcommon.unittest.framework.dataprovider.BaddebtlossBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.BaseDataTestProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.CasPayBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.CasRecBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.FinApBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.FinArBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.entity.CasPayBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.CasPayBillDataVO;
import kd.fi.arapcommon.unittest.framework.entity.CasRecBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.CasRecBillDataVO;
import kd.fi.arapcommon.unittest.framework.entity.FinApBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.FinApBillDataVO;
import kd.fi.arapcommon.unittest.framework.entity.FinArBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.FinArBillDataVO;
import kd.fi.arapcommon.unittest.scene.process.settle.BillRowVO;
import kd.fi.arapcommon.unittest.scene.process.settle.ManualSettleUnitTestHelper;
import kd.fi.arapcommon.vo.ManualSettleParam;

import org.junit.Test;

/**
 * 应收应收间接核销用例之手工核销(AR014_001)
 */
public class AR014_001ArRecManualSettleIndirectUnitTest extends AbstractJUnitTestWithOutFormPlugIn {
    /**
     * 场景描述：
     * 为每个场景构造主副核销数据，
     * 进行单据及核销信息和核销状态等进行校验；
     * <p>
     * 反核销验证：
     * 1、删除核销记录，看是否成功，
     * 2、异常校验
     * 异常1：收款单非审核状态；
     * 异常2：应收单非审核状态；
     * 3、手工校验，
     * 再次核销，
     * 检验单据及核销状态等
     */

    @DisplayName("应收收款")
    @TestMethod(1)
    @Test
    public void testArRec_001_1() {
        // Every test takes its organization from getPlanInitOrg. The id of that org later becomes
        // both the settle organization and the key for the settle rule, so the bills and the
        // parameters all refer to one org.
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();

        // Holds the receivable's detail lines. Only one line is added, 100 × 1 = 100, which equals
        // the head price-tax total of 100 set just below.
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        // Header values for the receivable: CNY with quotation "1" and rate 1, so the expected
        // amounts in the checks need no currency conversion.
        FinArBillDataVO billInfo = new FinArBillDataVO();
        billInfo.setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
            .setQuotation("1")
            .setExchangerate(BigDecimal.ONE)
            .setPricetaxTotal(BigDecimal.valueOf(100L))
            .setBillNo("ArRecManualSettle_FinAr_ind_1")
            .setOrg(org);
        // The single detail line is price 100 × quantity 1. The settle check later expects this
        // line, and the bill head, to show 80 settled and 20 left.
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100L)).setQuantity(BigDecimal.valueOf(1L)).setSeq(1));
        // The provider builds the receivable from price and quantity. The returned object's id is
        // what the checks, the unsettle and the unaudit use afterwards.
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity(billInfo, entryInfoArList);

        // Detail lines for the receipt that is settled against the receivable.
        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(1);
        // The receipt header carries no price-tax total of its own. Its amount comes only from the
        // entry added below.
        CasRecBillDataVO recBillInfo = CasRecBillDataVO.New()
            .setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
            .setQuotation("1")
            .setExchangerate(BigDecimal.ONE)
            .setBillNo("ArRecManualSettle_CasRec_ind_1")
            .setOrg(org);
        // One receipt entry of 100, given as a price-tax total rather than as price and quantity.
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100L)).setSeq(1));

        // Receipts are built from entry price-tax totals, unlike receivables, which are built from
        // price and quantity.
        DynamicObject recBill = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(recBillInfo, entryInfoRecList);

        // 构建接口调用参数数据
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill,
            BigDecimal.valueOf(80L), true);
        // Both sides are asked for 80 of their 100. After settling, the receivable and the receipt
        // entry should each show 80 settled and 20 left, which are the figures
        // checkForSettleForTestArRec_001_1 and validateFinishBill assert.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(recBill,
            BigDecimal.valueOf(80L), true);

        // One service instance serves all three settles in this test, each made with the same rows
        // and parameter.
        ArRecManualSettleService service = new ArRecManualSettleService();

        // 构建核销参数
        ManualSettleParam param = new ManualSettleParam();
        // Every test here sets this flag to true, together with rows built by the ByTotal helpers.
        param.setTotal(true);
        // The org id is read once and reused for the settle organization and for the rule lookup
        // below. This test and the bad-debt test take the rule from getArSettleParam; the other
        // tests take it from getApSettleParam.
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);// 核销组织
        param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));// 核销规则

        // 核销
        service.manualSettle(mainRows, asstRows, param);

        // The checks reload bills by these ids, so they assert stored state rather than the
        // objects built above.
        Long[] mainIds = {arBill.getLong("id")};
        // One id per side here. The bad-debt test passes two assistant ids.
        Long[] asstIds = {recBill.getLong("id")};

        //// 核销校验
        checkForSettleForTestArRec_001_1(mainIds, asstIds);

        // 反核销
        Set<Long> settleRecordIds =
            ManualSettleUnitTestHelper.getSettleRecordIds(mainIds, asstIds, true);
        // 执行反核销
        OperationResult unSettleResult = OperationServiceHelper
            .executeOperate("unsettle", "ar_settlerecord", settleRecordIds.toArray(),
                OperateOption.create());
        // The unsettle result is asserted before the state check, so a failed operation shows up
        // here rather than as an amount mismatch.
        OperationHelper.assertResult(unSettleResult);

        // 主副核销数据、核销记录校验
        checkForUnSettleForTestArRec_001_1(mainIds, asstIds);

        // 核销，为异常校验
        service.manualSettle(mainRows, asstRows, param);
        // 核销成功
        checkForSettleForTestArRec_001_1(mainIds, asstIds);

        // 待核销应收单反审核；可匹配点「反审核」，或者，用 OperationServiceHelper 工具类执行 op："unaudit"
        OperationResult unAuditRusult = OperationServiceHelper.executeOperate("unaudit",
            "ar_finarbill", mainIds, OperateOption.create());
        // Unaudit of the receivable, the main side, is expected to take the settle back
        // completely. The check that follows asks for both bills at their initial state and no
        // settle record.
        OperationHelper.assertResult(unAuditRusult);// 校验
        // Same check as after the explicit unsettle, so unsettle and unaudit must leave identical
        // state.
        checkForUnSettleForTestArRec_001_1(mainIds, asstIds);

        // 应收单恢复成已审核，手工FIN层更新下
        DynamicObject[] arBills = FinArBillTestDataProvider.loadData(mainIds);
        // The status is written as "C" directly on the reloaded bills and saved, rather than
        // through an audit operation. The settle below expects the same finished figures as the
        // first, so the bill must be back in this status before it.
        for (DynamicObject bill : arBills) {
            // Every loaded bill gets the status. Here mainIds holds one bill.
            bill.set("billstatus", "C");
        }
        // The save persists the status change. Without it, only the in-memory objects would
        // change.
        SaveServiceHelper.save(arBills);

      //核销，为异常校验
        service.manualSettle(mainRows, asstRows, param);
        // The rows built at the start are passed again unchanged, and the expected figures are
        // again 80 settled and 20 left on each side.
        checkForSettleForTestArRec_001_1(mainIds, asstIds);

        // 待冲销收款单撤销；可匹配点「撤销」，或者，用 OperationServiceHelper 工具类执行 op："cancelrec"
        OperationResult cancelRusult = OperationServiceHelper.executeOperate("cancelrec",
            "cas_recbill", asstIds, OperateOption.create());
        // Cancelling the receipt, the assistant side, is the third undo route. The check after it
        // expects both bills back at their initial state.
        OperationHelper.assertResult(cancelRusult);// 校验
        // The same unsettle check is used after all three undo routes of this test.
        checkForUnSettleForTestArRec_001_1(mainIds, asstIds);
    }

    /**
     * Refund case: a receivable of -200, from two lines of 100 × -1, settled against a payment of
     * 150 split into 100 and 50.
     */
    @DisplayName("应收退款")
    @TestMethod(2)
    @Test
    public void testArPay_001_1() {
        // Same organization source as the other tests, so this bill and the settle parameter share
        // the org id.
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        FinArBillDataVO billInfo = new FinArBillDataVO();
        billInfo.setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
            .setQuotation("1")
            .setExchangerate(BigDecimal.ONE)
            .setPricetaxTotal(BigDecimal.valueOf(-200L))
            .setBillNo("ArPayManualSettle_FinAr_ind_1")
            .setOrg(org);
        // Each line is 100 × -1 = -100. The two lines sum to -200, the head total set above.
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100L)).setQuantity(BigDecimal.valueOf(-1L)).setSeq(1));
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100L)).setQuantity(BigDecimal.valueOf(-1L)).setSeq(2));
        // A negative receivable is built through the same provider as the positive one in the
        // first test.
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity(billInfo, entryInfoArList);

        List<CasPayBillDataDetailVO> entryInfoPayList = new ArrayList<>(2);
        CasPayBillDataVO payBillInfo = CasPayBillDataVO.New()
            .setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
            .setQuotation("1")
            .setExchangerate(BigDecimal.ONE)
            .setBillNo("ArPayManualSettle_CasPay_ind_1")
            .setOrg(org);
        // The payment entries are 100 and 50, 150 in all. This is exactly the amount the assistant
        // rows take, so the payment ends fully settled.
        entryInfoPayList.add(CasPayBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100L)).setSeq(1));
        entryInfoPayList.add(CasPayBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50L)).setSeq(2));

        // The payment is built from entry price-tax totals, like the receipt.
        DynamicObject payBill = CasPayBillTestDataProvider.buildByEntryPriceTaxTotal(payBillInfo, entryInfoPayList);

        // 构建接口调用参数数据
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill,
            BigDecimal.valueOf(-150L), true);
        // The main side takes -150 and the assistant side 150, so the negative receivable is
        // matched by a positive payment. The third argument differs here from the main-side call
        // above.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(payBill,
            BigDecimal.valueOf(150L), false);

        // ArPayManualSettleService handles this receivable-against-payment pairing.
        ArPayManualSettleService service = new ArPayManualSettleService();

        // 构建核销参数
        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);// 核销组织
        // The rule comes from getApSettleParam for this org, unlike the first test.
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));// 核销规则

        // 核销
        service.manualSettle(mainRows, asstRows, param);

        // The checks load the receivable and the payment back through these ids.
        Long[] mainIds = {arBill.getLong("id")};
        Long[] asstIds = {payBill.getLong("id")};

        //// 核销校验
        checkForSettleForTestArPay_001_1(mainIds, asstIds);

        // 反核销
        Set<Long> settleRecordIds =
            ManualSettleUnitTestHelper.getSettleRecordIds(mainIds, asstIds, false);

        // 执行反核销
        OperationResult unSettleResult = OperationServiceHelper
            .executeOperate("unsettle", "ar_settlerecord", settleRecordIds.toArray(),
                OperateOption.create());
        // This test has only one undo route: it ends after a single settle, an explicit unsettle
        // and the state check.
        OperationHelper.assertResult(unSettleResult);

        // 主副核销数据、核销记录校验
        checkForUnSettleForTestArPay_001_1(mainIds, asstIds);
    }

    /**
     * Receivable of 200, from two lines of 100, settled against a payable of 150, from lines of
     * 100 and 50. The settle amount is 150 on each side.
     */
    @DisplayName("应收冲应付")
    @TestMethod(3)
    @Test
    public void testArAp_001_1() {
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        FinArBillDataVO billInfo = new FinArBillDataVO();
        billInfo.setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
            .setQuotation("1")
            .setExchangerate(BigDecimal.ONE)
            .setPricetaxTotal(BigDecimal.valueOf(200L))
            .setBillNo("ArApManualSettle_FinAr_ind_1")
            .setOrg(org);
        // The two receivable lines are 100 × 1 each, summing to the head total of 200.
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100L)).setQuantity(BigDecimal.valueOf(1L)).setSeq(1));
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100L)).setQuantity(BigDecimal.valueOf(1L)).setSeq(2));
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity(billInfo, entryInfoArList);

        // The payable header total is 150, built with new BigDecimal(150) rather than valueOf. The
        // value is the same.
        FinApBillDataVO finBillInfo = new FinApBillDataVO();
        finBillInfo.setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
            .setQuotation("1")
            .setExchangerate(BigDecimal.ONE)
            .setPricetaxTotal(new BigDecimal(150))
            .setBillNo("ArApManualSettle_FinAp_ind_1")
            .setOrg(org);
        List<FinApBillDataDetailVO> entryInfoApList = new ArrayList<>(1);
        // The payable lines are 100 × 1 and 50 × 1, with no sequence set, and they sum to the head
        // total of 150.
        entryInfoApList.add(FinApBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100L)).setQuantity(BigDecimal.valueOf(1L)));
        entryInfoApList.add(FinApBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50L)).setQuantity(BigDecimal.valueOf(1L)));
        // The payable is built by its own provider from price and quantity.
        DynamicObject apBill = FinApBillTestDataProvider.buildByPriceAndQuantity(finBillInfo, entryInfoApList);

        // 构建接口调用参数数据
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill,
            BigDecimal.valueOf(150L), false);
        // Settling 150 on both sides uses all of the payable but leaves 50 of the receivable's 200
        // open.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(apBill,
            BigDecimal.valueOf(150L), false);

        // ArApManualSettleService settles a receivable against a payable.
        ArApManualSettleService service = new ArApManualSettleService();

        // 构建核销参数
        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);// 核销组织
        // The rule comes from getApSettleParam for this org.
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));// 核销规则

        // 核销
        service.manualSettle(mainRows, asstRows, param);

        // The main side is the receivable, the assistant side is the payable.
        Long[] mainIds = {arBill.getLong("id")};
        Long[] asstIds = {apBill.getLong("id")};

        //// 核销校验
        checkForSettleForTestArAp_001_1(mainIds, asstIds);

        // 待核销应付单反审核；可匹配点「反审核」，或者，用 OperationServiceHelper 工具类执行 op："unaudit"
        OperationResult unAuditRusult = OperationServiceHelper.executeOperate("unaudit",
            "ap_finapbill", asstIds, OperateOption.create());
        // Here the payable, the assistant side, is unaudited rather than the receivable. The check
        // still expects both bills at their initial state and no settle record.
        OperationHelper.assertResult(unAuditRusult);// 校验
        checkForUnSettleForTestArAp_001_1(mainIds, asstIds);
    }

    /**
     * Red-blue offset between two receivables: a blue bill of 200 (100 + 100) and a red bill of
     * -150 (-100 and -50).
     */
    @DisplayName("应收红蓝对冲")
    @TestMethod(4)
    @Test
    public void testArSelf_001_1() {
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        FinArBillDataVO billInfo = new FinArBillDataVO();
        billInfo.setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
            .setQuotation("1")
            .setExchangerate(BigDecimal.ONE)
            .setPricetaxTotal(BigDecimal.valueOf(200L))
            .setBillNo("ArSelfManualSettle_Ar_ind_1")
            .setOrg(org);
        // The blue lines are 100 × 1 each, summing to 200.
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100L)).setQuantity(BigDecimal.valueOf(1L)).setSeq(1));
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100L)).setQuantity(BigDecimal.valueOf(1L)).setSeq(2));
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity(billInfo, entryInfoArList);

        List<FinArBillDataDetailVO> entryInfoArList1 = new ArrayList<>(2);
        FinArBillDataVO billInfo1 = new FinArBillDataVO();
        billInfo1.setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
            .setQuotation("1")
            .setExchangerate(BigDecimal.ONE)
            .setPricetaxTotal(BigDecimal.valueOf(-150L))
            .setBillNo("ArSelfManualSettle_Ar_ind_1_1")
            .setOrg(org);
        // The red lines use negative quantity: 100 × -1 here and 50 × -1 on the next line, so -150
        // in all.
        entryInfoArList1.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100L)).setQuantity(BigDecimal.valueOf(-1L)).setSeq(1));
        entryInfoArList1.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(50L)).setQuantity(BigDecimal.valueOf(-1L)).setSeq(2));
        // The red receivable comes from the same provider as the blue one, and only the signs
        // differ.
        DynamicObject arBill1 = FinArBillTestDataProvider.buildByPriceAndQuantity(billInfo1, entryInfoArList1);

        // 构建接口调用参数数据
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill,
            BigDecimal.valueOf(150L), false);
        // 150 from the blue bill meets -150 from the red bill. The red bill is used up, and the
        // blue bill keeps 50 open.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(arBill1,
            BigDecimal.valueOf(-150L), false);

        // ArSelfManualSettleService offsets two receivables against each other.
        ArSelfManualSettleService service = new ArSelfManualSettleService();

        // 构建核销参数
        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);// 核销组织
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));// 核销规则

        // 核销
        service.manualSettle(mainRows, asstRows, param);

        Long[] mainIds = {arBill.getLong("id")};
        // The assistant id is the red bill, which is the one unaudited below.
        Long[] asstIds = {arBill1.getLong("id")};

        //// 核销校验
        checkForSettleForTestArSelf_001_1(mainIds, asstIds);

        // 单据反审核；可匹配点「反审核」，或者，用 OperationServiceHelper 工具类执行 op："unaudit"
        OperationResult unAuditRusult = OperationServiceHelper.executeOperate("unaudit",
            "ar_finarbill", asstIds, OperateOption.create());
        // Unaudit of the red bill is expected to return both receivables to their initial state
        // and remove the settle record.
        OperationHelper.assertResult(unAuditRusult);// 校验
        checkForUnSettleForTestArSelf_001_1(mainIds, asstIds);
    }

    // -----------------------------------------------------------------------------------

    @DisplayName("收款冲付款")
    @TestMethod(5)
    @Test
    public void testRecPay_001_1() throws InterruptedException {
        // Receipt of 200 (two entries of 100) settled against a payment of 150 (entries of 100 and
        // 50).
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(2);
        CasRecBillDataVO recBillInfo = CasRecBillDataVO.New()
            .setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
            .setQuotation("1")
            .setExchangerate(BigDecimal.ONE)
            .setBillNo("RecPayMSettle_CasRec_ind_1")
            .setOrg(org);
        // The two receipt entries of 100 each give the 200 total.
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100L)).setSeq(1));
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100L)).setSeq(2));

        DynamicObject recBill = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(recBillInfo, entryInfoRecList);

        List<CasPayBillDataDetailVO> entryInfoPayList = new ArrayList<>(2);
        CasPayBillDataVO payBillInfo = CasPayBillDataVO.New()
            .setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
            .setQuotation("1")
            .setExchangerate(BigDecimal.ONE)
            .setBillNo("RecPayMSettle_CasPay_ind_1")
            .setOrg(org);
        // The payment entries 100 and 50 give 150, the amount settled, so the payment ends
        // finished.
        entryInfoPayList.add(CasPayBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100L)).setSeq(1));
        entryInfoPayList.add(CasPayBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50L)).setSeq(2));

        DynamicObject payBill = CasPayBillTestDataProvider.buildByEntryPriceTaxTotal(payBillInfo, entryInfoPayList);

        // 构建接口调用参数数据
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(recBill,
            BigDecimal.valueOf(150L), false);
        // Both sides settle 150: all of the payment, and 150 of the receipt's 200.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(payBill,
            BigDecimal.valueOf(150L), false);

        // RecPayManualSettleService settles a receipt against a payment.
        RecPayManualSettleService service = new RecPayManualSettleService();

        // 构建核销参数
        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);// 核销组织
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));// 核销规则

        // 核销
        service.manualSettle(mainRows, asstRows, param);

        // The main side is the receipt, the assistant side is the payment.
        Long[] mainIds = {recBill.getLong("id")};
        Long[] asstIds = {payBill.getLong("id")};

        //// 核销校验
        checkForSettleForTestRecPay_001_1(mainIds, asstIds);

        // 付款单撤销；可匹配点「撤销」，或者，用 OperationServiceHelper 工具类执行 op："cancelpay"
        OperationResult cancelPayRusult = OperationServiceHelper.executeOperate("cancelpay",
            "cas_paybill", asstIds, OperateOption.create());
        // Cancelling the payment, the assistant side, is the undo route in this test.
        OperationHelper.assertResult(cancelPayRusult);// 校验
        // The unsettle check runs only after a fixed 20-second pause, so this test takes at least
        // that long.
        Thread.sleep(20000L);
        // After the pause, both bills are expected back at their initial state. The settle-record
        // check here is called with true, unlike most tests.
        checkForUnSettleForTestRecPay_001_1(mainIds, asstIds);
    }

    @DisplayName("收款红蓝对冲")
    @TestMethod(6)
    @Test
    public void testRecSelf_001_1() {
        // Red-blue offset between two receipts: 200 (100 + 100) against -150 (-100 and -50).
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(2);
        CasRecBillDataVO recBillInfo = CasRecBillDataVO.New()
            .setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
            .setQuotation("1")
            .setExchangerate(BigDecimal.ONE)
            .setBillNo("RecSelfMSettle_CasRec_ind_1")
            .setOrg(org);
        // The blue receipt entries are 100 each, 200 in all.
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100L)).setSeq(1));
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100L)).setSeq(2));

        DynamicObject recBill = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(recBillInfo, entryInfoRecList);

        List<CasRecBillDataDetailVO> entryInfoRecList1 = new ArrayList<>(2);
        CasRecBillDataVO recBillInfo1 = CasRecBillDataVO.New()
            .setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
            .setQuotation("1")
            .setExchangerate(BigDecimal.ONE)
            .setBillNo("RecSelfMSettle_CasRec_ind_1_1")
            .setOrg(org);
        // The red receipt entries are negative price-tax totals, -100 and -50, summing to -150.
        entryInfoRecList1.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(-100L)).setSeq(1));
        entryInfoRecList1.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(-50L)).setSeq(2));

        DynamicObject recBill1 = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(recBillInfo1, entryInfoRecList1);

        // 构建接口调用参数数据
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(recBill,
            BigDecimal.valueOf(150L), false);
        // 150 from the blue receipt meets -150 from the red one, so the red receipt is used up and
        // the blue one keeps 50 open.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(recBill1,
            BigDecimal.valueOf(-150L), false);

        // RecSelfManualSettleService offsets two receipts against each other.
        RecSelfManualSettleService service = new RecSelfManualSettleService();

        // 构建核销参数
        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);// 核销组织
        param.setSettleEntryParam(ArApHelper.getApSettleParam(orgId));// 核销规则

        // 核销
        service.manualSettle(mainRows, asstRows, param);

        Long[] mainIds = {recBill.getLong("id")};
        // The assistant id is the red receipt, which is cancelled below.
        Long[] asstIds = {recBill1.getLong("id")};

        //// 核销校验
        checkForSettleForTestRecSelf_001_1(mainIds, asstIds);

        // 收款单撤销；可匹配点「撤销」，或者，用 OperationServiceHelper 工具类执行 op："cancelrec"
        OperationResult cancelRecRusult = OperationServiceHelper.executeOperate("cancelrec",
            "cas_recbill", asstIds, OperateOption.create());
        // Cancelling the red receipt is expected to return both receipts to their initial state
        // with no settle record.
        OperationHelper.assertResult(cancelRecRusult);// 校验
        checkForUnSettleForTestRecSelf_001_1(mainIds, asstIds);
    }

    /**
     * Bad-debt recovery: one loss bill of 100 settled against two receipts of 50 each.
     */
    @DisplayName("坏账收回")
    @TestMethod(7)
    @Test
    public void testBadRec_001_1() {
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        // The loss bill is built directly by buildBill with an amount of 100, rather than from a
        // header VO and detail list.
        DynamicObject baddebtlossBill =
            BaddebtlossBillTestDataProvider.buildBill("BadRec_MS_Bad_ind_1", org,
                BigDecimal.valueOf(100L), true);

        // 第一条核销信息
        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(2);
        // The first receipt, with one entry of 50.
        CasRecBillDataVO recBillInfo = CasRecBillDataVO.New()
            .setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
            .setQuotation("1")
            .setExchangerate(BigDecimal.ONE)
            .setBillNo("BadRec_MS_Rec_ind_1")
            .setOrg(org);
        // The first receipt's only entry is 50.
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50L)).setSeq(1));

        // 第二条核销信息
        List<CasRecBillDataDetailVO> entryInfoRecList1 = new ArrayList<>(2);
        // The second receipt is identical in amount to the first but has its own bill number.
        CasRecBillDataVO recBillInfo1 = CasRecBillDataVO.New()
            .setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
            .setQuotation("1")
            .setExchangerate(BigDecimal.ONE)
            .setBillNo("BadRec_MS_Rec_ind_2")
            .setOrg(org);
        // The second receipt's only entry is also 50.
        entryInfoRecList1.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50L)).setSeq(1));

        DynamicObject recBill = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(recBillInfo, entryInfoRecList);
        // Both receipts are built before the rows, because BillRowVO needs the built objects.
        DynamicObject recBill1 = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(recBillInfo1, entryInfoRecList1);

        // 构建接口调用参数数据
        DynamicObject[] mainRows = ManualSettleUnitTestHelper
            .buildMainRowsByTotal(baddebtlossBill, BigDecimal.valueOf(100L), true);

        List<BillRowVO> asstBills = new ArrayList<>(2);
        // Each BillRowVO pairs a receipt with the amount it contributes. 50 + 50 equals the loss
        // bill's 100, so every bill ends fully settled.
        BillRowVO rowModel = new BillRowVO(recBill, BigDecimal.valueOf(50L));
        BillRowVO rowModel0 = new BillRowVO(recBill1, BigDecimal.valueOf(50L));
        asstBills.add(rowModel);
        asstBills.add(rowModel0);
        // This list overload of buildAsstRowsByTotal turns the rows of both receipts into one
        // assistant array.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(asstBills,
            true);

        // BaddebtRecoveryManualSettleService settles the loss bill against the receipts.
        BaddebtRecoveryManualSettleService service = new BaddebtRecoveryManualSettleService();

        // 构建核销参数
        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);// 核销组织
        // Like the first test, the rule comes from getArSettleParam.
        param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));// 核销规则

        // 核销
        service.manualSettle(mainRows, asstRows, param);

        Long[] mainIds = {baddebtlossBill.getLong("id")};
        // Both receipt ids are on the assistant side. The checks load them together and read two
        // elements.
        Long[] asstIds = {recBill.getLong("id"), recBill1.getLong("id")};

        //// 核销校验
        checkForSettleForTestBadRec_001_1(mainIds, asstIds);

        // 反核销
        Set<Long> settleRecordIds =
            ManualSettleUnitTestHelper.getSettleRecordIds(mainIds, asstIds, true);
        // 执行反核销
        OperationResult unSettleResult = OperationServiceHelper
            .executeOperate("unsettle", "ar_settlerecord", settleRecordIds.toArray(),
                OperateOption.create());
        // The unsettle covers every settle record found for the loss bill and both receipts.
        OperationHelper.assertResult(unSettleResult);

        // 主副核销数据、核销记录校验
        checkForUnSettleForTestBadRec_001_1(mainIds, asstIds);

        // 核销，为异常校验
        service.manualSettle(mainRows, asstRows, param);
        // 核销成功
        checkForSettleForTestBadRec_001_1(mainIds, asstIds);

        // 待核销单据反审核；可匹配点「反审核」，或者，用 OperationServiceHelper 工具类执行 op："unaudit"
        OperationResult unAuditRusult = OperationServiceHelper.executeOperate("unaudit",
            "ar_baddebtlossbill", mainIds, OperateOption.create());
        // Unaudit of the loss bill, the main side, is expected to undo the settle with both
        // receipts at once.
        OperationHelper.assertResult(unAuditRusult);// 校验
        // The same unsettle check as after the explicit unsettle, so both undo routes must leave
        // identical state.
        checkForUnSettleForTestBadRec_001_1(mainIds, asstIds);

        // 单据恢复成已审核，手工FIN层更新下
        DynamicObject[] badBills = BaddebtlossBillTestDataProvider.loadData(mainIds);
        // The status is written directly as "C" and saved, as in the first test, so the following
        // settle expects the finished state again.
        for (DynamicObject bill : badBills) {
            bill.set("billstatus", "C");
        }
        // The save persists the status. Without it, only the reloaded in-memory bills would
        // change.
        SaveServiceHelper.save(badBills);

      //核销，为异常校验
        service.manualSettle(mainRows, asstRows, param);
        // The third settle reuses the original rows and expects the same fully settled figures.
        checkForSettleForTestBadRec_001_1(mainIds, asstIds);

        // 待冲销收款单撤销；可匹配点「撤销」，或者，用 OperationServiceHelper 工具类执行 op："cancelrec"
        OperationResult cancelResult = OperationServiceHelper.executeOperate("cancelrec",
            "cas_recbill", asstIds, OperateOption.create());
        // Both receipts are cancelled in one operation call. The check then expects all three
        // bills at their initial state.
        OperationHelper.assertResult(cancelResult);// 校验
        checkForUnSettleForTestBadRec_001_1(mainIds, asstIds);

    }

    /**
     * Each check loads bills by id and uses element 0, because this test has one bill per side.
     */
    private void checkForUnSettleForTestArRec_001_1(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // After any undo route, the receivable must match its initial state.
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);// 反核销后的单据信息与期待值一致

        // 收款单校验
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // The receipt must likewise be back at its initial state.
        CasRecBillTestChecker.validateInitialBill(needCheckAsstBill);// 反核销后的单据信息与期待值一致

        // 核销记录不存在校验
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, false);
    }

    /**
     * Settle check for the receivable-against-receipt test: 80 of 100 settled on each side.
     */
    private void checkForSettleForTestArRec_001_1(Long[] mainIds, Long[] asstIds) {
        // 核销，应收单校验
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // Status "partsettle" fits 80 of 100 settled. A full 100 would not match this expected
        // status.
        FinArBillTestChecker.validateHeadSettleStatus(needCheckMainBill, "partsettle");// 部分结算
        // The four head amounts, 80, 80, 20 and 20, are the settled and remaining figures of the
        // 100 bill.
        FinArBillTestChecker.validateHeadSettleAmt(needCheckMainBill, BigDecimal.valueOf(80L),
            BigDecimal.valueOf(80L), BigDecimal.valueOf(20L), BigDecimal.valueOf(20L));
        // The single detail line carries the whole 100, so it shows the same 80 settled and 20
        // left as the head.
        DynamicObjectCollection detailEntries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject detailEntry0 = detailEntries.get(0);
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry0, BigDecimal.valueOf(80L),
            BigDecimal.valueOf(20L), BigDecimal.valueOf(80L), BigDecimal.valueOf(80L),
            BigDecimal.valueOf(20L), BigDecimal.valueOf(20L));
        // The first plan row is expected to hold the same 80 and 20 as the detail line.
        DynamicObjectCollection planEntries = needCheckMainBill.getDynamicObjectCollection("planentity");
        DynamicObject planEntry0 = planEntries.get(0);
        FinArBillTestChecker.validatePlanLockAndSettleAmt(planEntry0, BigDecimal.valueOf(80L),
            BigDecimal.valueOf(20L), BigDecimal.valueOf(80L), BigDecimal.valueOf(80L),
            BigDecimal.valueOf(20L), BigDecimal.valueOf(20L));

        // 收款单校验
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // The receipt is checked by this class's own validateFinishBill, not by the
        // CasRecBillTestChecker method the other tests use.
        this.validateFinishBill(needCheckAsstBill);

        // 核销记录校验
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, true);
    }

    /**
     * Asserts receipt status "D", then the same 80-settled and 20-left figures on every entry.
     * These fixed numbers fit only the one-entry receipt of 100 settled for 80 in the first test.
     * A receipt with other entry amounts would fail here.
     */
    public void validateFinishBill(DynamicObject casRecBill) {
        KDAssert.assertEquals("收款单分录状态与期待值不一致", "D",
            casRecBill.getString("billstatus"));

        DynamicObjectCollection entry = casRecBill.getDynamicObjectCollection("entry");
        // No entry is skipped: every entry must show exactly these amounts.
        for (DynamicObject detail: entry) {
            CasRecBillTestChecker.validateBillLockAndSettleAmt(detail, BigDecimal.valueOf(80L),
                    BigDecimal.valueOf(20L), BigDecimal.valueOf(80L),
                    BigDecimal.valueOf(80L), BigDecimal.valueOf(20L),
                    BigDecimal.valueOf(20L));
        }
    }

    /**
     * Settle check for the refund test: -150 settled out of -200 on the receivable, and the whole
     * 150 payment used.
     */
    private void checkForSettleForTestArPay_001_1(Long[] mainIds, Long[] asstIds) {
        // 核销，应收单校验
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // Part of the receivable stays open, so the head status is "partsettle".
        FinArBillTestChecker.validateHeadSettleStatus(needCheckMainBill, "partsettle");// 部分结算
        // The head shows -150 settled and -50 left, out of -200.
        FinArBillTestChecker.validateHeadSettleAmt(needCheckMainBill, BigDecimal.valueOf(-150L),
            BigDecimal.valueOf(-150L), BigDecimal.valueOf(-50L), BigDecimal.valueOf(-50L));
        // Both detail lines are checked one by one, because they share the settled amount.
        DynamicObjectCollection detailEntries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject detailEntry0 = detailEntries.get(0);
        // Unlike the payment entries, the -150 is spread evenly over the two -100 detail lines.
        // Each line shows -75 settled and -25 left, and these sum back to the head's -150 and -50.
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry0, BigDecimal.valueOf(-75L),
            BigDecimal.valueOf(-25L), BigDecimal.valueOf(-75L), BigDecimal.valueOf(-75L),
            BigDecimal.valueOf(-25L), BigDecimal.valueOf(-25L));
        DynamicObject detailEntry1 = detailEntries.get(1);
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry1, BigDecimal.valueOf(-75L),
            BigDecimal.valueOf(-25L), BigDecimal.valueOf(-75L), BigDecimal.valueOf(-75L),
            BigDecimal.valueOf(-25L), BigDecimal.valueOf(-25L));
        // The first plan row is expected to carry all of the -150 settled and -50 left, so it
        // holds the whole -200, unlike the two detail lines.
        DynamicObjectCollection planEntries = needCheckMainBill.getDynamicObjectCollection("planentity");
        DynamicObject planEntry0 = planEntries.get(0);
        FinArBillTestChecker.validatePlanLockAndSettleAmt(planEntry0, BigDecimal.valueOf(-150L),
            BigDecimal.valueOf(-50L), BigDecimal.valueOf(-150L), BigDecimal.valueOf(-150L),
            BigDecimal.valueOf(-50L), BigDecimal.valueOf(-50L));

        // 付款单校验
        DynamicObject[] needCheckAsstBills = CasPayBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // The payment entries are settled in full: 100 and 50 settled, 0 left on each, which makes
        // the 150 settled.
        DynamicObjectCollection entries = needCheckAsstBill.getDynamicObjectCollection("entry");
        DynamicObject entry0 = entries.get(0);
        CasPayBillTestChecker.validateCasPayBillLockAndSettleAmt(entry0, BigDecimal.valueOf(100L),
            BigDecimal.valueOf(0L), BigDecimal.valueOf(100L), BigDecimal.valueOf(100L),
            BigDecimal.valueOf(0L), BigDecimal.valueOf(0L));
        DynamicObject entry1 = entries.get(1);
        CasPayBillTestChecker.validateCasPayBillLockAndSettleAmt(entry1, BigDecimal.valueOf(50L),
            BigDecimal.valueOf(0L), BigDecimal.valueOf(50L), BigDecimal.valueOf(50L),
            BigDecimal.valueOf(0L), BigDecimal.valueOf(0L));

        // 核销记录校验
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }

    /**
     * Unsettle check for the refund test: the receivable and the payment are back at their initial
     * state, with no settle record.
     */
    private void checkForUnSettleForTestArPay_001_1(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);// 反核销后的单据信息与期待值一致

        // 付款单校验
        DynamicObject[] needCheckAsstBills = CasPayBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        CasPayBillTestChecker.validateInitialCasPayBill(needCheckAsstBill);// 检查初始状态单据信息是否与预期一致

        // 核销记录不存在校验
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, false);
    }

    /**
     * Settle check for the receivable-against-payable test: 150 of the receivable's 200 settled,
     * and the whole payable used.
     */
    private void checkForSettleForTestArAp_001_1(Long[] mainIds, Long[] asstIds) {
        // 核销，应收单校验
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        FinArBillTestChecker.validateHeadSettleStatus(needCheckMainBill, "partsettle");// 部分结算
        // The head shows 150 settled and 50 left.
        FinArBillTestChecker.validateHeadSettleAmt(needCheckMainBill, BigDecimal.valueOf(150L),
            BigDecimal.valueOf(150L), BigDecimal.valueOf(50L), BigDecimal.valueOf(50L));
        DynamicObjectCollection detailEntries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject detailEntry0 = detailEntries.get(0);
        // The detail lines split the 150 evenly: 75 settled and 25 left on each of the two 100
        // lines.
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry0, BigDecimal.valueOf(75L),
            BigDecimal.valueOf(25L), BigDecimal.valueOf(75L), BigDecimal.valueOf(75L),
            BigDecimal.valueOf(25L), BigDecimal.valueOf(25L));
        DynamicObject detailEntry1 = detailEntries.get(1);
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry1, BigDecimal.valueOf(75L),
            BigDecimal.valueOf(25L), BigDecimal.valueOf(75L), BigDecimal.valueOf(75L),
            BigDecimal.valueOf(25L), BigDecimal.valueOf(25L));
        DynamicObjectCollection planEntries = needCheckMainBill.getDynamicObjectCollection("planentity");
        DynamicObject planEntry0 = planEntries.get(0);
        // The plan rows fill in order instead. The first row shows 100 settled and 0 left; the
        // second row, also 100, shows 50 and 50. Together they make the same 150 and 50 as the
        // head.
        FinArBillTestChecker.validatePlanLockAndSettleAmt(planEntry0, BigDecimal.valueOf(100L),
            BigDecimal.valueOf(0L), BigDecimal.valueOf(100L), BigDecimal.valueOf(100L),
            BigDecimal.valueOf(0L), BigDecimal.valueOf(0L));
        DynamicObject planEntry1 = planEntries.get(1);
        FinApBillTestChecker.validateApFinPlanLockAndSettleAmt(planEntry1, BigDecimal.valueOf(50L),
            BigDecimal.valueOf(50L), BigDecimal.valueOf(50L), BigDecimal.valueOf(50L),
            BigDecimal.valueOf(50L), BigDecimal.valueOf(50L));

        // 应付单校验
        DynamicObject[] needCheckAsstBills = FinApBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // The payable is expected to be finished, since all of its 150 was settled.
        FinApBillTestChecker.validateFinishApFin(needCheckAsstBill, true, false);

        // 核销记录校验
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }

    /**
     * Unsettle check for the receivable-against-payable test: both bills are back at their initial
     * state.
     */
    private void checkForUnSettleForTestArAp_001_1(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);// 反核销后的单据信息与期待值一致

        // 应付单校验
        DynamicObject[] needCheckAsstBills = FinApBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        FinApBillTestChecker.validateInitialApFin(needCheckAsstBill);// 反核销后的单据信息与期待值一致

        // 核销记录不存在校验
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, false);
    }

    /**
     * Settle check for the receivable red-blue offset: the blue bill is 150 of 200 settled, and
     * the red bill is used up.
     */
    private void checkForSettleForTestArSelf_001_1(Long[] mainIds, Long[] asstIds) {
        // 核销，应收单校验
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        FinArBillTestChecker.validateHeadSettleStatus(needCheckMainBill, "partsettle");// 部分结算
        // The blue head shows 150 settled and 50 left.
        FinArBillTestChecker.validateHeadSettleAmt(needCheckMainBill, BigDecimal.valueOf(150L),
            BigDecimal.valueOf(150L), BigDecimal.valueOf(50L), BigDecimal.valueOf(50L));
        DynamicObjectCollection entries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject entry0 = entries.get(0);
        // As with the other receivables, the 150 splits evenly over the two lines: 75 settled and
        // 25 left each.
        FinArBillTestChecker.validateDetailLockAndSettleAmt(entry0, BigDecimal.valueOf(75L),
            BigDecimal.valueOf(25L), BigDecimal.valueOf(75L),
            BigDecimal.valueOf(75L), BigDecimal.valueOf(25L),
            BigDecimal.valueOf(25L));
        DynamicObject entry1 = entries.get(1);
        FinArBillTestChecker.validateDetailLockAndSettleAmt(entry1, BigDecimal.valueOf(75L),
            BigDecimal.valueOf(25L), BigDecimal.valueOf(75L),
            BigDecimal.valueOf(75L), BigDecimal.valueOf(25L),
            BigDecimal.valueOf(25L));

        // 应收单2校验
        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // The red receivable is checked as finished, because all of its -150 was offset.
        FinArBillTestChecker.validateFinishBill(needCheckAsstBill, true, false);

        // 核销记录校验
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }

    /**
     * Unsettle check for the receivable red-blue offset: both receivables are back at their
     * initial state.
     */
    private void checkForUnSettleForTestArSelf_001_1(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);// 反核销后的单据信息与期待值一致

        // 应收单2校验
        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        FinArBillTestChecker.validateInitialBill(needCheckAsstBill);// 反核销后的单据信息与期待值一致

        // 核销记录不存在校验
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, false);
    }

    /**
     * Settle check for the receipt-against-payment test. Receipt entries fill in order rather than
     * splitting evenly.
     */
    private void checkForSettleForTestRecPay_001_1(Long[] mainIds, Long[] asstIds) {
        // 核销，收款单校验
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        DynamicObjectCollection entries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject entry0 = entries.get(0);
        // The first receipt entry is fully used: 100 settled, 0 left.
        CasRecBillTestChecker.validateBillLockAndSettleAmt(entry0, BigDecimal.valueOf(100L),
            BigDecimal.valueOf(0L), BigDecimal.valueOf(100L),
            BigDecimal.valueOf(100L), BigDecimal.valueOf(0L),
            BigDecimal.valueOf(0L));
        DynamicObject entry1 = entries.get(1);
        // The second receipt entry takes the remaining 50 and keeps 50, so the entries total 150
        // settled and 50 left.
        CasRecBillTestChecker.validateBillLockAndSettleAmt(entry1, BigDecimal.valueOf(50L),
            BigDecimal.valueOf(50L), BigDecimal.valueOf(50L),
            BigDecimal.valueOf(50L), BigDecimal.valueOf(50L),
            BigDecimal.valueOf(50L));

        // 付款单校验
        DynamicObject[] needCheckAsstBills = CasPayBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // The payment is checked as finished, since its whole 150 was settled.
        CasPayBillTestChecker.validateFinishCasPayBill(needCheckAsstBill);// 检查单据信息是否与预期一致

        // 核销记录校验
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }

    /**
     * Unsettle check for the receipt-against-payment test, after the payment cancel. Its
     * settle-record check passes true, unlike most unsettle checks.
     */
    private void checkForUnSettleForTestRecPay_001_1(Long[] mainIds, Long[] asstIds) {
        // 反核销，收款单校验
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        CasRecBillTestChecker.validateInitialBill(needCheckMainBill);// 反核销后的单据信息与期待值一致

        // 付款单校验
        DynamicObject[] needCheckAsstBills = CasPayBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        CasPayBillTestChecker.validateInitialCasPayBill(needCheckAsstBill);// 反核销后的单据信息与期待值一致

        // 核销记录不存在校验
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, true);
    }

    /**
     * Settle check for the receipt red-blue offset. It expects the same fill order as the
     * receipt-against-payment check.
     */
    private void checkForSettleForTestRecSelf_001_1(Long[] mainIds, Long[] asstIds) {
        // 核销，收款单校验
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        DynamicObjectCollection entries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject entry0 = entries.get(0);
        // The first blue receipt entry is fully used: 100 settled, 0 left.
        CasRecBillTestChecker.validateBillLockAndSettleAmt(entry0, BigDecimal.valueOf(100L),
            BigDecimal.valueOf(0L), BigDecimal.valueOf(100L),
            BigDecimal.valueOf(100L), BigDecimal.valueOf(0L),
            BigDecimal.valueOf(0L));
        DynamicObject entry1 = entries.get(1);
        // The second entry has 50 settled and 50 left, so 150 in total settled.
        CasRecBillTestChecker.validateBillLockAndSettleAmt(entry1, BigDecimal.valueOf(50L),
            BigDecimal.valueOf(50L), BigDecimal.valueOf(50L),
            BigDecimal.valueOf(50L), BigDecimal.valueOf(50L),
            BigDecimal.valueOf(50L));

        // 收款单2校验
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // The red receipt is checked as finished, since all of its -150 was offset.
        CasRecBillTestChecker.validateFinishBill(needCheckAsstBill);

        // 核销记录校验
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, false);
    }

    /**
     * Unsettle check for the receipt red-blue offset: both receipts are back at their initial
     * state.
     */
    private void checkForUnSettleForTestRecSelf_001_1(Long[] mainIds, Long[] asstIds) {
        // 反核销，收款单校验
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        CasRecBillTestChecker.validateInitialBill(needCheckMainBill);// 反核销后的单据信息与期待值一致

        // 收款单2校验
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        CasRecBillTestChecker.validateInitialBill(needCheckAsstBill);// 反核销后的单据信息与期待值一致

        // 核销记录不存在校验
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, false);
    }

    /**
     * Called after each of the three settles in the bad-debt test. It expects the loss bill and
     * both receipts finished each time.
     */
    private void checkForSettleForTestBadRec_001_1(Long[] mainIds, Long[] asstIds) {
        //// 核销，主表(坏账损失单)校验
        DynamicObject[] needCheckMainBills = BaddebtlossBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // The loss bill of 100 is fully covered by the two receipts of 50.
        BaddebtlossBillTestChecker.validateFinishBill(needCheckMainBill);

        //// 收款单 1 校验
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        // Both receipts get the same check, so the order in which loadData returns them does not
        // matter.
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        CasRecBillTestChecker.validateFinishBill(needCheckAsstBill);

        //// 收款单 2 校验
        DynamicObject needCheckAsstBill0 = needCheckAsstBills[1];
        // The second receipt is also finished, having contributed its full 50.
        CasRecBillTestChecker.validateFinishBill(needCheckAsstBill0);

        // 核销记录校验
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, true);
    }

    /**
     * Unsettle check for the bad-debt test: the loss bill and both receipts are back at their
     * initial state. The settle-record check passes true.
     */
    private void checkForUnSettleForTestBadRec_001_1(Long[] mainIds, Long[] asstIds) {
        //// 反核销，主表(坏账损失单)校验
        DynamicObject[] needCheckMainBills = BaddebtlossBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // The loss bill must match its initial state after each undo route.
        BaddebtlossBillTestChecker.validateInitialBill(needCheckMainBill);

        //// 收款单 1 校验
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // Both receipts get the same initial check, so their load order does not matter.
        CasRecBillTestChecker.validateInitialBill(needCheckAsstBill);

        //// 收款单 2 校验
        DynamicObject needCheckAsstBill0 = needCheckAsstBills[1];
        CasRecBillTestChecker.validateInitialBill(needCheckAsstBill0);

        // 核销记录不存在校验
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, true);
    }

}
