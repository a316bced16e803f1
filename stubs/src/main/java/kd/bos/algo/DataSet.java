// Stand-in for the host platform: a read-only result set of rows, holding its query's resources until closed.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DataSet implements Iterable<Row>, AutoCloseable {

    /** The sets not closed yet. */
    private static final Set<DataSet> OPEN = ConcurrentHashMap.newKeySet();

    private final List<Row> rows = new ArrayList<>();

    public DataSet(List<Map<String, Object>> rows) {
        rows.forEach(r -> this.rows.add(new Row(r)));
        OPEN.add(this);
    }

    /** How many sets are made and not closed yet. */
    public static int openCount() {
        return OPEN.size();
    }

    /** Whether the set holds a row; reads none. */
    public boolean hasNext() {
        return !rows.isEmpty();
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    /** Releases the set; closing it twice does nothing more. */
    @Override
    public void close() {
        OPEN.remove(this);
    }
}
