/*
 * One book of a list held as five strings with getters only; it is Serializable so a row can be
 * passed whole between screens.
 */
package com.ixrorix.zdksxx.entity;

import java.io.Serializable;

/** One book row of a list: {bid,title,pic,contact (author),daodu (blurb)}. */
public class BookListItemBean implements Serializable {
    /**
     * bid is the value RankRvAdapter hands to ReadActivity when a row is tapped.
     */
    private String bid;
    private String title;
    private String pic;
    private String contact;
    private String daodu;

    public String getBid() {
        return bid;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getContact() {
        return contact;
    }

    public String getDaodu() {
        return daodu;
    }
}
