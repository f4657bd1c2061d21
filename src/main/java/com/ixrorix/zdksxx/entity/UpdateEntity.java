/*
 * Holds the version-check answer: the latest version code, its display name, the release notes and
 * the download address.
 */
package com.ixrorix.zdksxx.entity;

import java.io.Serializable;

/** {status,result:{vcode_last:"42",version,content,url}} */
public class UpdateEntity extends ZDBaseEntity {
    private ResultBean result;

    public ResultBean getResult() {
        // Can be null; PublicApiUtils.checkVersion passes this entity on only when result is
        // present.
        return result;
    }

    public static class ResultBean implements Serializable {
        /**
         * Kept as a string, so comparing it with an installed version code needs parsing first.
         */
        private String vcode_last;
        private String version;
        private String content;
        private String url;

        public String getVcode_last() {
            return vcode_last;
        }

        public String getVersion() {
            return version;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }
    }
}
