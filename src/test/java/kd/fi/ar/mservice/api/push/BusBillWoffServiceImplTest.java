/*
 * Tests BusBillWoffServiceImpl against bills built by PushTestData in a store cleared before each
 * test. A head push must return one reversal bill with negated quantity and total. An entry push
 * must first reverse the source and then push a bill with the given quantity and total.
 * reCalculateEntryField is driven through recalc, which fills one entry row and returns the head
 * amounts for the four price-entry cases and for a last reversal. Amount-basis pushes whose inputs
 * do not fit the price flags must be refused with a KDBizException and leave only the source in
 * the store.
 */
package kd.fi.ar.mservice.api.push;

import static kd.fi.ar.mservice.api.push.PushTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.fi.arapcommon.api.param.AssignBillPushParam;
import kd.fi.arapcommon.api.param.BillHeadAmtParam;

public class BusBillWoffServiceImplTest {

    private final BusBillWoffServiceImpl service = new BusBillWoffServiceImpl();

    @Before
    public void setUp() {
        // Clearing matters because later assertions count every ar_busbill in the store.
        DataStore.clear();
    }

    /**
     * compareTo ignores scale, so "50.00" and 50 match; the message shows both values.
     */
    private static void assertAmt(String expected, BigDecimal actual) {
        assertEquals(expected + " vs " + actual, 0, dec(expected).compareTo(actual));
    }

    /**
     * fieldValues alternate between a target field name and its value, and an odd count throws
     * ArrayIndexOutOfBoundsException at fieldValues[i + 1]. The param names the source id and the
     * id read at entry.id.
     */
    private static AssignBillPushParam entryParam(DynamicObject src, Object... fieldValues) {
        AssignBillPushParam param = new AssignBillPushParam(src.getLong("id"), src.getLong("entry.id"));
        for (int i = 0; i < fieldValues.length; i += 2) {
            param.getTarFieldValueMap().put((String) fieldValues[i], fieldValues[i + 1]);
        }
        return param;
    }

    @Test
    public void headPushReturnsReversalBillsLinkedToSources() {
        // One row of 2 units at a tax-inclusive price of 113 with tax rate 13 gives a total of
        // 226, which the next line writes to the head because bill sets no head total.
        DynamicObject src = bill("ar_busbill", "entry", false, false, new double[]{2, 113, 13});
        src.set("pricetaxtotal", dec("226"));
        save(src);

        // A param carrying only the source id makes this a head push.
        List<Object> ids = service.assignBillPush("ar_busbill", params(new AssignBillPushParam(src.getLong("id"))));

        assertEquals(1, ids.size());
        // The reversal negates the total and the quantity, giving -226 and -2, but keeps the
        // positive unit price of 113.
        assertAmt("-226", load(ids.get(0), "ar_busbill").getBigDecimal("pricetaxtotal"));
        DynamicObject reversal = load(ids.get(0), "ar_busbill").getDynamicObjectCollection("entry").get(0);
        assertAmt("-2", reversal.getBigDecimal("e_quantity"));
        assertAmt("113", reversal.getBigDecimal("e_taxunitprice"));
        // The reversal's entry points back at the source entry through e_srcentryid.
        assertEquals(src.getLong("entry.id"), reversal.getLong("e_srcentryid"));
    }

    @Test
    public void entryPushReversesSourceThenPushesGivenAmount() {
        // Amount basis and price-total entry are both on; with priceTotal, the 100 goes into
        // e_pricetaxtotal.
        DynamicObject src = bill("ar_busbill", "entry", true, true, new double[]{1, 100, 13});

        // Pushes 1 unit with a price-tax total of 56.5 against the source entry.
        List<Object> ids = service.assignBillEntryPush("ar_busbill", "entry",
                params(entryParam(src, "e_quantity", BigDecimal.ONE, "e_pricetaxtotal", dec("56.5"))));

        // The source, its reversal and the pushed bill make three.
        assertEquals(3, loadAll("ar_busbill").length);
        // The first returned id is the pushed bill carrying the 56.5 total.
        DynamicObject bill = load(ids.get(0), "ar_busbill");
        assertEquals("true", bill.getString("isselfwoff"));
        DynamicObject entry = bill.getDynamicObjectCollection("entry").get(0);
        // 56.5 at tax rate 13 gives 56.5 / 1.13 = 50.00 before tax; the whole 56.50 and the 1 unit
        // are still open.
        assertAmt("50.00", entry.getBigDecimal("e_amount"));
        assertAmt("56.50", entry.getBigDecimal("e_unwoffamt"));
        assertAmt("1", entry.getBigDecimal("e_unwoffqty"));
        assertAmt("56.50", bill.getBigDecimal("unwoffamt"));
    }

    /** Recalculates one unsaved target bill: tax-inclusive / price-total flags and one entry row of inputs. */
    private BillHeadAmtParam recalc(boolean last, boolean includeTax, boolean priceTotal, String quotation, Object... entryValues) {
        // Amount basis is off; the zero row is only a shell that entryValues fills below.
        DynamicObject bill = bill("ar_busbill", "entry", false, priceTotal, new double[]{0, 0, 0});
        bill.set("isincludetax", includeTax);
        bill.set("quotation", quotation);
        // Rate 7 drives the local amounts checked in the tests.
        bill.set("exchangerate", new BigDecimal(7));
        DynamicObject entry = bill.getDynamicObjectCollection("entry").get(0);
        // Source entry id 9 matches the entry id in the param built below, which pairs that param
        // with this row.
        entry.set("e_srcentryid", 9L);
        for (int i = 0; i < entryValues.length; i += 2) {
            entry.set((String) entryValues[i], entryValues[i + 1]);
        }
        AssignBillPushParam param = new AssignBillPushParam(1L, 9L);
        // islast is the only extra param value, and it is set only when last is true.
        if (last) {
            param.getTarFieldValueMap().put("islast", true);
        }
        // Returns the head amounts of the single bill.
        return service.reCalculateEntryField(Collections.singletonList(bill), params(param)).get(0);
    }

