// Stand-in for the host platform: an entity's type, known by its name.
package kd.bos.entity;

public class MainEntityType {

    private final String name;

    public MainEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
