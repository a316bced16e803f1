// Stand-in for the sibling AR/AP library: field keys of the business receivable bill (ar_busbill).
package kd.fi.arapcommon.model;

/**
 * Field keys of ar_busbill beyond the shared ones.
 */
public class BusArBillModel extends BaseBillModel {

    public final String HEAD_UNINVOICEDAMT = "uninvoicedamt";
    public final String HEAD_UNINVOICEDLOCAMT = "uninvoicedlocamt";
    public final String HEAD_UNWOFFAMT = "unwoffamt";
    public final String HEAD_UNWOFFLOCAMT = "unwofflocamt";
    public final String HEAD_UNWOFFNOTAXAMT = "unwoffnotaxamt";
    public final String HEAD_UNWOFFNOTAXLOCAMT = "unwoffnotaxlocamt";
    public final String HEAD_UNWOFFTAX = "unwofftax";
    public final String HEAD_UNWOFFTAXLOCAL = "unwofftaxlocal";

    public final String E_UNWOFFAMT = "e_unwoffamt";
    public final String E_UNWOFFLOCAMT = "e_unwofflocamt";
    public final String E_UNINVOICEDAMT = "e_uninvoicedamt";
    public final String E_UNINVOICEDLOCAMT = "e_uninvoicedlocamt";
    public final String E_CONFIRMEDAMT = "e_confirmedamt";
    public final String E_UNCONFIRMAMT = "e_unconfirmamt";
    public final String E_UNWOFFNOTAXAMT = "e_unwoffnotaxamt";
    public final String E_UNWOFFNOTAXLOCAMT = "e_unwoffnotaxlocamt";
    public final String E_UNWOFFTAX = "e_unwofftax";
    public final String E_UNWOFFTAXLOCAL = "e_unwofftaxlocal";
    public final String E_UNINVNOTAXAMT = "e_uninvnotaxamt";
    public final String E_UNINVNOTAXLOCALAMT = "e_uninvnotaxlocalamt";
    public final String E_UNWOFFQTY = "e_unwoffqty";
    public final String E_UNINVOICEDQTY = "e_uninvoicedqty";
}
