/*
 * Drives ArFinVerifyHelper against an in-memory store that is reset before each test, using one
 * receivable from VerifyTestData with a single three-unit entry. Each test builds verify lines or
 * records that point at that entry. It calls dispose4AsstBill or dispose4MainBill once with a
 * settling scheme, then again with a non-settling scheme to undo. It then reloads the bill and
 * checks the entry quantities and amounts, the header's open amount and the verify status.
 */
package kd.fi.ar.mservice.helper;

import static kd.fi.ar.mservice.verify.VerifyTestData.bd;
import static kd.fi.ar.mservice.verify.VerifyTestData.entry;
import static kd.fi.ar.mservice.verify.VerifyTestData.obj;
import static kd.fi.ar.mservice.verify.VerifyTestData.reload;
import static kd.fi.ar.mservice.verify.VerifyTestData.save;
import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;
import kd.fi.ar.mservice.verify.VerifyTestData;
import kd.fi.arapcommon.vo.SettleSchemeVO;
import kd.fi.arapcommon.vo.VerifyRecordEntryVO;
import kd.fi.arapcommon.vo.VerifyRecordVO;

public class ArFinVerifyHelperTest {

    private VerifyTestData data;
    private DynamicObject finAr;

    @Before
    public void setUp() {
        DataStore.clear();
        // DataStore.clear must run first so that bills from earlier tests do not leak in. As the
        // untouched assertions show, the receivable starts with 3 open units and 300 open on the
        // header.
        data = new VerifyTestData(3000000001L);
        finAr = data.finArBill(3);
    }

    /**
     * Builds an assistant-side line that verifies qty units of the receivable's first entry at 100
     * each, so line(2) settles 200. The line names sales-out SAL-1, id 5, as its core bill.
     */
    private VerifyRecordEntryVO line(long qty) {
        VerifyRecordEntryVO vo = new VerifyRecordEntryVO();
        vo.setBillId(finAr.getLong("id"));
        vo.setBillEntryId(entry(finAr, "entry").getLong("id"));
        vo.setOrgId(data.org.getLong("id"));
        vo.setVerifyQty(bd(qty));
        vo.setSettleAmt(bd(qty * 100));
        vo.setMainBillEntity("im_saloutbill");
        vo.setMainBillNumber("SAL-1");
        vo.setMainBillId(5L);
        return vo;
    }

    /**
     * The settle flag picks verify (true) or undo (false); the tests pass manual true for
     * assistant lines and false for main-bill records.
     */
    private static SettleSchemeVO scheme(boolean settle, boolean manual) {
        SettleSchemeVO scheme = new SettleSchemeVO();
        scheme.setSettle(settle);
        scheme.setManual(manual);
        return scheme;
    }

    /**
     * Reloads the receivable from the store and compares with compareTo, so 200 and 200.00 count
     * as equal whatever their scale.
     */
    private void assertEntry(long verifiedQty, long unverifyQty, long verifiedAmt, long headUnverify, String status) {
        DynamicObject bill = reload(finAr);
        DynamicObject row = entry(bill, "entry");
        assertEquals(0, bd(verifiedQty).compareTo(row.getBigDecimal("e_verifiedqty")));
        assertEquals(0, bd(unverifyQty).compareTo(row.getBigDecimal("e_unverifyqty")));
        assertEquals(0, bd(verifiedAmt).compareTo(row.getBigDecimal("e_verifiedamt")));
        assertEquals(0, bd(headUnverify).compareTo(bill.getBigDecimal("unverifyamount")));
        assertEquals(status, bill.getString("verifystatus"));
    }

    /** Assistant side, manual sales-out: partial verify fills the core bill, undo restores. */
    @Test
    public void dispose4AsstBillVerifiesAndRestores() {
        ArFinVerifyHelper.dispose4AsstBill(Collections.singletonList(line(2)), scheme(true, true), "arsalout");

        // 2 of 3 units are verified: 200 moves to verified, while 1 unit and 100 stay open, hence
        // partverify.
        assertEntry(2, 1, 200, 100, "partverify");
        assertEquals("SAL-1", entry(reload(finAr), "entry").getString("e_corebillno"));
        assertEquals(5L, entry(reload(finAr), "entry").getLong("corebillid"));

        // The undo goes through the overload without the relation argument and must reverse
        // exactly what the first call did.
        ArFinVerifyHelper.dispose4AsstBill(Collections.singletonList(line(2)), scheme(false, true));

        assertEntry(0, 3, 0, 300, "unverify");
    }

    /** An entry with no open quantity, partly verified before, takes off the header only what it has open. */
    @Test
    public void entryWithoutOpenQuantityTakesOffItsOpenAmount() {
        DynamicObject bill = reload(finAr);
        // Presets a state where no units remain open but 200 is still open on the entry and
        // header, after 100 was verified earlier.
        bill.set("unverifyamount", bd(200));
        DynamicObject row = entry(bill, "entry");
        row.set("e_unverifyqty", bd(0));
        row.set("e_verifiedamt", bd(100));
        row.set("e_unverifyamt", bd(200));
        save(bill);

        ArFinVerifyHelper.dispose4AsstBill(Collections.singletonList(line(0)), scheme(true, true), "arsalout");

        // A zero-quantity line still moves the entry's remaining 200 to verified: 100 + 200 = 300
        // verified, and the header drops to 200 − 200 = 0.
        assertEntry(0, 0, 300, 0, "verified");
    }

    /** Main side, the last unit takes the whole entry amount; undo restores. */
    @Test
    public void dispose4MainBillCompletesAndRestores() {
        VerifyRecordVO vo = new VerifyRecordVO();
        vo.setMainBillId(finAr.getLong("id"));
        vo.setMainBillEntryId(entry(finAr, "entry").getLong("id"));
        vo.setOrgId(data.org.getLong("id"));
        vo.setVerifyQty(bd(3));
        vo.setTotalSettleAmt(bd(300));

        // Verifying all 3 units for 300 leaves nothing open, so the bill becomes verified.
        ArFinVerifyHelper.dispose4MainBill(Collections.singletonList(vo), scheme(true, false));
        assertEntry(3, 0, 300, 0, "verified");

        ArFinVerifyHelper.dispose4MainBill(Collections.singletonList(vo), scheme(false, false));
        assertEntry(0, 3, 0, 300, "unverify");
    }

    /** An org whose ar_005 is off keeps its receivables as they are. */
    @Test
    public void orgWithAr005OffIsSkipped() {
        // Stores the ar app parameter ar_005 as false for the test org before verifying.
        save(obj("sys_appparam", "org", data.org.getLong("id"), "app", "ar", "paramkey", "ar_005",
                "paramvalue", false));

        ArFinVerifyHelper.dispose4AsstBill(Collections.singletonList(line(2)), scheme(true, true), "arsalout");

        // Every figure matches the starting state and the status stays null, so the helper wrote
        // nothing for this org.
        assertEntry(0, 3, 0, 300, null);
    }
}
