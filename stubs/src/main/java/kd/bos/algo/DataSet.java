// Stand-in for the host platform: a read-only result set of rows.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterable<Row> {

    private final List<Row> rows = new ArrayList<>();

    public DataSet(List<Map<String, Object>> rows) {
        rows.forEach(r -> this.rows.add(new Row(r)));
    }

    /** Whether the set holds a row; reads none. */
    public boolean hasNext() {
        return !rows.isEmpty();
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }
}
