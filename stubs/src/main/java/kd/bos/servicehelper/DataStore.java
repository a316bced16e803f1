// Stand-in for the host platform: the in-memory business data store, by entity name and id.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final AtomicLong SEQ = new AtomicLong(100000L);
    private static Map<String, Map<Long, DynamicObject>> data = new HashMap<>();

    private DataStore() {
    }

    /** Empties the store. */
    public static synchronized void clear() {
        data = new HashMap<>();
    }

    public static long newId() {
        return SEQ.incrementAndGet();
    }

    /** ar_settlerecord and ap_settlerecord are one store; names ignore case. */
    private static String key(String entity) {
        String name = entity.toLowerCase();
        return "ap_settlerecord".equals(name) ? "ar_settlerecord" : name;
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return data.computeIfAbsent(key(entity), k -> new LinkedHashMap<>());
    }

    /** Gives ids to the object and its rows where they have none, and stores a copy. */
    public static synchronized void save(DynamicObject obj) {
        assignIds(obj);
        table(obj.getDataEntityType().getName()).put(obj.getLong("id"), obj.copy());
    }

    private static void assignIds(DynamicObject obj) {
        if (obj.getLong("id") == 0L) {
            obj.set("id", newId());
        }
        for (Object v : obj.getValues().values()) {
            if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).forEach(DataStore::assignIds);
            }
        }
    }

    public static synchronized DynamicObject get(String entity, Object pk) {
        DynamicObject obj = table(entity).get(DynamicObject.toLong(pk));
        return obj == null ? null : obj.copy();
    }

    public static synchronized boolean remove(String entity, Object pk) {
        return table(entity).remove(DynamicObject.toLong(pk)) != null;
    }

    /** Copies of the bills that pass every filter. */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject bill : table(entity).values()) {
            if (matches(bill, new HashMap<>(), filters)) {
                result.add(bill.copy());
            }
        }
        return result;
    }

    /**
     * Flat rows keyed by the selector's names: one row per combination of rows of the entry collections that the
     * selector names, each meeting the filters' conditions on those rows.
     */
    public static synchronized List<Map<String, Object>> query(String entity, String selector, QFilter[] filters, String orderBy) {
        List<String[]> fields = new ArrayList<>();
        for (String f : selector.split(",")) {
            String[] parts = f.trim().split("(?i)\\s+as\\s+");
            if (!parts[0].isEmpty()) {
                fields.add(new String[]{parts[0].trim(), parts.length > 1 ? parts[1].trim() : parts[0].trim()});
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject bill : table(entity).values()) {
            List<String> selected = new ArrayList<>();
            for (String[] f : fields) {
                String head = head(f[0]);
                if (f[0].contains(".") && bill.get(head) instanceof DynamicObjectCollection && !selected.contains(head)) {
                    selected.add(head);
                }
            }
            for (Map<String, DynamicObject> assigned : combinations(bill, selected, true)) {
                if (matches(bill, assigned, filters)) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (String[] f : fields) {
                        Object v = resolve(bill, assigned, f[0]);
                        row.put(f[1], v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
                    }
                    rows.add(row);
                }
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<Map<String, Object>> order = null;
            for (String f : orderBy.split(",")) {
                String[] parts = f.trim().split("\\s+");
                Comparator<Map<String, Object>> c = Comparator.comparing(r -> comparable(lookup(r, parts[0])),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                c = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? c.reversed() : c;
                order = order == null ? c : order.thenComparing(c);
            }
            rows.sort(order);
        }
        return rows;
    }

    private static Object lookup(Map<String, Object> row, String name) {
        return row.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(name)).map(Map.Entry::getValue).findFirst().orElse(null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparable comparable(Object v) {
        return v instanceof Comparable ? (Comparable) v : v == null ? null : v.toString();
    }

    private static String head(String path) {
        int dot = path.indexOf('.');
        return (dot < 0 ? path : path.substring(0, dot)).toLowerCase();
    }

    private static boolean matches(DynamicObject bill, Map<String, DynamicObject> assigned, QFilter[] filters) {
        if (filters == null || filters.length == 0) {
            return true;
        }
        Set<String> props = new HashSet<>();
        for (QFilter f : filters) {
            if (f != null) {
                f.collectProperties(props);
            }
        }
        List<String> free = new ArrayList<>();
        for (String p : props) {
            String head = head(p);
            if (p.contains(".") && !assigned.containsKey(head) && !free.contains(head)
                    && bill.get(head) instanceof DynamicObjectCollection) {
                free.add(head);
            }
        }
        for (Map<String, DynamicObject> more : combinations(bill, free, false)) {
            Map<String, DynamicObject> rows = new HashMap<>(assigned);
            rows.putAll(more);
            boolean all = true;
            for (QFilter f : filters) {
                if (f != null && !f.test(p -> resolve(bill, rows, p))) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** Every choice of one row from each named collection; an empty collection gives a null row when kept. */
    private static List<Map<String, DynamicObject>> combinations(DynamicObject bill, List<String> names, boolean keepEmpty) {
        List<Map<String, DynamicObject>> result = new ArrayList<>();
        result.add(new HashMap<>());
        for (String name : names) {
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            DynamicObjectCollection rows = bill.getDynamicObjectCollection(name);
            for (Map<String, DynamicObject> base : result) {
                if (rows.isEmpty() && keepEmpty) {
                    Map<String, DynamicObject> m = new HashMap<>(base);
                    m.put(name, null);
                    next.add(m);
                }
                for (DynamicObject row : rows) {
                    Map<String, DynamicObject> m = new HashMap<>(base);
                    m.put(name, row);
                    next.add(m);
                }
            }
            result = next;
        }
        return result;
    }

    private static Object resolve(DynamicObject bill, Map<String, DynamicObject> rows, String path) {
        String p = path.toLowerCase();
        String head = head(p);
        if (p.contains(".") && rows.containsKey(head)) {
            DynamicObject row = rows.get(head);
            return row == null ? null : row.get(p.substring(head.length() + 1));
        }
        if (!p.contains(".") && !bill.containsProperty(p)) {
            for (DynamicObject row : rows.values()) {
                if (row != null && row.containsProperty(p)) {
                    return row.get(p);
                }
            }
        }
        return bill.get(p);
    }

    /** A copy of the whole store, for transactions. */
    public static synchronized Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new HashMap<>();
        data.forEach((entity, bills) -> {
            Map<Long, DynamicObject> t = new LinkedHashMap<>();
            bills.forEach((id, bill) -> t.put(id, bill.copy()));
            copy.put(entity, t);
        });
        return copy;
    }

    public static synchronized void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        data = snapshot;
    }
}
