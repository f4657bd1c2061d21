/*
 * Keeps a lazily created singleton helper and exposes static reads and inserts over two tables
 * keyed by chapter id and book id. Every call goes through db(), which opens the writable database
 * on first use. Because of the primary keys, the conflict policy decides whether a second write
 * for the same id replaces the row or is dropped.
 */
package com.ixrorix.zdksxx.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrorix.zdksxx.App;
import com.ixrorix.zdksxx.bean.ChapterPriceBean;
import com.ixrorix.zdksxx.bean.ReadHistoryBean;

import java.util.ArrayList;
import java.util.List;

/** Chapter prices and read history (one row per book) in SQLite. */
public class SQLUtils extends SQLiteOpenHelper {
    private static SQLUtils sInstance;

    private SQLUtils(Context context) {
        // Schema version 1: onCreate runs only when the database file is first made, and onUpgrade
        // does nothing, so raising the version leaves existing tables as they are.
        super(context, "zdksxx.db", null, 1);
    }

    private static synchronized SQLiteDatabase db() {
        if (sInstance == null) {
            sInstance = new SQLUtils(App.getContext());
        }
        // getWritableDatabase caches the open database in the helper, so repeated calls reuse one
        // connection.
        return sInstance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE chapter_price (c_id TEXT PRIMARY KEY, price TEXT, price_yj TEXT)");
        db.execSQL("CREATE TABLE read_history (b_id TEXT PRIMARY KEY, book_name TEXT, book_cover_path TEXT,"
                + " time INTEGER, writer TEXT, chapter_num INTEGER, read_chapter TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static int conflict(boolean replace) {
        // CONFLICT_IGNORE skips the insert when the key exists and leaves the old row untouched;
        // CONFLICT_REPLACE deletes that row and inserts the new one.
        return replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE;
    }

    public static List<ChapterPriceBean> selectChapterPrice() {
        List<ChapterPriceBean> list = new ArrayList<>();
        // No selection or ordering, so every stored price row comes back in the table's own order;
        // try-with-resources closes the cursor.
        try (Cursor c = db().query("chapter_price", new String[]{"c_id", "price", "price_yj"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                ChapterPriceBean b = new ChapterPriceBean();
                b.setC_id(c.getString(0));
                b.setPrice(c.getString(1));
                b.setPrice_yj(c.getString(2));
                list.add(b);
            }
        }
        return list;
    }

    /** replace: an existing row for the chapter is replaced, else kept. */
    public static void addChapterPrice(ChapterPriceBean bean, boolean replace) {
        ContentValues v = new ContentValues();
        v.put("c_id", bean.getC_id());
        v.put("price", bean.getPrice());
        v.put("price_yj", bean.getPrice_yj());
        // Example: adding c_id "a" twice with replace false keeps the first price; with replace
        // true the second price wins.
        db().insertWithOnConflict("chapter_price", null, v, conflict(replace));
    }

    /** replace: an existing row for the book is replaced, else kept. */
    public static void addReadHistory(ReadHistoryBean bean, boolean replace) {
        ContentValues v = new ContentValues();
        v.put("b_id", bean.getB_id());
        v.put("book_name", bean.getBook_name());
        v.put("book_cover_path", bean.getBook_cover_path());
        v.put("time", bean.getTime());
        v.put("writer", bean.getWriter());
        v.put("chapter_num", bean.getChapter_num());
        v.put("read_chapter", bean.getRead_chapter());
        db().insertWithOnConflict("read_history", null, v, conflict(replace));
    }

    /** Read history, newest first. */
    public static List<ReadHistoryBean> selectReadHistory() {
        List<ReadHistoryBean> list = new ArrayList<>();
        try (Cursor c = db().query("read_history", new String[]{"b_id", "book_name", "book_cover_path", "time",
                "writer", "chapter_num", "read_chapter"}, null, null, null, null, "time DESC")) {
            while (c.moveToNext()) {
                ReadHistoryBean b = new ReadHistoryBean();
                b.setB_id(c.getString(0));
                b.setBook_name(c.getString(1));
                b.setBook_cover_path(c.getString(2));
                b.setTime(c.getLong(3));
                b.setWriter(c.getString(4));
                b.setChapter_num(c.getInt(5));
                b.setRead_chapter(c.getString(6));
                list.add(b);
            }
        }
        return list;
    }
}
