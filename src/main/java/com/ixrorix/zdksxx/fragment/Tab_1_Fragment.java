/*
 * Builds the bookshelf tab: a ViewPager with sliding tabs holds a bookshelf page and a
 * recent-books page, and a separate edit panel shows every book from BookCaseManager in a
 * selectable grid. The view registers with EventBus, and message 11 swaps to the edit panel
 * through showSetting while message 12 swaps back through showBookcase. The edit panel's finish
 * button and the local delete path both post 12 to return. Grid selections are positions in
 * BookCaseManager.getAllList(), and delete turns them back into book ids, either sent in one
 * comma-joined call for logged-in users or removed one by one from the local bookshelf. onDestroy
 * unregisters and drops the pager adapter.
 */
package com.ixrorix.zdksxx.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.activity.book.SearchActivity;
import com.ixrorix.zdksxx.adapter.BookCaseSettingGvAdapter;
import com.ixrorix.zdksxx.adapter.ViewPagerFragmentAdapter;
import com.ixrorix.zdksxx.publics.Constants;
import com.ixrorix.zdksxx.publics.MessageEvent;
import com.ixrorix.zdksxx.publics.PublicApiUtils;
import com.ixrorix.zdksxx.publics.StatisticsIDs;
import com.ixrorix.zdksxx.read.manager.BookCaseManager;
import com.ixrorix.zdksxx.utils.AppUtils;
import com.ixrorix.zdksxx.utils.LogUtils;
import com.ixrorix.zdksxx.utils.SkipActivityUtil;
import com.ixrorix.zdksxx.utils.StatusBarCompat;
import com.ixrorix.zdksxx.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 书架页面，包含书架和最近两个tab
 */
