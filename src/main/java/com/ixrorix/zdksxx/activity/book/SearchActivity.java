/*
 * A PlainActivity screen that changes nothing but its fixed page title.
 */
package com.ixrorix.zdksxx.activity.book;

public class SearchActivity extends PlainActivity {
    @Override
    protected String pageTitle() {
        return "搜索";
    }
}
