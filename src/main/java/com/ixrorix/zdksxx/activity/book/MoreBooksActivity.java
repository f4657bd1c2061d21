/*
 * A PlainActivity page that only supplies its title, 更多好书.
 */
package com.ixrorix.zdksxx.activity.book;

public class MoreBooksActivity extends PlainActivity {
    @Override
    protected String pageTitle() {
        return "更多好书";
    }
}
