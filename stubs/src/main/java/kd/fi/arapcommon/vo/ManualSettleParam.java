// Stand-in for the sibling AR/AP library: options of a manual settlement.
package kd.fi.arapcommon.vo;

/**
 * total: the rows carry whole-bill amounts (true) or entry / plan-row amounts (false).
 * diffCurrencySettle: the two sides may be in different currencies.
 */
public class ManualSettleParam {

    private boolean total;
    private boolean diffCurrencySettle;
    private Long orgPk;
    private Object settleEntryParam;

    public boolean isTotal() {
        return total;
    }

    public void setTotal(boolean total) {
        this.total = total;
    }

    public boolean isDiffCurrencySettle() {
        return diffCurrencySettle;
    }

    public void setDiffCurrencySettle(boolean diffCurrencySettle) {
        this.diffCurrencySettle = diffCurrencySettle;
    }

    public void setOrgPk(Long orgPk) {
        this.orgPk = orgPk;
    }

    /**
     * The org's settle parameters (ArApHelper.getArSettleParam / getApSettleParam).
     */
    public void setSettleEntryParam(Object settleEntryParam) {
        this.settleEntryParam = settleEntryParam;
    }
}
