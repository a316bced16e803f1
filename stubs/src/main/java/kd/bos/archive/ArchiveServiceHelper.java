// Stand-in for the platform's data archiving: moves bills and their related rows out of the live store.
package kd.bos.archive;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * Plain archive step: the plug-in named by class gives the entity, the given bills of it leave the live
 * store, and so do the related rows the plug-in names.
 */
public class ArchiveServiceHelper {

    /**
     * @return the rows moved out, per entity, bills first
     */
    public static Map<String, DynamicObject[]> archive(String pluginClassName, Object[] billPks) {
        IArchivePlugin plugin = TypesContainer.createInstance(pluginClassName);
        Map<String, QFilter[]> moves = new LinkedHashMap<>();
        moves.put(plugin.getEntityKey(), new QFilter("id", "in", billPks).toArray());
        moves.putAll(plugin.getRelatedFilters(new HashSet<>(Arrays.asList(billPks))));
        Map<String, DynamicObject[]> archived = new LinkedHashMap<>();
        for (Map.Entry<String, QFilter[]> move : moves.entrySet()) {
            archived.put(move.getKey(), BusinessDataServiceHelper.load(move.getKey(), "id", move.getValue()));
            DeleteServiceHelper.delete(move.getKey(), move.getValue());
        }
        return archived;
    }
}
