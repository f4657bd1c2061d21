/*
 * Tests the main screen end to end against the stub server and also holds the static helpers
 * BookshelfTest imports for launching, tab clicks, tagged dialogs, login and fragment lookup. Each
 * test launches through launch, which settles so startup requests have answered, then reads state
 * from views, preferences, Constants or the started-intent queue.
 */
package com.ixrorix.zdksxx;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.ListView;

import com.ixrorix.zdksxx.activity.MainActivity;
import com.ixrorix.zdksxx.activity.book.*;
import com.ixrorix.zdksxx.activity.system.WebPayActivity;
import com.ixrorix.zdksxx.publics.*;
import com.ixrorix.zdksxx.utils.*;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.*;
import java.util.*;

import static com.ixrorix.zdksxx.publics.StaticKey.SharedPreferencesPKey.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {
    /**
     * Extras come as key-value pairs and must be even in number: launch("type", "zt", "id", "5")
     * puts the map {type=zt, id=5} under the extra "intent"; with no pairs that extra is left out
     * entirely.
     */
    static MainActivity launch(String... extra) {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HashMap<String, String> m = new HashMap<>();
        for (int k = 0; k < extra.length; k += 2) m.put(extra[k], extra[k + 1]);
        if (extra.length > 0) i.putExtra("intent", m);
        // setup runs the activity through create, start, resume and visible before settle lets
        // startup requests answer.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        settle();
        return a;
    }

    /**
     * Cell i is child i of the bottom tab bar; tab clicks it and settles, and dot reads the
     * visibility of the cell's second child.
     */
    static ViewGroup cell(Activity a, int i) {
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.home_tab_layout)).getChildAt(i);
    }

    static void tab(Activity a, int i) {
        cell(a, i).performClick();
        settle();
    }

    static int dot(Activity a, int i) {
        return cell(a, i).getChildAt(1).getVisibility();
    }

    static int page(Activity a) {
        return ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /**
     * Dialogs live in the framework fragment manager, not the support one, and are found by tag;
     * null means not shown.
     */
    static DialogFragment dialog(Activity a, String tag) {
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    static void press(Activity a, String tag, int id) {
        dialog(a, tag).getView().findViewById(id).performClick();
        settle();
    }

    /**
     * A new random UUID is passed on every call, so repeated logins never repeat the same
     * arguments; the id is read only after settle lets the server's answer arrive.
     */
    static String login() {
        PublicApiUtils.loginByThirdParty(null, 1, "o", UUID.randomUUID().toString(), "n", "", false, true);
        settle();
        return Constants.UserInfo.getResult().getId();
    }

    /**
     * Searches depth-first through child fragment managers; a matching fragment without a view
     * does not stop the search, and null means nothing matched.
     */
    static View fragView(FragmentManager fm, Class<?> c) {
        for (Fragment f : fm.getFragments()) {
            View v = c.isInstance(f) ? f.getView() : fragView(f.getChildFragmentManager(), c);
            if (v != null) return v;
        }
        return null;
    }

    private static SharedPreferencesUtil prefs() {
        return SharedPreferencesUtil.getLocalInstance();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Collects the message of every MessageEvent posted while registered, in posting order.
     */
    public static class Spy {
        final List<Integer> got = new ArrayList<>();

        @Subscribe
        public void on(MessageEvent e) {
            got.add(e.getMessage());
        }
    }

    @Test
    public void launchOpensFeaturedTab() {
        MainActivity a = launch();
        // Page 1 is the featured tab, whose list the stub server fills with three books.
        assertEquals(1, page(a));
        ListView lv = a.findViewById(R.id.select_lv);
        assertEquals(3, lv.getAdapter().getCount());
        assertTrue(texts(lv).contains("星河旅人"));
    }

    @Test
    public void bottomTabsSwitchPages() {
        MainActivity a = launch();
        for (int i : new int[]{0, 2, 3, 4, 1}) {
            tab(a, i);
            assertEquals(i, page(a));
        }
        // Two more seconds pass without the bookserver.vcode property set, and still no version
        // dialog may appear.
        settle(2000);
        assertNull(dialog(a, "version dialog"));
    }

    @Test
    public void intentExtraRoutes() {
        String[][] cases = {{"book_id", "9"}, {"type", "vip"}, {"type", "zt", "id", "5"}, {"type", "bl", "id", "5"},
                {"type", "read", "id", "2"}, {"type", "xx", "id", "5"}};
        Class<?>[] want = {BookDetailActivity.class, WebPayActivity.class, TopicDetailActivity.class,
                BookListDetailActivity.class, ReadActivity.class, null};
        for (int k = 0; k < 6; k++) {
            MainActivity a = launch(cases[k]);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(want[k] == null ? null : want[k].getName(), next == null ? null : next.getComponent().getClassName());
            // The vip case carries no id; cases 0 and 4 (book detail and reader) get the id as
            // book_id, the others as id, and the expected value is the last string of the case. An
            // unknown type starts nothing, yet the pager still has all five pages.
            if (k != 1 && next != null) assertEquals(cases[k][cases[k].length - 1], next.getStringExtra(k % 4 == 0 ? "book_id" : "id"));
            assertEquals(5, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
        }
    }

    @Test
    public void firstLaunchAsksToLogInWithQqOrWeChat() {
        MainActivity a = launch();
        assertNull(dialog(a, "login_in_dialog"));
        // The login dialog appears only after a delay, hence the null right after launch and the
        // extra 600 ms.
        settle(600);
        press(a, "login_in_dialog", R.id.dialog_btn1);
        String qq = Constants.UserInfo.getResult().getId();
        assertFalse(prefs().getBoolean(FIRST_SHOW_LOGIN_DIALOG, true));
        // Logging out and setting the first-show flag back makes the next launch ask again, so the
        // second button logs in another way and must yield a different user id.
        PublicApiUtils.logout();
        prefs().putBoolean(FIRST_SHOW_LOGIN_DIALOG, true);
        a = launch();
        settle(600);
        press(a, "login_in_dialog", R.id.dialog_btn2);
        assertNotEquals(qq, Constants.UserInfo.getResult().getId());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondLaunchRefreshesBalanceAndShowsWelfareOnce() throws Exception {
        // With the first-show flag cleared no login dialog comes up; fund gives the logged-in user
        // 30 bi and 5 vouchers on the server, and launch must fetch the 30. The welfare dialog
        // shows once and clears SECOND_OPEN_APP, so a second launch shows none.
        prefs().putBoolean(FIRST_SHOW_LOGIN_DIALOG, false);
        fund(login(), 30, 5);
        MainActivity a = launch();
        assertEquals(30, Constants.UserInfo.getResult().getBi());
        assertNotNull(dialog(a, "new_user_welfare"));
        assertFalse(prefs().getBoolean(SECOND_OPEN_APP, true));
        assertNull(dialog(launch(), "new_user_welfare"));
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // Makes the stub server report version code 2, so the version dialog appears after the
        // startup check; cleared in finally so later tests see no update.
        System.setProperty("bookserver.vcode", "2");
        try {
            MainActivity a = launch();
            settle(3000);
            press(a, "version dialog", R.id.dialog_btn1);
            // The first button downloads the package and asks for the unknown-sources permission;
            // the saved file must match target/resources.ap_ byte for byte.
            ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.getAction());
            assertArrayEquals(Files.readAllBytes(Paths.get("target/resources.ap_")),
                    Files.readAllBytes(AppUtils.getApkFile(a).toPath()));
            // Granting the permission and returning RESULT_OK lets the install start, and the
            // first installer session is then marked successful.
            shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(true);
            shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null);
            PackageInstaller installer = a.getPackageManager().getPackageInstaller();
            shadowOf(installer).setSessionSucceeds(installer.getAllSessions().get(0).getSessionId());
        } finally {
            System.clearProperty("bookserver.vcode");
        }
    }

    @Test
    public void bookshelfNoticeDotsAndOneTimeDialog() {
        // When logged in, the shelf tab (0) and tab 4 show a dot at launch. Opening each hides its
        // dot, the shelf also shows book_case_massage once, and a relaunch keeps both dots hidden,
        // so the seen state persists.
        login();
        MainActivity a = launch();
        settle();
        assertEquals(View.VISIBLE, dot(a, 0));
        assertEquals(View.VISIBLE, dot(a, 4));
        tab(a, 0);
        assertEquals(View.GONE, dot(a, 0));
        press(a, "book_case_massage", R.id.dialog_btn1);
        tab(a, 4);
        assertEquals(View.GONE, dot(a, 4));
        tab(a, 0);
        assertNull(dialog(a, "book_case_massage"));
        a = launch();
        assertEquals(View.GONE, dot(a, 0));
        assertEquals(View.GONE, dot(a, 4));
    }

    @Test
    public void backLeavesEditModeThenExitsOnASecondPressWithinTwoSeconds() throws Exception {
        MainActivity a = launch();
        // Event 11 enters edit mode, which hides the bottom tabs; the first back press only leaves
        // it.
        EventBus.getDefault().post(new MessageEvent(11));
        a.onBackPressed();
        assertEquals(View.VISIBLE, shown(a, R.id.home_tab_layout));
        a.onBackPressed();
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 s lets the two-second window lapse, so the next press only toasts again and
        // the one after, inside the new window, finishes the activity.
        Thread.sleep(2100);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void eventsDriveTabsBarsAndSwipes() {
        MainActivity a = launch();
        EventBus bus = EventBus.getDefault();
        // 11 hides the tab bar and bottom line, 12 shows the line again, and 34 and 35 move the
        // pager to pages 0 and 2.
        bus.post(new MessageEvent(11));
        assertEquals(View.GONE, shown(a, R.id.home_tab_layout));
        assertEquals(View.GONE, shown(a, R.id.bottom_line));
        bus.post(new MessageEvent(12));
        assertEquals(View.VISIBLE, shown(a, R.id.bottom_line));
        bus.post(new MessageEvent(34));
        assertEquals(0, page(a));
        bus.post(new MessageEvent(35));
        assertEquals(2, page(a));
        Spy spy = new Spy();
        bus.register(spy);
        float low = DpiUtils.getHeight() - 10;
        // Each row is action and y at x 50, where action 0 is ACTION_DOWN and 2 is ACTION_MOVE.
        // The first gesture goes down 60 px and back up 130, the second starts 10 px above the
        // screen bottom and rises 200.
        float[][] moves = {{0, 200}, {2, 240}, {2, 260}, {2, 130}, {0, low}, {2, low - 200}};
        for (float[] m : moves) a.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) m[0], 50, m[1], 0));
        // retainAll drops every other message, and exactly one 21007 followed by one 21008 must
        // remain.
        spy.got.retainAll(Arrays.asList(21007, 21008));
        assertEquals(Arrays.asList(21007, 21008), spy.got);
    }
}
