// Stand-in for the flyco tab layout library: a row of icon+title tabs with red dots, from plain views.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * Builds each tab from plain views and recolours them in refresh; unlike the flyco library, it
 * draws no indicator under the selected tab, and setTabData accepts an empty list instead of
 * throwing.
 */
public class CommonTabLayout extends LinearLayout {
    private final ArrayList<CustomTabEntity> mTabs = new ArrayList<>();
    private final ArrayList<ImageView> mIcons = new ArrayList<>();
    private final ArrayList<TextView> mTitles = new ArrayList<>();
    private final ArrayList<View> mDots = new ArrayList<>();
    private OnTabSelectListener mListener;
    private int mCurrentTab;
    private int mSelectColor;
    private int mUnselectColor = 0xFF888888;
    private float mIconWidth = 24, mIconHeight = 24, mTextSize = 12;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mSelectColor = accentColor(context);
    }

    // The theme's accent colour (android:colorAccent), or a red when the theme has none.
    static int accentColor(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, tv, true)
                && tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return tv.data;
        }
        return 0xFFE53935;
    }

    public void setTextSelectColor(int color) {
        mSelectColor = color;
        refresh();
    }

    public void setTextUnselectColor(int color) {
        mUnselectColor = color;
        refresh();
    }

    public void setIconWidth(float dp) {
        mIconWidth = dp;
        refresh();
    }

    public void setIconHeight(float dp) {
        mIconHeight = dp;
        refresh();
    }

    public void setTextsize(float sp) {
        mTextSize = sp;
        refresh();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public void setTabData(ArrayList<CustomTabEntity> tabs) {
        mTabs.clear();
        mTabs.addAll(tabs);
        removeAllViews();
        mIcons.clear();
        mTitles.clear();
        mDots.clear();
        Context ctx = getContext();
        for (int i = 0; i < mTabs.size(); i++) {
            final int pos = i;
            LinearLayout box = new LinearLayout(ctx);
            box.setOrientation(VERTICAL);
            box.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(ctx);
            box.addView(icon);
            TextView title = new TextView(ctx);
            title.setGravity(Gravity.CENTER);
            title.setText(mTabs.get(i).getTabTitle());
            box.addView(title);
            GradientDrawable round = new GradientDrawable();
            round.setShape(GradientDrawable.OVAL);
            round.setColor(0xFFFF3B30);
            View dot = new View(ctx);
            dot.setBackground(round);
            dot.setVisibility(GONE);
            FrameLayout cell = new FrameLayout(ctx);
            cell.addView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            cell.addView(dot);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pos != mCurrentTab) {
                        setCurrentTab(pos);
                        if (mListener != null) mListener.onTabSelect(pos);
                    } else if (mListener != null) {
                        mListener.onTabReselect(pos);
                    }
                }
            });
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mIcons.add(icon);
            mTitles.add(title);
            mDots.add(dot);
        }
        refresh();
    }

    // Selects a tab without telling the listener.
    public void setCurrentTab(int position) {
        if (position == mCurrentTab && !mTabs.isEmpty()) return;
        mCurrentTab = position;
        refresh();
    }

    public ImageView getIconView(int position) {
        return mIcons.get(position);
    }

    public void showDot(int position) {
        if (position >= 0 && position < mDots.size()) mDots.get(position).setVisibility(VISIBLE);
    }

    public void hideMsg(int position) {
        if (position >= 0 && position < mDots.size()) mDots.get(position).setVisibility(GONE);
    }

    private void refresh() {
        int w = px(TypedValue.COMPLEX_UNIT_DIP, mIconWidth);
        int h = px(TypedValue.COMPLEX_UNIT_DIP, mIconHeight);
        int d = px(TypedValue.COMPLEX_UNIT_DIP, 8);
        for (int i = 0; i < mTabs.size(); i++) {
            boolean selected = i == mCurrentTab;
            CustomTabEntity tab = mTabs.get(i);
            ImageView icon = mIcons.get(i);
            icon.setLayoutParams(new LayoutParams(w, h));
            int res = selected ? tab.getTabSelectedIcon() : tab.getTabUnselectedIcon();
            if (res != 0) icon.setImageResource(res);
            TextView title = mTitles.get(i);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            title.setTextColor(selected ? mSelectColor : mUnselectColor);
            // the dot sits at the icon's top right corner
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(d, d, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            lp.leftMargin = w / 2;
            lp.topMargin = d / 2;
            mDots.get(i).setLayoutParams(lp);
        }
    }

    private int px(int unit, float value) {
        return Math.round(TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics()));
    }
}
