// Stand-in for the zhy okhttp wrapper: builds a form POST request.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Pairs with a null key or value are skipped here; the library passes every pair on to FormBody.
 */
public class PostFormBuilder {
    private String mUrl;
    private Object mTag;
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public PostFormBuilder url(String url) {
        mUrl = url;
        return this;
    }

    public PostFormBuilder tag(Object tag) {
        mTag = tag;
        return this;
    }

    public PostFormBuilder params(Map<String, String> params) {
        if (params != null) mParams.putAll(params);
        return this;
    }

    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) form.add(e.getKey(), e.getValue());
        }
        return new RequestCall(new Request.Builder().url(mUrl).tag(mTag).post(form.build()).build());
    }
}
