/*
 * Sends the server calls that many screens share. params() builds the signed form, adding uid and
 * token from Constants.UserInfo when asked. post() sends it to HOST plus the path, and each
 * callback parses the answer into an entity. ok() tests for the success status, and relogin()
 * shows a re-login dialog for the stale-session status. Results go into Constants and are
 * announced by EventBus codes. autoLogin must run first at start, since it restores the saved user
 * that userInfo and the user-signed calls rely on.
 */
package com.ixrorix.zdksxx.publics;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixrorix.zdksxx.activity.BaseActivity;
import com.ixrorix.zdksxx.custom_views.ReLoginDialog;
import com.ixrorix.zdksxx.entity.PayInfoEntity;
import com.ixrorix.zdksxx.entity.ShareLinkEntity;
import com.ixrorix.zdksxx.entity.UpdateEntity;
import com.ixrorix.zdksxx.entity.UserInfoEntity;
import com.ixrorix.zdksxx.entity.ZDBaseEntity;
import com.ixrorix.zdksxx.read.manager.BookCaseManager;
import com.ixrorix.zdksxx.utils.SharedPreferencesUtil;
import com.ixrorix.zdksxx.utils.ToastUtils;
import com.ixrorix.zdksxx.utils.okhttp.CheckParams;
import com.ixrorix.zdksxx.utils.okhttp.EntityCallback;
import com.ixrorix.zdksxx.utils.okhttp.JsonGenericsSerializator;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import okhttp3.Call;

/** Shared server calls: login, balance, version, bookshelf sync, statistics, coupons. */
public class PublicApiUtils {
    /**
     * Every path below starts with "/" and is appended to this.
     */
    private static final String HOST = "https://books.example";
    /**
     * A one-shot flag: the next successful refreshMoney posts 71003 and clears it.
     */
    private static boolean isFc;
    /** Set right before LoginActivity opens: LoginActivity then just finishes after login (consumeOnBackPressed()). */
    public static boolean isOnBackPressed;

    public static void IsOnBackPressed() {
        // Set here and cleared by consumeOnBackPressed, so the flag is read once per set.
        isOnBackPressed = true;
    }

    /** Returns the flag and clears it. */
    public static boolean consumeOnBackPressed() {
        boolean b = isOnBackPressed;
        isOnBackPressed = false;
        return b;
    }

    public static void setIsFc(boolean fc) {
        isFc = fc;
    }

    /** Signed params (verify, key) plus uid/token when withUser and logged in. */
    private static Map<String, String> params(boolean withUser) {
        Map<String, String> map = NetParams.getMap();
        // Worked out once and used for both entries; reading the clock twice could cross a second
        // boundary and give a key that does not match verify.
        String verify = String.valueOf(NetParams.getProofReadingTime());
        map.put("verify", verify);
        map.put("key", NetParams.getKey(verify));
        // When logged out, a withUser request goes without uid and token instead of failing here.
        if (withUser && Constants.isLogin()) {
            map.put("uid", Constants.UserInfo.getResult().getId());
            map.put("token", Constants.UserInfo.getResult().getToken());
        }
        return map;
    }

    private static <T> void post(String path, Map<String, String> map, EntityCallback<T> callback) {
        OkHttpUtils.post().url(HOST + path).params(CheckParams.checkNull(map)).build().execute(callback);
    }

    private static boolean ok(ZDBaseEntity e) {
        // The constant is on the left of equals, so a null status gives false instead of throwing.
        return e != null && StaticKey.ResultCode.SUCCESS_CODE.equals(e.getStatus());
    }

    private static boolean relogin(ZDBaseEntity e, Activity activity) {
        // Returns true for the stale-session status even when no dialog is shown, so callers stop
        // either way.
        if (e == null || !StaticKey.ResultCode.Relogin_CODE.equals(e.getStatus())) return false;
        // No dialog without a live activity; the isAdded check keeps the dialog from being shown a
        // second time while it reports itself as added.
        if (activity != null && !activity.isFinishing() && !ReLoginDialog.newInstance().isAdded()) {
            ReLoginDialog.newInstance().show(activity.getFragmentManager(), "re_login");
        }
        return true;
    }

    private static void saveUser(UserInfoEntity user) {
        Constants.UserInfo = user;
        // Logging out writes "", which autoLogin later parses to nothing; otherwise the whole
        // entity, token included, is saved as JSON.
        SharedPreferencesUtil.getLocalInstance().putString(StaticKey.SharedPreferencesPKey.USER_INFO,
                user == null ? "" : new Gson().toJson(user));
    }

    /** Forgets the logged-in user (memory and saved copy). */
    public static void logout() {
        saveUser(null);
    }

