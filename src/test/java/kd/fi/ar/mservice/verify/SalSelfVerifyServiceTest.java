/*
 * Checks the automatic verification of sales-out bills against returns. A return is matched only
 * when its srcbillentryid points at an out's entry row. The first form takes bill ids, the
 * deprecated second form takes whole bills. Each test reloads the bills and checks their first
 * row's verified and unverified quantity and verified amount.
 */
package kd.fi.ar.mservice.verify;

import static kd.fi.ar.mservice.verify.VerifyTestData.bd;
import static kd.fi.ar.mservice.verify.VerifyTestData.entry;
import static kd.fi.ar.mservice.verify.VerifyTestData.reload;
import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;

public class SalSelfVerifyServiceTest {

    private VerifyTestData data;
    private DynamicObject out;

    @Before
    public void setUp() {
        DataStore.clear();
        data = new VerifyTestData(3000000001L);
        // An out of 10 units at 100, so verified amounts below are quantity × 100.
        out = data.salOutBill(10, false, 0L, new Date());
    }

    private static List<Long> ids(DynamicObject bill) {
        return Collections.singletonList(bill.getLong("id"));
    }

    private static void assertQty(DynamicObject bill, long verified, long unverified, long verifiedAmt) {
        DynamicObject row = entry(reload(bill), "billentry");
        assertEquals(0, bd(verified).compareTo(row.getBigDecimal("verifiedqty")));
        assertEquals(0, bd(unverified).compareTo(row.getBigDecimal("unverifyqty")));
        assertEquals(0, bd(verifiedAmt).compareTo(row.getBigDecimal("verifiedamt")));
    }

    /** A return of 4 linked to an out of 10 verifies 4 on both, written back as automatic. */
    @Test
    public void autoVerifyByIdVerifiesLinkedReturn() {
        // The return's srcbillentryid is the out's entry id; that link is what the service matches
        // on.
        DynamicObject ret = data.salOutBill(-4, false, entry(out, "billentry").getLong("id"), new Date());

        new SalSelfVerifyService().autoVerifyById(ids(out), ids(ret));

        assertQty(out, 4, 6, 400);
        // The out is left with 4 verified and 10 − 4 = 6 open; the return is fully verified at -4
        // and -400.
        assertQty(ret, -4, 0, -400);
        DynamicObject record = BusinessDataServiceHelper.load("ar_verifyrecord", null, null)[0];
        assertEquals("salself", record.getString("verifyrelation"));
        assertEquals("auto", record.getString("settletype"));
    }

    /** The deprecated form (autoVerify): whole bills, with only the linked return matched. */
    @Test
    public void autoVerifyMatchesOnlyByBotpLink() {
        DynamicObject linked = data.salOutBill(-4, false, entry(out, "billentry").getLong("id"), new Date());
        // A srcbillentryid of 0 links to no out row, so this return stays unverified even when it
        // is passed in first.
        DynamicObject unlinked = data.salOutBill(-3, false, 0L, new Date());

        new SalSelfVerifyService().autoVerify(new DynamicObject[] { out }, new DynamicObject[] { unlinked, linked });

        assertQty(out, 4, 6, 400);
        assertQty(unlinked, 0, -3, 0);
    }

    /** Logistics bills and empty input are left alone: nothing verified, no record. */
    @Test
    public void logisticsAndEmptyInputVerifyNothing() {
        // Linked like the return above, but marked as a logistics bill, which is skipped.
        DynamicObject logistics = data.salOutBill(-4, true, entry(out, "billentry").getLong("id"), new Date());

        new SalSelfVerifyService().autoVerifyById(ids(out), ids(logistics));
        // An empty out list verifies nothing even with a return given.
        new SalSelfVerifyService().autoVerifyById(Collections.emptyList(), ids(logistics));
        // A null return array is accepted without error.
        new SalSelfVerifyService().autoVerify(new DynamicObject[0], null);

        assertQty(out, 0, 10, 0);
        assertQty(logistics, 0, -4, 0);
        assertEquals(0, BusinessDataServiceHelper.load("ar_verifyrecord", null, null).length);
    }
}
