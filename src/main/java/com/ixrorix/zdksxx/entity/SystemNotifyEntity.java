/*
 * Holds the notice poll answer: the id of the newest system message and a bookshelf notice with
 * its read flag, rid and picture.
 */
package com.ixrorix.zdksxx.entity;

import java.io.Serializable;

/** {status,result:{systemmessage:{id},bookshelf:{rd,rid,pic}}} */
public class SystemNotifyEntity extends ZDBaseEntity {
    private ResultBean result;

    public ResultBean getResult() {
        // Can return null, and so can each nested bean; Tab_5_Fragment checks result and
        // systemmessage in turn before reading the id.
        return result;
    }

    public static class ResultBean implements Serializable {
        private SystemMessageBean systemmessage;
        private BookshelfBean bookshelf;

        public SystemMessageBean getSystemmessage() {
            return systemmessage;
        }

        public BookshelfBean getBookshelf() {
            return bookshelf;
        }
    }

    public static class SystemMessageBean implements Serializable {
        private String id;

        public String getId() {
            return id;
        }
    }

    /**
     * rid is the value PublicApiUtils.updateMassageStatus sends to mark this notice.
     */
    public static class BookshelfBean implements Serializable {
        private int rd; // 1 = an unread bookshelf notice
        private String rid;
        private String pic;

        public int getRd() {
            return rd;
        }

        public String getRid() {
            return rid;
        }

        public String getPic() {
            return pic;
        }
    }
}
