/*
 * Drives ArRecManualSettleService.manualSettle end to end on receivable bills and receipt-side
 * bills, then reloads them to assert statuses, locked and settled amounts, and settle records.
 * Each test builds its bills through the test data providers and turns them into main and
 * assistant settle rows with ManualSettleUnitTestHelper. It fills a ManualSettleParam with the org
 * id, a total flag matching how the rows were built, and that org's AR settle parameter, then
 * calls the service. Several tests then undo the settlement by unsettling its records, unauditing
 * the receivable or cancelling the receipt, and settle again with the same row arrays. The private
 * check methods hold the expected numbers and reload the bills by id instead of reading the
 * objects built in the test.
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
import kd.fi.ar.mservice.ArRecManualSettleService;
import kd.fi.arapcommon.helper.ArApHelper;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.unittest.framework.check.CasRecBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.FinApBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.FinArBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.ReceivedSettleTestChecker;
import kd.fi.arapcommon.unittest.framework.check.SettleRecordTestChecker;
import kd.fi.arapcommon.unittest.framework.dataprovider.BaseDataTestProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.CasRecBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.FinArBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.ReceivedBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.entity.CasRecBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.CasRecBillDataVO;
import kd.fi.arapcommon.unittest.framework.entity.FinArBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.FinArBillDataVO;
import kd.fi.arapcommon.unittest.framework.entity.ReceivedBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.helper.SettleRecordTestHelper;
import kd.fi.arapcommon.unittest.scene.process.settle.BillRowVO;
import kd.fi.arapcommon.unittest.scene.process.settle.EntryRowVO;
import kd.fi.arapcommon.unittest.scene.process.settle.ManualSettleUnitTestHelper;
import kd.fi.arapcommon.vo.ManualSettleParam;

import org.junit.Test;

/**
 * Has no fields; each test creates its own service instance, settle parameter and bills under its
 * own bill numbers, and passes ids to its own check methods.
 */
public class AR014_001_ArRecManualSettleSameUnitTest extends AbstractJUnitTestWithOutFormPlugIn {
    /**
     * Settles a receivable of two 100 × 1 rows (200) against one receipt of 100 + 50 (150) by
     * whole bill, for 150. It then walks three undo paths in turn: unsettle the records, unaudit
     * the receivable, cancel the receipt. After each undo both bills must be initial again. Each
     * resettlement reuses the row arrays built once at the start and must reach the same partly
     * settled state as the first.
     */
    @TestMethod(1)
    @DisplayName("应收收款-计划行-整单-一对一-不同金额")
    @Test
    public void testArRec_001_1() {
        // 主表 2，1:1，对方不同金额
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        // Two detail rows at price 100 × quantity 1 give a 200 receivable, which the 150
        // settlement can only partly cover.
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);

        entryInfoArList.add(FinArBillDataDetailVO.New()
                .setPrice(BigDecimal.valueOf(100))
                .setQuantity(BigDecimal.valueOf(1))
                .setSeq(1));
        entryInfoArList.add(FinArBillDataDetailVO.New()
                .setPrice(BigDecimal.valueOf(100))
                .setQuantity(BigDecimal.valueOf(1))
                .setSeq(2));
        // The returned bill supplies the id the checks later use to reload it, and is the object
        // the settle rows are built from.
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArRecManualSettle_FinAr_001_1", org, entryInfoArList);

