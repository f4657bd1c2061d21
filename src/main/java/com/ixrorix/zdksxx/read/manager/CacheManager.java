/*
 * Stores each book's files in its own folder, files/books/<bookId> under the app's private files
 * directory. The table of contents goes in toc.json as Gson JSON and each chapter's text in
 * <chapterId>.txt. Every access goes through dir(), which creates the folder on demand. Chapter
 * files resolve through App.getContext() and the TOC methods through the caller's context, but
 * both use its application context, so they share one folder.
 */
package com.ixrorix.zdksxx.read.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrorix.zdksxx.App;
import com.ixrorix.zdksxx.entity.BookChaptersEntity;
import com.ixrorix.zdksxx.read.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Chapter texts and the chapter list (TOC) of each book, as files under files/books/BOOK_ID/. */
public class CacheManager {
    private static CacheManager sInstance;

    public static synchronized CacheManager getInstance() {
        if (sInstance == null) sInstance = new CacheManager();
        return sInstance;
    }

    private File dir(Context ctx, String bookId) {
        // mkdirs runs on every call and its result is ignored; an existing folder is left
        // unchanged.
        File d = new File(ctx.getApplicationContext().getFilesDir(), "books/" + bookId);
        d.mkdirs();
        return d;
    }

    /** The saved chapter list; empty (never null) when none was saved. */
    public List<BookChaptersEntity.BookChapterBean> getTocList(Context ctx, String bookId) {
        String json = FileUtils.readText(new File(dir(ctx, bookId), "toc.json"));
        List<BookChaptersEntity.BookChapterBean> list = null;
        try {
            // When Gson returns null, as it does for null input, or throws while parsing, the
            // caller gets a new empty list.
            list = new Gson().fromJson(json, new TypeToken<List<BookChaptersEntity.BookChapterBean>>() {}.getType());
        } catch (RuntimeException ignored) {
        }
        return list == null ? new ArrayList<BookChaptersEntity.BookChapterBean>() : list;
    }

    public void saveTocList(Context ctx, String bookId, List<BookChaptersEntity.BookChapterBean> list) {
        FileUtils.writeText(new File(dir(ctx, bookId), "toc.json"), new Gson().toJson(list));
    }

    public void saveChapterFile(String bookId, int chapterId, String text) {
        // chapterId is the numeric chapter id, not the chapter's position in the list; PageFactory
        // passes the parsed BookChapterBean id.
        FileUtils.writeText(new File(dir(App.getContext(), bookId), chapterId + ".txt"), text);
    }

    /** The cached chapter's file, or null when it is not cached. */
    public File getChapterFile(String bookId, int chapterId) {
        File f = new File(dir(App.getContext(), bookId), chapterId + ".txt");
        // isFile rejects both a missing path and a directory, so callers can treat null as "not
        // cached".
        return f.isFile() ? f : null;
    }
}
