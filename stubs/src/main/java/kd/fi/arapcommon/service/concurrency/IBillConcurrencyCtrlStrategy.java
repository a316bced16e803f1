// Stand-in for the sibling AR/AP library: a held bill concurrency control.
package kd.fi.arapcommon.service.concurrency;

public interface IBillConcurrencyCtrlStrategy {

    /** Releases the bills this control holds. */
    void releaseCtrl();
}