    @Test
    public void fourPriceCases() {
        BigDecimal rate = new BigDecimal(13);
        // Tax-inclusive price with a 10 percent discount: 2 × 113 = 226, less 10 percent gives
        // 203.40. Before tax that is 203.40 / 1.13 = 180.00, and local is 203.40 × 7 = 1423.80.
        BillHeadAmtParam taxUnitPrice = recalc(false, true, false, "0", "e_quantity", dec("2"), "e_taxunitprice", dec("113"),
                "e_taxrate", rate, "e_discountmode", "PERCENT", "e_discountrate", dec("10"));
        assertAmt("203.40", taxUnitPrice.getPriceTaxTotal());
        assertAmt("180.00", taxUnitPrice.getAmount());
        assertAmt("1423.80", taxUnitPrice.getPriceTaxTotalLocal());
        // Tax-exclusive price with a per-unit discount of 1: 3 × (10 − 1) = 27.00, 13 percent tax
        // is 3.51, and the total is 30.51.
        BillHeadAmtParam unitPrice = recalc(false, false, false, "0", "e_quantity", dec("3"), "e_unitprice", dec("10"),
                "e_taxrate", rate, "e_discountmode", "PERUNIT", "e_discountrate", dec("1"));
        assertAmt("27.00", unitPrice.getAmount());
        assertAmt("3.51", unitPrice.getTaxAmt());
        assertAmt("30.51", unitPrice.getPriceTaxTotal());
        // An amount of 100 entered without tax gives a total of 100 × 1.13 = 113.00 and a local
        // amount of 100 × 7 = 700.00.
        BillHeadAmtParam amount = recalc(false, false, true, "0", "e_quantity", dec("4"), "e_amount", dec("100"), "e_taxrate", rate);
        assertAmt("113.00", amount.getPriceTaxTotal());
        assertAmt("700.00", amount.getAmountLocal());
        // Quotation "1" divides by the rate instead of multiplying. The inclusive 100 gives 88.50
        // plus 11.50 tax, and local amounts of 88.50 / 7 = 12.64 and 100 / 7 = 14.29.
        BillHeadAmtParam priceTaxTotal = recalc(false, true, true, "1", "e_quantity", dec("3"), "e_pricetaxtotal", dec("100"),
                "e_taxrate", rate);
        assertAmt("88.50", priceTaxTotal.getAmount());
        assertAmt("11.50", priceTaxTotal.getTaxAmt());
        assertAmt("12.64", priceTaxTotal.getAmountLocal());
        assertAmt("14.29", priceTaxTotal.getPriceTaxTotalLocal());
    }

    @Test
    public void lastReversalOffAmountBasisTakesEntryAmountsAsTheyAre() {
        // With islast, the given 90.4 and 80 are kept, although 2 × 113 would give 226.
        BillHeadAmtParam head = recalc(true, true, false, "0", "e_quantity", dec("2"), "e_taxunitprice", dec("113"),
                "e_taxrate", new BigDecimal(13), "e_pricetaxtotal", dec("90.4"), "e_amount", dec("80"));
        assertAmt("90.4", head.getPriceTaxTotal());
        assertAmt("80", head.getAmount());
    }

    @Test
    public void amountBasisChecksRefuseThePushAndKeepTheSourceUnreversed() {
        // Columns are isincludetax, ispricetotal and the expected message, followed by field name
        // and value pairs for the push.
        Object[][] cases = {
            {true, true, "金额基准下，冲回单数量只能为1或-1。", "e_quantity", new BigDecimal(2), "e_pricetaxtotal", dec("50")},
            {true, true, "录入总价打开、录入含税价打开需传入价税合计。", "e_quantity", BigDecimal.ONE},
            {true, false, "录入总价关闭、录入含税价打开需传入含税单价。", "e_pricetaxtotal", dec("50")},
            {false, true, "录入总价打开、录入含税价关闭需传入金额。", "e_unitprice", dec("50")},
            {false, false, "录入总价关闭、录入含税价关闭需传入单价。", "e_amount", dec("50")}};
        for (Object[] c : cases) {
            // Each case clears the store, so the count at its end sees only that case's bills.
            DataStore.clear();
            // Amount basis is on for every case; c[1] sets price-total entry.
            DynamicObject src = bill("ar_busbill", "entry", true, (Boolean) c[1], new double[]{1, 100, 13});
            src.set("isincludetax", c[0]);
            save(src);
            try {
                service.assignBillEntryPush("ar_busbill", "entry", params(entryParam(src,
                        Arrays.copyOfRange(c, 3, c.length))));
                // Reached only when no exception is thrown; the message names the expected
                // refusal.
                fail(String.valueOf(c[2]));
            } catch (KDBizException e) {
                assertEquals(c[2], e.getMessage());
            }
            // Only the source remains, so a refused push saves no reversal.
            assertEquals(1, loadAll("ar_busbill").length);
        }
    }
}
