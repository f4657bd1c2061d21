package com.ixrorix.zdksxx.entity;

import java.io.Serializable;

/** A bookshelf entry: {id,title,pic,daodu}. */
public class BaseBookEntity implements Serializable {
    private String id;
    private String title;
    private String pic;
    private String daodu;

    /** A new object on every call (a factory, not a singleton). */
    public static BaseBookEntity getInstance(String id, String title, String pic, String daodu) {
        BaseBookEntity e = new BaseBookEntity();
        e.id = id;
        e.title = title;
        e.pic = pic;
        e.daodu = daodu;
        return e;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getDaodu() {
        return daodu;
    }
}
