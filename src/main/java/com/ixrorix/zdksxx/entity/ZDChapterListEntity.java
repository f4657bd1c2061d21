/*
 * Parses the chapter list answer into volumes, each holding BookChapterBean entries. It also keeps
 * one shared instance whose list can be swapped with setResult.
 */
package com.ixrorix.zdksxx.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** chapter_list.php: {status,result:[{chapter_list:[BookChapterBean]}]}; getInstance() holds the open book's list. */
public class ZDChapterListEntity extends ZDBaseEntity {
    /**
     * Made eagerly at class load; all getInstance() callers share this object and its current
     * list.
     */
    private static final ZDChapterListEntity INSTANCE = new ZDChapterListEntity();
    private List<ResultBean> result;

    public static ZDChapterListEntity getInstance() {
        return INSTANCE;
    }

    public List<ResultBean> getResult() {
        // A missing list gives a new empty list on each call, so anything added to it is lost;
        // store a list with setResult instead.
        return result == null ? new ArrayList<ResultBean>() : result;
    }

    /**
     * Replaces the whole list in one assignment; on the shared instance every reader sees the new
     * book's volumes from then on.
     */
    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /** A volume. */
    public static class ResultBean implements Serializable {
        private List<BookChaptersEntity.BookChapterBean> chapter_list;

        public List<BookChaptersEntity.BookChapterBean> getChapter_list() {
            // A volume with no chapter_list reads as empty, so a caller can loop over all volumes
            // without null checks.
            return chapter_list == null ? new ArrayList<BookChaptersEntity.BookChapterBean>() : chapter_list;
        }
    }
}
