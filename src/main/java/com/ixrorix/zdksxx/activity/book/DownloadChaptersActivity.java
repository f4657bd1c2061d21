/*
 * A PlainActivity page that only supplies its title, 下载章节.
 */
package com.ixrorix.zdksxx.activity.book;

public class DownloadChaptersActivity extends PlainActivity {
    @Override
    protected String pageTitle() {
        return "下载章节";
    }
}
