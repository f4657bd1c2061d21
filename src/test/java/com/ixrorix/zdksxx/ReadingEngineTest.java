/*
 * Robolectric tests of the page engine inside the reader. They run with native graphics so
 * PageWidget really draws into bitmaps. open() launches book 1 and polls until the first child of
 * flReadWidget is a prepared PageWidget, keeping the activity and the widget in fields that every
 * other helper reads. touch() replays a gesture as MotionEvents, and shot() renders the widget to
 * a bitmap. ink(), near() and statusLine() compare pixels with the background or with an earlier
 * frame. Tests check what was drawn as well as positions from getReadPos() and from the widget's
 * PageFactory.
 */
package com.ixrorix.zdksxx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrorix.zdksxx.activity.book.MoreBooksActivity;
import com.ixrorix.zdksxx.activity.book.ReadActivity;
import com.ixrorix.zdksxx.activity.book.ReadSettingMoreActivity;
import com.ixrorix.zdksxx.publics.MessageEvent;
import com.ixrorix.zdksxx.publics.StaticKey;
import com.ixrorix.zdksxx.read.manager.CacheManager;
import com.ixrorix.zdksxx.read.manager.SettingManager;
import com.ixrorix.zdksxx.read.manager.ThemeManager;
import com.ixrorix.zdksxx.read.readview.BookStatus;
import com.ixrorix.zdksxx.read.readview.PageFactory;
import com.ixrorix.zdksxx.read.readview.PageWidget;
import com.ixrorix.zdksxx.read.utils.FileUtils;
import com.ixrorix.zdksxx.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingEngineTest extends AppTestBase {
    /**
     * Activity and page widget from the latest open(). Every helper below uses them, so open()
     * must run first in each test.
     */
    private ReadActivity a;
    private PageWidget w;

    private void open(int chapter) {
        Activity h = Robolectric.buildActivity(Activity.class).create().get();
        ReadActivity.startActivity(h, "1", chapter);
        a = Robolectric.buildActivity(ReadActivity.class, shadowOf(h).getNextStartedActivity()).setup().get();
        // Up to 20 rounds. The first round always runs, and later rounds only while the widget is
        // missing or not yet prepared. Because w can still hold the widget from an earlier open(),
        // the i == 0 case forces at least one fresh lookup.
        for (int i = 0; i < 20 && (i == 0 || w == null || !w.isPrepared); i++) {
            settle();
            w = (PageWidget) ((ViewGroup) v(R.id.flReadWidget)).getChildAt(0);
        }
        settle();
    }

    private int[] pos() {
        return w.getReadPos();
    }

    private void touch(float... p) {
        long t = SystemClock.uptimeMillis();
        // Points come as x,y pairs, and the loop runs one step past the last pair. The first event
        // is DOWN (0), the middle ones are MOVE (2), and the last is UP (1) at the final point.
        // touch(300,400) sends DOWN and UP at one spot, while three pairs send DOWN, MOVE, MOVE,
        // UP.
        for (int i = 0; i <= p.length; i += 2) {
            int j = Math.min(i, p.length - 2);
            w.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? 0 : i == p.length ? 1 : 2, p[j], p[j + 1], 0));
        }
        settle(600);
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private Bitmap shot() {
        Bitmap b = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
        w.draw(new Canvas(b));
        return b;
    }

    private static boolean near(int c, int d) {
        // Compares the blue, green and red bytes (shifts 0, 8, 16) and ignores alpha. Colours
        // count as near when each channel differs by at most 17, so 0x202020 and 0x303030, 16
        // apart per channel, match.
        for (int s = 0; s < 24; s += 8) if (Math.abs((c >> s & 255) - (d >> s & 255)) > 17) return false;
        return true;
    }

    private static int ink(Bitmap b, int y0, int y1) {
        int n = 0;
        // Counts pixels in rows y0 to y1 − 1 that differ from the top-left pixel, which is taken
        // as the background.
        for (int y = y0; y < y1; y++) for (int x = 0; x < b.getWidth(); x++) if (!near(b.getPixel(x, y), b.getPixel(0, 0))) n++;
        return n;
    }

    private int[] statusLine() {
        Bitmap b = shot();
        int[] p = new int[b.getWidth() * 25];
        // Copies the bottom 25 rows, where the status line is drawn.
        b.getPixels(p, 0, b.getWidth(), 0, b.getHeight() - 25, b.getWidth(), 25);
        return p;
    }

    @Test
    public void pageShowsChapterTextWithTitleBatteryTimeAndProgress() {
        open(-1);
        Bitmap b = shot();
        int h = b.getHeight();
        // Ink in rows 8–27, in the body and in the bottom 25 rows shows that the title, the text
        // and the status line were all drawn.
        assertTrue(ink(b, 8, 28) > 100 && ink(b, 36, h - 40) > 5000 && ink(b, h - 25, h) > 100);
        assertEquals("第一章 求救信号", w.getHeadLine());
        int[] s = statusLine();
        // A battery broadcast with level 3 must change the status line.
        a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 3));
        settle(100);
        // The assignment inside the call updates s after the old value has been passed, so each
        // check compares against the previous frame.
        assertFalse(Arrays.equals(s, s = statusLine()));
        w.setTime("22:22");
        assertFalse(Arrays.equals(s, s = statusLine()));
        w.nextPage();
        assertFalse(Arrays.equals(s, statusLine()));
    }

    @Test
    public void tapAndDragTurnPagesInCurlShiftAndVerticalModes() {
        open(-1);
        for (int m = 0; m < 3; m++) {
            w.setPageTurning(m);
            // A tap on the right moves the page start past 0.
            touch(300, 400);
            int next = pos()[1];
            assertTrue(next > 0);
            // A left-to-right drag turns back to the first page.
            touch(150, 250, 220, 320, 300, 400);
            assertEquals(0, pos()[1]);
            // A right-to-left drag moves forward again to the same page as the tap.
            touch(300, 400, 230, 330, 150, 250);
            assertEquals(next, pos()[1]);
            // A tap near the left edge turns back.
            touch(20, 50);
            assertEquals(0, pos()[1]);
        }
    }

    @Test
    public void dragThatTurnsBackIsCancelledInEveryMode() {
        open(-1);
        int[] p = pos();
        for (int m = 0; m < 3; m++) {
            w.setPageTurning(m);
            // The drag goes left by 150 and then right by 100. Ending in the other direction must
            // cancel the turn and keep the position.
            touch(300, 400, 200, 300, 150, 250, 250, 350);
            assertArrayEquals(p, pos());
        }
    }

    @Test
    public void clockRefreshesAfterTurnsInEveryModeAndAfterCurlTap() {
        open(-1);
        // Modes 0, 1 and 2 each get a right-side tap, and a fourth round sets mode 0 again with a
        // centre tap at x=160.
        for (int m = 0; m < 4; m++) {
            w.setPageTurning(m % 3);
            touch(m < 3 ? 300 : 160, 235);
            int[] s = statusLine();
            // A different time string each round, e.g. "03:00", so every new frame must differ
            // from the one before.
            w.setTime("0" + m + ":00");
            assertFalse(Arrays.equals(s, statusLine()));
        }
    }

    @Test
    public void firstCentreTapClosesSettingsAfterFontOrSpacingChange() {
        // Chapter 0 is readable and chapter 3 shows the pay overlay, so the overlay must be as it
        // was once the panel closes.
        for (int chapter : new int[]{0, 3}) {
            open(chapter);
            for (int id : new int[]{R.id.size_add, R.id.line_space_3}) {
                // A centre tap opens the menu, then the settings panel is opened and one font or
                // spacing change is made.
                touch(160, 235);
                v(R.id.bottom_set).performClick();
                v(id).performClick();
                assertEquals(View.VISIBLE, v(R.id.rlReadAaSet).getVisibility());
                // After the repagination, a single centre tap must close the panel.
                touch(160, 235);
                assertNotEquals(View.VISIBLE, v(R.id.rlReadAaSet).getVisibility());
                assertEquals(chapter == 3, v(R.id.pay_layout).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void askingPastTheLastPageOpensMoreBooksOncePerAttempt() {
        open(5);
        for (int i = 0; i < 2; i++) {
            // A leftward drag on the last page of the last chapter asks for a page past the end.
            touch(300, 400, 240, 400, 200, 400, 150, 400);
            assertEquals(MoreBooksActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            // Exactly one launch per attempt, so the queue is empty right after it.
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void turningPastChapterEndFetchesUncachedChapter() {
        open(-1);
        // Removing chapter 102's cached file forces a download when reading runs past chapter 0.
        assertTrue(CacheManager.getInstance().getChapterFile("1", 102).delete());
        // At most 5 taps while still in chapter 0, plus a settle after each so the download can
        // land.
        for (int i = 0; i < 5 && pos()[0] == 0; i++) {
            touch(300, 400);
            settle();
        }
        // The reader lands at the start of chapter 1, and the file is cached again.
        assertArrayEquals(new int[]{1, 0}, Arrays.copyOf(pos(), 2));
        assertNotNull(CacheManager.getInstance().getChapterFile("1", 102));
    }

    @Test
    public void volumeKeysTurnPagesAcrossChaptersWhenEnabled() {
        open(-1);
        // onKeyUp must report each volume key as handled, with a null event. At most 5 presses are
        // allowed to leave chapter 0.
        for (int i = 0; i < 5 && pos()[0] == 0; i++) assertTrue(a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, null));
        assertEquals(1, ((SeekBar) v(R.id.chapterSeekBar)).getProgress());
        // One volume-up from chapter 1's first page goes back to chapter 0, and the seek bar
        // follows.
        a.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertEquals(0, pos()[0]);
        assertEquals(0, ((SeekBar) v(R.id.chapterSeekBar)).getProgress());
    }

    @Test
    public void centreTapTogglesMenuEveryTimeAlsoAfterCurlFlip() {
        open(-1);
        View top = v(R.id.llBookReadTop);
        touch(160, 235);
        assertEquals(View.VISIBLE, top.getVisibility());
        // A second centre tap hides the top bar.
        touch(160, 235);
        assertNotEquals(View.VISIBLE, top.getVisibility());
        touch(300, 400);
        // After a forward tap, the next centre tap must still show the menu.
        touch(160, 235);
        assertEquals(View.VISIBLE, top.getVisibility());
    }

    @Test
    public void fontSizeStepsBetween12And30WithDefault18() {
        open(-1);
        // End position of the first page at the default size, kept to check repagination.
        int end = pos()[2];
        // Thirteen presses are more than the 12 single steps from 18 to 30, so the upper-limit
        // toast must appear.
        for (int i = 0; i < 13; i++) v(R.id.size_add).performClick();
        assertEquals("不能再大了", ShadowToast.getTextOfLatestToast());
        assertEquals("30", ((TextView) v(R.id.size_num)).getText().toString());
        // A larger font fits less text on the first page.
        assertTrue(pos()[2] < end);
        // Nineteen presses go past the 18 steps from 30 down to 12, which triggers the lower-limit
        // toast.
        for (int i = 0; i < 19; i++) v(R.id.size_minus).performClick();
        assertEquals("不能再小了", ShadowToast.getTextOfLatestToast());
        assertEquals(12, SettingManager.getInstance().getReadFontSize());
        v(R.id.font_size_default).performClick();
        assertEquals(18, SettingManager.getInstance().getReadFontSize());
        // Back at size 18, the first page ends where it did before.
        assertEquals(end, pos()[2]);
    }

    @Test
    public void lineSpacingRepaginates() {
        open(-1);
        int end = pos()[2];
        v(R.id.line_space_3).performClick();
        assertTrue(pos()[2] < end);
        // The level is stored under Line_Space, and 1 is the fallback when the key is absent.
        assertEquals(3, SharedPreferencesUtil.getLocalInstance().getInt(StaticKey.SharedPreferencesPKey.Line_Space, 1));
        v(R.id.line_space_default).performClick();
        assertEquals(end, pos()[2]);
    }

    @Test
    public void fourThemesAndThemeGridRecolourThePage() {
        open(-1);
        int[] ids = {R.id.theme_yellow, R.id.theme_green, R.id.theme_blue, R.id.theme_white};
        // The four buttons give themes (i + 1) % 4, i.e. 1, 2, 3, 0. White at i = 3 gives 0.
        for (int i = 0; i < 4; i++) {
            v(ids[i]).performClick();
            assertEquals((i + 1) % 4, SettingManager.getInstance().getReadTheme());
            // The pixel at (1,1) must be near that theme's background colour.
            assertTrue(near(ThemeManager.getThemeBgColor((i + 1) % 4), shot().getPixel(1, 1)));
        }
        v(R.id.more_theme).performClick();
        GridView grid = (GridView) v(R.id.theme_gv);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Grid position 2 selects theme 6.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertEquals(6, SettingManager.getInstance().getReadTheme());
        assertTrue(near(ThemeManager.getThemeBgColor(6), shot().getPixel(1, 1)));
    }

    @Test
    public void dayNightSwitchKeepsTheDayTheme() {
        open(-1);
        v(R.id.theme_green).performClick();
        v(R.id.day_night_change_iv).performClick();
        // Night uses the colour for theme -1 and saves isNight. Switching back restores green,
        // which is theme 2.
        assertTrue(near(ThemeManager.getThemeBgColor(-1), shot().getPixel(1, 1)));
        assertTrue(SharedPreferencesUtil.getLocalInstance().getBoolean("isNight", false));
        v(R.id.day_night_change_iv).performClick();
        assertTrue(near(ThemeManager.getThemeBgColor(2), shot().getPixel(1, 1)));
    }

    @Test
    public void brightnessSeekBarDimsThePageAndIsKept() {
        open(-1);
        ((SeekBar) v(R.id.seek_bar_lightness)).setProgress(51);
        // Progress 51 gives read_light an alpha of 0.8.
        assertEquals(0.8f, v(R.id.read_light).getAlpha(), 0.01f);
        // Opening again checks that the brightness was saved, both on the seek bar and in the
        // alpha.
        open(-1);
        assertEquals(51, ((SeekBar) v(R.id.seek_bar_lightness)).getProgress());
        assertEquals(0.8f, v(R.id.read_light).getAlpha(), 0.01f);
    }

    @Test
    public void pageTurnModeAndVolumeKeysFromMoreSettings() {
        open(-1);
        v(R.id.bottom_more).performClick();
        Activity s = Robolectric.buildActivity(ReadSettingMoreActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // A turn mode is chosen and the volume-key setting is switched off.
        s.findViewById(R.id.page_mode_2).performClick();
        s.findViewById(R.id.setting_volume).performClick();
        // In this mode a tap low at the centre turns the page instead of opening the menu.
        touch(160, 420);
        assertTrue(pos()[1] > 0);
        assertNotEquals(View.VISIBLE, v(R.id.llBookReadTop).getVisibility());
        int[] p = pos();
        // With volume keys off, onKeyUp reports the key as unhandled and the position does not
        // move.
        assertFalse(a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertArrayEquals(p, pos());
    }

    @Test
    public void readingPositionKeptWhenReopened() {
        open(-1);
        touch(300, 400);
        touch(300, 400);
        int[] p = pos();
        // The position is saved when the reader finishes, then restored on the next open.
        a.finish();
        open(-1);
        assertArrayEquals(p, pos());
    }

    @Test
    public void pagingBoundariesAndCancelRestoringThePage() {
        open(-1);
        PageFactory f = w.pagefactory;
        touch(20, 50);
        assertEquals("没有上一页啦", ShadowToast.getTextOfLatestToast());
        // At the first page, prePage reports NO_PRE_PAGE.
        assertEquals(BookStatus.NO_PRE_PAGE, f.prePage());
        while (f.nextPage() == BookStatus.LOAD_SUCCESS && f.currentChapter == 0) ;
        assertEquals(1, f.currentChapter);
        int[] first = f.getPosition();
        assertEquals(BookStatus.LOAD_SUCCESS, f.prePage());
        assertEquals(0, f.currentChapter);
        // cancelPage after a prePage restores the position from before it.
        f.cancelPage();
        assertArrayEquals(first, f.getPosition());
        f.prePage();
        // prePage followed by nextPage returns to the same page.
        assertEquals(BookStatus.LOAD_SUCCESS, f.nextPage());
        assertArrayEquals(first, f.getPosition());
        w.setPageTurning(1);
        // The drag starts as a backward turn and ends moving the other way, so the position must
        // stay at that page.
        touch(150, 250, 220, 320, 300, 400, 250, 350);
        assertArrayEquals(first, pos());
        open(5);
        assertEquals(5, pos()[0]);
        // The last chapter has no page after its end.
        assertEquals(BookStatus.NO_NEXT_PAGE, w.pagefactory.nextPage());
    }

    @Test
    public void chapterTextDecipheredFromServerMatchesTheBook() throws Exception {
        open(-1);
        // Splits the stub book file on the header lines for chapters 101 and 102, keeping the text
        // between them, which is chapter 101's body.
        String body = new String(Files.readAllBytes(Paths.get("stubs/server/books.txt")), "UTF-8").split("C\\|10[12]\\|.*\n")[1];
        // The cached text frames the title with ◆ and ◇ on CRLF lines, and indents every body line
        // with two U+3000 spaces.
        assertEquals("◆\r\n第一章 求救信号\r\n◇\r\n" + body.trim().replaceAll("(?m)^", "\u3000\u3000"),
                FileUtils.readText(CacheManager.getInstance().getChapterFile("1", 101)));
    }

    @Test
    public void chapterOf50CharsOrFewerCountsAsLocked() {
        open(-1);
        CacheManager c = CacheManager.getInstance();
        // Fifty-one copies of one character. Chapter 103 gets 50 of them.
        String t51 = new String(new char[51]).replace('\0', '字');
        c.saveChapterFile("1", 102, t51);
        c.saveChapterFile("1", 103, t51.substring(1));
        // A red bitmap passed to setPayCurBitmap shows whether the pay image is drawn at the
        // bottom.
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        for (int i = 1; i < 4; i++) {
            // Event 41002 with i jumps the reader to chapter i.
            EventBus.getDefault().post(new MessageEvent(41002, i));
            settle();
            String t = FileUtils.readText(c.getChapterFile("1", 101 + i));
            assertEquals(i, pos()[0]);
            w.setPayCurBitmap(red);
            // Only i = 3 draws the pay image and the overlay. File 102 with 51 characters is read
            // as written. File 103 with 50 characters is replaced by a longer text. File 104
            // arrives as at most 50 characters ending in an ellipsis.
            assertEquals(i == 3, near(Color.RED, shot().getPixel(1, w.getHeight() - 1)));
            assertEquals(i == 3, v(R.id.pay_layout).getVisibility() == View.VISIBLE);
            if (i == 1) assertEquals(t51, t);
            else assertTrue(i == 2 ? t.length() > 51 : t.length() <= 50 && t.endsWith("……"));
        }
    }
}
