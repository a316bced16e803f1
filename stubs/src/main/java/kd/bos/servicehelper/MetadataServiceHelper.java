// Stand-in for the host platform: entity metadata by name.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entity) {
        return new MainEntityType(entity);
    }
}
