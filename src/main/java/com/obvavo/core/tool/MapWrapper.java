/*
 * Chained put calls build the settings and opt reads them back, both under the instance lock.
 */
package com.obvavo.core.tool;

import java.util.HashMap;
import java.util.Map;

/**
 * A map of named settings; a value may be null.
 */
public class MapWrapper {
    private final Map<String, Object> mMap = new HashMap<>();

    public static MapWrapper create() {
        return new MapWrapper();
    }

    public synchronized MapWrapper put(String key, Object value) {
        mMap.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T opt(String key, T defaultValue) {
        Object value = mMap.get(key);
        return value == null ? defaultValue : (T) value;
    }
}
