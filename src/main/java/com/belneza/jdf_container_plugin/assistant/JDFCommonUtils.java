package com.belneza.jdf_container_plugin.assistant;

import java.util.Map;

public class JDFCommonUtils {

    /**
     * The value under key as text; "" when the map or the value is missing.
     */
    public static String getStringValueOf(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
