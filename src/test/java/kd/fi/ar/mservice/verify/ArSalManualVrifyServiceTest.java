/*
 * Checks manual verification between sales-out rows and revenue confirmation rows, under ARSALOUT
 * and ARSALRETURN. setUp builds a receivable, a confirmation sourced from it and a sales-out bill,
 * each of 3 units at 100. verify turns form rows and a ManualVerifyParam into a call to
 * manualVerify and returns the param carrying the record pks. Each test then reloads the bills and
 * checks quantities, amounts and statuses on all sides.
 */
package kd.fi.ar.mservice.verify;

import static kd.fi.ar.mservice.verify.VerifyTestData.bd;
import static kd.fi.ar.mservice.verify.VerifyTestData.entry;
import static kd.fi.ar.mservice.verify.VerifyTestData.reload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.fi.arapcommon.enums.VerifyRelationEnum;
import kd.fi.arapcommon.vo.ManualVerifyParam;
import kd.fi.arapcommon.vo.SettleSchemeVO;

public class ArSalManualVrifyServiceTest {

    private VerifyTestData data;
    private DynamicObject finAr;
    private DynamicObject revcfm;
    private DynamicObject salOut;

    @Before
    public void setUp() {
        DataStore.clear();
        // 3000000001 is above the int maximum of 2147483647, so any narrowing of the org id to int
        // would show up.
        data = new VerifyTestData(3000000001L);
        finAr = data.finArBill(3);
        revcfm = data.revcfmBill(finAr, 3);
        salOut = data.salOutBill(3, false, 0L, new Date());
    }

    /**
     * Shorthand: the sales-out billentry row as main, the confirmation entry row as assistant,
     * under ARSALOUT.
     */
    private ManualVerifyParam verify(long mainQty, long asstQty) {
        return verify(VerifyRelationEnum.ARSALOUT, data.formRow("main_", salOut, "billentry", mainQty),
                data.formRow("asst_", revcfm, "entry", asstQty));
    }

    private ManualVerifyParam verify(VerifyRelationEnum relation, DynamicObject mainRow, DynamicObject... asstRows) {
        ManualVerifyParam param = new ManualVerifyParam();
        param.setOrgId(data.org.getLong("id"));
        param.setSupplierId(data.customer.getLong("id"));
        // The customer's id is passed in through setSupplierId.
        param.setVerifyRelation(relation.getValue());
        new ArSalManualVrifyService().manualVerify(new DynamicObject[] { mainRow }, asstRows, param);
        return param;
    }

    private static void assertQty(DynamicObject row, String verified, String unverified, long verifiedQty,
            long unverifyQty) {
        // compareTo is used rather than equals, so a stored 2.00 still matches an expected 2.
        assertEquals(0, bd(verifiedQty).compareTo(row.getBigDecimal(verified)));
        assertEquals(0, bd(unverifyQty).compareTo(row.getBigDecimal(unverified)));
    }

    private static void assertAmt(long expected, BigDecimal actual) {
        assertEquals(0, bd(expected).compareTo(actual));
    }

