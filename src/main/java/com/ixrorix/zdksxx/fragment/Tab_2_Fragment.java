/*
 * Shows the featured-books list for the current gender channel. The first visible load and
 * reLoadData call getSelectBooks with an empty marker, and a pull-down refresh calls it with "1",
 * which adds the pr parameter. A successful answer replaces mEntityList in place, and the ListView
 * adapter reads that same list. Tapping a row opens ReadActivity for that book's bid.
 */
package com.ixrorix.zdksxx.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.activity.book.ReadActivity;
import com.ixrorix.zdksxx.adapter.SelectBooksLvAdapter;
import com.ixrorix.zdksxx.entity.SelectBookEntity;
import com.ixrorix.zdksxx.publics.Constants;
import com.ixrorix.zdksxx.publics.NetParams;
import com.ixrorix.zdksxx.publics.StaticKey;
import com.ixrorix.zdksxx.utils.LogUtils;
import com.ixrorix.zdksxx.utils.ViewsUtils;
import com.ixrorix.zdksxx.utils.okhttp.CheckParams;
import com.ixrorix.zdksxx.utils.okhttp.EntityCallback;
import com.ixrorix.zdksxx.utils.okhttp.JsonGenericsSerializator;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 精选页面
 */
public class Tab_2_Fragment extends BaseFragment{
    /**
     * 精选书籍列表数据
     */
    private List<SelectBookEntity.SelectBookBean> mEntityList = new ArrayList<>();
    /**
     * adapter,用于列表
     */
    private SelectBooksLvAdapter mSelectBooksLvAdapter;
    private TwinklingRefreshLayout mTwinklingRefreshLayout;
    public Tab_2_Fragment() {
        // Required empty public constructor
    }

    public static Tab_2_Fragment newInstance() {
        Tab_2_Fragment fragment = new Tab_2_Fragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContextView(R.layout.fragment_tab_2);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initAllViews() {
        mTwinklingRefreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.select_refresh);
        // Load-more is turned off, so pull-down refresh is the only gesture that triggers a
        // request.
        mTwinklingRefreshLayout.setEnableLoadmore(false);
        mTwinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getSelectBooks("1");
            }
        });

        ListView select_lv = (ListView) rootView.findViewById(R.id.select_lv);
        mSelectBooksLvAdapter = new SelectBooksLvAdapter(getContext(), 0, mEntityList);
        select_lv.setAdapter(mSelectBooksLvAdapter);

        select_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes mEntityList directly, because the adapter was built
                // over that same list.
                ReadActivity.startActivity(getContext(),String.valueOf(mEntityList.get(position).getBid()),-1);
            }
        });

        ViewsUtils.setRefreshLayoutHead(getContext(), mTwinklingRefreshLayout);
    }

    @Override
    protected void onVisible() {
        // Fetches only once per instance, after the base class reports the view prepared and
        // visible, and the flag is cleared first so later visibility changes do not refetch.
        if (isPrepared && isVisible && isFirstLoadData) {
            isFirstLoadData = false;
            getSelectBooks("");
        }
    }

    @Override
    protected void onInvisible() {

    }


    @Override
    public void reLoadData() {
        getSelectBooks("");
    }



    /**
     * pr is "1" for a pull-down refresh and "" otherwise; verify and key come from one timestamp
     * so the two parameters match.
     */
    private void getSelectBooks(String pr) {
        String proofReadingTime = String.valueOf(NetParams.getProofReadingTime());
        String key = NetParams.getKey(proofReadingTime);
        Map<String, String> map = NetParams.getMap();
        map.put("verify", proofReadingTime);
        map.put("key", key);
        map.put("source", "10002");
        if(TextUtils.equals(Constants.getSex(), "3")) {//性别频道为3时按1请求
            map.put("sex_channel", "1");
        }else {
            map.put("sex_channel", Constants.getSex());
        }
        // Only the exact value "1" adds pr; the empty string from the first load or a reload sends
        // no pr parameter at all.
        if (pr.equals("1")) {
            map.put("pr", pr);//需要刷新的时候加此参数
        }
        map = CheckParams.checkNull(map);
        LogUtils.i(map);
        LogUtils.i("https://books.example/channel/featured.php");

        OkHttpUtils.post().url("https://books.example/channel/featured.php").tag(this).params(map).build()
                .execute(new EntityCallback<SelectBookEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the refresh header is closed and the root view shown, so the
                        // loading view does not stay up; the list keeps its old rows.
                        mTwinklingRefreshLayout.finishRefreshing();
                        showRootView();
                    }
                    @Override
                    public void onResponse(SelectBookEntity response, int id) {
                        // A null answer returns at once, leaving the views and the list as they
                        // were.
                        if (response == null) {
                            return;
                        }
                        showRootView();
                        mTwinklingRefreshLayout.finishRefreshing();
                        // Only the success status replaces the rows; any other status keeps the
                        // old list, though the adapter is still notified.
                        if (response.getStatus().equals(StaticKey.ResultCode.SUCCESS_CODE)) {
                            mEntityList.clear();
                            mEntityList.addAll(response.getResult());
                        }
                        mSelectBooksLvAdapter.notifyDataSetChanged();
                    }
                });
    }
}
