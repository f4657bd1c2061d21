/*
 * Shows one ranking list for the gender channel passed to newInstance: a column of eight generated
 * radio buttons picks the ranking, and setType picks the week, month or year period. Each button
 * check, setType call, first visible load or reload runs initData. initData cancels any request
 * still tagged with this fragment and posts type, sex_channel and a timestamp-based key to the
 * ranking endpoint. The answer refills mBookListItemBeans in place, and RankRvAdapter renders that
 * same list. Two types return a flat list, while every other type returns lists grouped by period,
 * and rank_type chooses among those.
 */
package com.ixrorix.zdksxx.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.adapter.RankRvAdapter;
import com.ixrorix.zdksxx.entity.BookListItemBean;
import com.ixrorix.zdksxx.entity.ClassifyRankListEntity;
import com.ixrorix.zdksxx.entity.ClassifyTypeListEntity;
import com.ixrorix.zdksxx.publics.NetParams;
import com.ixrorix.zdksxx.publics.StaticKey;
import com.ixrorix.zdksxx.utils.DpiUtils;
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
 * 排行榜fragment
 */
public class RankFragment extends BaseFragment {

    /**
     * Sent as the request's "type" value; the check listener sets it from the chosen label, and
     * the default is the value the default label maps to.
     */
    private String type = "sytj";//排行类型
    /** Label of the button that type belongs to; a rebuilt view checks this one again. */
    private String checkedText = "大神榜";
    /**
     * Only the grouped-response branch of initData reads this; a value outside 1 to 3 leaves the
     * list empty after a successful answer.
     */
    private int rank_type = 1;//排行类型，1周榜，2月榜，3年榜
    /**性别频道*/
    private String sex;
    private RecyclerView lRecyclerView;

    /**
     * Built over mBookListItemBeans, so the network callbacks only have to change that list and
     * notify.
     */
    private RankRvAdapter mRankRvAdapter;

    /**
     * Stores the period and refetches at once with the current type, so a period switch shows new
     * data without touching the radio buttons.
     */
    public void setType(int rank_type){
        this.rank_type = rank_type;
        initData();
    }


    public RankFragment() {}


