// Stand-in for the host platform: an entity's type, known by its name.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType {

    private final String name;

    /** property name (lower case) to the name of the entity or entry it sits in; empty without a layout */
    private final Map<String, String> propertyParents = new HashMap<>();

    public MainEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The type with its layout from the resource metadata/&lt;name&gt;.properties: one line per part (the entity
     * itself or an entry collection) listing its property names.
     */
    static MainEntityType load(String name) {
        MainEntityType type = new MainEntityType(name);
        try (InputStream in = MainEntityType.class.getClassLoader()
                .getResourceAsStream("metadata/" + name + ".properties")) {
            if (in != null) {
                Properties layout = new Properties();
                layout.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String part : layout.stringPropertyNames()) {
                    for (String property : layout.getProperty(part).split(",")) {
                        type.propertyParents.put(property.trim().toLowerCase(), part);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("metadata of " + name, e);
        }
        return type;
    }

    /**
     * The property of that name, or null when the layout does not know it.
     */
    public IDataEntityProperty findProperty(String propertyName) {
        String parent = propertyName == null ? null : propertyParents.get(propertyName.toLowerCase());
        if (parent == null) {
            return null;
        }
        MainEntityType parentType = parent.equals(name) ? this : new MainEntityType(parent);
        return () -> parentType;
    }
}
