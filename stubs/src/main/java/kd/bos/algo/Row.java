// Stand-in for the host platform: one row of a DataSet; names ignore case.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {

    private final Map<String, Object> values = new HashMap<>();

    public Row(Map<String, Object> values) {
        values.forEach((k, v) -> this.values.put(k.toLowerCase(), v));
    }

    public Object get(String name) {
        return values.get(name.toLowerCase());
    }

    public Long getLong(String name) {
        return DynamicObject.toLong(get(name));
    }

    public Integer getInteger(String name) {
        return (int) DynamicObject.toLong(get(name));
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        return DynamicObject.toBigDecimal(get(name));
    }

    public Boolean getBoolean(String name) {
        return DynamicObject.toBoolean(get(name));
    }
}
