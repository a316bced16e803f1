// Stand-in for the sibling AR/AP library: base of the handles a batched upgrade plug-in runs.
package kd.fi.arapcommon.service.upgrade;

import java.util.List;

/**
 * Upgrades one batch of bills. AbstractUpgradePlugin creates one instance by class name for a run
 * and hands it every batch, so state kept in fields lives across batches.
 */
public abstract class AbstractUpgradeHandle {

    /** Chunk size for entry ids within one batch. */
    protected static final int UPGRADE_ENTRY_NUMBER = 1000;

    protected abstract void upgrade(List<Long> billIds);
}
