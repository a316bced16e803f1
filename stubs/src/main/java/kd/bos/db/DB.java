// Stand-in for the host platform: raw SQL on in-memory H2 made from ddl.sql; settle record table updates go to the data store.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class DB {

    private static final Log logger = LogFactory.getLog(DB.class);

    private static final Pattern SELECT_LIST = Pattern.compile("^\\s*select\\s+(?:distinct\\s+)?(.*?)\\s+from\\s",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern ALIAS = Pattern.compile("(?:.*\\s+as\\s+|(?:\\w+\\.)*)(\\w+)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern STORE_UPDATE = Pattern.compile(
            "^\\s*update\\s+(\\w+)\\s+set\\s+f(\\w+)\\s*=\\s*'?([^'\\s]*)'?\\s+where\\s+f(\\w+)\\s*=\\s*\\?\\s*$",
            Pattern.CASE_INSENSITIVE);

    /** Business tables kept in the data store: table to entity and, for an entry table, its collection. */
    private static final Map<String, String[]> STORE_TABLES = Map.of(
            "t_ap_settlerecord", new String[]{"ap_settlerecord", null},
            "t_ap_settlerecordentry", new String[]{"ap_settlerecord", "entry"});

    private static Connection connection;

    /**
     * Runs a query; the rows are keyed by the column names as the select list writes them.
     */
    public static synchronized DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object... params) {
        // The route and algoKey are only logged here: every route queries the one shared H2
        // connection, whereas the platform picks the database by route.
        logger.info(algoKey + " query on " + route + ": " + sql);
        try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
            bind(ps, params);
            List<Map<String, Object>> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                List<String> names = columnNames(sql, meta);
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 0; i < names.size(); i++) {
                        row.put(names.get(i), rs.getObject(i + 1));
                    }
                    rows.add(row);
                }
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    /**
     * Runs the statement once per parameter row; rows hold plain values or SqlParameter. An update
     * "update table set f<field>=value where f<key>=?" of a table in STORE_TABLES goes to the data
     * store instead: it sets the field on the bill (key fid) or on its entry rows (fentryid: that row).
     */
    public static synchronized void executeBatch(DBRoute route, String sql, List<Object[]> params) {
        logger.info("batch on " + route + ": " + sql);
        Matcher update = STORE_UPDATE.matcher(sql);
        if (update.matches() && STORE_TABLES.containsKey(update.group(1).toLowerCase())) {
            for (Object[] row : params) {
                Object key = row[0] instanceof SqlParameter ? ((SqlParameter) row[0]).getValue() : row[0];
                updateStore(STORE_TABLES.get(update.group(1).toLowerCase()), update.group(4), key, update.group(2), update.group(3));
            }
            return;
        }
        try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
            for (Object[] row : params) {
                bind(ps, row);
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    private static void updateStore(String[] table, String keyField, Object key, String field, String value) {
        boolean byRow = "entryid".equalsIgnoreCase(keyField);
        QFilter filter = new QFilter(byRow ? table[1] + ".id" : "id", "=", key);
        for (DynamicObject bill : DataStore.find(table[0], new QFilter[]{filter})) {
            List<DynamicObject> targets = table[1] == null ? List.of(bill) : bill.getDynamicObjectCollection(table[1]);
            for (DynamicObject target : targets) {
                if (!byRow || DynamicObject.toLong(key) == target.getLong("id")) {
                    target.set(field, target.get(field) instanceof Boolean ? DynamicObject.toBoolean(value) : value);
                }
            }
            DataStore.save(bill);
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object value = params[i];
            if (value instanceof SqlParameter) {
                SqlParameter param = (SqlParameter) value;
                ps.setObject(i + 1, jdbcValue(param.getValue()), param.getDbType());
            } else {
                ps.setObject(i + 1, jdbcValue(value));
            }
        }
    }

    private static Object jdbcValue(Object value) {
        if (value instanceof Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp)) {
            return new Timestamp(((Date) value).getTime());
        }
        return value;
    }

    /**
     * The names the select list writes (alias, or column without table prefix); the driver's labels where
     * the list cannot be read so.
     */
    private static List<String> columnNames(String sql, ResultSetMetaData meta) throws SQLException {
        List<String> names = new ArrayList<>();
        Matcher list = SELECT_LIST.matcher(sql);
        if (list.find()) {
            for (String item : splitTopLevel(list.group(1))) {
                Matcher alias = ALIAS.matcher(item.trim());
                names.add(alias.matches() ? alias.group(1) : null);
            }
        }
        if (names.size() != meta.getColumnCount() || names.contains(null)) {
            names.clear();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                names.add(meta.getColumnLabel(i));
            }
        }
        return names;
    }

    private static List<String> splitTopLevel(String selectList) {
        List<String> items = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < selectList.length(); i++) {
            char c = selectList.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                items.add(selectList.substring(start, i));
                start = i + 1;
            }
        }
        items.add(selectList.substring(start));
        return items;
    }

    private static Connection getConnection() throws SQLException {
        if (connection == null) {
            // Unlike the platform's routed databases, a single in-memory H2 database serves all
            // routes. DB_CLOSE_DELAY=-1 keeps it alive for the life of the JVM, and its tables
            // come only from the statements in ddl.sql.
            Connection conn = DriverManager.getConnection("jdbc:h2:mem:fi;DB_CLOSE_DELAY=-1");
            try (Statement st = conn.createStatement()) {
                for (String ddl : readDdl().split(";\\s*(\\r?\\n|$)")) {
                    if (!ddl.isBlank()) {
                        st.execute(ddl);
                    }
                }
            }
            connection = conn;
        }
        return connection;
    }

    private static String readDdl() {
        try (InputStream in = DB.class.getClassLoader().getResourceAsStream("ddl.sql")) {
            if (in == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\r?\\n")) {
                if (!line.trim().startsWith("--")) {
                    sb.append(line).append('\n');
                }
            }
            return sb.toString();
        } catch (IOException e) {
            throw new IllegalStateException("ddl.sql", e);
        }
    }
}
