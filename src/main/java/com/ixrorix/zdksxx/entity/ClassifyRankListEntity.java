/*
 * Holds one ranking answer split into week, month and year lists of BookListItemBean, so one
 * request can fill all three periods.
 */
package com.ixrorix.zdksxx.entity;

import java.io.Serializable;
import java.util.List;

/** leaderboard.php grouped: {status,result:{week:[..],month:[..],year:[..]}} */
public class ClassifyRankListEntity extends ZDBaseEntity {
    private ResultBean result;

    public ResultBean getResult() {
        // Only the result is null-safe; each of week, month and year can still be null when its
        // key is missing.
        return result == null ? new ResultBean() : result;
    }

    public static class ResultBean implements Serializable {
        private List<BookListItemBean> week;
        private List<BookListItemBean> month;
        private List<BookListItemBean> year;

        public List<BookListItemBean> getWeek() {
            return week;
        }

        public List<BookListItemBean> getMonth() {
            return month;
        }

        public List<BookListItemBean> getYear() {
            return year;
        }
    }
}
