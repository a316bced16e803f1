/*
 * Runs scheme settlement through ArSchemeSettleService for five settlement relations: receivable
 * against receipt, receivable against payable, red/blue receivable offset, red/blue receipt
 * offset, and receipt against payment. Each test builds a main bill and an associated bill in one
 * org, each with two entries of magnitude 100, then builds a scheme from the two bill numbers,
 * calls schemeSettle, checks the result, and deletes the scheme. The scheme is built only after
 * both bills exist because it takes their saved bill numbers. Every private check method has the
 * same shape: reload each bill by id, validate it with the checker for its bill type, then check
 * settle amounts and journal for the pair.
 */
package kd.fi.ar.mservice.unittest.scene.settle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.unittest.DisplayName;
import kd.bos.form.unittest.TestMethod;
import kd.bos.unittest.AbstractJUnitTestWithOutFormPlugIn;
import kd.fi.ar.mservice.ArSchemeSettleService;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.unittest.framework.check.CasPayBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.CasRecBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.FinApBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.FinArBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.SettleRecordTestChecker;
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
import kd.fi.arapcommon.unittest.scene.process.settle.SchemeSettleUnitTestHelper;

import org.junit.Test;

/**
 * Description: 方案冲销
 */
public class AR015_001_NewSchemeSettleUnitTest extends AbstractJUnitTestWithOutFormPlugIn {



