/*
 * Hosts the home screen: a pager of five fragments that can't be swiped, kept in step with a
 * bottom tab bar, plus the start-up work around it. doSomethingOnCreate routes an optional launch
 * map to a detail, pay or reader screen, builds the pager and tab bar, and schedules a one-time
 * login prompt. That prompt's choice flows through UMShareAPI and authListener into a third-party
 * login. doSomethingOnResume runs a delayed version check guarded by a process-wide flag. EventBus
 * messages handled in onEvent hide or show the tab bar, switch pages, and fetch the notice data
 * that getBookCaseMassage turns into tab badges and the bookshelf notice dialog.
 */
package com.ixrorix.zdksxx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.activity.book.BookDetailActivity;
import com.ixrorix.zdksxx.activity.book.BookListDetailActivity;
import com.ixrorix.zdksxx.activity.book.ReadActivity;
import com.ixrorix.zdksxx.activity.book.TopicDetailActivity;
import com.ixrorix.zdksxx.adapter.ViewPagerFragmentAdapter;
import com.ixrorix.zdksxx.custom_views.BookCaseMassageDialog;
import com.ixrorix.zdksxx.custom_views.CustomScrollViewPager;
import com.ixrorix.zdksxx.custom_views.LoginInDialog;
import com.ixrorix.zdksxx.custom_views.NewUserWelfareDialog;
import com.ixrorix.zdksxx.custom_views.TabEntity;
import com.ixrorix.zdksxx.custom_views.UpdateDialog;
import com.ixrorix.zdksxx.entity.SystemNotifyEntity;
import com.ixrorix.zdksxx.entity.UpdateEntity;
import com.ixrorix.zdksxx.fragment.Tab_1_Fragment;
import com.ixrorix.zdksxx.fragment.Tab_2_Fragment;
import com.ixrorix.zdksxx.fragment.Tab_3_Fragment;
import com.ixrorix.zdksxx.fragment.Tab_4_Fragment;
import com.ixrorix.zdksxx.fragment.Tab_5_Fragment;
import com.ixrorix.zdksxx.publics.Constants;
import com.ixrorix.zdksxx.publics.MessageEvent;
import com.ixrorix.zdksxx.publics.NetParams;
import com.ixrorix.zdksxx.publics.PublicApiUtils;
import com.ixrorix.zdksxx.publics.StaticKey;
import com.ixrorix.zdksxx.publics.VersionResult;
import com.ixrorix.zdksxx.utils.AppUtils;
import com.ixrorix.zdksxx.utils.DpiUtils;
import com.ixrorix.zdksxx.utils.LogUtils;
import com.ixrorix.zdksxx.utils.SharedPreferencesUtil;
import com.ixrorix.zdksxx.utils.SkipActivityUtil;
import com.ixrorix.zdksxx.utils.ToastUtils;
import com.ixrorix.zdksxx.utils.ViewsUtils;
import com.ixrorix.zdksxx.utils.okhttp.CheckParams;
import com.ixrorix.zdksxx.utils.okhttp.EntityCallback;
import com.ixrorix.zdksxx.utils.okhttp.JsonGenericsSerializator;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Holds five tabs whose order matches both the pager's fragments and icon_ids, so a tab
     * position doubles as a page index and an icon index.
     */
    private CommonTabLayout mCommonTabLayout;
    /**
     * Swiping is turned off in initViewPage, so pages change only through the tab bar or onEvent.
     */
    private CustomScrollViewPager mViewPager;

    /**
     * Time of the last back press that armed the exit; onBackPressed compares against it.
     */
    private long clickTime;
    /**
     * Set once the bookshelf notice dialog has been shown, so it appears at most once per instance
     * of this activity; it also keeps the tab 0 dot hidden after that.
     */
    private boolean haveShowSystemMassage = false;
    /**
     * Index of the page and tab selected at start; 1 is the second of the five tabs.
     */
    private int initPage = 1;
    /**
     * Raw Y of the current gesture's anchor, set on ACTION_DOWN and read on ACTION_MOVE in
     * dispatchTouchEvent.
     */
    private float downY;
    private BookCaseMassageDialog bookCaseMassageDialog;
    private UpdateDialog mUpdateDialog;
    private LoginInDialog mLoginInDialog;
    private ViewPagerFragmentAdapter lViewPagerFragmentAdapter;
    /**
     * Set when an update is found while the activity is not resumed; doSomethingOnResume then
     * shows the stored dialog and clears it.
     */
    private boolean needShowUpdateDialog = false;

    private UMShareAPI mUMShareAPI;
    /**
     * Login option picked in the login dialog (1 or 3); kept here because authListener forwards it
     * to loginByThirdParty once authorization completes.
     */
    private int cid;

    @Override
    public void setRootView() {
        // EventBus is registered here, so onEvent can receive messages from this point on.
        initRootView(R.layout.activity_main);
        mUMShareAPI = UMShareAPI.get(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void doSomethingOnCreate() {
        // Cleared on each start; onBackPressed sets it when the user leaves through the double
        // back press.
        Constants.isExit = false;
        PublicApiUtils.autoLogin(this);
        // The extra must be a Map when present. With book_id set and type empty it opens the book
        // detail; with type set but id empty it opens the pay screen; otherwise it is routed by
        // type. An unknown type opens nothing, and the home screen is still built below.
        Object lIntentExtra = getIntent().getSerializableExtra("intent");
        if (lIntentExtra != null) {
            Map lMap = (Map) lIntentExtra;
            String bookId = (String) lMap.get("book_id");
            String type = (String) lMap.get("type");
            String id = (String) lMap.get("id");
            if (!TextUtils.isEmpty(bookId) && TextUtils.isEmpty(type)) {
                SkipActivityUtil.DoSkipToActivityByClass(getSoftReferenceContext(), BookDetailActivity.class, lMap);
            } else if (!TextUtils.isEmpty(type)) {
                if (TextUtils.isEmpty(id)) {
                    SkipActivityUtil.skipToPayActivity(this);
                } else {
                    switch (type) {
                        case "zt":
                            SkipActivityUtil.DoSkipToActivityByClass(getSoftReferenceContext(), TopicDetailActivity.class, lMap);
                            break;
                        case "bl":
                            SkipActivityUtil.DoSkipToActivityByClass(getSoftReferenceContext(), BookListDetailActivity.class, lMap);
                            break;
                        case "read":
                            ReadActivity.startActivity(this, id, -1);
                            break;
                    }
                }
            }
        } else {
            LogUtils.e("没有跳转到指定页");
        }
        initViewPage();
        initTabLayout();
        showRootView();
        isShowActionBar(false);
        // Runs 2000 ms after creation. FIRST_SHOW_LOGIN_DIALOG reads as true until stored; both
        // branches store false, so the prompt appears at most once while the preference is kept,
        // and only to a user who is logged out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SharedPreferencesUtil.getLocalInstance().getBoolean(StaticKey.SharedPreferencesPKey.FIRST_SHOW_LOGIN_DIALOG, true)
                        && !Constants.isLogin()) {
                    //去登陆
                    mLoginInDialog = LoginInDialog.newInstance();
                    mLoginInDialog.setOnLoginListener(new LoginInDialog.OnLoginListener() {
                        @Override
                        public void login(int i) {
                            // Only options 1 and 3 start authorization; each shows the progress
                            // dialog, which authListener dismisses on error or cancel.
                            switch (i) {
                                case 1:
                                    cid = 1;
                                    progressDialog.show();
                                    mUMShareAPI.getPlatformInfo(MainActivity.this, SHARE_MEDIA.QQ, authListener);
                                    break;
                                case 3:
                                    cid = 3;
                                    progressDialog.show();
                                    mUMShareAPI.getPlatformInfo(MainActivity.this, SHARE_MEDIA.WEIXIN, authListener);

                                    break;
                            }
                        }
                    });
                    // The isDestroyed check keeps the dialog from showing on an activity torn down
                    // during the 2-second delay.
                    if (!isDestroyed() && !mLoginInDialog.isAdded()) {
                        mLoginInDialog.show(getFragmentManager(), "login_in_dialog");
                    }
                    SharedPreferencesUtil.getLocalInstance().putBoolean(StaticKey.SharedPreferencesPKey.FIRST_SHOW_LOGIN_DIALOG, false);
                } else {
                    SharedPreferencesUtil.getLocalInstance().putBoolean(StaticKey.SharedPreferencesPKey.FIRST_SHOW_LOGIN_DIALOG, false);
                }

            }
        }, 2000);

        // Runs right away, before the delayed task above has stored false. On the very first
        // launch the flag is still true and this block is skipped; on later launches it runs while
        // SECOND_OPEN_APP is still true. A logged-out user has SECOND_OPEN_APP cleared here. A
        // logged-in user keeps it true, which lets event 71003 show the new-user dialog later.
        if (!SharedPreferencesUtil.getLocalInstance().getBoolean(StaticKey.SharedPreferencesPKey.FIRST_SHOW_LOGIN_DIALOG, true)
                && SharedPreferencesUtil.getLocalInstance().getBoolean(StaticKey.SharedPreferencesPKey.SECOND_OPEN_APP, true)) {
            LogUtils.d("第二次进入");
            if (!Constants.isLogin()) {
                LogUtils.d("未登录");
                SharedPreferencesUtil.getLocalInstance().putBoolean(StaticKey.SharedPreferencesPKey.SECOND_OPEN_APP, false);
            } else {
                LogUtils.d("已登录");
                PublicApiUtils.setIsFc(true);
                PublicApiUtils.refreshMoney(getSoftReferenceActivity());
            }
        }
    }

    @Override
    public void doSomethingOnResume() {
        // Constants.isCheckVersioned outlives this activity and is reset only on exit through
        // onBackPressed, so returning to this screen does not repeat the check.
        if (!Constants.isCheckVersioned) {
            checkVersion(this);
            Constants.isCheckVersioned = true;
        }
        // Shows an update dialog found while the activity was paused. It is cleared only when a
        // dialog exists to show.
        if (needShowUpdateDialog) {
            if (mUpdateDialog != null) {
                mUpdateDialog.show(getFragmentManager(), "version dialog");
                needShowUpdateDialog = false;
            }
        }
    }

    /**
     * Queries the latest version after a 3000 ms delay and compares its code with the installed
     * one. For example, vcode_last "12" against an installed code of 10 creates the update dialog;
     * "10" or an empty value does nothing.
     */
    private void checkVersion(final Activity pActivity) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PublicApiUtils.checkVersion(new VersionResult() {
                    @Override
                    public void newVersion(UpdateEntity entity) {
                        // The callback can arrive after the activity is gone, so a destroyed
                        // activity ends it here.
                        if (entity == null || pActivity.isDestroyed()) {
                            return;
                        }
                        String vcode_last = entity.getResult().getVcode_last();
                        if (TextUtils.isEmpty(vcode_last)) {
                            return;
                        }
                        // vcode_last must parse as an int here, or parseInt throws.
                        if (Integer.parseInt(vcode_last) > AppUtils.getVersionCode(pActivity)) {
                            mUpdateDialog = UpdateDialog.newInstance(entity.getResult());
                            // Showing a dialog fragment while not resumed is avoided; the flag
                            // defers it to doSomethingOnResume.
                            if (isResume) {
                                mUpdateDialog.show(getFragmentManager(), "version dialog");
                            } else {
                                needShowUpdateDialog = true;
                            }

                        }
                    }
                });
            }
        }, 3000);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Builds the five tab fragments in the same order as the tab entries and icon_ids, and opens
     * at initPage.
     */
    private void initViewPage() {
        Tab_1_Fragment lTab_1_Fragment = Tab_1_Fragment.newInstance();
        Tab_2_Fragment lTab_2_Fragment = Tab_2_Fragment.newInstance();
        Tab_3_Fragment lTab_3_Fragment = Tab_3_Fragment.newInstance();
        Tab_4_Fragment lTab_4_Fragment = Tab_4_Fragment.newInstance();
        Tab_5_Fragment lTab_5_Fragment = Tab_5_Fragment.newInstance();
        mViewPager = (CustomScrollViewPager) findViewById(R.id.viewpager);
        mViewPager.setScroll(false);
        lViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
        lViewPagerFragmentAdapter.addFragment(lTab_1_Fragment);
        lViewPagerFragmentAdapter.addFragment(lTab_2_Fragment);
        lViewPagerFragmentAdapter.addFragment(lTab_3_Fragment);
        lViewPagerFragmentAdapter.addFragment(lTab_4_Fragment);
        lViewPagerFragmentAdapter.addFragment(lTab_5_Fragment);
        mViewPager.setAdapter(lViewPagerFragmentAdapter);
        mViewPager.setCurrentItem(initPage);
        // A limit of 4 keeps all five fragments alive, so switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Mirrors page changes made in code, such as events 34 and 35, onto the tab bar.
                mCommonTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    /**
     * Builds the bottom bar with five tabs whose order must match the fragments in initViewPage
     * and the entries of icon_ids.
     */
    private void initTabLayout() {
        mCommonTabLayout = (CommonTabLayout) findViewById(R.id.home_tab_layout);
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        tabEntities.add(new TabEntity("书架", R.drawable.tabbar_bookshelf_sele, R.drawable.tabbar_bookshelf));
        tabEntities.add(new TabEntity("专题", R.drawable.tabbar_recommend_sele, R.drawable.tabbar_recommend));
        tabEntities.add(new TabEntity("书城", R.drawable.tabbar_jx_sele, R.drawable.tabbar_jx));
        tabEntities.add(new TabEntity("发现", R.drawable.tabbar_find_sele, R.drawable.tabbar_find));
        tabEntities.add(new TabEntity("我的", R.drawable.tabbar_mine_sele, R.drawable.tabbar_mine));

        mCommonTabLayout.setTextSelectColor(ContextCompat.getColor(this, R.color.colorAccent));
        mCommonTabLayout.setTextUnselectColor(ContextCompat.getColor(this, R.color.gray));
        mCommonTabLayout.setIconHeight(25);
        mCommonTabLayout.setIconWidth(25);
        mCommonTabLayout.setTextsize(10);
        mCommonTabLayout.setTabData(tabEntities);
        mCommonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tints the selected icon with the accent color by reading icon_ids at the same
                // position.
                mCommonTabLayout.getIconView(position).setImageDrawable(ViewsUtils.changeDrawableColor(ContextCompat.getDrawable(getSoftReferenceContext(), icon_ids[position]), ContextCompat.getColor(getSoftReferenceContext(), R.color.colorAccent)));
                if (bookCaseMassageDialog != null && bookCaseMassageDialog.isVisible()) {

                } else {
                    // Page change and statistics are skipped while the bookshelf notice dialog is
                    // visible.
                    mViewPager.setCurrentItem(position, false);
                    // Reports the tab as a 1-based index, so position 0 is sent as 1.
                    PublicApiUtils.STATISTICS(1, position + 1);
                    LogUtils.i(position);
                    // The bookshelf notice appears only when tab 0 is chosen, getBookCaseMassage
                    // has stored a notice whose bookshelf rd is 1, and it has not been shown yet.
                    if (position == 0 && Constants.systemNotifyEntity != null && Constants.systemNotifyEntity.getResult().getBookshelf() != null && Constants.systemNotifyEntity.getResult().getBookshelf().getRd() == 1) {

                        if (Constants.systemNotifyEntity != null) {
                            if (Constants.systemNotifyEntity.getResult().getBookshelf() != null) {
                                if (!haveShowSystemMassage) {
                                    if (!TextUtils.isEmpty(Constants.systemNotifyEntity.getResult().getBookshelf().getRid())) {
                                        // Sends the notice's rid with status "2" before the dot on
                                        // tab 0 is cleared and the dialog with the notice picture
                                        // opens.
                                        PublicApiUtils.updateMassageStatus("2", Constants.systemNotifyEntity.getResult().getBookshelf().getRid());
                                    }
                                    hideMsg(0);
                                    haveShowSystemMassage = true;
                                    bookCaseMassageDialog = BookCaseMassageDialog.newInstance(Constants.systemNotifyEntity.getResult().getBookshelf().getPic());
                                    bookCaseMassageDialog.show(getFragmentManager(), "book_case_massage");
                                }
                            }
                        }

                    }
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // Applies the initial tab and tints its icon here, since the tint in onTabSelect covers
        // only later selections.
        mCommonTabLayout.setCurrentTab(initPage);
        mCommonTabLayout.getIconView(initPage).setImageDrawable(ViewsUtils.changeDrawableColor(ContextCompat.getDrawable(getSoftReferenceContext(), icon_ids[initPage]), ContextCompat.getColor(getSoftReferenceContext(), R.color.colorAccent)));
    }

    /**
     * Selected-state icons indexed by tab position, in the same order as the entries in
     * initTabLayout.
     */
    private int[] icon_ids = new int[]{R.drawable.tabbar_bookshelf_sele, R.drawable.tabbar_recommend_sele, R.drawable.tabbar_jx_sele, R.drawable.tabbar_find_sele, R.drawable.tabbar_mine_sele};
    /**
     * True while event 11 has hidden the tab bar; onBackPressed then posts event 12 instead of
     * exiting.
     */
    boolean isSettingMode = false;

    /**
     * Watches every touch before the child views get it. A move more than 50 px below the anchor
     * posts 21007, and more than 50 px above posts 21008. The event is always passed on to super
     * afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        //获取当前的操作
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curY = ev.getRawY();
                float dy = curY - downY;

                // A gesture starting within 50 px of the screen bottom posts nothing; its anchor
                // follows the finger instead. With a height of 1920, a press at 1900 (above 1870)
                // does this.
                if (downY > DpiUtils.getHeight() - 50) {
                    downY = curY;
                } else if (dy > 50) {
                    EventBus.getDefault().post(new MessageEvent(21007));
                } else if (dy < -50) {
                    EventBus.getDefault().post(new MessageEvent(21008));
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        if (!isSettingMode) {
            long currentTimeMillis = System.currentTimeMillis();
            // Two presses within 2000 ms exit. For example, presses at 10000 and 11500 (a 1500 ms
            // gap) exit, while a second press at 12500 (2500 ms) only re-arms the timer and shows
            // the toast again.
            if (currentTimeMillis - clickTime < 2000) {
                Constants.isExit = true;
                // Resetting the flag lets the next launch in this process run the version check
                // again.
                Constants.isCheckVersioned = false;
                Constants.init();
                // Constants.needKillProcess decides between ending the whole process and just
                // finishing this activity.
                if (Constants.needKillProcess) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    finish();
                }

            } else {
                clickTime = currentTimeMillis;
                ToastUtils.showToast("再次点击退出");
            }
        } else {
            EventBus.getDefault().post(new MessageEvent(12));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the adapter and clearing its fragment list drops the pager's fragments when
        // the screen is destroyed.
        mViewPager.setAdapter(null);
        mViewPager = null;
        lViewPagerFragmentAdapter.removeAllFragment();
        lViewPagerFragmentAdapter = null;

    }

    @Override
    public void reLoadData() {

    }

    /**
     * Receives EventBus messages on the main thread, since every case touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        switch (event.getMessage()) {
            // Event 11 hides the tab bar and its divider and enters setting mode. Event 12, which
            // onBackPressed also posts while in that mode, undoes it.
            case 11:
                mCommonTabLayout.setVisibility(View.GONE);
                findViewById(R.id.bottom_line).setVisibility(View.GONE);
                isSettingMode = true;
                break;
            case 12:
                mCommonTabLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                isSettingMode = false;
                break;
            case 34:
                mViewPager.setCurrentItem(0);
                break;
            case 35:
                mViewPager.setCurrentItem(2);
                break;
            // The notice fetch only runs for a logged-in user.
            case 21009:
                if (Constants.isLogin()) {
                    getBookCaseMassage();
                }
                break;
            // Shows the new-user dialog only on a launch after the first login prompt, while
            // SECOND_OPEN_APP is still true. It then clears that flag, so the dialog appears once.
            case 71003:
                if (!SharedPreferencesUtil.getLocalInstance().getBoolean(StaticKey.SharedPreferencesPKey.FIRST_SHOW_LOGIN_DIALOG, true)
                        && SharedPreferencesUtil.getLocalInstance().getBoolean(StaticKey.SharedPreferencesPKey.SECOND_OPEN_APP, true)) {

                    NewUserWelfareDialog
                            .newInstance()
                            .show(getFragmentManager(),"new_user_welfare");

                    SharedPreferencesUtil.getLocalInstance().putBoolean(StaticKey.SharedPreferencesPKey.SECOND_OPEN_APP, false);

                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the authorization started from the login dialog can deliver its result to
        // authListener.
        mUMShareAPI.onActivityResult(requestCode, resultCode, data);

        boolean canInstall = false;
        // Android O and above need the user's permission to install packages; older versions are
        // treated as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canInstall = getPackageManager().canRequestPackageInstalls();
        } else {
            canInstall = true;
        }
        // Resumes the APK install only for the install request code, and only once installing is
        // allowed.
        if (requestCode == AppUtils.lINSTALL_PACKAGES_REQUEST_CODE && canInstall) {
            AppUtils.installAPKAction(this);
        }

    }

    /**
     * Posts the signed common parameters, with the user's uid and token when logged in, to fetch
     * the member notices. On success it stores them in Constants.systemNotifyEntity and sets the
     * badges on tabs 4 and 0. Errors are ignored, which leaves the badges as they were.
     */
    private void getBookCaseMassage() {
        // The key is derived from this same proof time, and both are sent as verify and key.
        String proofTime = String.valueOf(NetParams.getProofReadingTime());
        String key = NetParams.getKey(proofTime);
        Map<String, String> lMap = NetParams.getMap();
        lMap.put("verify", proofTime);
        lMap.put("key", key);
        if (Constants.isLogin()) {
            lMap.put("uid", Constants.UserInfo.getResult().getId());
            lMap.put("token", Constants.UserInfo.getResult().getToken());
        }
        // CheckParams.checkNull filters the map before it is sent; the request uses that result,
        // not lMap.
        Map<String, String> checkParams = CheckParams.checkNull(lMap);
        LogUtils.d("https://books.example/p/member_notify.php");
        OkHttpUtils.post()
                .url("https://books.example/p/member_notify.php")
                .params(checkParams)
                .build()
                .execute(new EntityCallback<SystemNotifyEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(SystemNotifyEntity systemNotifyEntity, int i) {
                        if (systemNotifyEntity != null && systemNotifyEntity.getResult() != null) {
                            // Only a status equal to the success code updates the stored notice
                            // and the badges.
                            if (systemNotifyEntity.getStatus().equals(StaticKey.ResultCode.SUCCESS_CODE)) {
                                Constants.systemNotifyEntity = systemNotifyEntity;
                                String systemMassageId = systemNotifyEntity.getResult().getSystemmessage().getId();
                                // Compares the system message id with the last one saved locally,
                                // which defaults to "0". A match hides the tab 4 badge. A new id
                                // shows a dot and posts event 51002.
                                if (SharedPreferencesUtil.getLocalInstance().getString("local_system_massage_id", "0").equals(systemMassageId)) {
                                    MainActivity.this.mCommonTabLayout.hideMsg(4);
                                } else {
                                    MainActivity.this.mCommonTabLayout.showDot(4);
                                    EventBus.getDefault().post(new MessageEvent(51002));
                                }
                                // Dots tab 0 while the bookshelf notice is unread (rd 1) and its
                                // dialog has not been shown in this activity; otherwise the badge
                                // is cleared.
                                if (systemNotifyEntity.getResult().getBookshelf().getRd() == 1 && !haveShowSystemMassage) {
                                    MainActivity.this.mCommonTabLayout.showDot(0);
                                } else {
                                    MainActivity.this.mCommonTabLayout.hideMsg(0);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Clears the badge on the tab at the given position of the bottom bar.
     */
    public void hideMsg(int position) {
        mCommonTabLayout.hideMsg(position);
    }

    /**
     * Receives the result of the authorization started in the login dialog.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtils.d("授权开始的回调");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            LogUtils.d("授权成功的回调");
            ToastUtils.showToast("授权成功");
            String unionid = "";
            String openId = "";
            String screen_name = "";
            String headPic = "";
            // Each platform returns its ids under different keys. For QQ and SINA the "uid" entry
            // fills unionid, for WEIXIN it comes from "unionid", and anything else leaves all four
            // values empty.
            switch (platform) {
                case WEIXIN:
                    unionid = data.get("unionid");
                    openId = data.get("openid");
                    screen_name = data.get("screen_name");
                    headPic = data.get("profile_image_url");
                    break;
                case QQ:
                    unionid = data.get("uid");
                    openId = data.get("openid");
                    screen_name = data.get("screen_name");
                    headPic = data.get("profile_image_url");
                    break;
                case SINA:
                    unionid = data.get("uid");
                    screen_name = data.get("screen_name");
                    headPic = data.get("profile_image_url");
                    openId = "openId";
                    break;
            }
            // The cid recorded when the option was picked tells the login call which method was
            // used.
            PublicApiUtils.loginByThirdParty(MainActivity.this, cid, openId, unionid, screen_name, headPic, false, true);


        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            LogUtils.d("授权失败的回调");
            ToastUtils.showToast("授权失败");
            // Closes the progress dialog opened when the login option was picked.
            progressDialog.dismiss();


        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            LogUtils.d("授权取消的回调");
            ToastUtils.showToast("取消授权");
            // Cancelling also closes the progress dialog opened for this authorization.
            progressDialog.dismiss();

        }
    };

}
