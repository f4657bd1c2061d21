/*
 * Holds the answer to a batch chapter purchase: buy_info plus an InfoBean with the chapter count
 * and prices. The getters are null-safe down the chain.
 */
package com.ixrorix.zdksxx.entity;

import java.io.Serializable;

/** member_chapter_batch.php: {status,msg,result:{buy_info:"ok",info:{chapter_num,discount_price,original_price}}} */
public class MemberChapterBatchEntity extends ZDBaseEntity {
    private ResultBean result;

    public ResultBean getResult() {
        // Because getResult() and getInfo() both fall back to fresh beans,
        // getResult().getInfo().getDiscount_price() gives 0 instead of throwing when the info is
        // missing.
        return result == null ? new ResultBean() : result;
    }

    public static class ResultBean implements Serializable {
        private String buy_info;
        private InfoBean info;

        /**
         * Unlike the nested getters, this one can return null.
         */
        public String getBuy_info() {
            return buy_info;
        }

        public InfoBean getInfo() {
            return info == null ? new InfoBean() : info;
        }
    }

    public static class InfoBean implements Serializable {
        private int chapter_num;
        private int discount_price; // coins
        private int original_price;

        public int getChapter_num() {
            return chapter_num;
        }

        public int getDiscount_price() {
            return discount_price;
        }

        public int getOriginal_price() {
            return original_price;
        }
    }
}
