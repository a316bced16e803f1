// Stand-in for the host platform: a schemaless business object, a map of property to value.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;

/**
 * Keys ignore case; "a.b" walks references. A reference holds the referenced object, entries hold rows.
 */
public class DynamicObject extends DataEntityBase {

    private final MainEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.type = new MainEntityType(entityName);
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? Long.valueOf(0L) : id;
    }

    /**
     * Checks only the values set on this object; the platform's DynamicObject asks its entity
     * type's properties, so a defined but unset property reads false here.
     */
    public boolean containsProperty(String name) {
        return values.containsKey(name.toLowerCase());
    }

    public void set(String name, Object value) {
        values.put(name.toLowerCase(), value);
    }

    public Object get(String name) {
        String key = name.toLowerCase();
        // A name that was never set gives null here, unlike the platform's DynamicObject, which
        // throws for a property its entity type does not define.
        if (values.containsKey(key) || key.indexOf('.') < 0) {
            return values.get(key);
        }
        int dot = key.indexOf('.');
        Object head = values.get(key.substring(0, dot));
        String rest = key.substring(dot + 1);
        if (head instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) head;
            return rows.isEmpty() ? null : rows.get(0).get(rest);
        }
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        return head != null && "id".equals(rest) ? head : null;
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return toBoolean(get(name));
    }

    public String getString(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return v == null ? null : v.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        return toBigDecimal(get(name));
    }

    public Date getDate(String name) {
        Object v = get(name);
        return v instanceof Date ? (Date) v : null;
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        // A missing collection is created empty here and stored when the name has no dot, where
        // the platform throws for an undefined property.
        DynamicObjectCollection rows = new DynamicObjectCollection(name);
        if (name.indexOf('.') < 0) {
            set(name, rows);
        }
        return rows;
    }

    /** The raw values, for the stand-in's store and queries. */
    public Map<String, Object> getValues() {
        return values;
    }

    /** A copy with its own entry rows; references stay shared. */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(type.getName());
        values.forEach((k, v) -> c.values.put(k, v instanceof DynamicObjectCollection ? ((DynamicObjectCollection) v).copy() : v));
        return c;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }

    public static long toLong(Object v) {
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String && !((String) v).trim().isEmpty()) {
            try {
                return new BigDecimal(((String) v).trim()).longValue();
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    public static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v instanceof String && ("1".equals(v) || "true".equalsIgnoreCase((String) v));
    }

    public static BigDecimal toBigDecimal(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && !((String) v).trim().isEmpty()) {
            return new BigDecimal(((String) v).trim());
        }
        return BigDecimal.ZERO;
    }
}
