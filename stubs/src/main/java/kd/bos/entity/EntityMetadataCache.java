// Stand-in for the host platform: entity metadata with property layouts, from the classpath resources metadata/<entity>.properties.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entity) {
        return TYPES.computeIfAbsent(entity, MainEntityType::load);
    }
}
