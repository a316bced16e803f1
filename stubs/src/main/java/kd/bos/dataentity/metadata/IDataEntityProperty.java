// Stand-in for the host platform: a property of an entity's metadata.
package kd.bos.dataentity.metadata;

import kd.bos.entity.MainEntityType;

public interface IDataEntityProperty {

    /**
     * The entity or entry collection the property sits in.
     */
    MainEntityType getParent();
}