    // region 应收收款
    /**
     * 应收收款
     */
    @TestMethod(1)
    @DisplayName("应收收款（新算法）")
    @Test
    public void testArRec() {
        // Every bill and the scheme in this test use this one org, so the settlement compares
        // bills within a single org.
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        // Each entry is price 100 times quantity 1, so the two entries give the receivable 200 in
        // total; seq fixes the entry order.
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(1));
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(2));
        // This overload takes only the bill number, org and entries. The asstact it puts on the
        // bill is read back below, so the receipt gets the same counterparty.
        DynamicObject mainBill = FinArBillTestDataProvider.buildNewByPriceAndQuantity("ArRecSchemeSettle_FinAr", org, entryInfoArList);

        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(2);
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(1));
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(2));
        // The receipt is in CNY at exchange rate 1, and its asstact is copied from the receivable.
        // Its two entries of 100 make 200, which equals the receivable total.
        CasRecBillDataVO billInfo = CasRecBillDataVO.New().setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
                .setExchangerate(BigDecimal.ONE).setBillNo("ArRecSchemeSettle_CasRec").setOrg(org)
                .setAsstact(mainBill.getDynamicObject("asstact"));
        DynamicObject asstBill = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(billInfo, entryInfoRecList);

        // RECSETTLE selects the receivable-against-receipt relation. The scheme identifies the two
        // bills by the bill numbers read from the built objects.
        DynamicObject scheme = SchemeSettleUnitTestHelper.buildScheme(org, SettleRelationEnum.RECSETTLE.getValue(), mainBill.getString("billno"), asstBill.getString("billno"), true);
        ArSchemeSettleService service = new ArSchemeSettleService();
        // Settlement runs against stored data, which is why the checks below reload both bills by
        // id instead of reusing mainBill and asstBill.
        service.schemeSettle(scheme);

        // The ids are wrapped in one-element arrays because loadData and checkSettleAmtAndJournal
        // take arrays.
        Long[] mainIds = {mainBill.getLong("id")};
        Long[] asstIds = {asstBill.getLong("id")};
        checkForArRec(mainIds, asstIds);

        // The scheme is removed only after the checks. If a check throws first, this line is not
        // reached.
        SchemeSettleUnitTestHelper.deleteScheme(scheme);
    }
    // endregion

    // region 应收冲应付
    /**
     * 应收冲应付
     */
    @TestMethod(2)
    @DisplayName("应收冲应付（新算法）")
    @Test
    public void testArAp() {
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();
        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(1));
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(2));
        // Unlike testArRec, this receivable is described by a FinArBillDataVO with the
        // coordination customer, CNY at rate 1 and settle version "1", and is then built from that
        // description.
        FinArBillDataVO billInfo = FinArBillDataVO.New().setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
                .setExchangerate(BigDecimal.ONE).setBillNo("ArApSchemeSettle_FinAr").setOrg(org)
                .setCustomer(BaseDataTestProvider.getCoordinationCustomer()).setSettleVersion("1");
        DynamicObject mainBill = FinArBillTestDataProvider.buildByPriceAndQuantity(billInfo, entryInfoArList);

        List<FinApBillDataDetailVO> entryInfoApList = new ArrayList<>(2);
        entryInfoApList.add(FinApBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(1));
        entryInfoApList.add(FinApBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(2));
        // The payable mirrors the receivable: coordination supplier, CNY, rate 1, settle version
        // "1", and two entries of 100 times 1, so both sides total 200.
        FinApBillDataVO billApInfo = new FinApBillDataVO();
        billApInfo.setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
                .setExchangerate(BigDecimal.ONE).setBillNo("ArApSchemeSettle_FinAp").setOrg(org).setSupplier(
                        BaseDataTestProvider.getCoordinationSupplier()).setSettleVersion("1");
        DynamicObject asstBill = FinApBillTestDataProvider.buildByPriceAndQuantity(billApInfo, entryInfoApList);

        // ARAPSETTLE selects the receivable-against-payable relation for the same pair of bill
        // numbers.
        DynamicObject scheme = SchemeSettleUnitTestHelper.buildScheme(org, SettleRelationEnum.ARAPSETTLE.getValue(), mainBill.getString("billno"), asstBill.getString("billno"), true);
        ArSchemeSettleService service = new ArSchemeSettleService();
        service.schemeSettle(scheme);

        Long[] mainIds = {mainBill.getLong("id")};
        Long[] asstIds = {asstBill.getLong("id")};
        checkForArAp(mainIds, asstIds);

        SchemeSettleUnitTestHelper.deleteScheme(scheme);
    }
    // endregion

    // region 应收红蓝对冲
    /**
     * 应收红蓝对冲
     */
    @TestMethod(3)
    @DisplayName("应收红蓝对冲（新算法）")
    @Test
    public void testArSelf() {
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();

        List<FinArBillDataDetailVO> entryInfoArList = new ArrayList<>(2);
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(1));
        entryInfoArList.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(1)).setSeq(2));
        // This blue receivable has two entries of 100 times 1, totalling 200.
        DynamicObject mainBill = FinArBillTestDataProvider.buildNewByPriceAndQuantity("ArSelfSchemeSettle_FinAr_1", org, entryInfoArList);

        List<FinArBillDataDetailVO> entryInfoArList1 = new ArrayList<>(2);
        // Quantity -1 makes each entry -100, so this red bill totals -200 and exactly offsets the
        // blue one. These entries set no seq, unlike the blue bill's.
        entryInfoArList1.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(-1)));
        entryInfoArList1.add(FinArBillDataDetailVO.New().setPrice(BigDecimal.valueOf(100)).setQuantity(BigDecimal.valueOf(-1)));
        FinArBillDataVO billAsstInfo = new FinArBillDataVO();
        // The customer is taken from the blue bill's asstact so that both bills carry the same
        // counterparty.
        billAsstInfo.setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
                .setExchangerate(BigDecimal.ONE).setBillNo("ArSelfSchemeSettle_FinAr_2").setOrg(org).setCustomer(mainBill.getDynamicObject("asstact")).setSettleVersion("1");
        DynamicObject asstBill = FinArBillTestDataProvider.buildByPriceAndQuantity(billAsstInfo, entryInfoArList1);

        // ARSELF selects the red/blue receivable offset, with both bill numbers pointing to
        // receivables.
        DynamicObject scheme = SchemeSettleUnitTestHelper.buildScheme(org, SettleRelationEnum.ARSELF.getValue(), mainBill.getString("billno"), asstBill.getString("billno"), true);
        ArSchemeSettleService service = new ArSchemeSettleService();
        service.schemeSettle(scheme);

        Long[] mainIds = {mainBill.getLong("id")};
        Long[] asstIds = {asstBill.getLong("id")};
        checkForArSelf(mainIds, asstIds);

        SchemeSettleUnitTestHelper.deleteScheme(scheme);
    }
    // endregion

    // region 收款红蓝对冲
    /**
     * 收款红蓝对冲
     */
    @TestMethod(4)
    @DisplayName("收款红蓝对冲")
    @Test
    public void testRecSelf() {
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();

        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(2);
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(1));
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(2));
        // The blue receipt is built from bill number, org and entries only, and totals 100 plus
        // 100, which is 200.
        DynamicObject mainBill = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal("RecSelfSchemeSettle_CasRec_1", org, entryInfoRecList);

        List<CasRecBillDataDetailVO> entryInfoRecList0 = new ArrayList<>(2);
        // PriceTaxTotal of -100 on each entry makes the red receipt total -200, the negative of
        // the blue receipt.
        entryInfoRecList0.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(-100)).setSeq(1));
        entryInfoRecList0.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(-100)).setSeq(2));
        // The counterparty is read from the blue receipt's "customerf7" field, not "asstact" as in
        // the receivable tests.
        CasRecBillDataVO billInfo = CasRecBillDataVO.New().setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
                .setExchangerate(BigDecimal.ONE).setBillNo("RecSelfSchemeSettle_CasRec_2").setOrg(org)
                .setAsstact(mainBill.getDynamicObject("customerf7"));
        DynamicObject asstBill = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(billInfo, entryInfoRecList0);

        // RECSELF selects the red/blue receipt offset between the two receipts.
        DynamicObject scheme = SchemeSettleUnitTestHelper.buildScheme(org, SettleRelationEnum.RECSELF.getValue(), mainBill.getString("billno"), asstBill.getString("billno"), true);
        ArSchemeSettleService service = new ArSchemeSettleService();
        service.schemeSettle(scheme);

        Long[] mainIds = {mainBill.getLong("id")};
        Long[] asstIds = {asstBill.getLong("id")};
        checkForRecSelf(mainIds, asstIds);

        SchemeSettleUnitTestHelper.deleteScheme(scheme);
    }
    // endregion

    // region 收款冲付款
    /**
     * 收款冲付款
     */
    @TestMethod(5)
    @DisplayName("收款冲付款")
    @Test
    public void testRecPay() {
        DynamicObject org = BaseDataTestProvider.getPlanInitOrg();

        List<CasRecBillDataDetailVO> entryInfoRecList = new ArrayList<>(2);
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(1));
        entryInfoRecList.add(CasRecBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(2));
        // The receipt's counterparty is the coordination customer, and its two entries of 100
        // total 200.
        CasRecBillDataVO recInfo = CasRecBillDataVO.New().setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
                .setExchangerate(BigDecimal.ONE).setBillNo("RecPaySchemeSettle_CasRec").setOrg(org)
                .setAsstact(BaseDataTestProvider.getCoordinationCustomer());
        DynamicObject mainBill = CasRecBillTestDataProvider.buildByEntryPriceTaxTotal(recInfo, entryInfoRecList);

        List<CasPayBillDataDetailVO> entryInfoPayList = new ArrayList<>(2);
        entryInfoPayList.add(CasPayBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(1));
        entryInfoPayList.add(CasPayBillDataDetailVO.New().setPriceTaxTotal(BigDecimal.valueOf(100)).setSeq(2));
        // The payment bill's counterparty is set by the coordination supplier's id through
        // setAsstactId, not by object. Its total of 200 matches the receipt.
        CasPayBillDataVO billInfo = CasPayBillDataVO.New().setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"))
                .setExchangerate(BigDecimal.ONE).setBillNo("RecPaySchemeSettle_CasPay").setOrg(org)
                .setAsstactId(BaseDataTestProvider.getCoordinationSupplier().getLong("id"));
        DynamicObject asstBill = CasPayBillTestDataProvider.buildByEntryPriceTaxTotal(billInfo, entryInfoPayList);

        // RECPAYSETTLE selects the receipt-against-payment relation.
        DynamicObject scheme = SchemeSettleUnitTestHelper.buildScheme(org, SettleRelationEnum.RECPAYSETTLE.getValue(), mainBill.getString("billno"), asstBill.getString("billno"), true);
        ArSchemeSettleService service = new ArSchemeSettleService();
        service.schemeSettle(scheme);

        Long[] mainIds = {mainBill.getLong("id")};
        Long[] asstIds = {asstBill.getLong("id")};
        checkForRecPay(mainIds, asstIds);

        SchemeSettleUnitTestHelper.deleteScheme(scheme);
    }
    // endregion

    // region 校验数据
    /**
     * 校验应收收款数据
     *
     * @param mainIds 单据id
     * @param asstIds 单据id
     */
    private void checkForArRec(Long[] mainIds, Long[] asstIds) {
        // Exactly one id is passed in, so index 0 of the loaded array is the only bill checked.
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // The receivable is checked as finished after settlement, with the flags true and false.
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);

        // The receipt is reloaded with the receipt data provider because its bill type differs
        // from the main bill's.
        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // The receipt checker takes only the bill and no flags.
        CasRecBillTestChecker.validateFinishBill(needCheckAsstBill);

        // Settle amounts and journal are checked for the whole main/associated id pair, with the
        // flag true as in every check method here.
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, true);
    }

    /**
     * 校验应收冲应付数据
     *
     * @param mainIds 单据id
     * @param asstIds 单据id
     */
    private void checkForArAp(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // The main receivable is checked with the same flags as in checkForArRec.
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);

        // The associated bill is reloaded as a payable, so the payable provider and checker are
        // used.
        DynamicObject[] needCheckAsstBills = FinApBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // Payables use validateFinishApFin, with the same true and false flags as the receivable
        // check.
        FinApBillTestChecker.validateFinishApFin(needCheckAsstBill,  true, false);
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, true);
    }

    /**
     * 校验应收红蓝对冲数据
     *
     * @param mainIds 单据id
     * @param asstIds 单据id
     */
    private void checkForArSelf(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = FinArBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // The blue receivable is validated the same way as in the other receivable checks.
        FinArBillTestChecker.validateFinishBill(needCheckMainBill, true, false);

        // The red bill is also a receivable, so the same provider loads it.
        DynamicObject[] needCheckAsstBills = FinArBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // The red bill is validated with the same checker and flags as the blue bill.
        FinArBillTestChecker.validateFinishBill(needCheckAsstBill, true, false);
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, true);
    }

    /**
     * 校验收款红蓝对冲数据
     *
     * @param mainIds 单据id
     * @param asstIds 单据id
     */
    private void checkForRecSelf(Long[] mainIds, Long[] asstIds) {
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        // Both sides of the receipt offset use the receipt checker.
        CasRecBillTestChecker.validateFinishBill(needCheckMainBill);

        DynamicObject[] needCheckAsstBills = CasRecBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // The red receipt is validated in the same way as the blue one.
        CasRecBillTestChecker.validateFinishBill(needCheckAsstBill);
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, true);
    }

    /**
     * 校验收款冲付款数据
     *
     * @param mainIds 单据id
     * @param asstIds 单据id
     */
    private void checkForRecPay(Long[] mainIds, Long[] asstIds) {
        // The main bill in this relation is a receipt, so the receipt provider loads it.
        DynamicObject[] needCheckMainBills = CasRecBillTestDataProvider.loadData(mainIds);
        DynamicObject needCheckMainBill = needCheckMainBills[0];
        CasRecBillTestChecker.validateFinishBill(needCheckMainBill);

        // The associated payment bill needs the payment provider and its own checker.
        DynamicObject[] needCheckAsstBills = CasPayBillTestDataProvider.loadData(asstIds);
        DynamicObject needCheckAsstBill = needCheckAsstBills[0];
        // Payment bills are validated with validateFinishCasPayBill, which takes no flags.
        CasPayBillTestChecker.validateFinishCasPayBill(needCheckAsstBill);
        // The settle record check is the same final step as in every other check method.
        SettleRecordTestChecker.checkSettleAmtAndJournal(mainIds, asstIds, true);
    }
    // endregion
}
