package com.ixrorix.zdksxx.utils;

import java.util.HashMap;
import java.util.Map;

/** One shared map for handing extras to the next screen (copied into the intent at once). */
public class MapUtils {
    private static final Map<String, Object> MAP = new HashMap<>();

    public static Map<String, Object> getMap() {
        return MAP;
    }

    public static void clean() {
        MAP.clear();
    }
}
