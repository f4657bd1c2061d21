/*
 * Holds the base share address that Constants keeps, with a built-in starting value used until the
 * server's answer replaces it.
 */
package com.ixrorix.zdksxx.entity;

import java.io.Serializable;

/** {status,result:{share_link}}; share URL = share_link + bookId + "?u=" + uid. */
public class ShareLinkEntity extends ZDBaseEntity {
    /**
     * Made eagerly, so the base link can be read before any answer arrives.
     */
    private ResultBean result = new ResultBean();

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean implements Serializable {
        /**
         * The starting value ends in a slash, so the book id can be appended to it directly.
         */
        private String share_link = "https://books.example/share/";

        public String getShare_link() {
            return share_link;
        }
    }
}
