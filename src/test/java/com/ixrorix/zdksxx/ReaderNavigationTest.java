/*
 * Robolectric tests for opening the reader and moving through a book, plus static helpers that the
 * purchase and social reader tests reuse. open() starts ReadActivity the way the app does, through
 * ReadActivity.startActivity from a throwaway host, and builds it from the captured intent. It
 * keeps the controller in the static ctl so a test can pause, stop and destroy one reader before
 * opening the next. Every helper that triggers work ends with await(), so network callbacks and
 * posted tasks have finished before the caller asserts. page() and locked() read the position from
 * the BaseReadView in flReadWidget.
 */
package com.ixrorix.zdksxx;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrorix.zdksxx.activity.book.BookChaptersActivity;
import com.ixrorix.zdksxx.activity.book.ReadActivity;
import com.ixrorix.zdksxx.bean.ReadHistoryBean;
import com.ixrorix.zdksxx.publics.Constants;
import com.ixrorix.zdksxx.publics.PublicApiUtils;
import com.ixrorix.zdksxx.read.bean.support.BookMark;
import com.ixrorix.zdksxx.read.manager.BookCaseManager;
import com.ixrorix.zdksxx.read.manager.SettingManager;
import com.ixrorix.zdksxx.read.readview.BaseReadView;
import com.ixrorix.zdksxx.utils.SQLUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.OkHttpClient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ReaderNavigationTest extends AppTestBase {
    /**
     * Controller of the most recently opened reader. Each open() overwrites it, so only the latest
     * reader can be driven through its lifecycle.
     */
    static ActivityController<ReadActivity> ctl;

    static ReadActivity open(String id, int chapter) {
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        // Going through startActivity gives the intent the same extras the app itself would build.
        ReadActivity.startActivity(host, id, chapter);
        ctl = Robolectric.buildActivity(ReadActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        await();
        return ctl.get();
    }

    /**
     * Logs in a new third-party user whose name is made unique with nanoTime, then funds it
     * through fund(id, bi, 0). Returns the id that the login stored in Constants.UserInfo.
     */
    static String login(int bi) throws Exception {
        String who = "t" + System.nanoTime();
        PublicApiUtils.loginByThirdParty(null, 1, who, who, who, "", false, true);
        // The await() must come before Constants.UserInfo is read, because the login result fills
        // it in.
        await();
        fund(Constants.UserInfo.getResult().getId(), bi, 0);
        return Constants.UserInfo.getResult().getId();
    }

    /**
     * Refreshes the balance from the server before reading Constants.UserInfo, so the value
     * reflects server state rather than an earlier read.
     */
    static int bi() {
        PublicApiUtils.refreshMoney(null);
        await();
        return Constants.UserInfo.getResult().getBi();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        await();
    }

    /**
     * The platform DialogFragment with this tag must already be showing, otherwise getView() is
     * not available to click into.
     */
    static void dialogClick(Activity a, String tag, int id) {
        ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getView().findViewById(id).performClick();
        await();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started intent and asserts its target class. Each call consumes one intent, so
     * calls must follow the order in which activities were started.
     */
    static Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** {chapter, page start, page end} of the page on screen. */
    static int[] page(Activity a) {
        return ((BaseReadView) ((ViewGroup) a.findViewById(R.id.flReadWidget)).getChildAt(0)).getReadPos();
    }

    /** The pay overlay shows exactly when only the preview is on the page. */
    static boolean locked(Activity a) {
        boolean pay = a.findViewById(R.id.pay_layout).getVisibility() == View.VISIBLE;
        // Page ends at 50 or below go with a visible overlay. For example, an end of 40 with the
        // overlay hidden fails this assertion, as does an end of 60 with it shown.
        assertEquals(pay, page(a)[2] <= 50);
        return pay;
    }

    @Test
    public void opensAtGivenSavedAndLastChapter() {
        ReadActivity a = open("2", 1);
        // A chapter argument of 1 opens the second chapter, whose title is shown in the contents
        // header.
        assertEquals(1, page(a)[0]);
        assertEquals("青石巷的猫", text(a, R.id.tvBookReadTocTitle));
        ctl.pause().stop().destroy();
        // An argument of -1 resumes the chapter saved by the previous reader, here 1.
        assertEquals(1, page(open("2", -1))[0]);
        ctl.pause().stop().destroy();
        // An argument of -3 lands on chapter 4, and the seek bar progress follows the chapter
        // index.
        a = open("2", -3);
        assertEquals(4, page(a)[0]);
        assertEquals(4, ((SeekBar) a.findViewById(R.id.chapterSeekBar)).getProgress());
    }

    @Test
    public void opensOfflineFromCachedChapterList() {
        open("2", 0);
        ctl.pause().stop().destroy();
        // With no active network and every request except book.php failing, the chapter list must
        // come from the cache written by the first open.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(c -> {
            if (c.request().url().encodedPath().endsWith("/book.php")) return c.proceed(c.request());
            throw new IOException("offline");
        }).build());
        ReadActivity a = open("2", 1);
        assertEquals(1, page(a)[0]);
        assertFalse(locked(a));
    }

    @Test
    public void failedBookOrChapterListRequestEndsLoadingWithANotice() {
        OkHttpClient online = OkHttpUtils.getInstance().getOkHttpClient();
        // Each endpoint is failed in turn, on a client built fresh from the saved one, so only one
        // kind of request fails per round.
        for (String path : new String[]{"/book.php", "/chapter_list.php"}) {
            OkHttpUtils.initClient(online.newBuilder().addInterceptor(c -> {
                if (c.request().url().encodedPath().endsWith(path)) throw new IOException("offline");
                return c.proceed(c.request());
            }).build());
            ReadActivity a = open("3", 0);
            assertEquals(View.GONE, a.findViewById(R.id.read_activity_loading_view).getVisibility());
            assertEquals(a.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
            // The reader is destroyed before the next round opens another.
            ctl.pause().stop().destroy();
        }
    }

    @Test
    public void prevNextAndSeekBarJump() {
        ReadActivity a = open("1", 0);
        click(a, R.id.last_chapter);
        // Chapter 0 has no previous chapter, so only the toast appears.
        assertEquals("没有上一章了", ShadowToast.getTextOfLatestToast());
        click(a, R.id.next_chapter);
        assertEquals(1, page(a)[0]);
        SeekBar sb = a.findViewById(R.id.chapterSeekBar);
        // Setting progress alone does not jump. The chapter loads when touch tracking stops, so
        // that listener call is made by hand.
        sb.setProgress(2);
        shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
        await();
        assertEquals(2, page(a)[0]);
        click(a, R.id.last_chapter);
        assertEquals(1, page(a)[0]);
    }

    @Test
    public void tableOfContentsAndBookmarkJump() {
        ReadActivity a = open("3", 1);
        // Marks chapter 1 before opening the contents, so the bookmark tab has exactly one entry
        // to pick.
        click(a, R.id.top_book_mark);
        click(a, R.id.bottom_menu);
        Intent i = next(a, BookChaptersActivity.class);
        // CUR_ID carries the chapter shown in the reader.
        assertEquals(1, i.getIntExtra("CUR_ID", -1));
        Activity toc = Robolectric.buildActivity(BookChaptersActivity.class, i).setup().get();
        ListView list = toc.findViewById(R.id.chapters_list);
        assertEquals("第三章 夜雨客栈  [VIP]", list.getAdapter().getItem(2));
        shadowOf(list).performItemClick(0);
        await();
        // Picking an entry closes the contents screen and moves the reader behind it to that
        // chapter.
        assertTrue(toc.isFinishing());
        assertEquals(0, page(a)[0]);
        // A second contents screen is built from the same intent to test the bookmark tab, whose
        // first entry leads back to chapter 1.
        toc = Robolectric.buildActivity(BookChaptersActivity.class, i).setup().get();
        click(toc, R.id.chapters_tab_mark);
        shadowOf((ListView) toc.findViewById(R.id.chapters_list)).performItemClick(0);
        await();
        assertEquals(1, page(a)[0]);
    }

    @Test
    public void bookmarkIconAddsAndRemoves() {
        ReadActivity a = open("2", 0);
        click(a, R.id.top_book_mark);
        // The icon's tag holds 1 while the page is marked and 0 when it is not.
        assertEquals(1, a.findViewById(R.id.top_book_mark).getTag());
        assertEquals("第一章 旧书店", SettingManager.getInstance().getBookMarks("2").get(0).title);
        click(a, R.id.top_book_mark);
        assertEquals(0, a.findViewById(R.id.top_book_mark).getTag());
        assertTrue(SettingManager.getInstance().getBookMarks("2").isEmpty());
    }

    @Test
    public void leavingAsksToJoinShelf() {
        ReadActivity a = open("2", 0);
        click(a, R.id.ivBack);
        // Back asks through the dialog with the empty tag, and button 1 adds the book to the shelf
        // before closing.
        dialogClick(a, "", R.id.dialog_btn1);
        assertTrue(a.isFinishing());
        assertTrue(BookCaseManager.getInstance().isExistById("2"));
        // Once the book is on the shelf, back leaves straight away without asking.
        a = open("2", 0);
        click(a, R.id.ivBack);
        assertTrue(a.isFinishing());
    }

    @Test
    public void historySavedOnStop() {
        long t = System.currentTimeMillis();
        open("2", 1);
        // Stopping without destroying is enough for the history row to be written.
        ctl.pause().stop();
        ReadHistoryBean h = SQLUtils.selectReadHistory().get(0);
        assertEquals("2", h.getB_id());
        assertEquals("第二章 橘猫阿黄", h.getRead_chapter());
        assertTrue(h.getTime() >= t);
    }

    private static BookMark mark(int chapter, int start) {
        BookMark m = new BookMark();
        m.chapter = chapter;
        m.startPos = start;
        return m;
    }

    @Test
    public void bookmarkRules() {
        SettingManager s = SettingManager.getInstance();
        // A unique book id keeps marks from other runs out of these counts.
        String b = "r" + System.nanoTime();
        assertTrue(s.addBookMark(b, mark(2, 10)));
        // The same chapter and start position counts as a duplicate and is refused.
        assertFalse(s.addBookMark(b, mark(2, 10)));
        assertTrue(s.addBookMark(b, mark(2, 40)));
        // Deleting a mark for a chapter with no marks returns false.
        assertFalse(s.deleteBookMarks(b, mark(3, 10)));
        // Deleting (2,40) removes only that mark, leaving (2,10).
        assertTrue(s.deleteBookMarks(b, mark(2, 40)));
        assertEquals(10, s.getBookMarks(b).get(0).startPos);
        // A start of 99 still removes the remaining (2,10) mark, so deletion does not match on the
        // exact start position.
        assertTrue(s.deleteBookMarks(b, mark(2, 99)));
        assertTrue(s.getBookMarks(b).isEmpty());
    }
}
