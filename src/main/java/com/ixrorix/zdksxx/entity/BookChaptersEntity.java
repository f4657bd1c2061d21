/*
 * Groups the table-of-contents model: the nested BookChapterBean holds one chapter's id, title and
 * vip flag, all as strings and with getters only.
 */
package com.ixrorix.zdksxx.entity;

import java.io.Serializable;

public class BookChaptersEntity {
    /** One chapter of the TOC: {id:"101",title,vip:"1"|"0"}. */
    public static class BookChapterBean implements Serializable {
        private String id;
        private String title;
        private String vip;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getVip() {
            return vip;
        }
    }
}
