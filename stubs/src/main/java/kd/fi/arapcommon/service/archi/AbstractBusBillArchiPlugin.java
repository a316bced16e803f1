// Stand-in for the sibling AR/AP library: archive plug-in base of business bills.
package kd.fi.arapcommon.service.archi;

import kd.bos.archive.IArchivePlugin;

/**
 * Business bills are archived alone; the subclass names the entity through getEntityKey.
 */
public abstract class AbstractBusBillArchiPlugin implements IArchivePlugin {
}
