/*
 * Exercises the bookshelf tab of the main screen against the stub server: opening books from the
 * shelf and recent-reading grids, edit mode with select all or none, deleting while logged out and
 * logged in, and a delete whose login has expired. Books are put into BookCaseManager before
 * launch so the first load shows them, and the screen helpers come from MainScreenTest and
 * AppTestBase.
 */
package com.ixrorix.zdksxx;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.*;

import com.ixrorix.zdksxx.activity.MainActivity;
import com.ixrorix.zdksxx.activity.book.*;
import com.ixrorix.zdksxx.bean.ReadHistoryBean;
import com.ixrorix.zdksxx.entity.BaseBookEntity;
import com.ixrorix.zdksxx.fragment.*;
import com.ixrorix.zdksxx.publics.Constants;
import com.ixrorix.zdksxx.read.manager.BookCaseManager;
import com.ixrorix.zdksxx.utils.SQLUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.ixrorix.zdksxx.MainScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BookshelfTest extends AppTestBase {
    /**
     * Set by shelf and read by every other helper, so shelf runs first in each test.
     */
    private MainActivity a;

    /**
     * Returns the manager's own list: later asserts expect it to shrink after a delete without
     * fetching it again, e.g. three books become two.
     */
    private List<BaseBookEntity> shelf(String... ids) {
        for (String id : ids) BookCaseManager.getInstance().addBeanToBookCase(BaseBookEntity.getInstance(id, "书" + id, "", ""));
        a = launch();
        tab(a, 0);
        return BookCaseManager.getInstance().getAllList();
    }

    /**
     * Both bookshelf fragments hold a grid with id book_gv, so the fragment class picks which one
     * is meant.
     */
    private GridView grid(Class<?> fragment) {
        return (GridView) fragView(a.getSupportFragmentManager(), fragment).findViewById(R.id.book_gv);
    }

    /**
     * Each call pops one started activity from the shadow's queue, so a test that opens two books
     * calls it twice; the book id travels as the book_id extra.
     */
    private String opened() {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("book_id");
    }

    private void edit() {
        GridView g = grid(BookCaseFragment.class);
        // A long press on the first cell enters edit mode.
        g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(0), 0, 0);
        settle();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        settle();
    }

    private int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void shelfAndRecentOpenTheReader() {
        // A history row for book 3 makes it appear in the recent grid under its title.
        ReadHistoryBean h = new ReadHistoryBean();
        h.setB_id("3");
        h.setBook_name("剑起云州");
        SQLUtils.addReadHistory(h, true);
        List<BaseBookEntity> books = shelf("1", "2");
        GridView g = grid(BookCaseFragment.class);
        assertTrue(texts(g).contains("书1"));
        // Position 1 is the second shelf book, so the reader must receive that book's id.
        g.performItemClick(g.getChildAt(1), 1, 1);
        assertEquals(books.get(1).getId(), opened());
        g = grid(RecentlyBookCaseFragment.class);
        assertTrue(texts(g).contains("剑起云州"));
        g.performItemClick(g.getChildAt(0), 0, 0);
        assertEquals("3", opened());
    }

    @Test
    public void searchIconOpensSearch() {
        shelf();
        click(R.id.search);
        assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editModeSelectsAllOrNoneAndFinishes() {
        shelf("1", "2");
        edit();
        assertEquals(View.VISIBLE, shown(R.id.setting_layout));
        assertEquals(View.GONE, shown(R.id.home_tab_layout));
        // Deleting with nothing selected only shows a toast.
        click(R.id.delete);
        assertEquals("请选择要删除的书", ShadowToast.getTextOfLatestToast());
        TextView all = a.findViewById(R.id.all);
        int accent = ContextCompat.getColor(a, R.color.colorAccent);
        click(R.id.all);
        assertEquals("取消全选", all.getText());
        // The delete button turns accent-coloured while something is selected and loses that
        // colour when the selection is cleared.
        assertEquals(accent, ((ColorDrawable) a.findViewById(R.id.delete).getBackground()).getColor());
        click(R.id.all);
        assertEquals("全选", all.getText());
        assertNotEquals(accent, ((ColorDrawable) a.findViewById(R.id.delete).getBackground()).getColor());
        click(R.id.finish);
        assertEquals(View.GONE, shown(R.id.setting_layout));
        assertEquals(View.VISIBLE, shown(R.id.home_tab_layout));
        assertEquals(2, BookCaseManager.getInstance().getAllList().size());
    }

    @Test
    public void deleteLoggedOutThenLoggedIn() {
        List<BaseBookEntity> books = shelf("1", "2", "3");
        String first = books.get(0).getId();
        edit();
        ((GridView) a.findViewById(R.id.book_setting_gv)).getChildAt(0).performClick();
        // Logged out, the delete is local: the book leaves the manager and edit mode closes.
        click(R.id.delete);
        assertEquals(2, books.size());
        assertFalse(BookCaseManager.getInstance().isExistById(first));
        assertEquals(View.VISIBLE, shown(R.id.home_tab_layout));
        login();
        edit();
        click(R.id.all);
        // Logged in, the delete goes through the server, which answers with the success toast, and
        // the empty-shelf text replaces the grid.
        click(R.id.delete);
        assertTrue(books.isEmpty());
        assertEquals("从书架删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, shown(R.id.setting_layout));
        assertTrue(texts(a).contains("书架还是空的"));
    }

    @Test
    public void expiredLoginOnDeleteAsksToLogInAgain() {
        List<BaseBookEntity> books = shelf("1");
        login();
        // A token the stub server does not accept makes the delete fail, so the book stays and the
        // re_login dialog appears; its second button logs out.
        Constants.UserInfo.getResult().setToken("expired");
        edit();
        click(R.id.all);
        click(R.id.delete);
        assertEquals(1, books.size());
        press(a, "re_login", R.id.dialog_btn2);
        assertFalse(Constants.isLogin());
    }
}
