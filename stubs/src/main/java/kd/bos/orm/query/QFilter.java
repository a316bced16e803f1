// Stand-in for the host platform: a filter condition, evaluated in memory.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();
    private final List<Boolean> nestIsAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(Boolean.TRUE);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(Boolean.FALSE);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Adds the property paths of this filter and its nested ones. */
    public void collectProperties(Set<String> properties) {
        properties.add(property.toLowerCase());
        nests.forEach(f -> f.collectProperties(properties));
    }

    /** Evaluates the filter, reading each property through the resolver. */
    public boolean test(Function<String, Object> resolver) {
        boolean result = compare(resolver.apply(property), cp, value);
        for (int i = 0; i < nests.size(); i++) {
            result = nestIsAnd.get(i) ? result && nests.get(i).test(resolver) : result || nests.get(i).test(resolver);
        }
        return result;
    }

    static boolean compare(Object actual, String cp, Object expected) {
        switch (cp) {
            case "=":
                return same(actual, expected);
            case "!=":
            case "<>":
                return !same(actual, expected);
            case "in":
                return values(expected).stream().anyMatch(e -> same(actual, e));
            case "not in":
                return values(expected).stream().noneMatch(e -> same(actual, e));
            case ">":
                return order(actual, expected) > 0;
            case ">=":
                return order(actual, expected) >= 0;
            case "<":
                return order(actual, expected) < 0;
            case "<=":
                return order(actual, expected) <= 0;
            // Other operators, such as like or is null, throw here, though the platform's QFilter
            // accepts them.
            default:
                throw new IllegalArgumentException("unsupported filter operator " + cp);
        }
    }

    private static Collection<?> values(Object expected) {
        if (expected instanceof Collection) {
            return (Collection<?>) expected;
        }
        if (expected instanceof Object[]) {
            return Arrays.asList((Object[]) expected);
        }
        if (expected instanceof long[]) {
            return Arrays.stream((long[]) expected).boxed().toList();
        }
        return Collections.singletonList(expected);
    }

    private static Object plain(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private static boolean same(Object actual, Object expected) {
        Object a = plain(actual);
        Object e = plain(expected);
        if (a instanceof Boolean || e instanceof Boolean) {
            return DynamicObject.toBoolean(a) == DynamicObject.toBoolean(e);
        }
        if (a instanceof Number || e instanceof Number) {
            BigDecimal x = number(a);
            BigDecimal y = number(e);
            return x != null && y != null && x.compareTo(y) == 0;
        }
        if (a instanceof Date || e instanceof Date) {
            return a != null && e != null && ((Date) a).getTime() == ((Date) e).getTime();
        }
        return String.valueOf(a == null ? "" : a).equals(String.valueOf(e == null ? "" : e));
    }

    private static BigDecimal number(Object v) {
        if (v == null) {
            return BigDecimal.ZERO;
        }
        try {
            return DynamicObject.toBigDecimal(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int order(Object actual, Object expected) {
        Object a = plain(actual);
        Object e = plain(expected);
        if (a instanceof Number || e instanceof Number) {
            return number(a).compareTo(number(e));
        }
        if (a == null) {
            return -1;
        }
        return ((Comparable) a).compareTo(e);
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests);
    }
}