    /** 2 of 3 units verified: record saved, confirmation, receivable and sales-out updated. */
    @Test
    public void manualVerifyUpdatesAllSides() {
        // 2 of 3 units at 100 gives a record quantity of 2 and a settle amount of 200; 1 unit, or
        // 100, stays open on the confirmation and the receivable.
        ManualVerifyParam param = verify(2, 2);

        assertEquals(1, param.getRecordPks().size());
        DynamicObject record = BusinessDataServiceHelper.loadSingle(param.getRecordPks().get(0), "ar_verifyrecord");
        assertAmt(2, record.getBigDecimal("verifyqty"));
        assertAmt(200, entry(record, "entry").getBigDecimal("settleamt"));

        DynamicObject rc = reload(revcfm);
        assertQty(entry(rc, "entry"), "e_verifiedqty", "e_unverifyqty", 2, 1);
        assertAmt(100, entry(rc, "entry").getBigDecimal("e_unverifyamt"));
        assertAmt(100, rc.getBigDecimal("unverifyamt"));
        assertEquals("partverify", rc.getString("verifystatus"));
        // The core bill number and entry id come from the sales-out row's mainbillnumber SO-1 and
        // mainbillentryid 8.
        assertEquals("SO-1", entry(rc, "entry").getString("e_corebillno"));
        assertEquals(8L, entry(rc, "entry").getLong("e_corebillentryid"));

        DynamicObject ar = reload(finAr);
        // The receivable is not in the form rows; it can only be reached through the
        // confirmation's e_sourcebillid and e_sourcebillentryid.
        assertQty(entry(ar, "entry"), "e_verifiedqty", "e_unverifyqty", 2, 1);
        assertAmt(100, ar.getBigDecimal("unverifyamount"));
        assertEquals("partverify", ar.getString("verifystatus"));

        DynamicObject so = entry(reload(salOut), "billentry");
        assertQty(so, "verifiedqty", "unverifyqty", 2, 1);
        assertAmt(200, so.getBigDecimal("verifiedamt"));
        assertAmt(200, so.getBigDecimal("confirmedamt"));
    }

    /** The reloads of both sides are closed once the verification is done. */
    @Test
    public void manualVerifyClosesItsQueries() {
        // Counts the DataSets made and not yet closed; a set left open by the service would raise
        // the count.
        int open = DataSet.openCount();
        verify(2, 2);
        assertEquals(open, DataSet.openCount());
    }

    /** A request above what is left is capped; the last unit closes every side in full. */
    @Test
    public void requestAboveRemainderIsCappedAndCompletes() {
        verify(2, 2);
        // After 2 of 3 units, a request of 5 is cut to the 1 unit left, bringing every side to 3
        // verified, 0 open and 300.
        ManualVerifyParam param = verify(5, 5);

        DynamicObject record = BusinessDataServiceHelper.loadSingle(param.getRecordPks().get(0), "ar_verifyrecord");
        assertAmt(1, record.getBigDecimal("verifyqty"));
        DynamicObject rc = reload(revcfm);
        assertQty(entry(rc, "entry"), "e_verifiedqty", "e_unverifyqty", 3, 0);
        assertAmt(300, entry(rc, "entry").getBigDecimal("e_verifiedamt"));
        assertEquals("verified", rc.getString("verifystatus"));
        assertEquals("verified", reload(finAr).getString("verifystatus"));
        DynamicObject so = entry(reload(salOut), "billentry");
        assertQty(so, "verifiedqty", "unverifyqty", 3, 0);
        assertAmt(300, so.getBigDecimal("verifiedamt"));
    }

    /** The smaller side decides: 3 requested on the sales-out, 1 on the confirmation. */
    @Test
    public void smallerSideBoundsTheVerification() {
        // Verified quantity is min(3, 1) = 1 on both sides.
        verify(3, 1);

        assertQty(entry(reload(revcfm), "entry"), "e_verifiedqty", "e_unverifyqty", 1, 2);
        assertQty(entry(reload(salOut), "billentry"), "verifiedqty", "unverifyqty", 1, 2);
    }

    /** Undoing the records gives every bill its quantities, amounts and status back. */
    @Test
    public void unVerifyRestores() {
        verify(2, 2);
        DynamicObject[] records = BusinessDataServiceHelper.load("ar_verifyrecord", null,
                new QFilter[] { new QFilter("verifyrelation", "=", "arsalout") });

        // The service is found by its relation key; an empty SettleSchemeVO is enough for undoing.
        VerifyServiceFactory.getService("arsalout").unVerify(records, new SettleSchemeVO());

        DynamicObject rc = reload(revcfm);
        assertQty(entry(rc, "entry"), "e_verifiedqty", "e_unverifyqty", 0, 3);
        assertAmt(300, rc.getBigDecimal("unverifyamt"));
        assertEquals("unverify", rc.getString("verifystatus"));
        DynamicObject ar = reload(finAr);
        assertQty(entry(ar, "entry"), "e_verifiedqty", "e_unverifyqty", 0, 3);
        assertAmt(300, ar.getBigDecimal("unverifyamount"));
        DynamicObject so = entry(reload(salOut), "billentry");
        assertQty(so, "verifiedqty", "unverifyqty", 0, 3);
        assertAmt(0, so.getBigDecimal("confirmedamt"));
        // The undone record is also deleted.
        assertNull(BusinessDataServiceHelper.loadSingle(records[0].getPkValue(), "ar_verifyrecord"));
    }

