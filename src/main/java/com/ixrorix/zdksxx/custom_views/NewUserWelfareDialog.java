/*
 * A SimpleDialog with a welfare notice. The first button opens WelfareActivity, and either button
 * then dismisses.
 */
package com.ixrorix.zdksxx.custom_views;

import android.view.View;

import com.ixrorix.zdksxx.activity.personal.WelfareActivity;
import com.ixrorix.zdksxx.utils.SkipActivityUtil;

/** New-user welfare notice; "去看看" opens the coupon centre. */
public class NewUserWelfareDialog extends SimpleDialog {

    public static NewUserWelfareDialog newInstance() {
        return new NewUserWelfareDialog();
    }

    @Override
    protected void setUp() {
        mText.setText("新用户福利：礼券已为你准备好");
        mBtn1.setText("去看看");
        mBtn2.setText("关闭");
    }

    @Override
    public void onClick(View v) {
        if (v == mBtn1) {
            // Runs before dismiss(), while the fragment is still added to its activity.
            SkipActivityUtil.DoSkipToActivityByClass(getActivity(), WelfareActivity.class);
        }
        dismiss();
    }
}
