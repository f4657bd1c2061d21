/*
 * Holds the featured-books answer as a list of SelectBookBean.
 */
package com.ixrorix.zdksxx.entity;

import java.util.ArrayList;
import java.util.List;

/** featured.php: {status,result:[{bid,title,pic,contact,daodu}]} */
public class SelectBookEntity extends ZDBaseEntity {
    private List<SelectBookBean> result;

    public List<SelectBookBean> getResult() {
        // A missing list gives a new empty list on each call.
        return result == null ? new ArrayList<SelectBookBean>() : result;
    }

    /**
     * Adds nothing to BookListItemBean; it only gives the parser a named element type.
     */
    public static class SelectBookBean extends BookListItemBean {
    }
}
