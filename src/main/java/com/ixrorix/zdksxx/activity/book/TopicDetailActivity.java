/*
 * A PlainActivity screen that changes nothing but its fixed page title.
 */
package com.ixrorix.zdksxx.activity.book;

public class TopicDetailActivity extends PlainActivity {
    @Override
    protected String pageTitle() {
        return "专题详情";
    }
}
