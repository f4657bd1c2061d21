/*
 * Wraps the newcomer-coupon check: a separate int code beside the inherited string status, and a
 * result holding only the isre flag.
 */
package com.ixrorix.zdksxx.entity;

import java.io.Serializable;

/** newcomerCoupons: {code:200,status,msg,result:{isre:0|1}} (isre 1 = already received). */
public class CheckNewUserEntity extends ZDBaseEntity {
    private int code;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public ResultBean getResult() {
        // Never null: a missing result reads as a fresh bean whose isre is 0.
        return result == null ? new ResultBean() : result;
    }

    public static class ResultBean implements Serializable {
        private int isre;

        public int getIsre() {
            return isre;
        }
    }
}
