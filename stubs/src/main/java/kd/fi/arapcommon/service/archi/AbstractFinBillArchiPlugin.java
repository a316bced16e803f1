// Stand-in for the sibling AR/AP library: archive plug-in base of financial bills.
package kd.fi.arapcommon.service.archi;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.archive.IArchivePlugin;
import kd.bos.orm.query.QFilter;

/**
 * Financial bills are archived with the settle records that name them, as main bill or in an entry.
 */
public abstract class AbstractFinBillArchiPlugin implements IArchivePlugin {

    public abstract String getSettleRecordEntity();

    @Override
    public Map<String, QFilter[]> getRelatedFilters(Set<Object> billPks) {
        QFilter filter = new QFilter("mainbillid", "in", billPks);
        filter.or(new QFilter("entry.billid", "in", billPks));
        return Collections.singletonMap(getSettleRecordEntity(), filter.toArray());
    }
}
