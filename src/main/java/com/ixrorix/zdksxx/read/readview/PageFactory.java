/*
 * Turns a book's cached chapter files into screen pages and draws them. load() cleans a chapter's
 * text and keeps its title, fill() breaks the text from an offset into at most maxLines() lines,
 * and startBefore() finds where the previous page begins. nextPage and prePage move within a
 * chapter, or at its edges move through toChapter into the next or previous chapter. Before a
 * move, keep() saves the old page so cancelPage can undo one step. Every move and repage stores
 * {chapter, begin, end} through SettingManager and tells the listener; onDraw then paints the
 * page, a header, the battery, the time and a percentage.
 */
package com.ixrorix.zdksxx.read.readview;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.entity.BookChaptersEntity;
import com.ixrorix.zdksxx.publics.MessageEvent;
import com.ixrorix.zdksxx.publics.StaticKey;
import com.ixrorix.zdksxx.read.manager.CacheManager;
import com.ixrorix.zdksxx.read.manager.SettingManager;
import com.ixrorix.zdksxx.read.utils.FileUtils;
import com.ixrorix.zdksxx.read.utils.ScreenUtils;
import com.ixrorix.zdksxx.utils.DpiUtils;
import com.ixrorix.zdksxx.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Pages the cached chapter text into lines that fit the text area and draws the current page.
 * A position is {chapter, begin, end}: offsets into the chapter's text (paragraphs joined by '\n').
 */
public class PageFactory {
    // a locked chapter is cached as its first 50 characters (ReadActivity.CHAPTER_NUM_THRESHOLD)
    private static final int LOCKED_LENGTH = 50;

