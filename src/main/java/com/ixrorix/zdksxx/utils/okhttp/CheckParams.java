/*
 * Copies a parameter map, dropping every entry whose key or value is null, so {a=1, b=null}
 * becomes {a=1}; the argument itself is left unchanged.
 */
package com.ixrorix.zdksxx.utils.okhttp;

import java.util.HashMap;
import java.util.Map;

public class CheckParams {
    /** A copy without null keys or values. */
    public static Map<String, String> checkNull(Map<String, String> params) {
        Map<String, String> out = new HashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }
}
