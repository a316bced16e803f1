// Stand-in for the sibling AR/AP library: bill links (botp_link rows) and conversion by rule.
package kd.fi.arapcommon.helper;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
     * the fields), then applies the rule's options. A red conversion takes no entry row already
     * written off (hadwrittenoff); a target holding only some of its source's rows gets the source
     * head's share for them.
     */
    public static List<DynamicObject> push(String srcEntity, String tarEntity, String ruleId, List<Long> srcIds) {
        List<String> options = Arrays.asList(RULES.getProperty(ruleId, "").split(";"));
        List<Map<Long, Set<Long>>> parts = new ArrayList<>(srcIds.size());
        for (DynamicObject source : BusinessDataServiceHelper.load(srcEntity, "", new QFilter[]{new QFilter("id", "in", srcIds)})) {
            Set<Long> open = new LinkedHashSet<>();
            for (DynamicObject row : source.getDynamicObjectCollection("entry")) {
                if (!options.contains("red") || !row.getBoolean("hadwrittenoff")) {
                    open.add(row.getLong("id"));
                }
            }
            if (options.contains("splitentry")) {
                for (Long rowId : open) {
                    parts.add(Map.of(source.getLong("id"), Set.of(rowId)));
                }
            } else if (!open.isEmpty()) {
                parts.add(Map.of(source.getLong("id"), open));
            }
        }
        List<DynamicObject> targets = new ArrayList<>(parts.size());
        for (Map<Long, Set<Long>> part : parts) {
            for (DynamicObject target : ConvertServiceHelper.push(srcEntity, "entry", tarEntity, "entry", ruleId, part, Map.of())) {
                if (options.contains("red")) {
                    shareHead(BusinessDataServiceHelper.loadSingle(target.getLong("sourcebillid"), srcEntity), target);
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

    /**
     * The settle record head's share for the rows the target holds, by their settled amounts, at
     * the main bill's precisions (as the settlement engine reverses a part); its exchange
     * difference is theirs. A target with every row keeps the head.
     */
    private static void shareHead(DynamicObject source, DynamicObject target) {
        DynamicObjectCollection rows = source.getDynamicObjectCollection("entry");
        DynamicObjectCollection held = target.getDynamicObjectCollection("entry");
        if (held.size() == rows.size()) {
            return;
        }
        BigDecimal all = BigDecimal.ZERO;
        for (DynamicObject row : rows) {
            all = all.add(row.getBigDecimal("settleamt").abs());
        }
        BigDecimal part = BigDecimal.ZERO;
        BigDecimal swap = BigDecimal.ZERO;
        for (DynamicObject row : held) {
            part = part.add(row.getBigDecimal("settleamt").abs());
            swap = swap.add(row.getBigDecimal("e_swappl"));
        }
        DynamicObject main = BusinessDataServiceHelper.loadSingle(source.getLong("mainbillid"), source.getString("mainbilltype"));
        for (String[] amount : new String[][]{{"settleamt", "currency"}, {"localsettleamt", "basecurrency"}}) {
            Object precision = main == null ? null : main.get(amount[1] + ".amtprecision");
            int scale = precision == null ? 2 : main.getInt(amount[1] + ".amtprecision");
            target.set(amount[0], source.getBigDecimal(amount[0]).multiply(part).divide(all, scale, RoundingMode.HALF_UP));
        }
        target.set("swappl", swap);
    }
}