    /** Restores the saved user, refreshes it (then posts 21009), loads pay info and share link. */
    public static void autoLogin(Activity activity) {
        // Restores only when nobody is logged in, so an older saved copy never replaces a live
        // user.
        if (!Constants.isLogin()) {
            try {
                // Gson returns null for the empty string that logout leaves, and malformed JSON
                // throws a RuntimeException that is ignored; either way the user stays logged out.
                UserInfoEntity saved = new Gson().fromJson(SharedPreferencesUtil.getLocalInstance()
                        .getString(StaticKey.SharedPreferencesPKey.USER_INFO, ""), UserInfoEntity.class);
                if (saved != null && saved.getResult() != null) Constants.UserInfo = saved;
            } catch (RuntimeException ignored) {
            }
        }
        // Runs after the restore so the request carries the restored uid and token; with nothing
        // restored it returns at once.
        userInfo(activity, false);
        // Pay info and the share link are fetched whether or not a user is logged in. Errors are
        // ignored and a failed answer keeps the current values.
        post("/pay_info.php", params(false), new EntityCallback<PayInfoEntity>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(PayInfoEntity response, int id) {
                // Replaced only when a result is present, so the getResult() of
                // Constants.sPayInfoEntity stays non-null.
                if (ok(response) && response.getResult() != null) Constants.sPayInfoEntity = response;
            }
        });
        post("/share_link.php", params(false), new EntityCallback<ShareLinkEntity>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(ShareLinkEntity response, int id) {
                // Same rule as pay info, so Constants.sShareLinkEntity keeps a non-null result.
                if (ok(response) && response.getResult() != null) Constants.sShareLinkEntity = response;
            }
        });
    }

    /** Reloads bi/vouchers into Constants.UserInfo and posts MessageEvent(101, bi) (and 71003 once after setIsFc(true)). */
    public static void refreshMoney(Activity activity) {
        userInfo(activity, true);
    }

    /** money false = start-up refresh: a stale token logs out silently, success posts 21009. */
    private static void userInfo(final Activity activity, final boolean money) {
        // With nobody logged in there is no uid or token to send, so nothing is requested.
        if (!Constants.isLogin()) return;
        post("/user/info.php", params(true), new EntityCallback<UserInfoEntity>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(UserInfoEntity response, int id) {
                // Checked before relogin(), so at start a stale token clears the user with no
                // dialog; the refresh path shows the dialog instead.
                if (!money && response != null && StaticKey.ResultCode.Relogin_CODE.equals(response.getStatus())) {
                    logout();
                    return;
                }
                // The last check drops answers that arrive after a logout, so a late reply cannot
                // log the user back in.
                if (relogin(response, activity) || !ok(response) || response.getResult() == null || !Constants.isLogin()) return;
                // An answer without a token keeps the current one, so later user-signed requests
                // still have it.
                if (TextUtils.isEmpty(response.getResult().getToken())) {
                    response.getResult().setToken(Constants.UserInfo.getResult().getToken());
                }
                // Saved before the events go out, so subscribers read the new balance from
                // Constants.UserInfo.
                saveUser(response);
                if (!money) {
                    EventBus.getDefault().post(new MessageEvent(21009));
                    return;
                }
                // The balance travels as a boxed Integer in the event data.
                EventBus.getDefault().post(new MessageEvent(101, response.getResult().getBi()));
                // Cleared before posting, so 71003 goes out once per setIsFc(true).
                if (isFc) {
                    isFc = false;
                    EventBus.getDefault().post(new MessageEvent(71003));
                }
            }
        });
    }

    /** Third-party login; both callers pass (finishAfter false, notify true). */
    public static void loginByThirdParty(final Activity activity, int cid, String openId, String unionid, String name,
                                         String pic, final boolean finishAfter, final boolean notify) {
        // Not user-signed, because no user is logged in yet.
        Map<String, String> map = params(false);
        map.put("cid", String.valueOf(cid));
        map.put("openid", openId);
        map.put("unionid", unionid);
        map.put("nickname", name);
        map.put("pic", pic);
        post("/user/login.php", map, new EntityCallback<UserInfoEntity>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                done(null);
            }

            @Override
            public void onResponse(UserInfoEntity response, int id) {
                done(response);
            }

            // Both outcomes end here; a network error passes null and counts as failure.
            private void done(UserInfoEntity response) {
                boolean success = ok(response) && response.getResult() != null;
                if (success) saveUser(response);
                // Only a BaseActivity with a progress dialog gets it dismissed; other activities
                // are left as they are.
                if (activity instanceof BaseActivity && ((BaseActivity) activity).progressDialog != null) {
                    ((BaseActivity) activity).progressDialog.dismiss();
                }
                ToastUtils.showToast(success ? "登录成功" : "登录失败");
                // Posted whether or not login worked, so a waiting screen can close its progress
                // either way.
                if (notify) EventBus.getDefault().post(new MessageEvent(41004));
                if (!success) return;
                // 21009 goes out only after a successful login, once the new user is saved.
                EventBus.getDefault().post(new MessageEvent(21009));
                if (finishAfter) activity.finish();
            }
        });
    }

    /** Passes the UpdateEntity on success, null otherwise. */
    public static void checkVersion(final VersionResult result) {
        // The callback gets the entity only when the status is success and a result is present; a
        // network error or a failed answer gives null, so the callback must handle null.
        post("/version.php", params(false), new EntityCallback<UpdateEntity>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                result.newVersion(null);
            }

            @Override
            public void onResponse(UpdateEntity response, int id) {
                result.newVersion(ok(response) && response.getResult() != null ? response : null);
            }
        });
    }

    /** Adds on the server (ReadActivity already added locally); toast, 21001(true), 11001("refresh"). */
    public static void addBookCase(final Activity activity, String bid) {
        // User-signed, so a logged-out caller sends the request without uid and token.
        Map<String, String> map = params(true);
        map.put("bid", bid);
        post("/p/bookcase_add.php", map, new EntityCallback<ZDBaseEntity>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(ZDBaseEntity response, int id) {
                // Errors and failed answers are silent here; only a stale session reacts, by
                // showing the dialog.
                if (relogin(response, activity) || !ok(response)) return;
                ToastUtils.showToast("加入书架成功");
                // 21001 with true tells listeners a book was added; then 11001 with "refresh"
                // follows.
                EventBus.getDefault().post(new MessageEvent(21001, true));
                EventBus.getDefault().post(new MessageEvent(11001, "refresh"));
            }
        });
    }

    /** Deletes "12,34" on the server, then locally; toast, 11003, 21001(false), 12. */
    public static void deleteBookCase(final Activity activity, final String bids) {
        Map<String, String> map = params(true);
        // Ids joined by commas, for example "12,34".
        map.put("bids", bids);
        post("/p/bookcase_delete.php", map, new EntityCallback<ZDBaseEntity>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error only shows a toast; nothing is removed locally.
                ToastUtils.showToast("删除失败");
            }

            @Override
            public void onResponse(ZDBaseEntity response, int id) {
                // A stale session leaves the local shelf untouched.
                if (relogin(response, activity)) return;
                if (!ok(response)) {
                    // Shows the server's message when it has one, and the default failure text
                    // otherwise.
                    ToastUtils.showToast(response == null || TextUtils.isEmpty(response.getMsg()) ? "删除失败" : response.getMsg());
                    return;
                }
                // Local removal happens only after the server confirms. "12,34" splits into "12"
                // and "34", and each id is removed on its own.
                for (String bid : bids.split(",")) {
                    BookCaseManager.getInstance().deleteBookById(bid);
                }
                ToastUtils.showToast("从书架删除成功");
                // 11003 makes BookCaseFragment redraw, 21001 with false marks a removal, and 12
                // comes last.
                EventBus.getDefault().post(new MessageEvent(11003));
                EventBus.getDefault().post(new MessageEvent(21001, false));
                EventBus.getDefault().post(new MessageEvent(12));
            }
        });
    }

    public static void STATISTICS(int type, int position) {
        // Not user-signed; it sends only the type and position.
        Map<String, String> map = params(false);
        map.put("type", String.valueOf(type));
        map.put("position", String.valueOf(position));
        // Fire-and-forget: both the error and the answer are ignored.
        post("/statistics.php", map, new EntityCallback<ZDBaseEntity>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(ZDBaseEntity response, int id) {
            }
        });
    }

    /** Marks the bookshelf notice rid with status ("2" = shown). */
    public static void updateMassageStatus(String status, String rid) {
        // Needs a logged-in user, because the notice belongs to that user's account.
        if (!Constants.isLogin()) return;
        Map<String, String> map = params(true);
        map.put("status", status);
        map.put("rid", rid);
        post("/p/notify_status.php", map, new EntityCallback<ZDBaseEntity>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(ZDBaseEntity response, int id) {
            }
        });
    }

    /** Claims the share coupon (type "1" moments, "2" WeChat, "3" QQ, "5" QZone), toasts, then refreshMoney. */
    public static void httpShareForCounpon(final Activity activity, String type) {
        // Returns when logged out, because the coupon goes to the current user.
        if (!Constants.isLogin()) return;
        Map<String, String> map = params(true);
        map.put("type", type);
        post("/p/share_coupon.php", map, new EntityCallback<ZDBaseEntity>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(ZDBaseEntity response, int id) {
                // A null answer or a stale session ends here, with no toast.
                if (response == null || relogin(response, activity)) return;
                // The server's message is shown whatever the status, so failures explain
                // themselves too.
                if (!TextUtils.isEmpty(response.getMsg())) ToastUtils.showToast(response.getMsg());
                // Only a successful claim refreshes the balance, which then posts 101 with the new
                // coins.
                if (ok(response)) refreshMoney(activity);
            }
        });
    }
}
