/*
 * Shows the bookshelf as a grid built from BookCaseManager's list. It loads at once from local
 * data instead of waiting for the lazy-load check. It talks to the rest of the app only through
 * EventBus codes: it posts 11 on a long press and 35 from the empty view's button. It redraws when
 * it receives 11003 or 21001, which PublicApiUtils posts after shelf changes. The registration
 * lasts from onCreate to onDestroy, so events still arrive while the view is destroyed.
 */
package com.ixrorix.zdksxx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.activity.book.ReadActivity;
import com.ixrorix.zdksxx.adapter.BookCaseSettingGvAdapter;
import com.ixrorix.zdksxx.publics.Constants;
import com.ixrorix.zdksxx.publics.MessageEvent;
import com.ixrorix.zdksxx.read.manager.BookCaseManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 书架: the shelf grid; tap reads, long press enters edit mode (11), empty offers 去书城 (35). */
public class BookCaseFragment extends BaseFragment {
    /**
     * Set only through setFatherFragment; the code shown never reads it.
     */
    private Fragment mFatherFragment;
    private BookCaseSettingGvAdapter mAdapter;
    private View mEmptyLayout;

    public static BookCaseFragment newInstance() {
        return new BookCaseFragment();
    }

    public void setFatherFragment(Fragment fatherFragment) {
        mFatherFragment = fatherFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and not in onCreateView, so shelf changes are heard even while another
        // tab is shown.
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
        gv.setHorizontalSpacing(Constants.GridSpacing);
        // The adapter gets BookCaseManager's list once; later refreshes only redraw and do not
        // hand it a new list.
        mAdapter = new BookCaseSettingGvAdapter(getContext(), 0, BookCaseManager.getInstance().getAllList());
        // Turns off the adapter's selection mode, so taps open books instead of ticking them.
        mAdapter.setSelectable(false);
        gv.setAdapter(mAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the book under the tap. -1 is passed as the third argument.
                ReadActivity.startActivity(getContext(), mAdapter.getItem(position).getId(), -1);
            }
        });
        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new MessageEvent(11));
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        mEmptyLayout = rootView.findViewById(R.id.empty_layout);
        ((TextView) rootView.findViewById(R.id.empty_text)).setText("书架还是空的");
        rootView.findViewById(R.id.go_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageEvent(35));
            }
        });
        // The shelf is local and ready, so the frame skips its loading state now and also when the
        // view is re-created.
        isFirstLoadData = false;
        showRootView();
        refresh();
    }

    private void refresh() {
        mAdapter.notifyDataSetChanged();
        // The empty layout is shown only when the adapter has no items, for example after the last
        // book is deleted.
        mEmptyLayout.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // 11003 comes after a delete and 21001 after an add or a delete. The mAdapter check
        // ignores events that arrive before initAllViews has run.
        if ((event.getMessage() == 11003 || event.getMessage() == 21001) && mAdapter != null) {
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void reLoadData() {
        // Tapping the frame's empty view only redraws; nothing is fetched.
        refresh();
    }
}
