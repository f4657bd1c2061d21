/*
 * Robolectric tests for the places the reader leads to: sharing, the dialog tagged "more
 * function", the toolbar and bottom-bar destinations, and the redirect to login when logged out.
 * Each test opens book 1 through ReaderNavigationTest.open and checks the intents the reader
 * starts, using next(). Because next() consumes intents in order, the order of clicks has to match
 * the order of the assertions.
 */
package com.ixrorix.zdksxx;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import com.ixrorix.zdksxx.activity.MainActivity;
import com.ixrorix.zdksxx.activity.book.AwardActivity;
import com.ixrorix.zdksxx.activity.book.BookDetailActivity;
import com.ixrorix.zdksxx.activity.book.DownloadChaptersActivity;
import com.ixrorix.zdksxx.activity.book.MoreBooksActivity;
import com.ixrorix.zdksxx.activity.book.ReadActivity;
import com.ixrorix.zdksxx.activity.book.ReadSettingMoreActivity;
import com.ixrorix.zdksxx.activity.personal.BookRecommendListActivity;
import com.ixrorix.zdksxx.activity.personal.WelfareActivity;
import com.ixrorix.zdksxx.activity.system.LoginActivity;
import com.ixrorix.zdksxx.entity.BookDetailsEntity.ResultBean.BookInfoBean;
import com.ixrorix.zdksxx.publics.Constants;
import com.ixrorix.zdksxx.publics.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.ixrorix.zdksxx.ReaderNavigationTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ReaderSocialTest extends AppTestBase {
    /**
     * Opens the more-functions dialog from the top bar, then clicks one of its views by id.
     */
    private static void more(ReadActivity a, int id) {
        click(a, R.id.top_more);
        dialogClick(a, "more function", id);
    }

    private static void share(ReadActivity a, int target) {
        click(a, R.id.top_more);
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag("more function");
        ((ViewGroup) d.getView().findViewById(R.id.share_row)).getChildAt(target).performClick();
        await();
    }

    private static String book(android.content.Intent i, String key) {
        // Reads the id from a BookInfoBean passed as a Serializable extra.
        return ((BookInfoBean) i.getSerializableExtra(key)).getId();
    }

    @Test
    public void shareEarnsCoupon() throws Exception {
        login(0);
        ReadActivity a = open("1", 0);
        share(a, 1);
        assertEquals("分享成功，获得10书券", ShadowToast.getTextOfLatestToast());
        // Share target 1 gives a logged-in user 10 vouchers.
        assertEquals(10, Constants.UserInfo.getResult().getVouchers());
    }

    @Test
    public void moreDialogJumps() throws Exception {
        ReadActivity a = open("1", 0);
        more(a, R.id.book_case);
        next(a, MainActivity.class);
        ComponentName main = new ComponentName(a, MainActivity.class);
        // The main screen is declared singleTask, so going to the shelf reuses the existing task
        // rather than stacking a new copy.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, a.getPackageManager().getActivityInfo(main, 0).launchMode);
        more(a, R.id.book_award);
        assertEquals("1", book(next(a, AwardActivity.class), "book_bean"));
        more(a, R.id.book_detail);
        assertEquals("1", next(a, BookDetailActivity.class).getStringExtra("book_id"));
    }

    @Test
    public void readerDestinations() throws Exception {
        login(0);
        ReadActivity a = open("1", 0);
        click(a, R.id.top_download);
        assertEquals("1", next(a, DownloadChaptersActivity.class).getStringExtra("book_id"));
        click(a, R.id.bottom_pl);
        assertEquals("1", book(next(a, BookRecommendListActivity.class), "book_info"));
        click(a, R.id.award);
        assertEquals("1", book(next(a, AwardActivity.class), "book_bean"));
        click(a, R.id.read_time_entrance);
        assertTrue(next(a, WelfareActivity.class).getBooleanExtra("is_move", false));
        // Event 99998 posted on the default bus makes the reader open more books for this one.
        EventBus.getDefault().post(new MessageEvent(99998));
        assertEquals("1", book(next(a, MoreBooksActivity.class), "bean"));
        click(a, R.id.bottom_more);
        // The chapter_id extra is the id of the chapter on screen, 101 for book 1's first chapter.
        assertEquals("101", next(a, ReadSettingMoreActivity.class).getStringExtra("chapter_id"));
    }

    @Test
    public void loggedOutActionsLogInAndReturn() {
        ReadActivity a = open("1", 0);
        click(a, R.id.top_download);
        next(a, LoginActivity.class);
        share(a, 0);
        next(a, LoginActivity.class);
        click(a, R.id.read_time_entrance);
        // This entrance shows a toast as well as starting login.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next(a, LoginActivity.class)).setup().get();
        // The third-party login button logs in, finishes the login screen and starts nothing else.
        click(login, R.id.login_qq);
        assertTrue(Constants.isLogin());
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // After returning from login, the pay detail panel is not shown.
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.pay_detail_layout).getVisibility());
    }
}
