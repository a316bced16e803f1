// Stand-in for the host platform's sharding layer: one condition of a sharding hint.
package kd.bos.xdb.hint;

import kd.bos.xdb.sharding.sql.FilterType;

public class HintCondition {

    private final String field;
    private final FilterType type;
    private final Object value;

    public HintCondition(String field, FilterType type, Object value) {
        this.field = field;
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() {
        return field + " " + type + " " + value;
    }
}
