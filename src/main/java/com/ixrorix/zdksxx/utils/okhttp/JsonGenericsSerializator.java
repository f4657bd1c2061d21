/*
 * Turns JSON text into objects with one reused Gson; the Type overload serves generic targets such
 * as a list of beans, which a Class cannot describe.
 */
package com.ixrorix.zdksxx.utils.okhttp;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonGenericsSerializator {
    private final Gson gson = new Gson();

    public <T> T transform(String response, Class<T> classOfT) {
        return gson.fromJson(response, classOfT);
    }

    public <T> T transform(String response, Type type) {
        return gson.fromJson(response, type);
    }
}
