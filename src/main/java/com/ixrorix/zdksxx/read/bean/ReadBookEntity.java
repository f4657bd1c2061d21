/*
 * Holds the serializable description of a book passed to the reader, with its id, title and
 * whether it comes from local storage.
 */
package com.ixrorix.zdksxx.read.bean;

import java.io.Serializable;

public class ReadBookEntity {
    /** The book a reader opens (INTENT_BEAN extra). */
    public static class ReadBookBean implements Serializable {
        public String id;
        public String title;
        /**
         * Written through setFromSD, since the bean-style setter drops the "is" prefix.
         */
        public boolean isFromSD;

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setFromSD(boolean fromSD) {
            isFromSD = fromSD;
        }
    }
}
