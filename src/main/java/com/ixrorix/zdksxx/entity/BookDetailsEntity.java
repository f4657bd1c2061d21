/*
 * Response model for the book details call, extending ZDBaseEntity with a result that wraps
 * book_info. Every class here has getters only. Prices and the chapter count are strings, with
 * initializers giving "0.00" and "0" when nothing else sets them, so callers parse them into
 * numbers themselves.
 */
package com.ixrorix.zdksxx.entity;

import java.io.Serializable;

/** book.php: {status,result:{book_info:{id,title,pic,daodu,contact,price_yj,price_yhj,single_purchase,chapter_count}}} */
public class BookDetailsEntity extends ZDBaseEntity {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    /**
     * ResultBean is Serializable, and BookInfoBean must be too, so a whole result can be put into
     * a Bundle or Intent.
     */
    public static class ResultBean implements Serializable {
        private BookInfoBean book_info;

        public BookInfoBean getBook_info() {
            return book_info;
        }

        public static class BookInfoBean implements Serializable {
            private String id;
            private String title;
            private String pic;
            private String daodu; // blurb
            private String contact; // author
            /**
             * With this default, a number parse sees "0.00" rather than null if no value was set.
             */
            private String price_yj = "0.00"; // whole-book price in yuan
            private String price_yhj = "0.00"; // discounted price, "0.00" = none
            /**
             * An int that defaults to 0, meaning not limited to whole-book sale.
             */
            private int single_purchase; // 1 = sold only as a whole book
            /**
             * A string, so a caller needing a count parses it; with the default,
             * Integer.parseInt("0") gives 0.
             */
            private String chapter_count = "0";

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

            public String getContact() {
                return contact;
            }

            public String getPrice_yj() {
                return price_yj;
            }

            public String getPrice_yhj() {
                return price_yhj;
            }

            public int getSingle_purchase() {
                return single_purchase;
            }

            public String getChapter_count() {
                return chapter_count;
            }
        }
    }
}
