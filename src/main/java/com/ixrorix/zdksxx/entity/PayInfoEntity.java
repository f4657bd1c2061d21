/*
 * Holds the payment and recharge addresses. It comes pre-filled, so Constants can hand out a
 * usable instance before the server answers.
 */
package com.ixrorix.zdksxx.entity;

import java.io.Serializable;

/** {status,result:{wxpay_url,alipay_url,recharge_url}}; defaults until the server answers. */
public class PayInfoEntity extends ZDBaseEntity {
    /**
     * Made eagerly, so getResult() is non-null even when no answer has come yet.
     */
    private ResultBean result = new ResultBean();

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean implements Serializable {
        /**
         * Starting values that stay in use until PublicApiUtils.autoLogin stores a successful
         * server answer in Constants.
         */
        private String wxpay_url = "https://books.example/pay/wxpay.php";
        private String alipay_url = "https://books.example/pay/alipay.php";
        private String recharge_url = "https://books.example/pay/recharge.php";

        public String getWxpay_url() {
            return wxpay_url;
        }

        public String getAlipay_url() {
            return alipay_url;
        }

        public String getRecharge_url() {
            return recharge_url;
        }
    }
}
