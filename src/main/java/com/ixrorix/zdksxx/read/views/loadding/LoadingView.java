/*
 * Builds its layout in code: a vertical, centered LinearLayout holding a spinner above a gray text
 * label, with no XML inflation.
 */
package com.ixrorix.zdksxx.read.views.loadding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A spinner with "加载中…" below it; swallows touches while shown. */
public class LoadingView extends LinearLayout {
    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Being clickable makes the view consume taps, so touches don't reach the views beneath it
        // while it is shown.
        setClickable(true);
        addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中…");
        text.setTextColor(0xFF888888);
        addView(text);
    }
}
