// Stand-in for the host platform: the rows of an entry collection.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final String name;

    public DynamicObjectCollection(String name) {
        this.name = name;
    }

    /** Adds a new row whose entity name is the collection's name. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(name);
        add(row);
        return row;
    }

    public DynamicObjectCollection copy() {
        DynamicObjectCollection c = new DynamicObjectCollection(name);
        forEach(row -> c.add(row.copy()));
        return c;
    }
}
