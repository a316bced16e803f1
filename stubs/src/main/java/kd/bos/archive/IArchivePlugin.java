// Stand-in for the platform's data archiving: the plug-in contract an archive run asks.
package kd.bos.archive;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;

/**
 * Tells an archive run which entity it archives and which rows of other entities go along.
 */
public interface IArchivePlugin {

    /** The entity whose bills are archived. */
    String getEntityKey();

    /** Rows of other entities that leave the live store with the given bills: entity -> filters. */
    default Map<String, QFilter[]> getRelatedFilters(Set<Object> billPks) {
        return Collections.emptyMap();
    }
}
