// Stand-in for the host platform: bill conversion by rule (a plain field copy) and the links it leaves.
package kd.bos.servicehelper.botp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Converts source bills into new, unsaved target bills, one per source bill. The rule is not interpreted: target
 * fields are copied from the source fields of the same name, the source entries go to the target entry collection,
 * and the push args are set on the target head. Each target keeps its source: head {@code sourcebillid} and
 * {@code sourcebilltype}, entry {@code e_sourcebillid}, {@code e_sourcebillentryid} and {@code e_srcentryid}.
 */
public class ConvertServiceHelper {

    private static final List<String> NOT_COPIED = Arrays.asList("id", "billno", "billstatus");
    private static final List<String> ENTRY_KEYS = Arrays.asList("entry", "billentry", "detailentry", "entryentity");

    /**
     * @param srcEntryEntity the source entry collection; empty to take the bill's main one
     * @param srcIds source bill id to the source entry ids taken from it (empty: all its entries), in target order
     */
    public static List<DynamicObject> push(String srcEntity, String srcEntryEntity, String tarEntity, String tarEntryEntity,
            String ruleId, Map<Long, Set<Long>> srcIds, Map<String, String> pushArgs) {
        List<DynamicObject> targets = new ArrayList<>(srcIds.size());
        for (Map.Entry<Long, Set<Long>> src : srcIds.entrySet()) {
            DynamicObject source = BusinessDataServiceHelper.loadSingle(src.getKey(), srcEntity);
            String entryKey = srcEntryEntity == null || srcEntryEntity.isEmpty()
                    ? ENTRY_KEYS.stream().filter(source::containsProperty).findFirst().orElse(ENTRY_KEYS.get(0))
                    : srcEntryEntity;
            DynamicObject target = BusinessDataServiceHelper.newDynamicObject(tarEntity);
            copy(source, target, entryKey);
            target.set("billstatus", "A");
            target.set("sourcebillid", source.getPkValue());
            target.set("sourcebilltype", srcEntity);
            pushArgs.forEach(target::set);
            DynamicObjectCollection rows = target.getDynamicObjectCollection(tarEntryEntity);
            rows.clear();
            for (DynamicObject srcRow : source.getDynamicObjectCollection(entryKey)) {
                if (src.getValue().isEmpty() || src.getValue().contains(srcRow.getLong("id"))) {
                    DynamicObject row = rows.addNew();
                    copy(srcRow, row, null);
                    row.set("e_sourcebillid", source.getPkValue());
                    row.set("e_sourcebillentryid", srcRow.getPkValue());
                    row.set("e_srcentryid", srcRow.getPkValue());
                }
            }
            targets.add(target);
        }
        return targets;
    }

    /** Copies every field but the id, number and status, entry rows included; skips the collection named. */
    private static void copy(DynamicObject from, DynamicObject to, String skipped) {
        from.getValues().forEach((key, value) -> {
            if (NOT_COPIED.contains(key) || key.equalsIgnoreCase(skipped)) {
                return;
            }
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = to.getDynamicObjectCollection(key);
                ((DynamicObjectCollection) value).forEach(row -> copy(row, rows.addNew(), null));
            } else {
                to.set(key, value);
            }
        });
    }

    /**
     * Negates the amounts and quantities of a converted bill and its rows (a red conversion): every decimal field but
     * the unit prices, rates and unit coefficients; price-tax totals are amounts.
     */
    public static void negate(DynamicObject obj) {
        obj.getValues().replaceAll((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(ConvertServiceHelper::negate);
            }
            return value instanceof BigDecimal && (!key.contains("price") || key.contains("pricetax"))
                    && !key.contains("rate") && !key.contains("coefficient")
                    ? ((BigDecimal) value).negate() : value;
        });
    }

    /**
     * Writes one {@code botp_link} row per entry of the saved target bills, from the source its conversion kept.
     */
    public static void saveLinks(String tarEntity, String tarEntryEntity, DynamicObject[] targets) {
        List<DynamicObject> links = new ArrayList<>();
        for (DynamicObject target : targets) {
            for (DynamicObject row : target.getDynamicObjectCollection(tarEntryEntity)) {
                DynamicObject link = BusinessDataServiceHelper.newDynamicObject("botp_link");
                link.set("sourceentity", target.getString("sourcebilltype"));
                link.set("sourcebillid", target.getLong("sourcebillid"));
                link.set("sourceentryid", row.getLong("e_sourcebillentryid"));
                link.set("targetentity", tarEntity);
                link.set("targetbillid", target.getLong("id"));
                link.set("targetentryid", row.getLong("id"));
                links.add(link);
            }
        }
        SaveServiceHelper.save(links.toArray(new DynamicObject[0]));
    }
}
