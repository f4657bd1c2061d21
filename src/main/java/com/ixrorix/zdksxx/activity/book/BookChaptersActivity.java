/*
 * Lists a book's chapters, gathered volume by volume from the shared chapter-list singleton. On a
 * second tab it lists the saved bookmarks for BOOK_ID. Both tabs share one string adapter, which
 * showTab clears and refills. Tapping a row posts a MessageEvent on the default EventBus and
 * closes the screen: 41001 carries the bookmark, 41002 the chapter position.
 */
package com.ixrorix.zdksxx.activity.book;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.activity.BaseActivity;
import com.ixrorix.zdksxx.entity.BookChaptersEntity;
import com.ixrorix.zdksxx.entity.ZDChapterListEntity;
import com.ixrorix.zdksxx.publics.MessageEvent;
import com.ixrorix.zdksxx.read.bean.support.BookMark;
import com.ixrorix.zdksxx.read.manager.CacheManager;
import com.ixrorix.zdksxx.read.manager.SettingManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/** Table of contents (current chapter marked) and, on the second tab, the book's bookmarks. */
public class BookChaptersActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * One flat list across all volumes, so positions count straight through. For example, with
     * volumes of 10 and 5 chapters, the second volume's first chapter is position 10.
     */
    private final List<BookChaptersEntity.BookChapterBean> mChapters = new ArrayList<>();
    private List<BookMark> mMarks;
    private ArrayAdapter<String> mAdapter;
    private TextView mTabToc, mTabMark, mEmpty;
    /**
     * Position in the flat chapter list that gets the accent colour and the initial scroll; 0 when
     * the extra is missing.
     */
    private int mCurId;
    private boolean mShowMarks;

    @Override
    public void setRootView() {
        initRootView(R.layout.activity_book_chapters);
    }

    @Override
    public void doSomethingOnCreate() {
        setTitle(getIntent().getStringExtra("BOOK_NAME"));
        mCurId = getIntent().getIntExtra("CUR_ID", 0);
        for (ZDChapterListEntity.ResultBean volume : ZDChapterListEntity.getInstance().getResult()) {
            mChapters.addAll(volume.getChapter_list());
        }
        String bookId = getIntent().getStringExtra("BOOK_ID");
        // The cached list is used only when the singleton yields no chapters at all.
        if (mChapters.isEmpty()) mChapters.addAll(CacheManager.getInstance().getTocList(this, bookId)); // opened offline
        mMarks = SettingManager.getInstance().getBookMarks(bookId);
        // A null from SettingManager is treated as no bookmarks. The empty list keeps showTab and
        // onItemClick free of null checks.
        if (mMarks == null) mMarks = new ArrayList<>();

        mTabToc = (TextView) findViewById(R.id.chapters_tab_toc);
        mTabMark = (TextView) findViewById(R.id.chapters_tab_mark);
        mTabToc.setOnClickListener(this);
        mTabMark.setOnClickListener(this);
        ListView list = (ListView) findViewById(R.id.chapters_list);
        mEmpty = (TextView) findViewById(R.id.chapters_empty);
        list.setEmptyView(mEmpty);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                // Only the chapter tab highlights. On the bookmark tab, a row at position mCurId
                // stays grey.
                boolean cur = !mShowMarks && position == mCurId;
                tv.setTextColor(ContextCompat.getColor(getContext(), cur ? R.color.colorAccent : R.color.md_grey_800));
                return tv;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        // Runs only after the tabs, empty view and adapter exist, because showTab uses all of
        // them.
        showTab(false);
        // Scrolls to the current chapter, after showTab has filled the adapter.
        list.setSelection(mCurId);
        showRootView();
    }

    private void showTab(boolean marks) {
        mShowMarks = marks;
        mTabToc.setTextColor(ContextCompat.getColor(this, marks ? R.color.md_grey_500 : R.color.colorAccent));
        mTabMark.setTextColor(ContextCompat.getColor(this, marks ? R.color.colorAccent : R.color.md_grey_500));
        mEmpty.setText(marks ? "暂无书签" : "暂无章节");
        mAdapter.clear();
        if (marks) {
            // Two-line row: the title, then the description, or an empty second line when desc is
            // null.
            for (BookMark m : mMarks) mAdapter.add(m.title + "\n" + (m.desc == null ? "" : m.desc));
        } else {
            for (BookChaptersEntity.BookChapterBean c : mChapters) {
                // Only a vip value of exactly "1" adds the tag. For example, "Ch 3" with vip "1"
                // shows "Ch 3  [VIP]"; null or "0" shows the plain title.
                mAdapter.add(c.getTitle() + ("1".equals(c.getVip()) ? "  [VIP]" : ""));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any click other than the bookmark tab shows the chapter tab.
        showTab(v.getId() == R.id.chapters_tab_mark);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes whichever list the tab shows, since showTab adds rows in list
        // order.
        EventBus.getDefault().post(mShowMarks ? new MessageEvent(41001, mMarks.get(position)) : new MessageEvent(41002, position));
        finish();
    }

    @Override
    public void reLoadData() {
    }
}
