package com.ixrorix.zdksxx;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorix.zdksxx.publics.Constants;
import com.ixrorix.zdksxx.publics.NetParams;
import com.ixrorix.zdksxx.read.manager.BookCaseManager;
import com.ixrorix.zdksxx.read.manager.SettingManager;
import com.ixrorix.zdksxx.utils.ACache;
import com.ixrorix.zdksxx.utils.SQLUtils;
import com.ixrorix.zdksxx.utils.SharedPreferencesUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.Scanner;

import stubs.server.BookServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stub book server once and points the app at it; helpers to let the main looper and network settle. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String TEST_SECRET = "test-only-secret";
    protected static BookServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = BookServer.start(0, TEST_SECRET);
        }
        // each Robolectric sandbox (e.g. NATIVE graphics) has its own server: point the app at this one
        System.setProperty(App.SERVER_PROPERTY, "http://127.0.0.1:" + server.port());
    }

    /** App-wide static state outlives Robolectric's per-test application: start each test logged out. */
    @Before
    public void resetAppState() throws Exception {
        Constants.init();
        // singletons built on a previous test's application would carry its preferences and databases over
        for (Class<?> c : new Class<?>[]{SettingManager.class, SharedPreferencesUtil.class, BookCaseManager.class, SQLUtils.class, ACache.class}) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Constants.isCheckVersioned = false;
        Constants.isExit = false;
    }

    /** Activities of a finished test stay registered on the default EventBus: drop them. */
    @After
    public void unregisterSubscribers() throws Exception {
        Field field = EventBus.class.getDeclaredField("typesBySubscriber");
        field.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) field.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /** Runs the main looper for ms of clock time, then on until the requests in flight have answered. */
    protected static void settle(long ms) {
        long deadline = System.currentTimeMillis() + 10000;
        for (long t = 0; t < ms || inFlight() && System.currentTimeMillis() < deadline; t += 100) {
            if (t < ms) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean inFlight() {
        return OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0;
    }

    /** Idles the main looper until no request is in flight and nothing is due (answers may chain further requests). */
    protected static void await() {
        for (int i = 0; i < 100; i++) {
            settle(200);
            if (!inFlight() && shadowOf(Looper.getMainLooper()).isIdle()) return;
        }
    }

    protected static void settle() {
        settle(1500);
    }

    /** A request only tests make: sets a user's balance on the stub server. */
    protected static String fund(String uid, int bi, int vouchers) throws Exception {
        String verify = String.valueOf(NetParams.getProofReadingTime());
        String body = "verify=" + verify + "&key=" + NetParams.getKey(verify) + "&secret=" + TEST_SECRET
                + "&uid=" + URLEncoder.encode(uid, "UTF-8") + "&bi=" + bi + "&vouchers=" + vouchers;
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/test/fund.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** All visible texts under a view, one per line. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}
