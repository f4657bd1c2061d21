/*
 * Makes the signature pair that every request here carries: verify is the current time in whole
 * seconds, and key is an MD5 of verify joined to a constant string.
 */
package com.ixrorix.zdksxx.publics;

import com.ixrorix.zdksxx.utils.MD5;

import java.util.HashMap;
import java.util.Map;

/** Request signing: verify = epoch seconds, key = md5(verify + secret). */
public class NetParams {
    private static final String SECRET = "zdksxx-app-secret";

    public static Map<String, String> getMap() {
        // A new mutable map on each call, so one request's entries never reach another's.
        return new HashMap<>();
    }

    public static long getProofReadingTime() {
        // Integer division drops the milliseconds: 12345678 ms gives 12345.
        return System.currentTimeMillis() / 1000;
    }

    public static String getKey(String verify) {
        // The key matches only the exact verify string sent beside it, so both must come from the
        // same value.
        return MD5.md5(verify + SECRET);
    }
}