    /** 1 box of 3 pcs against three confirmation rows of 1 pc: the box is verified whole, none left. */
    @Test
    public void unitsLeaveNoSliver() {
        DynamicObject box = data.salOutBill(1, false, 0L, new Date());
        DynamicObject mainRow = data.formRow("main_", box, "billentry", 1);
        // A conversion rate of 3 makes one box equal 3 base pieces, matching the three 1-piece
        // confirmation rows exactly, so nothing is left over.
        mainRow.set("main_convertrate", bd(3));
        DynamicObject[] pcs = new DynamicObject[3];
        for (int i = 0; i < pcs.length; i++) {
            pcs[i] = data.formRow("asst_", data.revcfmBill(finAr, 1), "entry", 1);
        }
        ManualVerifyParam param = verify(VerifyRelationEnum.ARSALOUT, mainRow, pcs);

        DynamicObject record = BusinessDataServiceHelper.loadSingle(param.getRecordPks().get(0), "ar_verifyrecord");
        // The record quantity is counted in the main row's unit: 1 box.
        assertAmt(1, record.getBigDecimal("verifyqty"));
        assertQty(entry(reload(box), "billentry"), "verifiedqty", "unverifyqty", 1, 0);
    }

    /** Blue sales-out against a red confirmation is no pair of this relation: nothing verified. */
    @Test
    public void blueDoesNotMeetRed() {
        // Quantities of -2 make a red receivable and a red confirmation.
        DynamicObject red = data.revcfmBill(data.finArBill(-2), -2);
        ManualVerifyParam param = verify(VerifyRelationEnum.ARSALOUT, data.formRow("main_", salOut, "billentry", 3),
                data.formRow("asst_", red, "entry", -2));

        // With no pair verified, getRecordPks stays null rather than becoming an empty list.
        assertNull(param.getRecordPks());
        assertQty(entry(reload(salOut), "billentry"), "verifiedqty", "unverifyqty", 0, 3);
        assertQty(entry(reload(red), "entry"), "e_verifiedqty", "e_unverifyqty", 0, -2);
    }

    /** A sales return against a red confirmation under arsalreturn: record, red write-backs, core bill. */
    @Test
    public void salesReturnVerifiesUnderArsalreturn() {
        DynamicObject redAr = data.finArBill(-2);
        DynamicObject redRc = data.revcfmBill(redAr, -2);
        DynamicObject ret = data.salOutBill(-2, false, 0L, new Date());
        ManualVerifyParam param = verify(VerifyRelationEnum.ARSALRETURN, data.formRow("main_", ret, "billentry", -2),
                data.formRow("asst_", redRc, "entry", -2));

        DynamicObject record = BusinessDataServiceHelper.loadSingle(param.getRecordPks().get(0), "ar_verifyrecord");
        assertEquals("arsalreturn", record.getString("verifyrelation"));
        assertAmt(-2, record.getBigDecimal("verifyqty"));
        // -2 units at 100 gives -200.
        assertAmt(-200, entry(record, "entry").getBigDecimal("settleamt"));
        DynamicObject rc = reload(redRc);
        assertQty(entry(rc, "entry"), "e_verifiedqty", "e_unverifyqty", -2, 0);
        assertEquals("verified", rc.getString("verifystatus"));
        assertEquals("SO-1", entry(rc, "entry").getString("e_corebillno"));
        assertQty(entry(reload(redAr), "entry"), "e_verifiedqty", "e_unverifyqty", -2, 0);
        DynamicObject so = entry(reload(ret), "billentry");
        assertQty(so, "verifiedqty", "unverifyqty", -2, 0);
        assertAmt(-200, so.getBigDecimal("confirmedamt"));
    }
}
