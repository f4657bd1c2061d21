/*
 * Uses the converter given at construction for each response. A subclass must extend
 * EntityCallback with a concrete type argument, as in new EntityCallback<User>(s) {...}, because
 * that argument is what reflection reads.
 */
package com.ixrorix.zdksxx.utils.okhttp;

import com.ixrorix.zdksxx.utils.LogUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/** Parses the body into the subclass's type argument; null when the body is not that JSON. */
public abstract class EntityCallback<T> extends Callback<T> {
    private final JsonGenericsSerializator serializator;

    public EntityCallback(JsonGenericsSerializator serializator) {
        this.serializator = serializator;
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        // string() consumes the body, so it can be read only once per response.
        String body = response.body().string();
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            return serializator.transform(body, type);
        } catch (RuntimeException e) {
            LogUtils.e("bad JSON: " + e);
            return null;
        }
    }
}
