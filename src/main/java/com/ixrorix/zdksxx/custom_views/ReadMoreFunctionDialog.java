/*
 * A title-less DialogFragment built from dialog_read_more. Every child of share_row gets a
 * listener that dismisses and passes the child's index to shareType, so the child order in the
 * layout decides the type number. The book_case, book_award and book_detail views share one
 * listener that dismisses and passes the clicked view's id to skip.
 */
package com.ixrorix.zdksxx.custom_views;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrorix.zdksxx.R;

/** Reader "more": share targets 0..4 (Moments, WeChat, QQ, QZone, Weibo) and the shelf / award / detail links. */
public class ReadMoreFunctionDialog extends DialogFragment {
    private OnShareListener mListener;

    public interface OnShareListener {
        void shareType(int type);

        void skip(int viewId);
    }

    public void setOnShareListener(OnShareListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's title bar; theme 0 keeps the default theme for that
        // style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_read_more, container, false);
        ViewGroup row = (ViewGroup) v.findViewById(R.id.share_row);
        // The type is the child index, so the third child reports 2; adding or reordering children
        // in the layout shifts these numbers.
        for (int i = 0; i < row.getChildCount(); i++) {
            // Copied into a final local because the anonymous listener can capture only
            // effectively final values, and i changes on each pass.
            final int type = i;
            row.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dismissAllowingStateLoss avoids the exception a plain dismiss would raise if
                    // the tap lands after the activity saved its state.
                    dismissAllowingStateLoss();
                    if (mListener != null) mListener.shareType(type);
                }
            });
        }
        View.OnClickListener skip = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
                if (mListener != null) mListener.skip(view.getId());
            }
        };
        for (int id : new int[]{R.id.book_case, R.id.book_award, R.id.book_detail}) {
            v.findViewById(id).setOnClickListener(skip);
        }
        return v;
    }
}