public class Tab_1_Fragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in initAllViews and emptied and cleared in onDestroy.
     */
    private ViewPagerFragmentAdapter lViewPagerFragmentAdapter;


    public static Tab_1_Fragment newInstance() {
        return  new Tab_1_Fragment();
    }

    private ViewPager mViewPager;
    private TextView all;
    private TextView deleteTv;
    /**
     * setting_layout and bookcase_layout are toggled together, so exactly one of them is visible
     * after showSetting or showBookcase.
     */
    private View setting_layout;
    private View bookcase_layout;
    /**
     * Its positions are indices into BookCaseManager.getAllList(); the delete handler relies on
     * that when it turns selections into ids.
     */
    private BookCaseSettingGvAdapter mBookCaseSettingGvAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run again for the same instance when the view is rebuilt, and EventBus
        // throws if an already registered subscriber registers again.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        setContextView(R.layout.fragment_tab_1);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onVisible() {
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void reLoadData() {

    }

    @Override
    protected void initAllViews() {
        mViewPager = (ViewPager) rootView.findViewById(R.id.tab_1_viewpager);

        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        ImageView search = (ImageView) rootView.findViewById(R.id.search);
        search.setOnClickListener(this);

        // The drawable is wrapped and mutated before tinting so the tint changes only this copy,
        // not the drawable state shared with other users of the same resource.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getSoftReferenceContext(),R.drawable.icon_search));
        drawable.mutate();
        DrawableCompat.setTint(drawable,ContextCompat.getColor(getSoftReferenceContext(),R.color.md_grey_94));
        search.setImageDrawable(drawable);

        setting_layout = rootView.findViewById(R.id.setting_layout);
        //指定要操作的布局
        bookcase_layout = rootView.findViewById(R.id.book_case);

        GridView book_setting_gv = (GridView)rootView.findViewById(R.id.book_setting_gv);

        book_setting_gv.setFocusable(false);
        book_setting_gv.setFocusableInTouchMode(false);
        book_setting_gv.setHorizontalSpacing(Constants.GridSpacing);
        mBookCaseSettingGvAdapter = new BookCaseSettingGvAdapter(getSoftReferenceContext(),
                0, BookCaseManager.getInstance().getAllList());
        mBookCaseSettingGvAdapter.setOnSelectorListener(new BookCaseSettingGvAdapter.OnSelectorListener() {
            @Override
            public void selectorListChange(List<Integer> selectorList) {

                // Called by the adapter when the selection changes: no selection greys the delete
                // button, and one or more selections give it the accent colour.
                if(selectorList ==null || selectorList.isEmpty()){
                    deleteTv.setBackgroundResource(R.color.md_grey_400);
                }else{
                    deleteTv.setBackgroundResource(R.color.colorAccent);
                }
            }
        });
        book_setting_gv.setAdapter(mBookCaseSettingGvAdapter);

        //view空白占据状态栏位置
        View statusView = rootView.findViewById(R.id.status_view);
        //设置空白view跟随状态栏高度
        LinearLayout.LayoutParams statusLayoutParams = (LinearLayout.LayoutParams) statusView.getLayoutParams();
        // Makes the placeholder view as tall as the status bar, so the content below it starts
        // under the bar.
        statusLayoutParams.height = (StatusBarCompat.getStatusBarHeight(getSoftReferenceContext()));
        statusView.setLayoutParams(statusLayoutParams);


        all = (TextView) rootView.findViewById(R.id.all);
        all.setOnClickListener(this);
        rootView.findViewById(R.id.finish).setOnClickListener(this);

        deleteTv = (TextView) rootView.findViewById(R.id.delete);
        deleteTv.setOnClickListener(this);

        // Statistics for this page use one id with a sub-value: 0 when the view is built, 1 or 2
        // for tab selection, and 3 for the search click.
        PublicApiUtils.STATISTICS(StatisticsIDs.PType_8, 0);



        // No network data is loaded here, so the first-load flag is cleared and the root view
        // shown directly; onVisible and reLoadData do nothing.
        isFirstLoadData = false;
        showRootView();
        // The child pages are added through the activity's fragment manager, and onDestroy calls
        // removeAllFragment on this adapter.
        lViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(getReferenceActivity().getSupportFragmentManager());
        BookCaseFragment lBookCaseFragment = BookCaseFragment.newInstance();
        lBookCaseFragment.setFatherFragment(this);
        RecentlyBookCaseFragment lRecentlyBookCaseFragment = RecentlyBookCaseFragment.newInstance();
        lViewPagerFragmentAdapter.addFragment(lBookCaseFragment);
        lViewPagerFragmentAdapter.addFragment(lRecentlyBookCaseFragment);
        mViewPager.setAdapter(lViewPagerFragmentAdapter);

        final String[] mTitles = {"书架", "最近"};
        SlidingTabLayout sliding_tab_layout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tab_layout);
        sliding_tab_layout.setViewPager(mViewPager, mTitles);
        sliding_tab_layout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The position is zero-based, so the bookshelf tab sends 1 and the recent tab
                // sends 2.
                PublicApiUtils.STATISTICS(StatisticsIDs.PType_8, position + 1);
            }
            @Override
            public void onTabReselect(int position) {

            }
        });


    }

    /**
     * Each edit session starts with nothing selected: the select-all label is reset and the
     * adapter cleared before the panel shows, then the screen goes full screen.
     */
    public void showSetting(){
        all.setText("全选");
        mBookCaseSettingGvAdapter.cancelAll();
        mBookCaseSettingGvAdapter.notifyDataSetChanged();
        AppUtils.Vibrate(getReferenceActivity(),100);
        AppUtils.fullScreen(getActivity());
        setting_layout.setVisibility(View.VISIBLE);
        bookcase_layout.setVisibility(View.GONE);
    }

    /**
     * Undoes the full-screen mode set by showSetting and restores the dark status-bar mode; the
     * selection is not cleared here because showSetting clears it on entry.
     */
    public void showBookcase(){
        AppUtils.notFullScreen(getReferenceActivity());
        AppUtils.setMiuiStatusBarDarkMode(getReferenceActivity(), true);
        setting_layout.setVisibility(View.GONE);
        bookcase_layout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.search:
                PublicApiUtils.STATISTICS(StatisticsIDs.PType_8, 3);
                SkipActivityUtil.DoSkipToActivityByClass(getSoftReferenceContext(), SearchActivity.class);
                break;
            case R.id.all:{
                TextView v = (TextView) view;
                CharSequence text = v.getText();
                // The label doubles as state: while it reads the select-all text a tap selects
                // every book and switches the label, and any other text clears the selection and
                // restores it.
                if(text.equals("全选")){
                    mBookCaseSettingGvAdapter.addAll();
                    v.setText("取消全选");
                }else{
                    mBookCaseSettingGvAdapter.cancelAll();
                    v.setText("全选");
                }
            }
            break;
            case R.id.finish:
                // Message 12 comes back to this fragment's own onEvent, which calls showBookcase;
                // any other subscriber to 12 receives it too.
                EventBus.getDefault().post(new MessageEvent(12));
                break;
            case R.id.delete:{
                List<Integer> selectored = mBookCaseSettingGvAdapter.getSelectored();
                // Nothing selected only shows a toast, so both delete paths below always have at
                // least one index.
                if(!selectored.isEmpty()){

                    LogUtils.e(mBookCaseSettingGvAdapter.getSelectored().size());
                    if(Constants.isLogin()){
                        StringBuilder sb = new StringBuilder();
                        for (Integer integer : mBookCaseSettingGvAdapter.getSelectored()) {
                            String id = BookCaseManager.getInstance().getAllList().get(integer).getId();
                            sb.append(id);
                            sb.append(",");
                        }

                        // Drops the trailing comma the loop appends: selected ids 5 and 9 build
                        // "5,9," and send "5,9".
                        String idString = sb.substring(0, sb.toString().length() - 1);
                        PublicApiUtils.deleteBookCase(getReferenceActivity(),idString);
                    }else{
                        // All ids are read before any book is deleted, so every selected index is
                        // resolved against the same, unchanged list.
                        List<String> idList = new ArrayList<>();
                        for (Integer integer : mBookCaseSettingGvAdapter.getSelectored()) {
                            String id = BookCaseManager.getInstance().getAllList().get(integer).getId();
                            idList.add(id);
                        }
                        for (String string : idList) {
                            BookCaseManager.getInstance().deleteBookById(string);
                        }
                        ToastUtils.showToast("从书架删除成功");
                        EventBus.getDefault().post(new MessageEvent(11003));
                        EventBus.getDefault().post(new MessageEvent(21001,false));
                        // After the local delete, message 12 closes the edit panel; the other two
                        // messages go to other subscribers.
                        EventBus.getDefault().post(new MessageEvent(12));
                    }

                }else{
                    ToastUtils.showToast("请选择要删除的书");
                }

            }
            break;
        }
    }

    /**
     * Delivery on the main thread lets the handlers change view visibility whatever thread posted
     * the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent message) {
        switch (message.getMessage()) {
            case 11:
                showSetting();
                break;
            case 12:
                showBookcase();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        lViewPagerFragmentAdapter.removeAllFragment();
        lViewPagerFragmentAdapter = null;
        mViewPager = null;
    }
}
