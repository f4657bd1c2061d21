/*
 * Keeps the application context in a static field for helpers to read. When the zdksxx.server
 * system property parses as a URL, it installs a shared OkHttp client for OkHttpUtils. That
 * client's interceptor moves requests for the two fixed hosts to that server's scheme, host and
 * port, and keeps their path and query.
 */
package com.ixrorix.zdksxx;

import android.app.Application;
import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the application context for the static helpers. When the system property
 * {@code zdksxx.server} is set (e.g. http://127.0.0.1:8080), requests to books.example and
 * vouchers.example go to that server instead.
 */
public class App extends Application {
    public static final String SERVER_PROPERTY = "zdksxx.server";
    /**
     * Set in onCreate and null before it, so helpers that run earlier get null.
     */
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        // A property that does not parse as an http or https URL gives null, and OkHttpUtils keeps
        // the client it already had.
        final HttpUrl server = HttpUrl.parse(System.getProperty(SERVER_PROPERTY, ""));
        if (server != null) {
            OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String host = request.url().host();
                    if (host.equals("books.example") || host.equals("vouchers.example")) {
                        HttpUrl url = request.url().newBuilder().scheme(server.scheme())
                                .host(server.host()).port(server.port()).build();
                        request = request.newBuilder().url(url).build();
                    }
                    // Requests to any other host pass through unchanged.
                    return chain.proceed(request);
                }
            }).build());
        }
    }
}
