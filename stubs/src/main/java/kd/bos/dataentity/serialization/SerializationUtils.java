// Stand-in for the host platform: JSON serialization helpers, on fastjson.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;

public class SerializationUtils {

    /**
     * Parses a JSON array into a list of the given element class; whole numbers come back as Long.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List fromJsonStringToList(String json, Class cls) {
        return JSON.parseArray(json, cls, JSONReader.Feature.UseLongForInts);
    }
}
