/*
 * Builds and saves the base data and bills that the verification tests share, so each test starts
 * from records that already have ids. The constructor saves org, currency, customer, material and
 * unit once; the bill builders then refer to these fields. formRow turns a saved bill into a row
 * of the manual verification form. Static helpers build, save, reload and read the first entry
 * row, and tests import them statically.
 */
package kd.fi.ar.mservice.verify;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Base data and bills of the verification tests, saved in the store: one org, currency, customer,
 * material and unit; receivables, revenue confirmations and sales-out bills of one entry at 100 a
 * unit; the manual verification form's rows.
 */
public class VerifyTestData {

    /**
     * Saved in the constructor, so each one has its id before any bill refers to it.
     */
    public final DynamicObject org;
    public final DynamicObject currency;
    public final DynamicObject customer;
    public final DynamicObject material;
    public final DynamicObject unit;

    /** Org ids are 64-bit on the platform; the events carry them as JSON numbers. */
    public VerifyTestData(long orgId) {
        // Only the org gets a chosen id; the other records get whatever id the save gives them.
        org = save(obj("bos_org", "id", orgId));
        // Amount and unit precision of 2 decimals for the verification's rounding.
        currency = save(obj("bd_currency", "amtprecision", 2));
        customer = save(obj("bd_customer"));
        material = save(obj("bd_material"));
        unit = save(obj("bd_measureunits", "precision", 2));
    }

    public static BigDecimal bd(long value) {
        return BigDecimal.valueOf(value);
    }

    /**
     * Fields come as name, value pairs: obj("bos_org", "id", 5L) sets id to 5. An odd count fails
     * at fields[i + 1], and a non-String name fails the cast.
     */
    public static DynamicObject obj(String entity, Object... fields) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fields.length; i += 2) {
            obj.set((String) fields[i], fields[i + 1]);
        }
        return obj;
    }

    /**
     * Returns the same object, so building and saving can be chained.
     */
    public static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[] { obj });
        return obj;
    }

    public static DynamicObject reload(DynamicObject bill) {
        // Loads a fresh copy by pk and entity name, so tests see what the service saved rather
        // than the objects they built.
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), bill.getDataEntityType().getName());
    }

    public static DynamicObject entry(DynamicObject bill, String name) {
        // Reads only the first row; every bill built here has exactly one entry.
        return bill.getDynamicObjectCollection(name).get(0);
    }

    /** Audited receivable of qty units. */
    public DynamicObject finArBill(long qty) {
        // Status "C" is the audited state. Worked: qty 3 gives unverifyamount 300, entry amount
        // 300 and 3 units open; a negative qty gives a red bill.
        DynamicObject bill = obj("ar_finarbill", "billno", "AR-1", "billstatus", "C", "org", org,
                "unverifyamount", bd(qty * 100));
        bill.getDynamicObjectCollection("entry").add(obj("entry", "e_amount", bd(qty * 100),
                "e_unverifyqty", bd(qty), "e_unverifyamt", bd(qty * 100)));
        return save(bill);
    }

    /** Audited revenue confirmation of qty units sourced from the receivable. */
    public DynamicObject revcfmBill(DynamicObject finArBill, long qty) {
        // The entry row points back at the receivable through e_sourcebillid and
        // e_sourcebillentryid; this link lets verification reach the receivable.
        DynamicObject bill = obj("ar_revcfmbill", "billno", "RC-1", "billstatus", "C", "org", org,
                "basecurrency", currency, "unverifyamt", bd(qty * 100), "sourcebilltype", "ar_finarbill");
        // Confirmed, base and open quantities all equal qty, at a tax-inclusive unit price of 100.
        bill.getDynamicObjectCollection("entry").add(obj("entry", "e_confirmamt", bd(qty * 100),
                "e_confirmqty", bd(qty), "e_confirmbaseqty", bd(qty), "e_unverifyqty", bd(qty),
                "e_unverifyamt", bd(qty * 100), "e_acttaxunitprice", bd(100), "e_ispresent", false,
                "e_sourcebillid", finArBill.getPkValue(),
                "e_sourcebillentryid", entry(finArBill, "entry").getPkValue()));
        return save(bill);
    }

    /** Audited sales-out bill of qty units (negative: a return) of sales order SO-1, booked on date. */
    public DynamicObject salOutBill(long qty, boolean logistics, long srcEntryId, Date date) {
        DynamicObject salInfo = obj("bd_materialsalinfo", "masterid", material);
        // Every bill built here has bill number SAL-1 and an exchange rate of 1.
        DynamicObject bill = obj("im_saloutbill", "billno", "SAL-1", "billstatus", "C", "org", org,
                "customer", customer, "biztime", date, "bookdate", date, "settlecurrency", currency,
                "currency", currency, "exchangerate", BigDecimal.ONE);
        // srcbillentryid links a return to an out row, with 0 meaning no link. The main bill
        // fields name sales order SO-1, id 7, entry 8, which verification copies onto the
        // confirmation.
        bill.getDynamicObjectCollection("billentry").add(obj("billentry", "qty", bd(qty), "baseqty", bd(qty),
                "amount", bd(qty * 100), "amountandtax", bd(qty * 100), "unverifyqty", bd(qty),
                "actualprice", bd(100), "actualtaxprice", bd(100), "ispresent", false, "logisticsbill", logistics,
                "entrysettleorg", org, "material", salInfo, "unit", unit, "baseunit", unit,
                "srcbillentryid", srcEntryId, "mainbillentity", "sm_salorder", "mainbillnumber", "SO-1",
                "mainbillid", 7L, "mainbillentryid", 8L, "mainbillentryseq", 1L));
        return save(bill);
    }

    /** A row of the manual verification form: prefix "main_" (sales-out) or "asst_" (confirmation). */
    public DynamicObject formRow(String prefix, DynamicObject bill, String entryName, long qty) {
        // The row's entity takes the bill's entry name. Every field carries the prefix, and the
        // amount to verify is qty × 100, for example 2 units give 200.
        DynamicObject row = obj(entryName, prefix + "id", bill.getPkValue(),
                prefix + "entryid", entry(bill, entryName).getPkValue(), prefix + "billno", bill.getString("billno"),
                prefix + "currency", currency, prefix + "basecurrency", currency, prefix + "material", material,
                prefix + "measureunit", unit, prefix + "baseunit", unit, prefix + "convertrate", BigDecimal.ONE,
                prefix + "unitprice", bd(100), prefix + "exchangerate", BigDecimal.ONE,
                prefix + "curverifyqty", bd(qty), prefix + "curverifyamt", bd(qty * 100));
        return row;
    }
}
