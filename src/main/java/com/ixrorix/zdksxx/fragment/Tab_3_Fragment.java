/*
 * Hosts a RankFragment as a child and switches its ranking period from a radio row: week is 1,
 * month is 2 and any other button is 3. It passes its own visibility on to the child, so the
 * child's lazy load follows this tab.
 */
package com.ixrorix.zdksxx.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.publics.Constants;

/** 书城: the rankings (RankFragment) under a 周榜/月榜/年榜 row. */
public class Tab_3_Fragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * Set in initAllViews; null before then, which the visibility hooks check.
     */
    private RankFragment mRankFragment;

    public static Tab_3_Fragment newInstance() {
        return new Tab_3_Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContextView(R.layout.fragment_tab_3);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initAllViews() {
        // This page loads nothing itself, so it shows its content at once.
        isFirstLoadData = false;
        showRootView();
        // After a re-creation the child manager may already hold the RankFragment, and reusing it
        // stops a second copy being added.
        mRankFragment = (RankFragment) getChildFragmentManager().findFragmentById(R.id.rank_container);
        if (mRankFragment == null) {
            // The sex channel is read once, when the child is made.
            mRankFragment = RankFragment.newInstance(Constants.getSex());
            // The ranks load when this tab is shown, not while it waits off screen.
            mRankFragment.setUserVisibleHint(getUserVisibleHint());
            getChildFragmentManager().beginTransaction().add(R.id.rank_container, mRankFragment).commit();
        }
        ((RadioGroup) rootView.findViewById(R.id.rank_period)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Skipped until the child has a view, so a period picked before the ranks exist is not
        // applied.
        if (mRankFragment.getView() != null) {
            // Example: checking the month button gives setType(2); any button other than week or
            // month, including year, gives 3.
            mRankFragment.setType(checkedId == R.id.rank_week ? 1 : checkedId == R.id.rank_month ? 2 : 3);
        }
    }

    @Override
    protected void onVisible() {
        if (mRankFragment != null) {
            // Can run before initAllViews when the pager sets the hint early, hence the null
            // check.
            mRankFragment.setUserVisibleHint(true);
        }
    }

    @Override
    protected void onInvisible() {
        if (mRankFragment != null) {
            mRankFragment.setUserVisibleHint(false);
        }
    }

    @Override
    public void reLoadData() {
    }
}
