/*
 * Reuses the book package's PlainActivity and overrides only pageTitle with a fixed string.
 */
package com.ixrorix.zdksxx.activity.personal;

import com.ixrorix.zdksxx.activity.book.PlainActivity;

public class WelfareActivity extends PlainActivity {
    @Override
    protected String pageTitle() {
        return "礼券中心";
    }
}
