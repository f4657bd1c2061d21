/*
 * A SimpleDialog showing a bookshelf notice image. newInstance stores the picture URL in the
 * arguments, and setUp loads it with Glide into the now visible picture view. It hides the second
 * button, and any click dismisses.
 */
package com.ixrorix.zdksxx.custom_views;

import android.os.Bundle;
import android.view.View;

import com.ixrorix.zdksxx.utils.glideUtils.ImageByGlide;

/** The bookshelf notice picture. */
public class BookCaseMassageDialog extends SimpleDialog {

    /**
     * The URL goes into the fragment arguments rather than a field, so it is still there when the
     * dialog fragment is recreated.
     */
    public static BookCaseMassageDialog newInstance(String pic) {
        BookCaseMassageDialog dialog = new BookCaseMassageDialog();
        Bundle args = new Bundle();
        args.putString("pic", pic);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void setUp() {
        mText.setText("书架公告");
        mPic.setVisibility(View.VISIBLE);
        ImageByGlide.setImage(getActivity(), getArguments().getString("pic"), mPic);
        mBtn1.setText("知道了");
        mBtn2.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
