/*
 * Holds a ranking answer whose result is a single flat list of BookListItemBean.
 */
package com.ixrorix.zdksxx.entity;

import java.util.ArrayList;
import java.util.List;

/** leaderboard.php flat list (wbfy, gx): {status,result:[BookListItemBean]} */
public class ClassifyTypeListEntity extends ZDBaseEntity {
    private List<BookListItemBean> result;

    public List<BookListItemBean> getResult() {
        // A missing list gives a new empty list on each call, so anything added to it is not kept.
        return result == null ? new ArrayList<BookListItemBean>() : result;
    }
}