    /**
     * Keeps the channel in the arguments Bundle rather than a field, so a fragment the system
     * recreates can still read it in onCreateView.
     */
    public static RankFragment newInstance(String sex) {
        RankFragment fragment = new RankFragment();
        Bundle args = new Bundle();
        args.putString("sex", sex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One list instance for the fragment's whole life: callbacks clear it and add to it rather
     * than replace it, because the adapter keeps this reference.
     */
    private List<BookListItemBean> mBookListItemBeans = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            sex = getArguments().getString("sex");
        }
        LogUtils.d(sex);
        setContextView(R.layout.fragment_rank);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initAllViews() {
        // The loading view stays up until a response callback switches to the root view or the
        // empty view.
        showLoadView();
        rootView.findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
        final RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.radio_group);
        // Clears whatever children the group already holds, so a rebuilt view ends up with exactly
        // the eight generated buttons.
        radioGroup.removeAllViews();
        final String[] radioTexts = {"大神榜", "畅销榜", "打赏榜", "人气榜","新书榜", "完本榜", "更新榜", "包月榜"};

        for (final String string : radioTexts) {
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setText(string);
            radioButton.setPadding(0, DpiUtils.dipTopx(12), 0, DpiUtils.dipTopx(12));
            radioButton.setGravity(Gravity.CENTER);
            ColorStateList csl = getResources().getColorStateList(R.color.home_radio_button);
            radioButton.setTextColor(csl);
            radioButton.setBackgroundResource(R.drawable.classify_rb_bg);
            ViewsUtils.RadioButtonNullDrawable(radioButton);
            radioGroup.addView(radioButton, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The button is checked before its listener is attached, so restoring the previous
            // choice starts no request here; the first load comes from onVisible.
            if(string.equals(checkedText)){
                radioButton.setChecked(true);
            }
            radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking one button also unchecks the previous one and fires its listener
                    // with false; only the newly checked button updates state and fetches.
                    if (isChecked) {
                        checkedText = string;
                        switch (string) {
                            case "大神榜":
                                type = "sytj";
                                break;
                            case "打赏榜":
                                type = "syds";
                                break;
                            case "畅销榜":
                                type = "rqbs";
                                break;
                            case "新书榜":
                                type = "ksrd";
                                break;
                            case "人气榜":
                                type = "sylc";
                                break;
                            case "更新榜":
                                // Example: with sex "3" this label sends "ksrd", the same as the
                                // new-book label, and initData takes the grouped branch; any other
                                // channel sends "gx" and takes the flat-list branch.
                                type = sex.equals("3") ? "ksrd" : "gx";
                                break;
                            case "完本榜":
                                type = "wbfy";
                                break;
                            case "包月榜":
                                type = "by";
                                break;
                        }
                        initData();
                    }
                }
            });
        }
        lRecyclerView = (RecyclerView) rootView.findViewById(R.id.classify_rv);
        lRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        mRankRvAdapter = new RankRvAdapter(getContext(),mBookListItemBeans);
        lRecyclerView.setAdapter(mRankRvAdapter);

    }



    @Override
    protected void onVisible() {
        // Loads only once per instance, when the base class reports the view prepared and visible;
        // the flag is cleared before the request so later visibility changes do not refetch.
        if(isPrepared && isVisible && isFirstLoadData) {
            isFirstLoadData = false;
            initData();
        }
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void reLoadData() {
        initData();
    }

    private void initData() {
        // Only the latest request may fill the list: an older answer would not match the checked button.
        OkHttpUtils.getInstance().cancelTag(this);
        // verify and key are both built from one proofReadingTime value, so the two parameters
        // stay consistent with each other.
        Map<String, String> map = NetParams.getMap();
        String proofReadingTime = String.valueOf(NetParams.getProofReadingTime());
        map.put("type", type);
        map.put("key", NetParams.getKey(proofReadingTime));
        map.put("verify", proofReadingTime);
        map.put("sex_channel",sex);
        map = CheckParams.checkNull(map);
        LogUtils.i(map);
        LogUtils.i("https://books.example/leaderboard.php");
        // These two types come back as a plain list (ClassifyTypeListEntity); all other types come
        // back grouped by week, month and year (ClassifyRankListEntity).
        if(type.equals("wbfy") || type.equals("gx")){
            OkHttpUtils.post().url("https://books.example/leaderboard.php").tag(this).params(map).build()
                    .execute(new EntityCallback<ClassifyTypeListEntity>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            showEmptyView();
                        }

                        @Override
                        public void onResponse(ClassifyTypeListEntity response, int id) {
                            // The list is replaced only for a non-null answer with the success
                            // status; the root view is shown only then, and a successful but empty
                            // result switches to the empty view after notifying.
                            if(response != null){
                                if(StaticKey.ResultCode.SUCCESS_CODE.equals(response.getStatus())){
                                    showRootView();
                                    mBookListItemBeans.clear();
                                    mBookListItemBeans.addAll(response.getResult());
                                    mRankRvAdapter.notifyDataSetChanged();

                                    if(mBookListItemBeans.isEmpty()){
                                        showEmptyView();
                                    }
                                }
                            }
                        }
                    });

        }else{
            OkHttpUtils.post().url("https://books.example/leaderboard.php").tag(this).params(map).build()
                    .execute(new EntityCallback<ClassifyRankListEntity>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            showEmptyView();
                        }

                        @Override
                        public void onResponse(ClassifyRankListEntity response, int id) {
                            // In this branch the root view is shown for any answer, including null
                            // or unsuccessful ones.
                            showRootView();
                            if(response != null){
                                if(StaticKey.ResultCode.SUCCESS_CODE.equals(response.getStatus())){
                                    mBookListItemBeans.clear();
                                    // Picks one period list: for example, rank_type 2 adds only
                                    // getMonth(); if the chosen period is null the list stays
                                    // cleared and no empty view is shown.
                                    if(rank_type == 1 && response.getResult().getWeek() != null){
                                        mBookListItemBeans.addAll(response.getResult().getWeek());
                                    }else if(rank_type == 2 && response.getResult().getMonth() != null){
                                        mBookListItemBeans.addAll(response.getResult().getMonth());
                                    }else if(rank_type == 3 && response.getResult().getYear() != null){
                                        mBookListItemBeans.addAll(response.getResult().getYear());
                                    }
                                    mRankRvAdapter.notifyDataSetChanged();
                                    // Scrolls back to the first row so a newly loaded ranking
                                    // starts from its top entry.
                                    lRecyclerView.smoothScrollToPosition(0);
                                }
                            }
                        }
                    });

        }
    }


}
