// Stand-in for the sibling AR/AP library: bill links (botp_link rows) and conversion by rule.
package kd.fi.arapcommon.helper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/**
 * Links are botp_link rows (sourceentity, sourcebillid, sourceentryid, targetentity, targetbillid,
 * targetentryid). A push converts through the platform's conversion and then applies its rule's
 * options from botp_rules.properties (ruleId=options): "red" negates the amounts, "splitentry"
 * makes one target per entry row, "field=value" sets a head field.
 */
public class BOTPHelper {

    private static final Properties RULES = new Properties();

    static {
        try (InputStream in = BOTPHelper.class.getClassLoader().getResourceAsStream("botp_rules.properties")) {
            if (in != null) {
                RULES.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Source bill ids of upEntity directly linked to each of the bills; unlinked bills are absent. */
    public static Map<Long, List<Long>> loadNearUpBillIds(String srcEntity, String srcEntryEntity, Long[] billIds, Long[] entryIds, String upEntity) {
        QFilter filter = new QFilter("targetentity", "=", srcEntity);
        filter.and(new QFilter("targetbillid", "in", billIds));
        filter.and(new QFilter("sourceentity", "=", upEntity));
        if (entryIds != null && entryIds.length > 0) {
            filter.and(new QFilter("targetentryid", "in", entryIds));
        }
        Map<Long, List<Long>> upBillIds = new LinkedHashMap<>(billIds.length);
        for (DynamicObject link : QueryServiceHelper.query("botp_link", "sourcebillid,targetbillid", filter.toArray())) {
            List<Long> ids = upBillIds.computeIfAbsent(link.getLong("targetbillid"), k -> new ArrayList<>(2));
            if (!ids.contains(link.getLong("sourcebillid"))) {
                ids.add(link.getLong("sourcebillid"));
            }
        }
        return upBillIds;
    }

    /** Bills linked downstream of the source bills, by target entity. */
    public static Map<String, HashSet<Long>> findTargetBills(String srcEntity, Long[] srcIds) {
        QFilter filter = new QFilter("sourceentity", "=", srcEntity);
        filter.and(new QFilter("sourcebillid", "in", srcIds));
        Map<String, HashSet<Long>> targets = new HashMap<>(4);
        for (DynamicObject link : QueryServiceHelper.query("botp_link", "targetentity,targetbillid", filter.toArray())) {
            targets.computeIfAbsent(link.getString("targetentity"), k -> new HashSet<>()).add(link.getLong("targetbillid"));
        }
        return targets;
    }

    /**
     * Converts the source bills into new, unsaved target objects (the platform's conversion copies
     * the fields), then applies the rule's options.
     */
    public static List<DynamicObject> push(String srcEntity, String tarEntity, String ruleId, List<Long> srcIds) {
        List<String> options = Arrays.asList(RULES.getProperty(ruleId, "").split(";"));
        List<Map<Long, Set<Long>>> parts = new ArrayList<>(srcIds.size());
        for (DynamicObject source : BusinessDataServiceHelper.load(srcEntity, "", new QFilter[]{new QFilter("id", "in", srcIds)})) {
            if (options.contains("splitentry")) {
                for (DynamicObject row : source.getDynamicObjectCollection("entry")) {
                    parts.add(Map.of(source.getLong("id"), Set.of(row.getLong("id"))));
                }
            } else {
                parts.add(Map.of(source.getLong("id"), Set.of()));
            }
        }
        List<DynamicObject> targets = new ArrayList<>(parts.size());
        for (Map<Long, Set<Long>> part : parts) {
            for (DynamicObject target : ConvertServiceHelper.push(srcEntity, "entry", tarEntity, "entry", ruleId, part, Map.of())) {
                if (options.contains("red")) {
                    ConvertServiceHelper.negate(target);
                }
                for (String option : options) {
                    String[] kv = option.split("=");
                    if (kv.length == 2) {
                        target.set(kv[0], "true".equals(kv[1]) || "false".equals(kv[1]) ? Boolean.valueOf(kv[1]) : kv[1]);
                    }
                }
                targets.add(target);
            }
        }
        return targets;
    }
}