    /**
     * before and after are the title marks read from string resources; load() strips them from the
     * chapter text.
     */
    private final String bookId, bookName, before, after;
    private final List<BookChaptersEntity.BookChapterBean> chapters;
    /**
     * Text lines are laid out between top and bottom, where bottom is the view height minus 30dp,
     * and are width - 2 * margin wide.
     */
    private final int width, height, margin, top, bottom;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG), infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnReadStateChangeListener listener;
    private Bitmap bg;
    /**
     * count caps how many chapters can be reached (MAX_VALUE means all of them). failed holds the
     * chapter whose load failure was last reported, or -1 when none was.
     */
    private int bgColor = Color.WHITE, count = Integer.MAX_VALUE, battery = 100, failed = -1;
    private float lineSpace = 1f;
    /**
     * The clock is read once at construction; only setTime changes it after that.
     */
    private String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()), localPath;

    /**
     * A 0-based index into chapters.
     */
    public int currentChapter;
    public boolean isChapterChange;
    // the end of the book was reported (99998) in this touch or key press; the view clears it when one begins
    public boolean isEndReported;

    // the current page, and one step of undo for cancelPage (uText == null: nothing to undo)
    private String text, uText;
    /**
     * rawLength is the file's length before cleanup and feeds the locked-chapter check in onDraw.
     * titleLength counts the characters at the start of text that belong to the title.
     */
    private int rawLength, begin, end, uChapter, uRawLength, uBegin, uEnd, titleLength, uTitleLength;
    private List<String> lines = new ArrayList<>(), uLines;

    public PageFactory(Context ctx, String bookId, String bookName, List<BookChaptersEntity.BookChapterBean> chapters, int height) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapters = chapters;
        this.height = height;
        before = ctx.getString(R.string.befor_title_mark);
        after = ctx.getString(R.string.behind_title_mark);
        width = ScreenUtils.getScreenWidth();
        margin = DpiUtils.dipTopx(15);
        top = DpiUtils.dipTopx(36);
        bottom = height - DpiUtils.dipTopx(30);
        textPaint.setTextSize(DpiUtils.dipTopx(SettingManager.getInstance().getReadFontSize()));
        infoPaint.setTextSize(DpiUtils.dipTopx(12));
        setTextColor(0xFF333333, Color.WHITE);
        int space = SharedPreferencesUtil.getLocalInstance().getInt(StaticKey.SharedPreferencesPKey.Line_Space, 1);
        // The stored line-space choice maps 3 to 1.5, 2 to 1.2 and any other value to 1.
        lineSpace = space == 3 ? 1.5f : space == 2 ? 1.2f : 1f;
        try {
            // Registering a null receiver for the sticky battery broadcast returns the last
            // battery intent without registering anything. Its "level" serves as the starting
            // percentage.
            Intent b = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (b != null) battery = b.getIntExtra("level", 100);
        } catch (RuntimeException ignored) {
        }
    }

    public void setOnReadStateChangeListener(OnReadStateChangeListener l) {
        listener = l;
    }

    /** Opens chapter {@code chapter} at the page starting at pos[0]; 0 when it is not cached. */
    public int openBook(int chapter, int[] pos) {
        String raw = read(chapter);
        if (raw == null) return 0;
        load(chapter, raw);
        // An offset outside the cleaned text falls back to the chapter start; for example a saved
        // 5000 in a 3000-character chapter opens at 0.
        begin = pos == null || pos.length == 0 || pos[0] < 0 || pos[0] >= text.length() ? 0 : pos[0];
        end = fill(begin, lines = new ArrayList<>());
        // Opening a book clears the undo step, so cancelPage does nothing until the next move.
        uText = null;
        isChapterChange = false;
        progress();
        return 1;
    }

    public BookStatus nextPage() {
        // text is null before openBook succeeds and after recycle().
        if (text == null) return BookStatus.CHAPTER_NOT_CACHED;
        if (end < text.length()) {
            keep();
            begin = end;
            end = fill(begin, lines = new ArrayList<>());
            return moved();
        }
        // Past the last page of the last reachable chapter the event is posted once; the view
        // resets isEndReported at the next touch or key press.
        if (currentChapter >= last()) {
            if (!isEndReported) EventBus.getDefault().post(new MessageEvent(99998));
            isEndReported = true;
            return BookStatus.NO_NEXT_PAGE;
        }
        return toChapter(currentChapter + 1, false);
    }

    public BookStatus prePage() {
        if (text == null) return BookStatus.CHAPTER_NOT_CACHED;
        if (begin > 0) {
            keep();
            // The new page is the lines that end at the old begin, so its end may not line up with
            // a start that fill() would pick.
            begin = startBefore(begin);
            end = fill(begin, lines = new ArrayList<>());
            return moved();
        }
        if (currentChapter <= 0) return BookStatus.NO_PRE_PAGE;
        return toChapter(currentChapter - 1, true);
    }

    public void cancelPage() {
        // Only one step is kept, so a second call after an undo returns without doing anything.
        if (uText == null) return;
        currentChapter = uChapter;
        text = uText;
        rawLength = uRawLength;
        titleLength = uTitleLength;
        begin = uBegin;
        end = uEnd;
        lines = uLines;
        uText = null;
        progress();
    }

    private BookStatus toChapter(int chapter, boolean atEnd) {
        String raw = read(chapter);
        if (raw == null) {
            // Reports each missing chapter once. A successful load or move resets failed to -1, so
            // the same chapter can be reported again later.
            if (failed != chapter && listener != null) {
                failed = chapter;
                listener.onLoadChapterFailure(chapter);
            }
            return BookStatus.CHAPTER_NOT_CACHED;
        }
        // keep() runs only after the read succeeds, so a failed attempt leaves the undo step as it
        // was.
        keep();
        load(chapter, raw);
        begin = 0;
        // Steps page by page to the chapter's last page. With page ends at 400, 800 and a length
        // of 1000, begin goes 0 → 400 → 800 and stops there because fill reaches 1000. The e <=
        // begin test stops the loop if fill makes no progress.
        while (atEnd) { // the last page's start
            int e = fill(begin, new ArrayList<String>());
            if (e >= text.length() || e <= begin) break;
            begin = e;
        }
        end = fill(begin, lines = new ArrayList<>());
        isChapterChange = true;
        return moved();
    }

    private BookStatus moved() {
        // A successful move clears the failure memory so onLoadChapterFailure can fire again.
        failed = -1;
        progress();
        if (listener != null) listener.onPageChanged(currentChapter, begin);
        return BookStatus.LOAD_SUCCESS;
    }

    private void keep() {
        uChapter = currentChapter;
        uText = text;
        uRawLength = rawLength;
        uTitleLength = titleLength;
        uBegin = begin;
        uEnd = end;
        uLines = lines;
    }

    private void progress() {
        SettingManager.getInstance().saveReadProgress(bookId, currentChapter, begin, end);
    }

    private int last() {
        // Caps the reachable chapters at count. For example count 5 with 20 chapters makes chapter
        // 4 the last.
        return Math.min(count, chapters.size()) - 1;
    }

    /** The chapter's cached text, or null when it is not cached. */
    private String read(int chapter) {
        if (chapter < 0 || chapter > last()) return null;
        try {
            // When localPath names an existing file, that file is read whatever the chapter. A
            // chapter id that is not a number, or any other RuntimeException, gives null.
            File f = localPath != null && new File(localPath).isFile() ? new File(localPath)
                    : CacheManager.getInstance().getChapterFile(bookId, Integer.parseInt(chapters.get(chapter).getId()));
            return FileUtils.readText(f);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void load(int chapter, String raw) {
        currentChapter = chapter;
        rawLength = raw.length();
        StringBuilder sb = new StringBuilder();
        // Splits on any line break and drops paragraphs that are blank after trimming, then joins
        // the rest with single '\n' characters.
        for (String p : raw.split("\r\n|\r|\n")) {
            if (p.trim().length() > 0) sb.append(sb.length() > 0 ? "\n" : "").append(p);
        }
        text = sb.toString();
        // the chapter title stands between the marks that ReadActivity puts around it: keep the title, drop the marks
        int e = text.indexOf("\n" + after, before.length());
        titleLength = 0;
        if (text.startsWith(before + "\n") && e > before.length()) {
            titleLength = e - before.length() - 1;
            text = text.substring(before.length() + 1, e) + text.substring(e + 1 + after.length());
        }
        failed = -1;
    }

    private float lineHeight() {
        // Sets line height as a factor of the text size: 1.4 at line space 1, 1.56 at 1.2 and 1.8
        // at 1.5.
        return textPaint.getTextSize() * (0.6f + 0.8f * lineSpace);
    }

    private int maxLines() {
        // The first line needs one text size, and each further line needs one line height. For
        // example a 1500px area with 48px text and 67.2px lines gives (1500 - 48) / 67.2 = 21.6,
        // so 21 + 1 = 22 lines. The result is never below 1.
        return Math.max(1, (int) ((bottom - top - textPaint.getTextSize()) / lineHeight()) + 1);
    }

    /** Puts the lines of the page that starts at b into out; returns where the page ends. */
    private int fill(int b, List<String> out) {
        int pos = b, max = maxLines(), len = text.length();
        while (out.size() < max && pos < len) {
            int pe = text.indexOf('\n', pos);
            if (pe < 0) pe = len;
            // Skips a '\n' found at the start, such as the one left when a page began at the end
            // of a paragraph.
            if (pe == pos) {
                pos++;
                continue;
            }
            // breakText counts the characters that fit the line's width. Math.max(1, …) moves
            // forward even when not a single glyph fits, so the loop always ends.
            int n = Math.max(1, Math.min(pe - pos, textPaint.breakText(text, pos, pe, true, width - 2 * margin, null)));
            out.add(text.substring(pos, pos + n));
            pos += n;
            // A paragraph that ends on this line also uses up its '\n', which can push pos to len
            // + 1 after the last paragraph; the return clamps that.
            if (pos >= pe) pos = pe + 1;
        }
        return Math.min(pos, len);
    }

    /** Where the page that ends at b starts: the last maxLines() lines before b. */
    private int startBefore(int b) {
        // Walks back one paragraph at a time, splitting each into lines with the same width rule
        // as fill, until it has counted need lines.
        int need = maxLines(), pos = b;
        while (pos > 0) {
            // When b sits just after a '\n', the paragraph before it ends at that '\n'; otherwise
            // b cuts a paragraph, and only its part before b counts.
            int pe = text.charAt(pos - 1) == '\n' ? pos - 1 : pos;
            int ps = text.lastIndexOf('\n', pe - 1) + 1;
            List<Integer> starts = new ArrayList<>();
            int p = ps;
            do {
                starts.add(p);
                p += Math.max(1, textPaint.breakText(text, p, Math.max(p, pe), true, width - 2 * margin, null));
            } while (p < pe);
            // For example, if 22 lines are needed and this paragraph gives 30, the page starts at
            // its 9th line; with only 5 lines, 17 are still needed from the paragraphs before.
            if (starts.size() >= need) return starts.get(starts.size() - need);
            need -= starts.size();
            pos = ps;
        }
        return 0;
    }

    /** Draws the current page (or only the background when no chapter is open), then the pay overlay of a locked chapter. */
    public void onDraw(Canvas c, Bitmap pay) {
        if (c == null) return;
        if (bg != null && !bg.isRecycled()) c.drawBitmap(bg, null, new Rect(0, 0, c.getWidth(), c.getHeight()), null);
        else c.drawColor(bgColor);
        // Once recycle() has run, only the background is drawn.
        if (text == null) return;
        float size = textPaint.getTextSize(), lh = lineHeight();
        // p follows each line's start offset in text. A separating '\n' is skipped so the title
        // test below looks at the line's first character.
        for (int i = 0, p = begin; i < lines.size(); p += lines.get(i++).length()) {
            if (p < text.length() && text.charAt(p) == '\n') p++;
            // A line is bold when it starts within the first titleLength characters, that is, when
            // it belongs to the title.
            textPaint.setFakeBoldText(p < titleLength); // the title is the chapter's heading
            c.drawText(lines.get(i), margin, top + size + i * lh, textPaint);
        }
        textPaint.setFakeBoldText(false);

        String title = currentChapter < chapters.size() ? chapters.get(currentChapter).getTitle() : null;
        if (title == null) title = bookName == null ? "" : bookName;
        // The header is cut to the width that fits between the margins; it falls back to the book
        // name, or "" when both are null.
        c.drawText(title, 0, infoPaint.breakText(title, true, width - 2 * margin, null), margin, DpiUtils.dipTopx(24), infoPaint);

        float y = height - DpiUtils.dipTopx(10), bw = DpiUtils.dipTopx(20), bh = DpiUtils.dipTopx(10);
        infoPaint.setStyle(Paint.Style.STROKE);
        c.drawRect(margin, y - bh, margin + bw, y, infoPaint);
        infoPaint.setStyle(Paint.Style.FILL);
        c.drawRect(margin + bw, y - bh * 2 / 3, margin + bw + bh / 5, y - bh / 3, infoPaint);
        // The fill is clamped to 0..100, so a level out of range still draws inside the outline.
        c.drawRect(margin + 2, y - bh + 2, margin + 2 + (bw - 4) * Math.max(0, Math.min(100, battery)) / 100f, y - 2, infoPaint);
        c.drawText(time, margin + bw + DpiUtils.dipTopx(8), y, infoPaint);
        // The share of the chapter read is taken from the page end: end 750 of 1000 shows "75.0%".
        // An empty chapter shows 100%.
        String p = String.format(Locale.US, "%.1f%%", text.length() == 0 ? 100f : end * 100f / text.length());
        c.drawText(p, width - margin - infoPaint.measureText(p), y, infoPaint);

        // The pay bitmap is drawn along the bottom only for a chapter whose file holds at most
        // LOCKED_LENGTH characters.
        if (pay != null && !pay.isRecycled() && rawLength <= LOCKED_LENGTH) {
            c.drawBitmap(pay, 0, c.getHeight() - pay.getHeight(), null);
        }
    }

    public int[] getPosition() {
        // Builds a new array on every call, so callers may change it freely.
        return new int[]{currentChapter, begin, end};
    }

    public String getHeadLineStr() {
        return lines.isEmpty() ? "" : lines.get(0);
    }

    public void setTextFont(int px) {
        textPaint.setTextSize(px);
        repage();
    }

    public void setLine_space(float mult) {
        lineSpace = mult;
        repage();
    }

    private void repage() {
        if (text == null) return;
        // Lays the page out again from the same begin with the new size or spacing. The undo page
        // was laid out under the old settings, so it is dropped.
        end = fill(begin, lines = new ArrayList<>());
        uText = null;
        progress();
        if (listener != null) { listener.onPageChanged(currentChapter, begin); listener.AnimStop(); }
    }

    public void setTextColor(int textColor, int bgColor) {
        this.bgColor = bgColor;
        textPaint.setColor(textColor);
        // Info text uses the text colour with its alpha replaced by 0xAA, making it partly
        // transparent.
        infoPaint.setColor(textColor & 0x00FFFFFF | 0xAA000000);
    }

    public void setBgBitmap(Bitmap bg) {
        this.bg = bg;
    }

    public void setBattery(int level) {
        battery = level;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLocalPath(String path) {
        localPath = path;
    }

    public void setChapterChange(boolean change) {
        isChapterChange = change;
    }

    public void recycle() {
        // With text null, navigation returns CHAPTER_NOT_CACHED and onDraw draws only the
        // background until openBook runs again.
        text = null;
        uText = null;
        uLines = null;
        lines = new ArrayList<>();
    }
}
