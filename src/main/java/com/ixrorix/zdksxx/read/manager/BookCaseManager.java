/*
 * Keeps the bookshelf as a list held in memory and mirrored to the "list" entry of the "book_case"
 * SharedPreferences as Gson JSON. The constructor loads that JSON once, and every method that
 * changes the list rewrites the whole array with an asynchronous apply(). Books are matched only
 * by id, and adding a book moves it to the head, so the list holds no duplicate ids and stays
 * ordered newest first. getInstance rebuilds the singleton whenever App.getContext() returns a
 * different object.
 */
package com.ixrorix.zdksxx.read.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrorix.zdksxx.App;
import com.ixrorix.zdksxx.entity.BaseBookEntity;

import java.util.ArrayList;
import java.util.List;

/** The bookshelf: books newest first, kept as JSON in SharedPreferences. */
public class BookCaseManager {
    private static BookCaseManager sInstance;
    private final Context mContext;
    private final SharedPreferences mSp;
    private final List<BaseBookEntity> mList = new ArrayList<>();

    private BookCaseManager(Context context) {
        mContext = context;
        // The default "[]" gives an empty shelf when nothing is saved yet; a null parse result is
        // skipped for the same reason.
        mSp = context.getSharedPreferences("book_case", Context.MODE_PRIVATE);
        List<BaseBookEntity> saved = new Gson().fromJson(mSp.getString("list", "[]"),
                new TypeToken<List<BaseBookEntity>>() {}.getType());
        if (saved != null) {
            mList.addAll(saved);
        }
    }

    public static synchronized BookCaseManager getInstance() {
        // A new application context (e.g. a fresh test run) reloads from its own storage.
        if (sInstance == null || sInstance.mContext != App.getContext()) {
            sInstance = new BookCaseManager(App.getContext());
        }
        return sInstance;
    }

    /** The live list: adapters index it directly. */
    public List<BaseBookEntity> getAllList() {
        return mList;
    }

    /**
     * Compares with TextUtils.equals, so a null id matches a stored book whose id is null. Returns
     * -1 when no book has the id.
     */
    private int indexOf(String id) {
        for (int i = 0; i < mList.size(); i++) {
            if (TextUtils.equals(id, mList.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    public boolean isExistById(String id) {
        // A null id always answers false here, even though indexOf could match a book with a null
        // id.
        return id != null && indexOf(id) >= 0;
    }

    public void deleteBookById(String id) {
        int i = indexOf(id);
        if (i >= 0) {
            mList.remove(i);
            save();
        }
    }

    public void moveToFirstById(String id) {
        int i = indexOf(id);
        // i > 0 skips a book that is absent (-1) and one already first (0), so neither case writes
        // storage.
        if (i > 0) {
            mList.add(0, mList.remove(i));
            save();
        }
    }

    public void addBeanToBookCase(BaseBookEntity book) {
        addBeanToBookCaseFirst(book);
    }

    /**
     * book must be non-null. Any entry with the same id is removed before the insert, so adding a
     * book twice moves it to the top and does not duplicate it.
     */
    public void addBeanToBookCaseFirst(BaseBookEntity book) {
        int i = indexOf(book.getId());
        if (i >= 0) {
            mList.remove(i);
        }
        mList.add(0, book);
        save();
    }

    private void save() {
        mSp.edit().putString("list", new Gson().toJson(mList)).apply();
    }
}
