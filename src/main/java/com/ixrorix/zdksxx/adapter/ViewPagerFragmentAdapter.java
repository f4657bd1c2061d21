/*
 * Pages fragments from a list that grows through addFragment, which notifies the pager after each
 * add; getItem and getCount read the same list. removeAllFragment only empties the list and
 * notifies nothing, so callers add fragments or notify afterwards.
 */
package com.ixrorix.zdksxx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments = new ArrayList<>();

    public ViewPagerFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
        notifyDataSetChanged();
    }

    public void removeAllFragment() {
        mFragments.clear();
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below getCount(); otherwise List.get throws IndexOutOfBoundsException.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
