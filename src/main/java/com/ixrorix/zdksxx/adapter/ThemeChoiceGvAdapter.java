/*
 * Supplies the theme grid with one TextView per grid theme, taking the count from
 * ThemeManager.getGridThemeCount(). Position p maps to theme id p + 4 in both getItem and getView.
 * Each cell gets a rounded background in that theme's colours, plus a thick accent border and a
 * tick when its theme equals the id given to setChoice_id. setChoice_id notifies nothing, so the
 * caller must refresh the grid for the frame to move.
 */
package com.ixrorix.zdksxx.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.read.manager.ThemeManager;
import com.ixrorix.zdksxx.utils.DpiUtils;

/** The theme grid: item p is theme p + 4, drawn in its own colours; the chosen one is framed and ticked. */
public class ThemeChoiceGvAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * -1 matches no cell, because cells carry ids from 4 upward, so nothing is framed until
     * setChoice_id is called.
     */
    private int mChoice = -1;

    public ThemeChoiceGvAdapter(Context context) {
        mContext = context;
    }

    public void setChoice_id(int theme) {
        mChoice = theme;
    }

    @Override
    public int getCount() {
        return ThemeManager.getGridThemeCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns the theme id, not the position: position 0 gives theme 4.
        return position + 4;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        // Only a new view gets its 48dp height and centring; a recycled TextView keeps them, while
        // colours and text are set again below on every call.
        if (tv == null) {
            tv = new TextView(mContext);
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpiUtils.dipTopx(48)));
            tv.setGravity(Gravity.CENTER);
        }
        int theme = position + 4;
        boolean chosen = theme == mChoice;
        // A new drawable for each call, so no two cells share a background whose stroke would
        // change for both.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ThemeManager.getThemeBgColor(theme));
        bg.setCornerRadius(DpiUtils.dipTopx(4));
        // The chosen cell gets a 3dp stroke in colorAccent; every other cell gets a 1dp grey
        // stroke.
        bg.setStroke(DpiUtils.dipTopx(chosen ? 3 : 1), chosen
                ? ContextCompat.getColor(mContext, R.color.colorAccent) : 0xFFBDBDBD);
        tv.setBackground(bg);
        tv.setTextColor(ThemeManager.getThemeTextColor(theme));
        tv.setText(chosen ? "Aa ✓" : "Aa");
        return tv;
    }
}
