// Stand-in for the sibling AR/AP library's test framework: the amount fields of a settle-able bill row.
package kd.fi.arapcommon.unittest.framework.check;

/**
 * The stored quantities of a settle-able row: amount and its local twin, settled, unsettled,
 * locked and unlocked amount. One constant per row kind.
 */
public enum RowFields {
    /** ar_finarbill.entry and ap_finapbill.detailentry */
    FIN_ENTRY("e_pricetaxtotal", "e_pricetaxtotalbase", "e_settledamt", "e_settledlocalamt",
            "e_unsettleamt", "e_unsettlelocalamt", "e_lockedamt", "e_unlockamt"),
    /** planentity of ar_finarbill and ap_finapbill */
    PLAN("planpricetax", "planpricetaxloc", "plansettledamt", "plansettledlocamt",
            "unplansettleamt", "unplansettlelocamt", "planlockedamt", "unplanlockamt"),
    /** entry of cas_recbill, cas_paybill and ar_baddebtlossbill */
    CAS_ENTRY("e_actamt", "e_localamt", "e_settledamt", "e_settledlocalamt",
            "e_unsettledamt", "e_unsettledlocalamt", "e_lockedamt", "e_unlockamt"),
    /** head of ar_finarbill, ap_finapbill and ar_baddebtlossbill */
    FIN_HEAD("pricetaxtotal", "pricetaxtotalbase", "settleamount", "settlelocalamt",
            "unsettleamount", "unsettlelocalamt", "lockedamt", "unlockamt");

    public final String amt;
    public final String amtL;
    public final String set;
    public final String setL;
    public final String unset;
    public final String unsetL;
    public final String lock;
    public final String unlock;

    RowFields(String amt, String amtL, String set, String setL, String unset, String unsetL, String lock, String unlock) {
        this.amt = amt;
        this.amtL = amtL;
        this.set = set;
        this.setL = setL;
        this.unset = unset;
        this.unsetL = unsetL;
        this.lock = lock;
        this.unlock = unlock;
    }

    /** Head settle status field and its values. */
    public static final String STATUS = "settlestatus";
    public static final String UNSETTLE = "unsettle";
    public static final String PARTSETTLE = "partsettle";
    public static final String SETTLED = "settled";
}
