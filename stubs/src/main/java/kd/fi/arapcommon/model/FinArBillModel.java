// Stand-in for the sibling AR/AP library: field keys of the financial receivable bill (ar_finarbill).
package kd.fi.arapcommon.model;

/**
 * Field keys of ar_finarbill beyond the shared ones.
 */
public class FinArBillModel extends BaseBillModel {

    public final String HEAD_ADJUSTAMOUNT = "adjustamount";
    public final String HEAD_ADJUSTLOCALAMT = "adjustlocalamt";
    public final String HEAD_UNVERIFYAMOUNT = "unverifyamount";
    public final String HEAD_UNINVOICEDAMT = "uninvoicedamt";
    public final String HEAD_UNINVOICEDLOCALAMT = "uninvoicedlocalamt";
    public final String HEAD_UNSETTLEAMOUNT = "unsettleamount";
    public final String HEAD_UNSETTLELOCALAMT = "unsettlelocalamt";
    public final String HEAD_INVOICEDAMT = "invoicedamt";
    public final String HEAD_INVOICEDLOCALAMT = "invoicedlocalamt";

    public final String E_ADJUSTAMOUNT = "e_adjustamount";
    public final String E_ADJUSTLOCALAMT = "e_adjustlocalamt";
    public final String E_UNVERIFYAMT = "e_unverifyamt";
    public final String E_UNINVOICEDAMT = "e_uninvoicedamt";
    public final String E_UNINVOICEDLOCAMT = "e_uninvoicedlocamt";
    public final String E_INVOICEDAMT = "e_invoicedamt";
    public final String E_INVOICEDLOCAMT = "e_invoicedlocamt";
    public final String E_UNLOCKAMT = "e_unlockamt";
    public final String E_UNSETTLEAMT = "e_unsettleamt";
    public final String E_UNSETTLELOCALAMT = "e_unsettlelocalamt";
    public final String E_UNCONFIRMAMT = "e_unconfirmamt";
    public final String E_UNVERIFYQTY = "e_unverifyqty";
    public final String E_UNCONFIRMQTY = "e_unconfirmqty";
    public final String E_INVOICEDQTY = "e_invoicedqty";
    public final String E_UNINVOICEDQTY = "e_uninvoicedqty";
}
