/*
 * Keeps the reader's settings in the "read_setting" SharedPreferences: theme, font size, auto
 * brightness, volume-key flipping, reading position per book and bookmarks per book. Per-book
 * entries use the key prefixes "progress_" and "marks_" followed by the book id. Progress is a
 * plain "chapter,start,end" string, and bookmarks are a Gson JSON list that every change reads,
 * edits and writes back whole. Writes use apply(), so they return before the data reaches disk.
 */
package com.ixrorix.zdksxx.read.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrorix.zdksxx.App;
import com.ixrorix.zdksxx.read.bean.support.BookMark;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Reader settings, reading progress and bookmarks (SharedPreferences "read_setting"). */
public class SettingManager {
    private static SettingManager sInstance;
    /**
     * Built on first getInstance, so App.getContext() must already return a context by then.
     */
    private final SharedPreferences sp = App.getContext().getSharedPreferences("read_setting", Context.MODE_PRIVATE);

    public static synchronized SettingManager getInstance() {
        if (sInstance == null) sInstance = new SettingManager();
        return sInstance;
    }

    /** {chapter (0-based), startPos, endPos}; {0,0,0} when nothing is saved. */
    public int[] getReadProgress(String bookId) {
        // Each slot stays 0 unless its part parses. Negative numbers clamp to 0 and missing or
        // extra parts are ignored. For example "3,120,-5" gives {3, 120, 0}, "7,x" gives {7, 0, 0}
        // and "2,10,20,99" gives {2, 10, 20}.
        int[] r = new int[3];
        String[] s = sp.getString("progress_" + bookId, "0,0,0").split(",");
        for (int i = 0; i < 3 && i < s.length; i++) {
            try {
                r[i] = Math.max(0, Integer.parseInt(s[i]));
            } catch (NumberFormatException ignored) {
            }
        }
        return r;
    }

    public void saveReadProgress(String bookId, int chapter, int startPos, int endPos) {
        // Values are stored without checks; getReadProgress does the cleanup when it reads them.
        sp.edit().putString("progress_" + bookId, chapter + "," + startPos + "," + endPos).apply();
    }

    /** The day theme (0..3, or 4.. from the theme grid); night (-1) is never stored here. */
    public int getReadTheme() {
        return sp.getInt("theme", 0);
    }

    public void saveReadTheme(int theme) {
        sp.edit().putInt("theme", theme).apply();
    }

    /** In dp, 12..30, default 18. */
    public int getReadFontSize() {
        // A stored value outside the range is clamped on read, not on write: a saved 40 reads back
        // as 30, and a saved 8 as 12.
        return Math.max(12, Math.min(30, sp.getInt("font_size", 18)));
    }

    public void saveFontSize(int size) {
        sp.edit().putInt("font_size", size).apply();
    }

    public void saveAutoBrightness(boolean auto) {
        sp.edit().putBoolean("auto_brightness", auto).apply();
    }

    public boolean isVolumeFlipEnable() {
        return sp.getBoolean("volume_flip", true);
    }

    public void saveVolumeFlipEnable(boolean enable) {
        sp.edit().putBoolean("volume_flip", enable).apply();
    }

    public List<BookMark> getBookMarks(String bookId) {
        List<BookMark> list = null;
        try {
            // A missing key hands null to Gson, which returns null, and a parse error is
            // swallowed; either way the caller gets a new empty list it may change.
            list = new Gson().fromJson(sp.getString("marks_" + bookId, null), new TypeToken<List<BookMark>>() {}.getType());
        } catch (RuntimeException ignored) {
        }
        return list == null ? new ArrayList<BookMark>() : list;
    }

    /** False when a mark at the same chapter and start already exists. */
    public boolean addBookMark(String bookId, BookMark mark) {
        // Only chapter and startPos make a mark unique; title, desc and endPos play no part in the
        // check.
        List<BookMark> list = getBookMarks(bookId);
        for (BookMark m : list) {
            if (m.chapter == mark.chapter && m.startPos == mark.startPos) return false;
        }
        list.add(mark);
        saveMarks(bookId, list);
        return true;
    }

    /** Removes the mark at the same chapter and start, else (the icon is per chapter) the chapter's marks. */
    public boolean deleteBookMarks(String bookId, BookMark mark) {
        List<BookMark> list = getBookMarks(bookId);
        boolean exact = false;
        // The first pass only finds whether an exact match exists, and this decides how the second
        // pass filters.
        for (BookMark m : list) exact |= m.chapter == mark.chapter && m.startPos == mark.startPos;
        boolean removed = false;
        for (Iterator<BookMark> it = list.iterator(); it.hasNext(); ) {
            BookMark m = it.next();
            // With marks (2,0) and (2,300), deleting (2,300) removes just that mark, while
            // deleting (2,50) finds no exact match and removes both chapter-2 marks.
            if (m.chapter == mark.chapter && (!exact || m.startPos == mark.startPos)) {
                it.remove();
                removed = true;
            }
        }
        // Storage is written only when something was removed, and the return value tells the
        // caller the same thing.
        if (removed) saveMarks(bookId, list);
        return removed;
    }

    private void saveMarks(String bookId, List<BookMark> list) {
        sp.edit().putString("marks_" + bookId, new Gson().toJson(list)).apply();
    }
}
