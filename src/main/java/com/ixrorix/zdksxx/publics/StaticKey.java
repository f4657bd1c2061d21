/*
 * Shared constants: server result codes, SharedPreferences keys for app and reader settings, and a
 * suffix for ACache keys. The result codes come as String and int with the same values, so either
 * form of a response code can be compared without conversion.
 */
package com.ixrorix.zdksxx.publics;

public class StaticKey {
    /**
     * Each code appears twice, as a String and as an int, and the two must stay equal.
     */
    public static class ResultCode {
        public static final String SUCCESS_CODE = "200";
        public static final String Relogin_CODE = "401";
        public static final int SUCCESS_CODE_INT = 200;
        public static final int Relogin_CODE_INT = 401;
    }

    /**
     * Key names for SharedPreferences entries. AUTO_BUY is a prefix and needs the book id appended
     * to form a whole key.
     */
    public static class SharedPreferencesPKey {
        public static final String FIRST_SHOW_LOGIN_DIALOG = "first_show_login_dialog";
        public static final String SECOND_OPEN_APP = "second_open_app";
        public static final String AUTO_BUY = "auto_buy_"; // + bookId
        public static final String IS_LONG_LIGHT = "is_long_light";
        public static final String LIGHT = "light";
        public static final String Line_Space = "line_space";
        public static final String PagerTurnningSharedPreferencesKey = "pager_turning";
        public static final String SHOW_NEW_USER_HB = "show_new_user_hb";
        public static final String USER_INFO = "user_info"; // logged-in user as Gson JSON
        public static final String SEX_CHANNEL = "sex_channel";
    }

    public static class ACacheKey {
        public static final String SHOW_NEW_USER_HB_TIME = "_show_new_user_hb_time"; // uid + this
    }
}
