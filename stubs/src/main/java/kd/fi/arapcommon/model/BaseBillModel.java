// Stand-in for the sibling AR/AP library: field keys shared by the AR/AP bills that pushes build.
package kd.fi.arapcommon.model;

/**
 * Head and entry field keys common to the financial and business receivable bills.
 */
public class BaseBillModel {

    public final String HEAD_PAYPROPERTY = "payproperty";
    public final String HEAD_SOURCEBILLID = "sourcebillid";
    public final String HEAD_ISINCLUDETAX = "isincludetax";
    public final String HEAD_ISPRICETOTAL = "ispricetotal";
    public final String HEAD_CURRENCY = "currency";
    public final String HEAD_BASECURRENCY = "basecurrency";
    public final String HEAD_EXCHANGERATE = "exchangerate";
    public final String HEAD_QUOTATION = "quotation";
    public final String HEAD_AMOUNT = "amount";
    public final String HEAD_LOCALAMT = "localamt";
    public final String HEAD_PRICETAXTOTAL = "pricetaxtotal";
    public final String HEAD_PRICETAXTOTALLOC = "pricetaxtotalloc";
    public final String HEAD_TAX = "tax";
    public final String HEAD_TAXLOCALAMT = "taxlocalamt";

    public final String E_SRCENTRYID = "e_srcentryid";
    public final String E_QUANTITY = "e_quantity";
    public final String E_UNITPRICE = "e_unitprice";
    public final String E_TAXUNITPRICE = "e_taxunitprice";
    public final String E_ACTUNITPRICE = "e_actunitprice";
    public final String E_ACTTAXUNITPRICE = "e_acttaxunitprice";
    public final String E_TAXRATE = "e_taxrate";
    public final String E_DISCOUNTMODE = "e_discountmode";
    public final String E_DISCOUNTRATE = "e_discountrate";
    public final String E_DISCOUNTAMOUNT = "e_discountamount";
    public final String E_AMOUNT = "e_amount";
    public final String E_LOCALAMT = "e_localamt";
    public final String E_PRICETAXTOTAL = "e_pricetaxtotal";
    public final String E_PRICETAXTOTALLOC = "e_pricetaxtotalloc";
    public final String E_TAX = "e_tax";
    public final String E_TAXLOCALAMT = "e_taxlocalamt";
    public final String E_BASEUNIT = "e_baseunit";
    public final String E_UNITCOEFFICIENT = "e_unitcoefficient";
    public final String E_BASEUNITQTY = "e_baseunitqty";
}
