/*
 * A PlainActivity page that only supplies its title, 打赏.
 */
package com.ixrorix.zdksxx.activity.book;

public class AwardActivity extends PlainActivity {
    @Override
    protected String pageTitle() {
        return "打赏";
    }
}
