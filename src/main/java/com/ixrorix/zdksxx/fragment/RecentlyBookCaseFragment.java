/*
 * Shows the reading history as a one-column list. It reads the history from SQLUtils into a list
 * it owns, redraws when it receives 11002, and posts 35 from the empty view's button. Like the
 * bookshelf page it loads at once in initAllViews and stays registered with EventBus from onCreate
 * to onDestroy.
 */
package com.ixrorix.zdksxx.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.activity.book.ReadActivity;
import com.ixrorix.zdksxx.adapter.BookRowAdapter;
import com.ixrorix.zdksxx.bean.ReadHistoryBean;
import com.ixrorix.zdksxx.publics.MessageEvent;
import com.ixrorix.zdksxx.utils.SQLUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/** 最近: read history, newest first; refreshed on 11002. */
public class RecentlyBookCaseFragment extends BaseFragment {
    /**
     * Final and refilled in place, so the adapter built on it always sees the current history
     * without being rebuilt.
     */
    private final List<ReadHistoryBean> mList = new ArrayList<>();
    private BookRowAdapter<ReadHistoryBean> mAdapter;
    private View mEmptyLayout;

    public static RecentlyBookCaseFragment newInstance() {
        return new RecentlyBookCaseFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContextView(R.layout.fragment_book_list);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initAllViews() {
        GridView gv = (GridView) rootView.findViewById(R.id.book_gv);
        // A single column turns the shared grid layout into rows.
        gv.setNumColumns(1);
        mAdapter = new BookRowAdapter<ReadHistoryBean>(getContext(), R.layout.item_book_row, mList) {
            @Override
            protected void bind(int position, View view, ReadHistoryBean item) {
                // The subtitle joins the writer and the last chapter read, so a record with a null
                // writer shows the word "null".
                fill(view, item.getBook_cover_path(), item.getBook_name(),
                        item.getWriter() + " · 读到：" + item.getRead_chapter());
            }
        };
        gv.setAdapter(mAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads mList by position, which matches the adapter because both use the same
                // list.
                ReadActivity.startActivity(getContext(), mList.get(position).getB_id(), -1);
            }
        });
        mEmptyLayout = rootView.findViewById(R.id.empty_layout);
        ((TextView) rootView.findViewById(R.id.empty_text)).setText("还没有阅读记录");
        rootView.findViewById(R.id.go_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageEvent(35));
            }
        });
        // History is read locally, so the loading state is skipped, as on the bookshelf page.
        isFirstLoadData = false;
        showRootView();
        reLoadData();
    }

    @Override
    public void reLoadData() {
        // Clearing before addAll stops entries from piling up when the history is reloaded several
        // times.
        mList.clear();
        // Runs the database query on the calling thread, which is the main thread both from
        // initAllViews and from the MAIN-mode event.
        mList.addAll(SQLUtils.selectReadHistory());
        mAdapter.notifyDataSetChanged();
        mEmptyLayout.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // The mAdapter check skips events that arrive before the views exist, since reLoadData
        // uses mAdapter and mEmptyLayout.
        if (event.getMessage() == 11002 && mAdapter != null) {
            reLoadData();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
