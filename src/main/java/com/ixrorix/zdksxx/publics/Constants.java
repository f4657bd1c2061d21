/*
 * Keeps app-wide state in static fields. Pixel sizes are worked out from the screen density when
 * the class loads. The logged-in user, the notice poll result and the pay and share settings are
 * written by PublicApiUtils and read across the app. The welfare flag object is made on first use.
 * init() clears the session part and stops the countdown; pay and share settings keep their last
 * values.
 */
package com.ixrorix.zdksxx.publics;

import android.content.res.Resources;

import com.ixrorix.zdksxx.bean.IsShowNewUserWelfare;
import com.ixrorix.zdksxx.entity.PayInfoEntity;
import com.ixrorix.zdksxx.entity.ShareLinkEntity;
import com.ixrorix.zdksxx.entity.SystemNotifyEntity;
import com.ixrorix.zdksxx.entity.UserInfoEntity;
import com.ixrorix.zdksxx.utils.SharedPreferencesUtil;

/** App-wide state. */
public class Constants {
    /**
     * Taken from system resources, so it works before any Context exists; it is fixed at class
     * load.
     */
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;
    /**
     * Converts dp to px and rounds to the nearest pixel: at density 2.75, 10 * 2.75 + 0.5 = 28.0,
     * which gives 28.
     */
    public static final int GridSpacing = (int) (10 * DENSITY + 0.5f);
    public static final int CoverWidth = (int) (90 * DENSITY + 0.5f);
    public static final int CoverHeight = (int) (120 * DENSITY + 0.5f);

    public static boolean isExit;
    public static boolean isCheckVersioned;
    public static boolean needKillProcess = false;
    public static UserInfoEntity UserInfo; // logged-in user, null when logged out
    public static SystemNotifyEntity systemNotifyEntity;
    // Replaced by the server's answers at start (PublicApiUtils.autoLogin); never null.
    public static PayInfoEntity sPayInfoEntity = new PayInfoEntity();
    public static ShareLinkEntity sShareLinkEntity = new ShareLinkEntity();
    private static IsShowNewUserWelfare sIsShowNewUserWelfare;

    public static boolean isLogin() {
        // Both the entity and its result must exist, so a saved answer without a result counts as
        // logged out.
        return UserInfo != null && UserInfo.getResult() != null;
    }

    /** Channel sent as sex_channel: "1", "2" or "3". */
    public static String getSex() {
        // Falls back to "1" when no channel has been saved.
        return SharedPreferencesUtil.getLocalInstance().getString(StaticKey.SharedPreferencesPKey.SEX_CHANNEL, "1");
    }

    public static IsShowNewUserWelfare getIsShowNewUserWelfare() {
        // Made on first use, so the getter returns non-null until init() clears it, and then it
        // makes a fresh one.
        if (sIsShowNewUserWelfare == null) sIsShowNewUserWelfare = new IsShowNewUserWelfare();
        return sIsShowNewUserWelfare;
    }

    public static void setIsShowNewUserWelfare(IsShowNewUserWelfare welfare) {
        sIsShowNewUserWelfare = welfare;
    }

    /** On exit: drop the session state (autoLogin restores the user on the next start). */
    public static void init() {
        // Only the in-memory user is cleared here; the saved copy stays, which is what lets
        // autoLogin restore it.
        UserInfo = null;
        systemNotifyEntity = null;
        sIsShowNewUserWelfare = null;
        // Stops the per-second countdown events.
        HBThread.newInstance().stopThread();
    }
}
