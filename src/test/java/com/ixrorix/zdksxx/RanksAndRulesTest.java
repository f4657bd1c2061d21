/*
 * Robolectric tests for the featured list and the rank screen, plus small checks of request
 * signing and parameter cleaning. The helpers work out what a screen should show without going
 * through the app: signed() adds a verify value and its key to the base parameters, expected()
 * posts straight to the stub server's leaderboard endpoint and formats the parsed titles the way
 * rank rows read, and rows() collects the titles actually rendered. Some tests swap the shared
 * OkHttp client through OkHttpUtils.initClient, adding an interceptor that fakes failures or error
 * bodies. They call settle() before asserting, so queued callbacks have run by then.
 */
package com.ixrorix.zdksxx;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;
import com.ixrorix.zdksxx.activity.MainActivity;
import com.ixrorix.zdksxx.activity.book.ReadActivity;
import com.ixrorix.zdksxx.entity.*;
import com.ixrorix.zdksxx.fragment.RankFragment;
import com.ixrorix.zdksxx.fragment.Tab_2_Fragment;
import com.ixrorix.zdksxx.publics.NetParams;
import com.ixrorix.zdksxx.utils.okhttp.*;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.*;
import java.nio.file.*;
import java.util.*;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import stubs.server.BookServer;

import static com.ixrorix.zdksxx.MainScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RanksAndRulesTest extends AppTestBase {
    /**
     * The key is derived from the verify string, so verify must be put into the map before getKey
     * reads it back with m.get("verify").
     */
    private static Map<String, String> signed() {
        Map<String, String> m = NetParams.getMap();
        m.put("verify", String.valueOf(NetParams.getProofReadingTime()));
        m.put("key", NetParams.getKey(m.get("verify")));
        return m;
    }

    /**
     * Sends a signed form POST through the app's OkHttpUtils stack and returns what the callback
     * delivered. The one-element array lets the anonymous callback hand a result back to this
     * method. It starts as an empty ZDBaseEntity, so if onError fires that placeholder is
     * returned, while a body that parses to null is stored as null.
     */
    private static ZDBaseEntity post(String path, Map<String, String> m) {
        final ZDBaseEntity[] got = {new ZDBaseEntity()};
        OkHttpUtils.post().url("https://books.example" + path).params(m).build()
                .execute(new EntityCallback<ZDBaseEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(ZDBaseEntity e, int id) {
                        got[0] = e;
                    }
                });
        // Drains pending work so the callback has run before got[0] is read.
        settle();
        return got[0];
    }

    private static String rows(RecyclerView rv) {
        String s = "";
        // Joins the item_title text of each child row currently laid out, each followed by ';'.
        // Rows that are not attached are not counted. The result must match expected(), so the
        // titles on screen carry the rank prefix, e.g. "1. A;2. B;".
        for (int i = 0; i < rv.getChildCount(); i++) s += ((TextView) rv.getChildAt(i).findViewById(R.id.item_title)).getText() + ";";
        return s;
    }

    /**
     * Builds the rank text the screen should show for a type code and a period (0 is week, 1 is
     * month, any other value is year). The data comes straight from the local stub server, so a
     * wrong parse in the app cannot also make the expected value wrong.
     */
    private static String expected(String code, int period) throws Exception {
        Map<String, String> m = signed();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/leaderboard.php").openConnection();
        c.setDoOutput(true);
        // Hand-written form body that reuses the verify and key pair produced by signed().
        c.getOutputStream().write(("sex_channel=1&type=" + code + "&verify=" + m.get("verify") + "&key=" + m.get("key")).getBytes());
        // With the \A delimiter, Scanner returns the whole response as a single token.
        String json = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        List<BookListItemBean> list;
        // The codes wbfy and gx answer with one flat list, so the period is ignored for them.
        // Every other code returns separate week, month and year lists in one result.
        if (code.equals("wbfy") || code.equals("gx")) list = new Gson().fromJson(json, ClassifyTypeListEntity.class).getResult();
        else {
            ClassifyRankListEntity.ResultBean r = new Gson().fromJson(json, ClassifyRankListEntity.class).getResult();
            list = period == 0 ? r.getWeek() : period == 1 ? r.getMonth() : r.getYear();
        }
        String s = "";
        // Numbers the titles from 1, so titles X and Y become "1. X;2. Y;", the same shape rows()
        // reads off the screen.
        for (int i = 0; i < list.size(); i++) s += (i + 1) + ". " + list.get(i).getTitle() + ";";
        return s;
    }

    @Test
    public void featuredPullToRefreshAndTap() throws Exception {
        MainActivity a = launch();
        ListView lv = a.findViewById(R.id.select_lv);
        String first = ((BookListItemBean) lv.getAdapter().getItem(0)).getBid();
        ViewGroup refresh = a.findViewById(R.id.select_refresh);
        // Drags down the refresh layout in steps of 50 px at x=100. At y=10 the event action is 0
        // (DOWN), at y=410 it is 1 (UP), and the steps in between send 2 (MOVE).
        for (int y = 10; y <= 410; y += 50) refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 10 ? 0 : y == 410 ? 1 : 2, 100, y, 0));
        // legacy graphics never draws, so the end of the spinner's view animation is signalled by hand
        View spinner = refresh.getChildAt(refresh.getChildAt(0) == lv ? 1 : 0);
        // Calling onAnimationEnd reflectively takes the place of the animation finishing, which is
        // what lets the refresh go on to load data.
        Method end = spinner.getClass().getMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        settle();
        String now = ((BookListItemBean) lv.getAdapter().getItem(0)).getBid();
        // A different first book id shows that the refreshed data replaced the list.
        assertNotEquals(first, now);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent read = shadowOf(a).getNextStartedActivity();
        // The class name and book_id are joined so one assertion checks both: the reader must open
        // on the book now at the top.
        assertEquals(ReadActivity.class.getName() + now, read.getComponent().getClassName() + read.getStringExtra("book_id"));
    }

    @Test
    public void featuredKeepsItsListWhenTheServerAnswersAnError() {
        MainActivity a = launch();
        ListView lv = a.findViewById(R.id.select_lv);
        int n = lv.getAdapter().getCount();
        // Every request now gets an HTTP 200 reply whose JSON status is 500 and whose result holds
        // one item. The list must not take that item in place of its current rows.
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(c -> new Response.Builder()
                .request(c.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{\"status\":\"500\",\"msg\":\"维护中\",\"result\":[{\"bid\":\"9\",\"title\":\"旧\"}]}")).build()).build());
        // Clicking the fragment's base_fragment_empty view triggers a new load.
        fragView(a.getSupportFragmentManager(), Tab_2_Fragment.class).findViewById(R.id.base_fragment_empty).performClick();
        settle();
        assertEquals(n, lv.getAdapter().getCount());
    }

    @Test
    public void failedRankRequestOffersAReload() throws Exception {
        // The working client is kept so it can be restored before the reload.
        OkHttpClient online = OkHttpUtils.getInstance().getOkHttpClient();
        OkHttpUtils.initClient(online.newBuilder().addInterceptor(c -> {
            // Only leaderboard requests fail. Other calls still reach the server, so the main
            // screen itself loads.
            if (c.request().url().encodedPath().endsWith("/leaderboard.php")) throw new IOException("offline");
            return c.proceed(c.request());
        }).build());
        MainActivity a = launch();
        tab(a, 2);
        View rank = fragView(a.getSupportFragmentManager(), RankFragment.class);
        assertEquals(View.VISIBLE, rank.findViewById(R.id.base_fragment_empty).getVisibility());
        OkHttpUtils.initClient(online);
        rank.findViewById(R.id.base_fragment_empty).performClick();
        settle();
        // After the reload the default selection must show: type sytj, period 0 (week).
        assertEquals(expected("sytj", 0), rows(rank.findViewById(R.id.classify_rv)));
    }

    @Test
    public void allRankTypesByWeekMonthYear() throws Exception {
        MainActivity a = launch();
        tab(a, 2);
        // The order of the codes must match the order of buttons in radio_group, because index t
        // picks both.
        String[] codes = {"sytj", "rqbs", "syds", "sylc", "ksrd", "wbfy", "gx", "by"};
        int[] periods = {R.id.rank_week, R.id.rank_month, R.id.rank_year};
        for (int t = 0; t < 8; t++) {
            ((RadioGroup) a.findViewById(R.id.radio_group)).getChildAt(t).performClick();
            for (int p = 0; p < 3; p++) {
                a.findViewById(periods[p]).performClick();
                settle();
                // The message, e.g. "gx2", names the type and period that failed.
                assertEquals(codes[t] + p, expected(codes[t], p), rows(a.findViewById(R.id.classify_rv)));
            }
        }
    }

    @Test
    public void bookWithoutChaptersGivesEmptyRankAndReader() throws Exception {
        File data = File.createTempFile("books", ".txt");
        // Keeps only the line starting with "B|1|", so the temporary data holds book 1 with no
        // chapter lines. Files.write replaces the file each time, so the last matching line wins.
        for (String l : Files.readAllLines(Paths.get("stubs/server/books.txt")))
            if (l.startsWith("B|1|")) Files.write(data.toPath(), l.getBytes("UTF-8"));
        // The data path is set only around BookServer.start and is cleared right after.
        System.setProperty("bookserver.data", data.getPath());
        BookServer unfinished = BookServer.start(0, null);
        System.clearProperty("bookserver.data");
        // Points the app at the new server, and onCreate runs again so the address is picked up.
        System.setProperty(App.SERVER_PROPERTY, "http://127.0.0.1:" + unfinished.port());
        try {
            RuntimeEnvironment.getApplication().onCreate();
            MainActivity a = launch();
            tab(a, 2);
            ((RadioGroup) a.findViewById(R.id.radio_group)).getChildAt(5).performClick();
            settle();
            View rank = fragView(a.getSupportFragmentManager(), RankFragment.class);
            assertEquals(View.VISIBLE, rank.findViewById(R.id.base_fragment_empty).getVisibility());
            ReadActivity r = ReaderNavigationTest.open("1", -1);
            // Even with no chapters, the reader must hide its loading view rather than spin
            // forever.
            assertEquals(View.GONE, r.findViewById(R.id.read_activity_loading_view).getVisibility());
        } finally {
            // Runs even when an assertion fails, so later tests use the shared server again.
            System.setProperty(App.SERVER_PROPERTY, "http://127.0.0.1:" + server.port());
            unfinished.stop();
        }
    }

    @Test
    public void checkParamsDropsNulls() {
        Map<String, String> m = new HashMap<>();
        m.put("a", "1");
        m.put("b", null);
        m.put(null, "c");
        // Both the entry with a null value and the entry with a null key are dropped, leaving only
        // a→1.
        assertEquals(Collections.singletonMap("a", "1"), CheckParams.checkNull(m));
    }

    @Test
    public void badBodyGivesNullEntity() {
        // The body of this endpoint cannot be parsed into the entity, so the callback hands back
        // null rather than leaving the placeholder in place.
        assertNull(post("/pay/wxpay.php", signed()));
    }

    @Test
    public void serverAcceptsTheKeyAndRefusesAWrongOne() {
        assertEquals("200", post("/version.php", signed()).getStatus());
        Map<String, String> m = signed();
        // The key is computed from verify plus "1" while verify stays unchanged, so the pair no
        // longer matches and the server must answer 403.
        m.put("key", NetParams.getKey(m.get("verify") + "1"));
        assertEquals("403", post("/version.php", m).getStatus());
    }
}
