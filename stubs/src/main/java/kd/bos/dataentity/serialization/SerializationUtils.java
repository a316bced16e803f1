// Stand-in for the host platform: JSON serialization helpers, on fastjson.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    /**
     * Parses a JSON array into a list of the given element class.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List fromJsonStringToList(String json, Class cls) {
        return JSON.parseArray(json, cls);
    }
}
