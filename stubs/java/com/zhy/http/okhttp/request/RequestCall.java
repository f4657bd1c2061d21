// Stand-in for the zhy okhttp wrapper: runs one request and hands the result to a Callback on the main looper.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request mRequest;

    public RequestCall(Request request) {
        mRequest = request;
    }

    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        final Call call = utils.getOkHttpClient().newCall(mRequest);
        utils.track(call);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(utils, call, callback, null, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    // A cancelled call reaches no callback in this stub, while the library reports
                    // it to onError.
                    if (call.isCanceled()) {
                        deliver(utils, call, callback, null, null);
                    } else if (!response.isSuccessful()) {
                        deliver(utils, call, callback, null, new IOException("HTTP " + response.code()));
                    } else {
                        // The id is always 0 here; the library passes the id set on the request
                        // builder.
                        deliver(utils, call, callback, callback.parseNetworkResponse(response, 0), null);
                    }
                } catch (Exception e) {
                    deliver(utils, call, callback, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    // On the main looper: onError when e is set, else onResponse; nothing once the call was cancelled.
    private static <T> void deliver(final OkHttpUtils utils, final Call call, final Callback<T> callback,
                                    final T result, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                utils.untrack(call);
                if (call.isCanceled() || callback == null) return;
                if (e != null) callback.onError(call, e, 0);
                else callback.onResponse(result, 0);
            }
        });
    }
}
