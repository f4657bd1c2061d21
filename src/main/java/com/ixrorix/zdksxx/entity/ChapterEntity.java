/*
 * Holds the parsed chapter answer: the status and msg fields come from ZDBaseEntity, and one
 * ResultBean carries the chapter text and its price and purchase flags. The JSON parser fills
 * these through the private fields, because the class has no setters apart from setTxt.
 */
package com.ixrorix.zdksxx.entity;

import java.io.Serializable;

/** chapter.php: {status,msg,result:{txt (enciphered),bi,price_yj,dy,vip,activity_title,activity_ident,
 *  activity_subscript,activity_background,price_zk}} */
public class ChapterEntity extends ZDBaseEntity {
    private ResultBean result;

    public ResultBean getResult() {
        // Returns null when the answer has no result, unlike most entities here, so callers must
        // check before reading any field.
        return result;
    }

    @Override
    public String toString() {
        // Null-safe: with no result it prints "dy=null" instead of throwing, so it can be logged
        // for any answer.
        return "ChapterEntity{status=" + getStatus() + ", dy=" + (result == null ? null : result.dy) + "}";
    }

    /**
     * Numeric flags are ints and the prices are strings, so price_yj and price_zk need parsing
     * before any arithmetic.
     */
    public static class ResultBean implements Serializable {
        private String txt;
        private int bi; // chapter price in coins
        private String price_yj;
        private int dy; // 1 = bought
        private String vip = "0"; // "1" = VIP chapter
        private String activity_title;
        private int activity_ident; // 1 = a promotion is on
        private String activity_subscript;
        private String activity_background;
        private String price_zk = "0"; // promotion price in yuan

        public String getTxt() {
            return txt;
        }

        /**
         * The only setter, so txt is the one field a caller can replace after parsing, for example
         * with the text after processing it.
         */
        public void setTxt(String txt) {
            this.txt = txt;
        }

        public int getBi() {
            return bi;
        }

        public String getPrice_yj() {
            return price_yj;
        }

        public int getDy() {
            return dy;
        }

        public String getVip() {
            return vip;
        }

        public String getActivity_title() {
            return activity_title;
        }

        public int getActivity_ident() {
            return activity_ident;
        }

        public String getActivity_subscript() {
            return activity_subscript;
        }

        public String getActivity_background() {
            return activity_background;
        }

        public String getPrice_zk() {
            return price_zk;
        }
    }
}
