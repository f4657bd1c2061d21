/*
 * A PlainActivity page that only supplies its title, 书单详情.
 */
package com.ixrorix.zdksxx.activity.book;

public class BookListDetailActivity extends PlainActivity {
    @Override
    protected String pageTitle() {
        return "书单详情";
    }
}
