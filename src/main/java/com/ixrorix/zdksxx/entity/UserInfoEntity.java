/*
 * Holds a login or user-info answer: id and token (which PublicApiUtils sends as uid and token),
 * the coin balance bi, the voucher count, a nickname and a picture.
 */
package com.ixrorix.zdksxx.entity;

import java.io.Serializable;

/** {status,msg,result:{id,token,bi,vouchers,nickname,pic}} */
public class UserInfoEntity extends ZDBaseEntity {
    private ResultBean result;

    public ResultBean getResult() {
        // Null when the answer has no result; Constants.isLogin() treats that as logged out.
        return result;
    }

    public static class ResultBean implements Serializable {
        private String id;
        private String token;
        private int bi;
        private int vouchers;
        private String nickname;
        private String pic;

        public String getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        /**
         * PublicApiUtils.userInfo uses this to copy the current token into a fresh answer that
         * lacks one, so the saved user still carries a token.
         */
        public void setToken(String token) {
            this.token = token;
        }

        public int getBi() {
            return bi;
        }

        public int getVouchers() {
            return vouchers;
        }
    }
}