        // The receipt rows add up to 100 + 50 = 150, exactly the amount settled, so the receipt is
        // expected to be used up while the receivable is not.
        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(2);
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(1));
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50)).setSeq(2));
        DynamicObject recBill = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal("ArRecManualSettle_CasRec_001_1", org, entryInfoRecList);

        // Whole-bill rows: each builder gets the bill and the amount to settle, 150 on both sides.
        // The two amounts agree, which is what lets the checks expect one matched total of 150.
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill, BigDecimal.valueOf(150), true);
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(recBill, BigDecimal.valueOf(150), true);

        ArRecManualSettleService service = new ArRecManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        // true pairs with the ...ByTotal row builders above. The entry-based tests set false and
        // use the ...ByEntry builders.
        param.setTotal(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        // The AR settle parameter is looked up for the same org the bills were built in, so
        // service and bills agree on the org.
        param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));

        // The service is called directly rather than through an operation. Its effect is seen only
        // by reloading the bills in the check that follows.
        service.manualSettle(mainRows, asstRows, param);
        // Ids come from the bills built above. Every later check and operation in this test
        // targets the same one receivable and one receipt.
        Long[] mainIds = new Long[]{arBill.getLong("id")};
        Long[] asstIds = new Long[]{recBill.getLong("id")};
        this.checkForSettleForTestArRec_001_1(mainIds, asstIds);

        // 反结算
        Set<Long> settleRecordIds = ManualSettleUnitTestHelper.getSettleRecordIds(mainIds, asstIds, true);
        // Unsettle runs as the ar_settlerecord operation on the record ids that the helper finds
        // for this main/assistant pair, so only this test's records are undone.
        OperationResult unSettleResult = OperationServiceHelper.executeOperate("unsettle", "ar_settlerecord", settleRecordIds.toArray(), OperateOption.create());
        // The operation result is asserted before the state check, so a failing operation stops
        // the test here and is not reported as a wrong amount.
        OperationHelper.assertResult(unSettleResult);
        // After unsettle both bills must be indistinguishable from freshly built ones, and no
        // settle record may remain for the pair.
        this.checkForUnSettleForTestArRec_001_1(mainIds, asstIds);

        // 正常结算
        service.manualSettle(mainRows, asstRows, param);
        // Resettling with the arrays built before the unsettle must reproduce exactly the first
        // settled state, so any leftover lock or amount from the first round would surface here.
        this.checkForSettleForTestArRec_001_1(mainIds, asstIds);

        // 反审核
        OperationResult unAuditRusult = OperationServiceHelper.executeOperate("unaudit", "ar_finarbill", mainIds, OperateOption.create());
        // Unauditing the receivable is asserted like the other operations.
        OperationHelper.assertResult(unAuditRusult);
        // The check is the same initial-state check used after unsettle, so unaudit must release
        // the settlement too.
        this.checkForUnSettleForTestArRec_001_1(mainIds, asstIds);

        // 正常结算
        DynamicObject[] arBills = FinArBillTestDataProvider.loadData(mainIds);
        // The receivable is set back to billstatus C on freshly reloaded copies, not on the
        // original object, so the save writes on top of what unaudit stored.
        for (DynamicObject bill : arBills) {
            bill.set("billstatus", "C");
        }
        // Saved directly instead of through an audit operation. The next manualSettle call still
        // uses mainRows built from the originally created bill object.
        SaveServiceHelper.save(arBills);
        service.manualSettle(mainRows, asstRows, param);
        // Third settled-state check: the receivable restored by save must settle exactly as
        // before.
        this.checkForSettleForTestArRec_001_1(mainIds, asstIds);

        // 取消收款
        OperationResult cancelRusult = OperationServiceHelper.executeOperate("cancelrec", "cas_recbill", asstIds, OperateOption.create());
        // Cancelling the receipt through the cas_recbill cancelrec operation is the last undo
        // path.
        OperationHelper.assertResult(cancelRusult);
        // Cancelling the receipt must also reset both bills and leave no settle record.
        this.checkForUnSettleForTestArRec_001_1(mainIds, asstIds);
    }

    /**
     * One receivable of 100 against two receipts of 50 each, settled by whole bill. The main side
     * carries 100 and the assistant side is built from BillRowVO pairs of bill and amount. It
     * repeats test 1's unsettle, unaudit and resettle sequence, but ends by cancelling only the
     * first receipt. After that, half of the settlement must survive.
     */
    @TestMethod(2)
    @DisplayName("应收收款-计划行-整单-一对多-相同金额")
    @Test
    public void testArRec_001_2() {
        // 主表 1，1:2，对方相同金额
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        // A single receivable row of 100 × 1, exactly covered by the two 50 receipts.
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(1);
        entryInfoArList.add(FinArBillDataDetailVO.New()
                .setPrice(BigDecimal.valueOf(100))
                .setQuantity(BigDecimal.valueOf(1)));
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArRecManualSettle_FinAr_001_2", org, entryInfoArList);

        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(1);
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50)));
        // Each receipt is built from its own detail list and bill number, giving two separate
        // assistant bills rather than one bill with two rows.
        DynamicObject recBill0 = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal("ArRecManualSettle_CasRec_001_2_0", org, entryInfoRecList);
        List<CasRecBillDataDetailVO> entryInfoRecList1 = new ArrayList<>(1);
        entryInfoRecList1.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50)));
        DynamicObject recBill1 = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal("ArRecManualSettle_CasRec_001_2_1", org, entryInfoRecList1);

        // The main side settles the whole 100 of the receivable in one row set.
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill, BigDecimal.valueOf(100), true);

        // Each BillRowVO ties a receipt to the share of it to settle: 50 + 50 = 100, equal to the
        // main amount.
        List<BillRowVO> asstBills = new ArrayList<>(2);
        BillRowVO rowModel = new BillRowVO(recBill0, BigDecimal.valueOf(50));
        BillRowVO rowModel0 = new BillRowVO(recBill1, BigDecimal.valueOf(50));
        asstBills.add(rowModel);
        asstBills.add(rowModel0);
        // The list overload of buildAsstRowsByTotal takes several bills at once, unlike the
        // single-bill overload used in test 1.
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(asstBills, true);

        ArRecManualSettleService service = new ArRecManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        param.setTotal(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));

        service.manualSettle(mainRows, asstRows, param);
        Long[] mainIds = new Long[]{arBill.getLong("id")};
        // Both receipt ids are passed to every check, so each check covers both assistant bills.
        Long[] asstIds = new Long[]{recBill0.getLong("id"), recBill1.getLong("id")};
        checkForSettleForTestArRec_001_2(mainIds, asstIds);

        // 反结算
        Set<Long> settleRecordIds = ManualSettleUnitTestHelper.getSettleRecordIds(mainIds, asstIds, true);
        // The same unsettle path as test 1, now covering records for one receivable and two
        // receipts.
        OperationResult unSettleResult = OperationServiceHelper.executeOperate("unsettle", "ar_settlerecord", settleRecordIds.toArray(), OperateOption.create());
        OperationHelper.assertResult(unSettleResult);
        // All three bills must be initial again after unsettle.
        this.checkForUnSettleForTestArRec_001_2(mainIds, asstIds);

        // 正常结算
        service.manualSettle(mainRows, asstRows, param);
        // Resettling with the original arrays must finish all three bills again.
        this.checkForSettleForTestArRec_001_2(mainIds, asstIds);

        // 反审核
        OperationResult unAuditRusult = OperationServiceHelper.executeOperate("unaudit", "ar_finarbill", mainIds, OperateOption.create());
        OperationHelper.assertResult(unAuditRusult);
        // Unaudit of the receivable must clear both receipts' settlement as well.
        this.checkForUnSettleForTestArRec_001_2(mainIds, asstIds);

        // 正常结算
        DynamicObject[] arBills = FinArBillTestDataProvider.loadData(mainIds);
        // Restores billstatus C on reloaded copies before the next settlement, as in test 1.
        for (DynamicObject bill : arBills) {
            bill.set("billstatus", "C");
        }
        SaveServiceHelper.save(arBills);
        service.manualSettle(mainRows, asstRows, param);
        // The receivable must be finished again before the partial cancel is tried.
        this.checkForSettleForTestArRec_001_2(mainIds, asstIds);

        // 部分取消收款
        OperationResult cancelResult = OperationServiceHelper.executeOperate("cancelrec", "cas_recbill", new Long[]{asstIds[0]}, OperateOption.create());
        // Only asstIds[0] is cancelled. Its id goes to the check so it can tell the cancelled
        // receipt from the one that stays settled.
        OperationHelper.assertResult(cancelResult);
        this.checkForUnSettleForTestArRec_001_2_0(mainIds, asstIds, asstIds[0]);
    }

    /**
     * The same bills and amounts as test 2, but settled by row. The main side is the receivable's
     * first plan row (planentity) for 100, and each assistant side is the first entry row of a
     * receipt for 50, with setTotal(false). Only the settled state is checked.
     */
    @TestMethod(3)
    @DisplayName("应收收款-计划行-分录-一对多-相同金额")
    @Test
    public void testArRec_001_3() {
        // 主表 1，1:2，对方相同金额
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(1);
        entryInfoArList.add(FinArBillDataDetailVO.New()
                .setPrice(BigDecimal.valueOf(100))
                .setQuantity(BigDecimal.valueOf(1)));
        // Its single price-and-quantity row also gives the plan row read below.
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArRecManualSettle_FinAr_001_3", org, entryInfoArList);

        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(1);
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50)));
        DynamicObject recBill0 = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal("ArRecManualSettle_CasRec_001_3_0", org, entryInfoRecList);
        List<CasRecBillDataDetailVO> entryInfoRecList1 = new ArrayList<>(1);
        entryInfoRecList1.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50)));
        DynamicObject recBill1 = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal("ArRecManualSettle_CasRec_001_3_1", org, entryInfoRecList1);

        // buildMainRowsByEntry takes the bill, the specific row to settle and the amount. Here the
        // row is the first planentity row, not a detail entry row, so the settlement is booked
        // against the plan row.
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByEntry(arBill,
                arBill.getDynamicObjectCollection("planentity").get(0),
                BigDecimal.valueOf(100), true);

        List<EntryRowVO> asstBills = new ArrayList<>(2);
        // EntryRowVO names the receipt, which of its entry rows to settle, and the share: 50 from
        // each first row, 100 in total.
        EntryRowVO row1 = new EntryRowVO(recBill0, recBill0.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(50));
        EntryRowVO row2 = new EntryRowVO(recBill1, recBill1.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(50));
        asstBills.add(row1);
        asstBills.add(row2);
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByEntry(asstBills, true);

        ArRecManualSettleService service = new ArRecManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        // false matches the ByEntry builders used for both sides.
        param.setTotal(false);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));

        service.manualSettle(mainRows, asstRows, param);
        Long[] mainIds = new Long[]{arBill.getLong("id")};
        Long[] asstIds = new Long[]{recBill0.getLong("id"), recBill1.getLong("id")};
        // The expected end state is the same as test 2's: finished receivable and finished
        // receipts.
        checkForSettleForTestArRec_001_3(mainIds, asstIds);
    }

    /**
     * The entry-row variant of test 3 in foreign currency. All three bills are in USD, the
     * receivable at exchange rate 1 and both receipts at rate 2. Besides the finished-state
     * checks, it expects exactly one settle record, and checkSwapL is asserted on it with 100.
     */
    @TestMethod(4)
    @DisplayName("应收收款-计划行-分录-一对多-相同金额-不同汇率")
    @Test
    public void testArRec_001_4() {
        // 主表 1，1:2，对方相同金额
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();

        // FinArBillDataVO carries the header fields (bill number, currency, rate, org) in one
        // object instead of passing bill number and org separately. This lets the currency and
        // exchange rate be set.
        FinArBillDataVO arInfo = FinArBillDataVO.New()
                .setBillNo("ArRecManualSettle_FinAr_001_4")
                .setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id"))
                .setExchangerate(BigDecimal.ONE)
                .setOrg(org);
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(1);
        entryInfoArList.add(FinArBillDataDetailVO.New()
                .setPrice(BigDecimal.valueOf(100))
                .setQuantity(BigDecimal.valueOf(1)));
        // This buildByPriceAndQuantity overload takes the header VO instead of a bill number and
        // org.
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity(arInfo, entryInfoArList);

        // The receipt uses rate 2 against the receivable's 1, so the two sides agree in USD
        // amounts, 50 + 50 = 100, but not in rate.
        CasRecBillDataVO casInfo0 = CasRecBillDataVO.New()
                .setBillNo("ArRecManualSettle_CasRec_001_4_0")
                .setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id"))
                .setExchangerate(BigDecimal.valueOf(2))
                .setOrg(org);
        List<CasRecBillDataDetailVO> entryInfoRecList0 = new ArrayList<>(1);
        entryInfoRecList0.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50)));
        DynamicObject casBill0 = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(casInfo0, entryInfoRecList0);

        // Second receipt, built like the first with the same currency and rate 2, differing only
        // in bill number.
        CasRecBillDataVO casInfo1 = CasRecBillDataVO.New()
                .setBillNo("ArRecManualSettle_CasRec_001_4_1")
                .setCurrency(BaseDataTestProvider.getCurrencyUSD().getLong("id"))
                .setExchangerate(BigDecimal.valueOf(2))
                .setOrg(org);
        List<CasRecBillDataDetailVO> entryInfoRecList1 = new ArrayList<>(1);
        entryInfoRecList1.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50)));
        DynamicObject casBill1 = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(casInfo1, entryInfoRecList1);

        // The main side is again the first plan row, settled for 100 in USD.
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByEntry(arBill,
                arBill.getDynamicObjectCollection("planentity").get(0),
                BigDecimal.valueOf(100), true);

        List<EntryRowVO> asstBills = new ArrayList<>(2);
        EntryRowVO row1 = new EntryRowVO(casBill0, casBill0.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(50));
        EntryRowVO row2 = new EntryRowVO(casBill1, casBill1.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(50));
        asstBills.add(row1);
        asstBills.add(row2);
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByEntry(asstBills, true);

        ArRecManualSettleService service = new ArRecManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        // Entry-based settlement, consistent with the ByEntry builders.
        param.setTotal(false);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));

        service.manualSettle(mainRows, asstRows, param);
        Long[] mainIds = new Long[]{arBill.getLong("id")};
        Long[] asstIds = new Long[]{casBill0.getLong("id"), casBill1.getLong("id")};
        // The check for this test adds the settle-record assertions to the finished-state checks.
        checkForSettleForTestArRec_001_4(mainIds, asstIds);
    }

    /**
     * Same amounts as test 2, but settled by entry rows, and the other side is a received bill
     * rather than a cash receipt bill. It is reversed by unsettle only.
     */
    @TestMethod(5)
    @DisplayName("应收收款(预付)-计划行-整单-一对多-相同金额")
    @Test
    public void testArRec_001_5() {
        // 主表 1，1:2，对方相同金额
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        // A single receivable row of 100 × 1, settled against two received bills of 50.
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(1);
        entryInfoArList.add(FinArBillDataDetailVO.New()
                .setPrice(BigDecimal.valueOf(100))
                .setQuantity(BigDecimal.valueOf(1)));
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArRecManualSettle_FinAr_001_5", org, entryInfoArList);

        // Assistant bills come from ReceivedBillTestDataProvider instead of the receipt provider.
        // The checks therefore load them through that provider and verify entries with
        // ReceivedSettleTestChecker.
        List<ReceivedBillDataDetailVO> entryInfoRecList = new ArrayList<>(1);
        entryInfoRecList.add(ReceivedBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50)));
        DynamicObject recBill0 = ReceivedBillTestDataProvider.buildByEntryPriceTaxTotal("ArRecMS_Reced_001_5_1", org, entryInfoRecList);
        List<ReceivedBillDataDetailVO> entryInfoRecList1 = new ArrayList<>(1);
        entryInfoRecList1.add(ReceivedBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50)));
        // Built from a separate detail list under its own bill number, like the first received
        // bill.
        DynamicObject recBill1 = ReceivedBillTestDataProvider.buildByEntryPriceTaxTotal("ArRecMS_Reced_001_5_2", org, entryInfoRecList1);

        // The main side settles the first plan row for 100.
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByEntry(arBill,
                arBill.getDynamicObjectCollection("planentity").get(0),
                BigDecimal.valueOf(100), true);

        List<EntryRowVO> asstBills = new ArrayList<>(2);
        // Each received bill's first entry row contributes 50, so 50 + 50 matches the main 100.
        EntryRowVO row1 = new EntryRowVO(recBill0, recBill0.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(50));
        EntryRowVO row2 = new EntryRowVO(recBill1, recBill1.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(50));
        asstBills.add(row1);
        asstBills.add(row2);
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByEntry(asstBills, true);

        ArRecManualSettleService service = new ArRecManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        // false matches the ByEntry builders.
        param.setTotal(false);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));

        service.manualSettle(mainRows, asstRows, param);
        Long[] mainIds = new Long[]{arBill.getLong("id")};
        Long[] asstIds = new Long[]{recBill0.getLong("id"), recBill1.getLong("id")};
        // The settled check for received bills compares entry values instead of using a
        // finish-bill validation.
        checkForSettleForTestArRec_001_5(mainIds, asstIds);

        // Unsettle is the only undo path exercised in this test.
        Set<Long> settleRecordIds = ManualSettleUnitTestHelper.getSettleRecordIds(mainIds, asstIds, true);
        // The record ids are looked up for the receivable and both received bills together.
        OperationResult unSettleResult = OperationServiceHelper.executeOperate("unsettle", "ar_settlerecord", settleRecordIds.toArray(), OperateOption.create());
        OperationHelper.assertResult(unSettleResult);
        // After unsettle the receivable must be initial, and each received bill's entry must show
        // its values swapped back.
        this.checkForUnSettleForTestArRec_001_5(mainIds, asstIds);
    }

    /**
     * Uses the org from getDetailInitOrg and whole-bill settlement. Two receivable rows of 100 × 1
     * are set against one receipt with two rows of 100, all 200 settled. The receipt is then
     * cancelled, which must return both bills to their initial state.
     */
    @TestMethod(6)
    @DisplayName("应收收款-物料行-整单-一对一-同金额")
    @Test
    public void testArRec_001_6() {
        // 主表 2，1:1，对方相同金额
        DynamicObject org = BaseDataTestProvider.getDetailInitOrg();
        // Two 100 rows make a 200 receivable, exactly the receipt total, so both sides can finish.
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        entryInfoArList.add(FinArBillDataDetailVO.New()
                .setPrice(BigDecimal.valueOf(100))
                .setQuantity(BigDecimal.valueOf(1))
                .setSeq(1));
        entryInfoArList.add(FinArBillDataDetailVO.New()
                .setPrice(BigDecimal.valueOf(100))
                .setQuantity(BigDecimal.valueOf(1))
                .setSeq(2));
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArRecManualSettle_FinAr_001_6", org, entryInfoArList);
        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(2);
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(1));
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(2));
        // Two receipt rows of 100 give 200, matching the receivable.
        DynamicObject recBill = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal("ArRecManualSettle_CasRec_001_6", org, entryInfoRecList);
        // Both sides settle the full 200.
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill, BigDecimal.valueOf(200), true);
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(recBill, BigDecimal.valueOf(200), true);

        ArRecManualSettleService service = new ArRecManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        // Whole-bill settlement, matching the ByTotal builders.
        param.setTotal(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));

        service.manualSettle(mainRows, asstRows, param);
        Long[] mainIds = new Long[]{arBill.getLong("id")};
        Long[] asstIds = new Long[]{recBill.getLong("id")};
        // Expects both bills finished, since 200 meets 200.
        this.checkForSettleForTestArRec_001_6(mainIds, asstIds);

        // 取消收款
        OperationResult cancelResult = OperationServiceHelper.executeOperate("cancelrec", "cas_recbill", asstIds, OperateOption.create());
        // Cancel is asserted before the state check.
        OperationHelper.assertResult(cancelResult);
        // Cancelling the receipt must leave both bills initial and no settle record.
        this.checkForUnSettleForTestArRec_001_6(mainIds, asstIds);
    }

    /**
     * Positive and negative rows. The receivable rows are 100 × 2 = 200 and 100 × −1 = −100, and
     * the receipt rows are 200 and −100, so each side nets 100. Whole-bill settlement of 100 is
     * expected to settle every row fully, the negative ones included. Cancelling the receipt is
     * then checked against its own expectations, not the shared initial-state check.
     */
    @TestMethod(7)
    @DisplayName("应收收款-物料行-整单-一对一-同金额-正负分录")
    @Test
    public void testArRec_001_7() {
        // 主表 2，1:1，对方相同金额，正负分录
        DynamicObject org = BaseDataTestProvider.getDetailInitOrg();
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        entryInfoArList.add(FinArBillDataDetailVO.New()
                .setPrice(BigDecimal.valueOf(100))
                .setQuantity(BigDecimal.valueOf(2))
                .setSeq(1));
        // A negative quantity gives a −100 row on the receivable.
        entryInfoArList.add(FinArBillDataDetailVO.New()
                .setPrice(BigDecimal.valueOf(100))
                .setQuantity(BigDecimal.valueOf(-1))
                .setSeq(2));
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArRecManualSettle_FinAr_001_7", org, entryInfoArList);
        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(2);
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(200)).setSeq(1));
        // The −100 receipt row mirrors the receivable's negative row.
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(-100)).setSeq(2));
        DynamicObject recBill = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal("ArRecManualSettle_CasRec_001_7", org, entryInfoRecList);

        // 100 is the net of 200 and −100 on each side, the only amount at which both bills can
        // balance in one settlement.
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByTotal(arBill, BigDecimal.valueOf(100), true);
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByTotal(recBill, BigDecimal.valueOf(100), true);

        ArRecManualSettleService service = new ArRecManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        // Whole-bill settlement, so the service works out the split across the positive and
        // negative rows itself.
        param.setTotal(true);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));

        service.manualSettle(mainRows, asstRows, param);
        Long[] mainIds = new Long[]{arBill.getLong("id")};
        Long[] asstIds = new Long[]{recBill.getLong("id")};
        // The check expects the head settled and each row fully matched at its own sign.
        this.checkForSettleForTestArRec_001_7(mainIds, asstIds);

        // 取消收款
        OperationResult cancelResult = OperationServiceHelper.executeOperate("cancelrec", "cas_recbill", asstIds, OperateOption.create());
        // Cancel of the receipt is asserted like the other operations.
        OperationHelper.assertResult(cancelResult);
        // Unlike tests 1, 2 and 6, the state after cancelrec is not the initial bill. The check
        // lists specific partsettle amounts for the receivable and requires only the receipt to be
        // initial.
        this.checkForUnSettleForTestArRec_001_7(mainIds, asstIds);
    }

    /**
     * Settles one receivable detail row of 100 in two equal rounds. Each manualSettle call settles
     * 50 on the main row against 25 from each of two 50 receipts. The test makes the call twice
     * with the same arrays: after the first round everything is half settled, and after the second
     * the receivable is finished.
     */
    @TestMethod(8)
    @DisplayName("应收收款-物料行-分录-一对多-同金额")
    @Test
    public void testArRec_001_8() {
        // 主表 1，1:2，主表行等于对方总额
        DynamicObject org = BaseDataTestProvider.getDetailInitOrg();
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(1);
        entryInfoArList.add(FinArBillDataDetailVO.New()
                .setPrice(BigDecimal.valueOf(100))
                .setQuantity(BigDecimal.valueOf(1)));
        // A 100 × 1 row gives the 100 that two rounds of 50 will use up.
        DynamicObject arBill = FinArBillTestDataProvider.buildByPriceAndQuantity("ArRecMS_FinAr_001_8", org, entryInfoArList);

        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(1);
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50)));
        // Each receipt holds 50, which two rounds of 25 will use up.
        DynamicObject recBill0 = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal("ArRecMS_CasRec_001_8_1", org, entryInfoRecList);
        List<CasRecBillDataDetailVO> entryInfoRecList1 = new ArrayList<>(1);
        entryInfoRecList1.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(50)));
        DynamicObject recBill1 = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal("ArRecMS_CasRec_001_8_2", org, entryInfoRecList1);

        // The main row here is the first detail entry (entry), not a plan row. Its amount is 50,
        // half of the row's 100.
        DynamicObject[] mainRows = ManualSettleUnitTestHelper.buildMainRowsByEntry(arBill,
                arBill.getDynamicObjectCollection("entry").get(0),
                BigDecimal.valueOf(50), true);

        List<EntryRowVO> asstBills = new ArrayList<>(2);
        // 25 from each receipt adds up to the 50 on the main side, leaving 25 of each receipt open
        // after one round.
        EntryRowVO row1 = new EntryRowVO(recBill0, recBill0.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(25));
        EntryRowVO row2 = new EntryRowVO(recBill1, recBill1.getDynamicObjectCollection("entry").get(0), BigDecimal.valueOf(25));
        asstBills.add(row1);
        asstBills.add(row2);
        DynamicObject[] asstRows = ManualSettleUnitTestHelper.buildAsstRowsByEntry(asstBills, false);

        ArRecManualSettleService service = new ArRecManualSettleService();
        ManualSettleParam param = new ManualSettleParam();
        // Entry-based settlement, matching the ByEntry builders.
        param.setTotal(false);
        Long orgId = org.getLong("id");
        param.setOrgPk(orgId);
        param.setSettleEntryParam(ArApHelper.getArSettleParam(orgId));

        service.manualSettle(mainRows, asstRows, param);
        Long[] mainIds = new Long[]{arBill.getLong("id")};
        Long[] asstIds = new Long[]{recBill0.getLong("id"), recBill1.getLong("id")};
        // First-round check: every bill is half settled.
        checkForSettleForTestArRec_001_8_1(mainIds, asstIds);

        // The second call uses unchanged arrays still carrying 50 and 25 + 25. The running totals
        // reach 100 on the receivable and 50 on each receipt, so nothing is left open.
        service.manualSettle(mainRows, asstRows, param);
        // Second-round check: the receivable is finished.
        checkForSettleForTestArRec_001_8_2(mainIds, asstIds);
    }

    /**
     * Expected state after test 1's settlement of 150 against a 200 receivable. The head must be
     * partsettle, with head amounts 150 and 50 adding up to the bill's 200. The detail rows split
     * the 150 evenly, 75 each. The plan rows fill in order: the first takes its full 100 and the
     * second the remaining 50.
     */
    private void checkForSettleForTestArRec_001_1(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // Partsettle, because 150 of the 200 is matched.
        FinArBillTestChecker.validateHeadSettleStatus(needCheckMainBill, "partsettle");
        FinArBillTestChecker.validateHeadSettleAmt(needCheckMainBill,
                BigDecimal.valueOf(150),
                BigDecimal.valueOf(150),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50));
        // Detail rows are checked by position in the entry collection.
        DynamicObjectCollection detailEntries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject detailEntry0 = detailEntries.get(0);
        // 明细：总额 100，收款 75，未收款 25
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry0,
                BigDecimal.valueOf(75),
                BigDecimal.valueOf(25),
                BigDecimal.valueOf(75),
                BigDecimal.valueOf(75),
                BigDecimal.valueOf(25),
                BigDecimal.valueOf(25));
        DynamicObject detailEntry1 = detailEntries.get(1);
        // 明细：总额 100，收款 75，未收款 25
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry1,
                BigDecimal.valueOf(75),
                BigDecimal.valueOf(25),
                BigDecimal.valueOf(75),
                BigDecimal.valueOf(75),
                BigDecimal.valueOf(25),
                BigDecimal.valueOf(25));

        // Plan rows are checked by position in the planentity collection.
        DynamicObjectCollection planEntries = needCheckMainBill.getDynamicObjectCollection("planentity");
        DynamicObject planEntry0 = planEntries.get(0);
        // 计划行 100 全部收款，已收款 100
        FinArBillTestChecker.validatePlanLockAndSettleAmt(planEntry0,
                BigDecimal.valueOf(100),
                BigDecimal.valueOf(0),
                BigDecimal.valueOf(100),
                BigDecimal.valueOf(100),
                BigDecimal.valueOf(0),
                BigDecimal.valueOf(0));
        // The second plan row takes 150 − 100 = 50, what the first row left over.
        DynamicObject planEntry1 = planEntries.get(1);
        // 计划行 100，收款 50，未收款 50
        FinApBillTestChecker.validateApFinPlanLockAndSettleAmt(planEntry1,
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50));

        // The receipt's 100 + 50 is used up by the 150, so it is checked as finished.
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        CasRecBillTestChecker.validateFinishBill(needCheckAsstBill);

        // Each settled-state check in this class ends with, or includes, checkSettleAmtAndJournal
        // on the same id arrays.
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, true);
    }

    /**
     * Expected state after any of test 1's three undo paths: both bills initial and checkNotExist
     * passing for the pair. One check serves unsettle, unaudit and cancelrec alike.
     */
    private void checkForUnSettleForTestArRec_001_1(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // The receivable must look freshly built.
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // The receipt must look freshly built.
        CasRecBillTestChecker.validateInitialBill(needCheckAsstBill);

        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, false );
    }

    /**
     * Used for test 2's first settlement and each resettlement. 100 on the receivable against 50 +
     * 50 finishes every bill. The receivable's validateFinishBill takes true, false, as in the
     * other finished-receivable checks here.
     */
    private void checkForSettleForTestArRec_001_2(Long[] mainIds, Long[] asstIds) {
        // 应收已经完全结算
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // Both receipts are checked as finished, each by position in the loaded array.
        CasRecBillTestChecker.validateFinishBill(needCheckAsstBill);
        DynamicObject needCheckAsstBill0 = needCheckAsstBills[1];
        CasRecBillTestChecker.validateFinishBill(needCheckAsstBill0);
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, true);
    }

    /**
     * After unsettle or unaudit in test 2, the receivable and both receipts must be initial and
     * checkNotExist must pass.
     */
    private void checkForUnSettleForTestArRec_001_2(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        CasRecBillTestChecker.validateInitialBill(needCheckAsstBill);
        DynamicObject needCheckAsstBill0 = needCheckAsstBills[1];
        CasRecBillTestChecker.validateInitialBill(needCheckAsstBill0);

        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, true);
    }

    /**
     * State after cancelling only the first receipt in test 2. The other receipt's 50 stays
     * settled, so the receivable drops from finished to partsettle with 50 settled and 50 open, on
     * both its single detail row and its single plan row.
     */
    private void checkForUnSettleForTestArRec_001_2_0(Long[] mainIds, Long[] asstIds, Long cancelRecAsstId) {
        // 应收已经部分结算
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // Partsettle, since only one of the two 50 receipts still counts.
        FinArBillTestChecker.validateHeadSettleStatus(needCheckMainBill, "partsettle");
        // Head amounts 50 and 50 add up to the receivable's 100.
        FinArBillTestChecker.validateHeadSettleAmt(needCheckMainBill,
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50));

        DynamicObjectCollection detailEntries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject detailEntry0 = detailEntries.get(0);
        // 明细：总额 100，收款 50，未收款 50
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry0,
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50));

        // The only plan row mirrors the detail row's 50 / 50 split.
        DynamicObjectCollection planEntries = needCheckMainBill.getDynamicObjectCollection("planentity");
        DynamicObject planEntry0 = planEntries.get(0);
        // 计划行 100，收款 50，未收款 50
        FinArBillTestChecker.validatePlanLockAndSettleAmt(planEntry0,
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50));

        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        // Loaded receipts are matched by id, not by array position, so the expected values do not
        // depend on the order loadData returns them in.
        for (DynamicObject needCheckAsstBill : needCheckAsstBills) {
            Long asstBillId = needCheckAsstBill.getLong("id");
            DynamicObjectCollection entries = needCheckAsstBill.getDynamicObjectCollection("entry");
            DynamicObject entry = entries.get(0);
            // The cancelled receipt's entry expects 0 matched and 50 open. The kept receipt below
            // expects the mirror, 50 matched and 0 open.
            if (asstBillId.equals(cancelRecAsstId)) {
                CasRecBillTestChecker.validateBillLockAndSettleAmt(entry,
                        BigDecimal.valueOf(0),
                        BigDecimal.valueOf(50),
                        BigDecimal.valueOf(0),
                        BigDecimal.valueOf(0),
                        BigDecimal.valueOf(50),
                        BigDecimal.valueOf(50));
            } else {
                CasRecBillTestChecker.validateBillLockAndSettleAmt(entry,
                        BigDecimal.valueOf(50),
                        BigDecimal.valueOf(0),
                        BigDecimal.valueOf(50),
                        BigDecimal.valueOf(50),
                        BigDecimal.valueOf(0),
                        BigDecimal.valueOf(0));
            }
        }

        // Loads the remaining settle records for the receivable and both receipts.
        DynamicObject[] settleRecords = SettleRecordTestHelper.loadData(mainIds, asstIds, false);
        // Exactly one record may remain, for the receipt that was not cancelled.
        KDAssert.assertEquals(true, settleRecords.length == 1);
        DynamicObject settleRecord = settleRecords[0];
        // Its amount must be 50, the kept receipt's share.
        SettleRecordTestChecker.checkSettleAmt(settleRecord, BigDecimal.valueOf(50));
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, true);
    }

    /**
     * Test 3's settled state is the same as test 2's: the receivable and both receipts finished,
     * plus the record and journal check. Settling by row instead of by whole bill must not change
     * the outcome.
     */
    private void checkForSettleForTestArRec_001_3(Long[] mainIds, Long[] asstIds) {
        // 应收已经完全结算
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // Finished receivable with the same true, false arguments as the other finished checks.
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        CasRecBillTestChecker.validateFinishBill(needCheckAsstBill);
        DynamicObject needCheckAsstBill0 = needCheckAsstBills[1];
        CasRecBillTestChecker.validateFinishBill(needCheckAsstBill0);
        // The record and journal check covers the receivable and both receipts together.
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, true);
    }

    /**
     * Test 4's settled state: the same finished checks as test 3 for the USD bills at rates 1 and
     * 2. The settle records are then loaded, exactly one is required, and checkSwapL is asserted
     * on it with 100, the amount settled on the main side.
     */
    private void checkForSettleForTestArRec_001_4(Long[] mainIds, Long[] asstIds) {
        // 应收已经完全结算
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // The receivable must finish even though its exchange rate differs from the receipts'.
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        CasRecBillTestChecker.validateFinishBill(needCheckAsstBill);
        DynamicObject needCheckAsstBill0 = needCheckAsstBills[1];
        CasRecBillTestChecker.validateFinishBill(needCheckAsstBill0);
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, true);

        // All records for the pair are loaded; the count must be 1, so both receipts' shares end
        // up in a single record.
        DynamicObject[] settleRecords = SettleRecordTestHelper.loadData(mainIds, asstIds, true);
        KDAssert.assertEquals(true, settleRecords.length == 1);
        DynamicObject settleRecord = settleRecords[0];
        // 100 is the main-side settled amount in USD.
        SettleRecordTestChecker.checkSwapL(settleRecord, BigDecimal.valueOf(100));
    }

    /**
     * Test 5's settled state. The receivable is finished. Received bills are not checked with a
     * finish-bill validation; instead, each one's first entry is checked with
     * ReceivedSettleTestChecker.checkEntry as (50, 0), which the unsettle check reverses to (0,
     * 50).
     */
    private void checkForSettleForTestArRec_001_5(Long[] mainIds, Long[] asstIds) {
        // 应收已经完全结算
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);
        // Received bills must be loaded through their own provider, since they are a different
        // bill type from the receipts used elsewhere.
        DynamicObject[] needCheckAsstBills = ReceivedBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        DynamicObjectCollection entries = needCheckAsstBill.getDynamicObjectCollection("entry");
        DynamicObject entry0 = entries.get(0);
        // The first received bill's only entry, 50 from the settlement.
        ReceivedSettleTestChecker.checkEntry(entry0, BigDecimal.valueOf(50), BigDecimal.valueOf(0));

        DynamicObject needCheckAsstBill0 = needCheckAsstBills[1];
        DynamicObjectCollection entries0 = needCheckAsstBill0.getDynamicObjectCollection("entry");
        DynamicObject entry0_0 = entries0.get(0);
        // The second received bill, checked the same way.
        ReceivedSettleTestChecker.checkEntry(entry0_0, BigDecimal.valueOf(50), BigDecimal.valueOf(0));

        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, true);
    }

    /**
     * After unsettle in test 5, the receivable must be initial, both received bills' entries must
     * read (0, 50), and checkNotExist must pass.
     */
    private void checkForUnSettleForTestArRec_001_5(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);
        DynamicObject[] needCheckAsstBills = ReceivedBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        DynamicObjectCollection entries = needCheckAsstBill.getDynamicObjectCollection("entry");
        DynamicObject entry0 = entries.get(0);
        // The values are swapped relative to the settled check: 0 first, 50 second.
        ReceivedSettleTestChecker.checkEntry(entry0, BigDecimal.valueOf(0), BigDecimal.valueOf(50));

        DynamicObject needCheckAsstBill0 = needCheckAsstBills[1];
        DynamicObjectCollection entries0 = needCheckAsstBill0.getDynamicObjectCollection("entry");
        DynamicObject entry0_0 = entries0.get(0);
        ReceivedSettleTestChecker.checkEntry(entry0_0, BigDecimal.valueOf(0), BigDecimal.valueOf(50));

        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, true);
    }

    /**
     * Test 6's settled state: 200 meets 200, so the receivable and the receipt are both finished.
     */
    private void checkForSettleForTestArRec_001_6(Long[] mainIds, Long[] asstIds) {
        // 应收已经完全结算
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // Finished receivable with the same arguments as the other finished checks.
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);

        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // The receipt's two 100 rows are used up.
        CasRecBillTestChecker.validateFinishBill(needCheckAsstBill);
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, true);
    }

    /**
     * After cancelrec in test 6, both bills must be initial and checkNotExist must pass.
     */
    private void checkForUnSettleForTestArRec_001_6(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        FinArBillTestChecker.validateInitialBill(needCheckMainBill);

        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        CasRecBillTestChecker.validateInitialBill(needCheckAsstBill);
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, true);
    }

    /**
     * Test 7's settled state. The head is settled, with head amounts 100 and 0, since the net 100
     * is matched. Every row is fully matched at its own sign: 200 and −100 on the receivable, 200
     * and −100 on the receipt, with 0 open everywhere.
     */
    private void checkForSettleForTestArRec_001_7(Long[] mainIds, Long[] asstIds) {
        // 完全结算
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // Settled, not partsettle, because the whole net amount is matched.
        FinArBillTestChecker.validateHeadSettleStatus(needCheckMainBill, "settled");

        FinArBillTestChecker.validateHeadSettleAmt(needCheckMainBill,
                BigDecimal.valueOf(100),
                BigDecimal.valueOf(100),
                BigDecimal.valueOf(0),
                BigDecimal.valueOf(0));
        DynamicObjectCollection detailEntries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject detailEntry0 = detailEntries.get(0);
        // 明细1：总额 200，收款 200，未收款 0
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry0,
                BigDecimal.valueOf(200),
                BigDecimal.valueOf(0),
                BigDecimal.valueOf(200),
                BigDecimal.valueOf(200),
                BigDecimal.valueOf(0),
                BigDecimal.valueOf(0));

        DynamicObject detailEntry1 = detailEntries.get(1);
        // 明细2：总额 -100，收款 -100，未收款 0
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry1,
                BigDecimal.valueOf(-100),
                BigDecimal.valueOf(0),
                BigDecimal.valueOf(-100),
                BigDecimal.valueOf(-100),
                BigDecimal.valueOf(0),
                BigDecimal.valueOf(0));

        // The single plan row holds the net 100, fully matched.
        DynamicObjectCollection planEntries = needCheckMainBill.getDynamicObjectCollection("planentity");
        DynamicObject planEntry0 = planEntries.get(0);
        FinArBillTestChecker.validatePlanLockAndSettleAmt(planEntry0,
                BigDecimal.valueOf(100),
                BigDecimal.valueOf(0),
                BigDecimal.valueOf(100),
                BigDecimal.valueOf(100),
                BigDecimal.valueOf(0),
                BigDecimal.valueOf(0));

        // The receipt rows mirror the receivable rows: 200 and −100, both fully matched with 0
        // open.
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        DynamicObjectCollection entries = needCheckAsstBill.getDynamicObjectCollection("entry");
        DynamicObject entry0 = entries.get(0);
        CasRecBillTestChecker.validateBillLockAndSettleAmt(entry0,
                BigDecimal.valueOf(200), BigDecimal.valueOf(0),
                BigDecimal.valueOf(200), BigDecimal.valueOf(200),
                BigDecimal.valueOf(0), BigDecimal.valueOf(0));
        // Negative receipt row at −100, 0 open.
        DynamicObject entry1 =  entries.get(1);
        CasRecBillTestChecker.validateBillLockAndSettleAmt(entry1,
                BigDecimal.valueOf(-100), BigDecimal.valueOf(0),
                BigDecimal.valueOf(-100), BigDecimal.valueOf(-100),
                BigDecimal.valueOf(0), BigDecimal.valueOf(0));

        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, true);
    }

    /**
     * Test 7's state after cancelling the receipt. The receivable is partsettle with head amounts
     * 0 and 100. The positive row reads 100 in each slot, while the negative row keeps −100
     * matched with 0 open. Only the receipt is required to be initial.
     */
    private void checkForUnSettleForTestArRec_001_7(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // Partsettle, not the initial state the other cancel checks expect.
        FinArBillTestChecker.validateHeadSettleStatus(needCheckMainBill, "partsettle");

        // Head amounts 0, 0, 100, 100.
        FinArBillTestChecker.validateHeadSettleAmt(needCheckMainBill,
                BigDecimal.valueOf(0),
                BigDecimal.valueOf(0),
                BigDecimal.valueOf(100),
                BigDecimal.valueOf(100));
        DynamicObjectCollection detailEntries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject detailEntry0 = detailEntries.get(0);

        // 明细1：总额 200，收款 100，未收款 100
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry0,
                BigDecimal.valueOf(100),
                BigDecimal.valueOf(100),
                BigDecimal.valueOf(100),
                BigDecimal.valueOf(100),
                BigDecimal.valueOf(100),
                BigDecimal.valueOf(100));

        DynamicObject detailEntry1 = detailEntries.get(1);
        // 明细2：总额 -100，收款 -100，未收款 0
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry1,
                BigDecimal.valueOf(-100),
                BigDecimal.valueOf(0),
                BigDecimal.valueOf(-100),
                BigDecimal.valueOf(-100),
                BigDecimal.valueOf(0),
                BigDecimal.valueOf(0));

        // The receipt must be back to its initial state.
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        CasRecBillTestChecker.validateInitialBill(needCheckAsstBill);

        // No settle record may remain for the pair.
        SettleRecordTestChecker.checkNotExist(mainIds, asstIds, true);
    }

    /**
     * Test 8 after the first round. 50 of the receivable's 100 is matched, so the head, the detail
     * row and the plan row each show 50 matched and 50 open. Each receipt shows 25 matched and 25
     * open, since each gave 25 of its 50.
     */
    private void checkForSettleForTestArRec_001_8_1(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // Partsettle, since only half of the 100 has been settled.
        FinArBillTestChecker.validateHeadSettleStatus(needCheckMainBill, "partsettle");

        // Head amounts 50 and 50 add up to the 100 total.
        FinArBillTestChecker.validateHeadSettleAmt(needCheckMainBill,
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50));
        DynamicObjectCollection detailEntries = needCheckMainBill.getDynamicObjectCollection("entry");
        DynamicObject detailEntry0 = detailEntries.get(0);
        // 明细：总额 100，收款 50，未收款 50
        FinArBillTestChecker.validateDetailLockAndSettleAmt(detailEntry0,
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50));

        // The plan row tracks the detail row: 50 matched, 50 open, although the settlement named
        // the detail entry.
        DynamicObjectCollection planEntries = needCheckMainBill.getDynamicObjectCollection("planentity");
        DynamicObject planEntry0 = planEntries.get(0);
        // 计划行 100，收款 50，未收款 50
        FinArBillTestChecker.validatePlanLockAndSettleAmt(planEntry0,
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50),
                BigDecimal.valueOf(50));

        // Each receipt has 25 of its 50 matched after the first round.
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        DynamicObjectCollection entries = needCheckAsstBill.getDynamicObjectCollection("entry");
        DynamicObject entry0 = entries.get(0);
        CasRecBillTestChecker.validateBillLockAndSettleAmt(entry0,
                BigDecimal.valueOf(25), BigDecimal.valueOf(25),
                BigDecimal.valueOf(25), BigDecimal.valueOf(25),
                BigDecimal.valueOf(25), BigDecimal.valueOf(25));

        // The second receipt is checked the same way: 25 matched, 25 open.
        DynamicObject needCheckAsstBill0 = needCheckAsstBills[1];
        DynamicObjectCollection entries0 = needCheckAsstBill0.getDynamicObjectCollection("entry");
        DynamicObject entry0_0 = entries0.get(0);
        CasRecBillTestChecker.validateBillLockAndSettleAmt(entry0_0,
                BigDecimal.valueOf(25), BigDecimal.valueOf(25),
                BigDecimal.valueOf(25), BigDecimal.valueOf(25),
                BigDecimal.valueOf(25), BigDecimal.valueOf(25));

        // The record and journal check runs after the first round as well as after the second.
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, true);
    }

    /**
     * Test 8 after the second round: 50 + 50 matches the whole 100, so the receivable is finished,
     * and the first receipt, at 25 + 25 = 50, is finished too.
     */
    private void checkForSettleForTestArRec_001_8_2(Long[] mainIds, Long[] asstIds) {
        // 应收已经完全结算
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // Finished receivable with the same true, false arguments as the other finished checks.
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // Only the first loaded receipt goes through validateFinishBill in this check.
        CasRecBillTestChecker.validateFinishBill(needCheckAsstBill);
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, true);
    }
}
