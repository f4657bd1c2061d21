// Stand-in for the zhy okhttp wrapper: form POSTs on OkHttp3, results on the main looper, cancel by tag.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Unlike the zhy library, whose cancelTag searches the OkHttp dispatcher's queued and running
 * calls, cancelTag here reaches only calls added through track and not yet untracked.
 */
public class OkHttpUtils {
    private static volatile OkHttpUtils sInstance;
    private final OkHttpClient mClient;
    private final List<Call> mPending = new ArrayList<>();

    private OkHttpUtils(OkHttpClient client) {
        mClient = client;
    }

    public static OkHttpUtils initClient(OkHttpClient client) {
        sInstance = new OkHttpUtils(client == null ? new OkHttpClient() : client);
        return sInstance;
    }

    public static OkHttpUtils getInstance() {
        if (sInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (sInstance == null) sInstance = new OkHttpUtils(new OkHttpClient());
            }
        }
        return sInstance;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }

    // Calls whose result is not delivered yet, so cancelTag can reach them until delivery.
    public void track(Call call) {
        synchronized (mPending) {
            mPending.add(call);
        }
    }

    public void untrack(Call call) {
        synchronized (mPending) {
            mPending.remove(call);
        }
    }

    public void cancelTag(Object tag) {
        if (tag == null) return;
        synchronized (mPending) {
            for (Call call : new ArrayList<>(mPending)) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                    mPending.remove(call);
                }
            }
        }
    }
}
