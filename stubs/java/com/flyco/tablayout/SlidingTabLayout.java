// Stand-in for the flyco tab layout library: title tabs bound to a ViewPager, with a sliding underline.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * Lays title tabs in a plain horizontal LinearLayout with a 3dp underline that follows
 * onPageScrolled; unlike the flyco library, which scrolls to keep the current tab in view and
 * rejects a null pager, empty titles or a count differing from the pages, this stub neither
 * scrolls nor checks.
 */
public class SlidingTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
    private final Paint mPaint = new Paint();
    private final int mSelectColor;
    private ViewPager mPager;
    private OnTabSelectListener mListener;
    private int mScrollPos;
    private float mScrollOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mSelectColor = CommonTabLayout.accentColor(context);
        mPaint.setColor(mSelectColor);
    }

    public void setViewPager(ViewPager vp, String[] titles) {
        if (mPager != null) mPager.removeOnPageChangeListener(this);
        mPager = vp;
        removeAllViews();
        int pad = dp(14);
        for (int i = 0; i < titles.length; i++) {
            final int pos = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPager.getCurrentItem() != pos) {
                        mPager.setCurrentItem(pos);
                        if (mListener != null) mListener.onTabSelect(pos);
                    } else if (mListener != null) {
                        mListener.onTabReselect(pos);
                    }
                }
            });
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        vp.addOnPageChangeListener(this);
        mScrollPos = vp.getCurrentItem();
        mScrollOffset = 0;
        select(mScrollPos);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(i == position ? mSelectColor : 0xFF888888);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mScrollPos = position;
        mScrollOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // Underline under the current tab, sliding toward the next one as the pager moves.
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mScrollPos < 0 || mScrollPos >= getChildCount()) return;
        View a = getChildAt(mScrollPos);
        float left = a.getLeft(), right = a.getRight();
        if (mScrollOffset > 0 && mScrollPos + 1 < getChildCount()) {
            View b = getChildAt(mScrollPos + 1);
            left += (b.getLeft() - left) * mScrollOffset;
            right += (b.getRight() - right) * mScrollOffset;
        }
        int inset = dp(10);
        canvas.drawRect(left + inset, getHeight() - dp(3), right - inset, getHeight(), mPaint);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
