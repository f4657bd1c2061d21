/*
 * Runs the book reading screen: it works out the book and start chapter from the launch intent,
 * loads book details and the chapter list from the server or a local cache, builds a page-turning
 * widget, and fetches, deciphers and caches chapter text one chapter at a time. Cached text of 50
 * characters or fewer counts as a locked preview, so the screen overlays a pay panel, a purchase
 * sheet for one or all unbought chapters, or a whole-book unlock. Login and payment results come
 * back through onActivityResult and EventBus events, which refetch the chapter with the pay flag
 * set. Shared fields such as currentChapter, startRead, isBuy, is_short and auto carry state
 * between these steps, and the inner ReadListener feeds chapter, page and animation events from
 * the widget back into the same loading and pay logic. Menus, themes, brightness, font size, line
 * spacing, bookmarks, sharing and a countdown for a newcomer bonus are handled here too.
 */
package com.ixrorix.zdksxx.activity.book;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.activity.MainActivity;
import com.ixrorix.zdksxx.activity.personal.BookRecommendListActivity;
import com.ixrorix.zdksxx.activity.personal.WelfareActivity;
import com.ixrorix.zdksxx.activity.system.LoginActivity;
import com.ixrorix.zdksxx.activity.system.WebPayActivity;
import com.ixrorix.zdksxx.adapter.ThemeChoiceGvAdapter;
import com.ixrorix.zdksxx.bean.ChapterPriceBean;
import com.ixrorix.zdksxx.bean.IsShowNewUserWelfare;
import com.ixrorix.zdksxx.bean.ReadHistoryBean;
import com.ixrorix.zdksxx.custom_views.ChoicePayWayDialog;
import com.ixrorix.zdksxx.custom_views.JoinBookCaseDialog;
import com.ixrorix.zdksxx.custom_views.LoginInDialog;
import com.ixrorix.zdksxx.custom_views.NewUserHBDialog;
import com.ixrorix.zdksxx.custom_views.ReLoginDialog;
import com.ixrorix.zdksxx.custom_views.ReadMoreFunctionDialog;
import com.ixrorix.zdksxx.entity.BaseBookEntity;
import com.ixrorix.zdksxx.entity.BookChaptersEntity;
import com.ixrorix.zdksxx.entity.BookDetailsEntity;
import com.ixrorix.zdksxx.entity.ChapterEntity;
import com.ixrorix.zdksxx.entity.CheckNewUserEntity;
import com.ixrorix.zdksxx.entity.MemberChapterBatchEntity;
import com.ixrorix.zdksxx.entity.ZDBaseEntity;
import com.ixrorix.zdksxx.entity.ZDChapterListEntity;
import com.ixrorix.zdksxx.publics.Constants;
import com.ixrorix.zdksxx.publics.HBThread;
import com.ixrorix.zdksxx.publics.MessageEvent;
import com.ixrorix.zdksxx.publics.NetParams;
import com.ixrorix.zdksxx.publics.PublicApiUtils;
import com.ixrorix.zdksxx.publics.StaticKey;
import com.ixrorix.zdksxx.read.bean.ReadBookEntity;
import com.ixrorix.zdksxx.read.bean.support.BookMark;
import com.ixrorix.zdksxx.read.manager.BookCaseManager;
import com.ixrorix.zdksxx.read.manager.CacheManager;
import com.ixrorix.zdksxx.read.manager.SettingManager;
import com.ixrorix.zdksxx.read.manager.ThemeManager;
import com.ixrorix.zdksxx.read.readview.BaseReadView;
import com.ixrorix.zdksxx.read.readview.OnReadStateChangeListener;
import com.ixrorix.zdksxx.read.readview.PageWidget;
import com.ixrorix.zdksxx.read.utils.FileUtils;
import com.ixrorix.zdksxx.read.views.loadding.LoadingView;
import com.ixrorix.zdksxx.utils.ACache;
import com.ixrorix.zdksxx.utils.AppUtils;
import com.ixrorix.zdksxx.utils.DpiUtils;
import com.ixrorix.zdksxx.utils.LogUtils;
import com.ixrorix.zdksxx.utils.MD5;
import com.ixrorix.zdksxx.utils.MapUtils;
import com.ixrorix.zdksxx.utils.NetworkUtils;
import com.ixrorix.zdksxx.utils.SQLUtils;
import com.ixrorix.zdksxx.utils.SharedPreferencesUtil;
import com.ixrorix.zdksxx.utils.SkipActivityUtil;
import com.ixrorix.zdksxx.utils.ToastUtils;
import com.ixrorix.zdksxx.utils.ViewsUtils;
import com.ixrorix.zdksxx.utils.glideUtils.ImageByGlide;
import com.ixrorix.zdksxx.utils.okhttp.CheckParams;
import com.ixrorix.zdksxx.utils.okhttp.EntityCallback;
import com.ixrorix.zdksxx.utils.okhttp.JsonGenericsSerializator;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * 阅读页
 *
 *  阅读页网络请求：
 *      阅读基础页
 *      目录
 *      加入书架
 *      章节详情
 *      Vip章节解锁
 *
 *  按钮事件触发处理
 */
public class ReadActivity extends ReadBaseActivity implements View.OnClickListener{

    /**
     * Extra keys shared by the startActivity overloads and getLayoutId, which reads the book id,
     * the chapter index and the serialized reading bean from the launch intent.
     */
    public static final String INTENT_BOOK_ID = "book_id";
    public static final String INTENT_CURRY = "curryChapter";
    public static final String INTENT_BEAN = "recommendBooksBean";
    public static final String INTENT_SHORT_PRICE = "price";
    /**
     * The threshold works in both directions. getChapter cuts unbought VIP text down to exactly
     * this many characters before caching it. readCurrentChapter, cacheLastNextChapter, AnimStart
     * and AnimStop compare cached file length against it: more than 50 means readable text, 50 or
     * fewer means a preview that needs a refetch or the pay panel.
     */
    public static final int CHAPTER_NUM_THRESHOLD=50;//章节正文字数阈值,不超过该值视为未解锁的截取内容
    /**
     * True while showReadBar has the menus open; toggleReadBar reads it to choose open or close,
     * and the delayed task in hideReadBar hides the status bar and clears it.
     */
    private boolean isShowStateBar = false;
    /**
     * Either passed in through INTENT_BEAN or built in getBookInfo from the details response; its
     * isFromSD flag switches between local-file reading and network chapters, and a non-empty
     * title is one condition for offering the add-to-shelf dialog on leave.
     */
    private ReadBookEntity.ReadBookBean mReadBookBean;//阅读列表的bean

    /**
     * 分页控件
     */
    private BaseReadView mPageWidget;
    /**
     * 顶部控件
     */
    private RelativeLayout mLlBookReadTop; //顶部布局
    private TextView topBackIv; //返回按钮
    private TextView mTvBookReadTocTitle; //目录标题
    private ImageView topDownloadIv;//下载按钮
    private ImageView topAddMarkIv;//添加书签/删除书签
    private ImageView topMoreIv;//更多按钮


    /**
     * Floating newcomer-bonus icon; the countdown event in onEvent keeps it visible while time
     * remains and hides it when the countdown reaches zero.
     */
    private RelativeLayout newUserHBIv;//新手红包
    private TextView timeTv;//时间
    /**
     * Share and third-party login entry point, created in onCreate; showLoginDialog asks it for
     * platform info and onActivityResult forwards results to it.
     */
    private UMShareAPI mUMShareAPI; //分享
    private NewUserHBDialog mNewUserHBDialog;
    /**
     * Set to 1 for QQ or 3 for WEIXIN in showLoginDialog before authorization starts, and passed
     * to loginByThirdParty when authListener completes.
     */
    private int cid;//第三方登录渠道

    private ImageView modeChangeIv;//切换日夜间模式

    private RelativeLayout mRlBookReadRoot;//阅读的根布局（底层）
    private RelativeLayout mLlBookReadBottom;//底部布局
    private RelativeLayout mLlBookReadBottomSetting;
    private TextView last_chapter;
    private TextView next_chapter;
    /**
     * Chapter seek bar whose progress is a zero-based chapter index; initTocList sets its max to
     * the chapter count minus one.
     */
    private SeekBar chapterSb; //布局阅读进度

    private RelativeLayout rlReadAaSet;

    private LinearLayout setting_layout;
    /**
     * 中间分页控件
     */
    private FrameLayout flReadWidget; //第二层(分页布局)
    /**
     * Dimming overlay above the page; its alpha is (255 - brightness) / 255, so full brightness
     * 255 gives alpha 0 and brightness 0 gives alpha 1.
     */
    private View mReadLight;//第三层(透明的背光布局)

    /**
     * Created and acquired in onResume when the keep-screen-on preference (default true) is set,
     * and released in onPause under the same check.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * 底层布局,阅读
     */
    private int mFontSize; //字体大小
    /**
     * Shows mFontSize, which the size buttons keep between 12 and 30 with 18 as the default value.
     */
    private TextView mSizeNumberTv; //字体大小数值
    private SeekBar seekBarLightness;//调节亮度
    private TextView botSettingTv; //阅读设置按钮

    private TextView botMenuTv; //目录按钮
    private TextView botPlTv; //推荐控件
    private TextView botMoreTv; //更多选项控件

    /**
     * Three line-spacing buttons; the chosen one gets the selected background and icon, the other
     * two are reset, and the index 1..3 is saved to preferences.
     */
    private ImageView line_space_1,line_space_2,line_space_3;

    private BookDetailsEntity.ResultBean.BookInfoBean mBookInfoBean;//bean对象

    /**
     * Zero-based index into mChapterList of the chapter on screen. Most code assumes it is a valid
     * index; readCurrentChapter and AnimStop clamp it to size - 1 when it runs past the end.
     */
    private int currentChapter=0;//当前章节
    /**
     * Start chapter from the intent. initListUI opens it directly when it is 0 or more, opens the
     * last chapter when it is -3, and for any other value, such as the default -1, resumes from
     * the saved read progress.
     */
    private int skipToChapter=-1;//初始打开章节(默认-1)
    /**
     * Set from the book's single_purchase flag, where 1 means true. Such books are bought whole:
     * getChapter diverts to getAllChapter while isBuy is set, and showPay labels the buy button
     * with the whole-book price.
     */
    private boolean is_short=false; //是否是单本书
    /**
     * Guard for showChapterRead: once true, repeat calls only hide the dialog. skipChapter,
     * skipChapterAndPoint, onLoadChapterFailure and the current-chapter branch of getChapter reset
     * it to false so that the next call renders again.
     */
    private boolean startRead=false; //是否已开始显示当前章节
    /**
     * -1 means the night palette, 0..3 are the four colour swatches, and theme grid position p
     * maps to p + 4; findView forces -1 when night mode is stored.
     */
    private int curTheme=-1; //当前阅读主题
    private boolean isNight;
    /**
     * True when the book was not on the local shelf at start. getChapter adds the book once a
     * bought VIP chapter loads, and addToBookCase clears the flag so that later chapters do not
     * add it again.
     */
    private boolean need_add;//是否需要加入书架
    /**
     * One-shot skip for hideReadBar: settings buttons set it to false, so the next hideReadBar
     * call leaves the menus open and only sets it back to true.
     */
    boolean isHideBar=true;

    /**
     * The receiver reports battery level and minute ticks to the page widget; the filter gets both
     * actions in initBookData and is registered in initPagerWidget.
     */
    private Receiver receiver=new Receiver();//广播
    private IntentFilter intentFilter=new IntentFilter();//广播过滤器
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdf=new SimpleDateFormat("HH:mm"); //格式转换



    /**
     * Adapter for the extra themes grid; its choice id is kept equal to curTheme so the selected
     * cell matches the page.
     */
    private ThemeChoiceGvAdapter mThemeChoiceGvAdapter;//阅读主题GridView的adapter
    private GridView theme_gv;

    private String localCachePath;
    private String bookName;
    private String bookId;//小说Id的标志位
    /**
     * Flat table of contents. getBookChapters concatenates every volume's chapters into it, and
     * its indices are the chapter numbers used everywhere else: seek bar progress, currentChapter,
     * and bookmarks, which store index + 1.
     */
    private List<BookChaptersEntity.BookChapterBean> mChapterList=new ArrayList<>();//章节列表集合
    /**
     * Per-chapter price rows, loaded from the local database in getLayoutId. getChapter appends
     * and persists a row the first time a chapter id is fetched, and the single-chapter buy button
     * reads its price from here.
     */
    private List<ChapterPriceBean> mChapterPriceBeanList=new ArrayList<>();
    /**
     * The first chapter response that carried a non-empty activity title. showPay uses it to
     * restyle the back button as an offer, and the back button's whole-book path compares its
     * discounted price against the balance.
     */
    private ChapterEntity activityChapterEntity=null;//带活动信息的章节bean对象

    /**
     * Views of the in-page pay panel, filled in findView.
     */
    private PayViewHolder mPayViewHolder;


    /**
     * 10 × 60 × 1000 = 600000 ms, ten minutes: when the bonus dialog is opened, end time is set to
     * open time plus this value, and the countdown in onEvent runs down to it.
     */
    public static final long HB_USERING_TIME=10*60*1000;

    /**
     * Request codes matched in onActivityResult: login, chapter payment and the fixed-amount bonus
     * payment.
     */
    public static final int Login_Code=1001; //登陆成功的Code
    public static final int Pay_Code=1002;//支付成功页面返回的Code
    public static final int Pay_Code_5RMB=1003;//支付5元页面返回的Code
    /**
     * hideHB counts the bonus payment as done only when the balance rose by exactly this amount,
     * for example from 120 to 620.
     */
    public static final int Pay_500_BI=500;

    /**
     * Per-book auto-buy preference stored under AUTO_BUY + book id; while it is true on a
     * per-chapter title, every chapter request, prefetches included, sends pay=1.
     */
    private boolean auto;//开关的boolean
    /**
     * One-shot purchase request for the next fetch: getChapter sends pay=1 when it is true and
     * clears it before sending, and getAllChapter clears it again when its reply arrives.
     */
    private boolean isBuy=false; //是否解锁的boolean
    /**
     * isSingleChapterBuy tells the purchase sheet whether it is selling one chapter or the
     * unbought batch. The ToLogin and ToPay flags remember which button started a login or
     * payment, so the result can resume the same purchase.
     */
    private boolean isSingleChapterBuy=true;
    private boolean isSingleChapterBuyToLogin =true;
    private boolean isSingleChapterBuyToPay =true;
    /**
     * Snapshot of the pay panel, handed to the page widget by setCurPay and setNextPay so that it
     * is drawn on the page.
     */
    Bitmap pay_bitmap;

    private List<ImageView> mImageViewList =new ArrayList<>();//阅读主题图标的集合
    /**
     * Parallel arrays indexed by theme 0..3 in the order of mImageViewList; changeThemeIv uses
     * ids2 for the selected index and ids1 for every other swatch.
     */
    private int[] ids1={R.drawable.day_rd_theme_day1_normal, R.drawable.day_rd_theme_day2_normal, R.drawable.day_rd_theme_day3_normal, R.drawable.day_rd_theme_day4_normal};//四种阅读主题的的正常状态
    private int[] ids2={R.drawable.tk_ico_theme_white_sele, R.drawable.tk_ico_theme_yellow_sele, R.drawable.tk_ico_theme_green_sele, R.drawable.tk_ico_theme_blue_sele};//四种阅读主题的选中状态

    /**
     * Created once in showLoginDialog and reused on later shows.
     */
    private LoginInDialog mLoginInDialog; //登陆Dialog
    /**
     * Views of the purchase sheet, shared by the single-chapter and batch unlock flows.
     */
    private PayDetailViewHolder mPayDetailViewHolder;//支付详情

    /**
     * 章节列表就绪后的回调：
     *  1.章节各状态的初始化
     *  2.分页列表的初始化
     *  3.显示当前章节
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message content is ignored: any message hides the dialog, rebinds the seek bar,
            // recreates the page widget and then renders currentChapter. The order matters because
            // showChapterRead needs the new widget.
            hideDialog();
            initTocList();
            initPagerWidget();
            showChapterRead(currentChapter); //显示当前章节的阅读
        }
    };

    /**
     * 分享的回调,登录后按分享平台领取礼券
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        // Coupons are requested only when logged in, with a different type code for each of
        // WEIXIN_CIRCLE, QZONE, QQ and WEIXIN; a SINA share only shows the toast.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showToast("分享成功");
            if(Constants.isLogin()){
                if(SHARE_MEDIA.WEIXIN_CIRCLE == platform.toSnsPlatform().mPlatform){
                    PublicApiUtils.httpShareForCounpon(ReadActivity.this, "1");
                }
                if(SHARE_MEDIA.QZONE == platform.toSnsPlatform().mPlatform){
                    PublicApiUtils.httpShareForCounpon(ReadActivity.this, "5");
                }
                if(SHARE_MEDIA.QQ == platform.toSnsPlatform().mPlatform){
                    PublicApiUtils.httpShareForCounpon(ReadActivity.this, "3");
                }
                if(SHARE_MEDIA.WEIXIN == platform.toSnsPlatform().mPlatform){
                    PublicApiUtils.httpShareForCounpon(ReadActivity.this, "2");
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showToast("取消分享");
        }
    };

    /**
     * 第三方授权登录的回调
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtils.d("授权开始的回调");
        }

        // Collects uid, openid, name and avatar from the platform data. WEIXIN uses unionid as
        // uid, SINA has no openid so a fixed string is sent instead, and other platforms send
        // empty strings. The progress dialog from showLoginDialog is hidden here only on error or
        // cancel; on success it is hidden by the login result paths.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            String uid = "";
            String openid = "";
            String name = "";
            String iconUrl = "";
            switch (platform){
                case QQ:
                    uid = data.get("uid");
                    openid = data.get("openid");
                    name = data.get("screen_name");
                    iconUrl = data.get("profile_image_url");
                    break;
                case WEIXIN:
                    uid = data.get("unionid");
                    openid = data.get("openid");
                    name = data.get("screen_name");
                    iconUrl = data.get("profile_image_url");
                    break;
                case SINA:
                    uid = data.get("uid");
                    name = data.get("screen_name");
                    iconUrl = data.get("profile_image_url");
                    openid = "openId";
                    break;
                default:
                    break;
            }
            PublicApiUtils.loginByThirdParty(ReadActivity.this, cid, openid, uid, name, iconUrl, false, true);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            LogUtils.d("授权失败的回调");
            ToastUtils.showToast("授权失败");
            hideDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            LogUtils.d("授权取消的回调");
            ToastUtils.showToast("取消授权");
            hideDialog();
        }
    };

    /**
     * 启动阅读页
     */
    public static void startActivity(Context context, String bookId, int curryChapter, boolean isAddNewTask) {
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra(INTENT_BOOK_ID, bookId);
        intent.putExtra(INTENT_CURRY, curryChapter);
        // FLAG_ACTIVITY_NEW_TASK lets callers that are not an Activity, such as an application
        // context, start the screen.
        if(isAddNewTask){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String bookId, int curryChapter) {
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra(INTENT_BOOK_ID, bookId);
        intent.putExtra(INTENT_CURRY, curryChapter);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String bookId, int curryChapter,  int price) {
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra(INTENT_BOOK_ID, bookId);
        intent.putExtra(INTENT_CURRY, curryChapter);
        intent.putExtra(INTENT_SHORT_PRICE, price);
        context.startActivity(intent);
    }


    /**
     * Passes the serialized reading bean instead of an id: getLayoutId then takes the book id from
     * the bean, and findView skips the book-details request and uses the bean's title.
     */
    public static void startActivity(Context context, ReadBookEntity.ReadBookBean bean, int curryChapter) {
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra(INTENT_BEAN, bean);
        intent.putExtra(INTENT_CURRY, curryChapter);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //EventBus绑定
        EventBus.getDefault().register(this);

        //分享
        mUMShareAPI= UMShareAPI.get(this);

        // Restores the logged-in user's cached newcomer-bonus state and restarts its countdown if
        // one was running.
        if (Constants.isLogin()) {
            //获取该用户的新手福利信息
            getLocalNewUserWelfare();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The status bar follows the bottom menu on return: shown if the menu is visible, hidden
        // otherwise.
        if (!isVisible(mLlBookReadBottom)) {
            hideStatusBar();

        }else {
            showStatusBar();
        }

        if(mBookInfoBean!=null){
            // Re-reads the per-book auto-buy flag on every resume, so a value saved while the
            // screen was away takes effect here.
            auto = SharedPreferencesUtil.getLocalInstance().getBoolean(StaticKey.SharedPreferencesPKey.AUTO_BUY + mBookInfoBean.getId(), false);
        }

        //屏幕常亮
        if(SharedPreferencesUtil.getLocalInstance().getBoolean(StaticKey.SharedPreferencesPKey.IS_LONG_LIGHT,true)){
            // A new SCREEN_DIM wake lock is made on each resume; with reference counting off, the
            // single release in onPause frees it however many times acquire ran.
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();

        if(SharedPreferencesUtil.getLocalInstance().getBoolean(StaticKey.SharedPreferencesPKey.IS_LONG_LIGHT,true)&&wakeLock!=null){
            wakeLock.release();
        }


    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public int getLayoutId() {

        /**
         *  读取传入的参数
         */
        if (getIntent() != null) {
            // These fields are read later by findView: isNight and curTheme theme the views, and
            // bookId with mReadBookBean decide whether details must be fetched.
            skipToChapter = getIntent().getIntExtra(INTENT_CURRY, -1);
            mReadBookBean = (ReadBookEntity.ReadBookBean) getIntent().getSerializableExtra(INTENT_BEAN);
            bookId = getIntent().getStringExtra(INTENT_BOOK_ID);
        }
        // An id in the intent wins; the bean's id is used only when the intent carried none.
        if (mReadBookBean != null && TextUtils.isEmpty(bookId)) {
            bookId = mReadBookBean.id;
        }


        //初始化是否需要加入到书籍列表
        need_add = true;
        // A book already on the shelf is moved to the front and event 11003 is posted, the same
        // event addToBookCase posts after changing the shelf; need_add stays false so it is not
        // added again.
        if (BookCaseManager.getInstance().isExistById(bookId)) {
            need_add = false;
            BookCaseManager.getInstance().moveToFirstById(bookId);
            EventBus.getDefault().post(new MessageEvent(11003));
        }

        //夜间模式的初始化
        isNight=SharedPreferencesUtil.getLocalInstance().getBoolean("isNight",false);
        //设置当前阅读模式
        curTheme= SettingManager.getInstance().getReadTheme();

        // Loads every stored chapter price once per screen; getChapter appends new rows as
        // chapters are fetched.
        mChapterPriceBeanList.addAll(SQLUtils.selectChapterPrice());
        return R.layout.activity_read;
    }

    /**
     * 初始化整个控件的View
     */
    @Override
    public void findView() {
        /**
         * 创建加载布局
         */
        setLoadingView((LoadingView) findViewById(R.id.read_activity_loading_view));


        decodeView = getWindow().getDecorView();// 界面的根布局


        mRlBookReadRoot = (RelativeLayout) findViewById(R.id.rlBookReadRoot);
        // Night mode or the stored theme paints the root background before anything loads.
        ThemeManager.setThemeDrawable(mRlBookReadRoot,isNight,curTheme);

        /**
         * 支付布局的控件
         **/
        mPayViewHolder = new PayViewHolder();
        // Pay panel views, used by showPay, setPayLayoutColor and the pay snapshots.
        mPayViewHolder.pay_layout = findViewById(R.id.pay_layout);
        mPayViewHolder.pay_linear_layout = findViewById(R.id.pay_linear_layout);
        mPayViewHolder.title = (TextView) findViewById(R.id.pay_tv_1);
        mPayViewHolder.buy = (TextView) findViewById(R.id.buy);
        mPayViewHolder.back = (TextView) findViewById(R.id.back);

        mPayViewHolder.activity_iv= (ImageView) findViewById(R.id.activity_icon);
        mPayViewHolder.activity_bg_iv= (ImageView) findViewById(R.id.btn_bg_iv);

        mPayViewHolder.line_left= findViewById(R.id.line_left);
        mPayViewHolder.line_right= findViewById(R.id.line_right);

        /**
         *  返回按钮: 文字为“返回”时关闭页面,否则为活动购买
         */
        mPayViewHolder.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewsUtils.setViewNotDoubleClick(v);
                // The back button doubles as an activity-offer button: showPay sets its text to
                // the plain back label unless an activity entity renames it, so the label decides
                // between leaving and buying.
                if(mPayViewHolder.back.getText().equals("返回")){
                    /**
                     *  关闭页面
                     */
                    if(!BookCaseManager.getInstance().isExistById(bookId)&& mReadBookBean!=null && !TextUtils.isEmpty(mReadBookBean.title)  ){
                        showJoinBookShelfDialog();
                    }else{
                        finish();
                    }

                }else{
                    /**
                     *  判断是否登录
                     *  未登录时跳转登录
                     *  已登录时支付跳转
                     */
                    if(Constants.isLogin()){
                        if (is_short){
                            // Whole-book activity purchase: the discounted price string is
                            // multiplied by 100 to compare with the coin balance, so "2.50" gives
                            // 250, and a balance of 200 sends the user to the payment screen
                            // first.
                            if(Float.parseFloat(activityChapterEntity.getResult().getPrice_zk())*100>Constants.UserInfo.getResult().getBi()){
                                // False makes the later Pay_Code result call
                                // memberChapterBatch("pay") instead of refetching one chapter.
                                isSingleChapterBuyToPay =false;
                                MapUtils.clean();
                                MapUtils.getMap().put("bid", bookId);//加入小说id
                                MapUtils.getMap().put("cid", mChapterList.get(currentChapter).getId());//加入章节id
                                SkipActivityUtil.skipToPayActivityResult(ReadActivity.this,MapUtils.getMap(), Pay_Code);

                                // The balance is recorded before leaving to pay, so the Pay_Code
                                // branch can tell whether it changed; the first open time is set
                                // only if it is still 0.
                                Constants.getIsShowNewUserWelfare().setBefore_pay_bi(Constants.UserInfo.getResult().getBi());
                                if(Constants.getIsShowNewUserWelfare().getFirst_open_time()==0){
                                    Constants.getIsShowNewUserWelfare().setFirst_open_time(System.currentTimeMillis());
                                }
                            }else{

                                // "pay" performs the batch purchase directly, while the empty act
                                // on the per-chapter path asks for a quote and opens the purchase
                                // sheet.
                                memberChapterBatch("pay");
                            }
                        }
                        else {
                            memberChapterBatch("");
                        }
                    }else {
                        isSingleChapterBuyToLogin =false;
                        showLoginDialog();
                    }
                }
            }

        });

        mPayViewHolder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewsUtils.setViewNotDoubleClick(v);
                if(Constants.isLogin()){
                    // Per-chapter titles open the single-chapter sheet, priced from
                    // mChapterPriceBeanList by chapter id; if no row exists for this chapter yet,
                    // the click does nothing.
                    if(!is_short){
                        isSingleChapterBuy=true;
                        //购买单章
                        ChapterPriceBean mChapterPriceBean = null;
                        for (ChapterPriceBean bean : mChapterPriceBeanList) {
                            if(bean.getC_id().equals(mChapterList.get(currentChapter).getId())){
                                mChapterPriceBean=bean;
                                break;
                            }
                        }
                        if(mChapterPriceBean==null){
                            return;
                        }
                        mPayDetailViewHolder.chapter_title.setText("解锁："+ mChapterList.get(currentChapter).getTitle());
                        mPayDetailViewHolder.buy_chapter.setText("本章");
                        mPayDetailViewHolder.word_num.setText("价格："+ mChapterPriceBean.getPrice() +"书币");
                        mPayDetailViewHolder.user_quan.setText(Constants.UserInfo.getResult().getVouchers()+"书券");
                        mPayDetailViewHolder.user_bi.setText(Constants.UserInfo.getResult().getBi()+"书币");
                        SpannableString ss=new SpannableString("合计："+ mChapterPriceBean.getPrice()+"书币");
                        ForegroundColorSpan span=new ForegroundColorSpan(ContextCompat.getColor(ReadActivity.this,R.color.colorAccent));
                        // Colouring starts at index 3, so only the amount after the
                        // three-character label is highlighted.
                        ss.setSpan(span,3,ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mPayDetailViewHolder.money.setText(ss);
                        ImageByGlide.setImage(ReadActivity.this, mBookInfoBean.getPic(), mPayDetailViewHolder.book_cover);
                        // Vouchers count toward a single chapter: a price of 30 with 10 coins and
                        // 25 vouchers (35 in total) gets the unlock-now label, otherwise the
                        // recharge label is shown.
                        if(Float.parseFloat(mChapterPriceBean.getPrice()) <= Constants.UserInfo.getResult().getBi()+ Constants.UserInfo.getResult().getVouchers()){
                            mPayDetailViewHolder.buy.setText("立即解锁");
                        }else{
                            mPayDetailViewHolder.buy.setText("充值并解锁");
                        }
                        // Auto-buy is switched on each time the sheet opens; the choice is saved
                        // only when the sheet's own buy button is pressed.
                        mPayDetailViewHolder.autoSwitch.setChecked(true);
                        visibleWithUpAnim(mPayDetailViewHolder.mPayDetail);
                        return;
                    }

                    // Whole-book price: the discounted price replaces the list price unless it is
                    // the literal "0.00", and × 100 turns e.g. "3.50" into 350 for comparison with
                    // the balance.
                    String price_cur = mBookInfoBean.getPrice_yj();
                    if(!mBookInfoBean.getPrice_yhj().equals("0.00")){
                        price_cur = mBookInfoBean.getPrice_yhj();
                    }
                    float bi = Float.parseFloat(price_cur) * 100;

                    boolean p_;
                    if(is_short){
                        p_ = bi<=Constants.UserInfo.getResult().getBi();
                    }else {
                        p_ = bi<= Constants.UserInfo.getResult().getBi()+ Constants.UserInfo.getResult().getVouchers();
                    }
                    // With enough balance, isBuy makes getChapter route to getAllChapter;
                    // otherwise the payment screen opens with book and chapter ids, and the
                    // Pay_Code result retries with isSingleChapterBuyToPay true.
                    if(p_){
                        isBuy=true;
                        getChapter(currentChapter);
                    }else{
                        MapUtils.clean();
                        MapUtils.getMap().put("bid", bookId);//加入小说id
                        MapUtils.getMap().put("cid", mChapterList.get(currentChapter).getId());//加入章节id
                        SkipActivityUtil.skipToPayActivityResult(ReadActivity.this, MapUtils.getMap(), Pay_Code);
                        isSingleChapterBuyToPay =true;

                        Constants.getIsShowNewUserWelfare().setBefore_pay_bi(Constants.UserInfo.getResult().getBi());
                        if(Constants.getIsShowNewUserWelfare().getFirst_open_time()==0){
                            Constants.getIsShowNewUserWelfare().setFirst_open_time(System.currentTimeMillis());
                        }
                    }
                }else {
                    // Remembers that login came from the buy button, so a successful login
                    // re-clicks buy rather than back.
                    isSingleChapterBuyToLogin =true;
                    showLoginDialog();
                }



            }
        });

        // The sheet is built after the pay-panel listeners that use it; those listeners only run
        // on later clicks, by which time it exists.
        mPayDetailViewHolder = new PayDetailViewHolder();
        mPayDetailViewHolder.mPayDetail = findViewById(R.id.pay_detail_layout);
        // onClick has no branch for the sheet's id, so taps on it are absorbed and do not reach
        // the page behind it.
        mPayDetailViewHolder.mPayDetail.setOnClickListener(this);
        mPayDetailViewHolder.chapter_title = (TextView) findViewById(R.id.pay_detail_title);
        mPayDetailViewHolder.book_cover = (ImageView) findViewById(R.id.pay_detail_book_cover);
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mPayDetailViewHolder.book_cover.getLayoutParams();
        // The cover is shown at 2/5 of the shared cover size, e.g. 300 × 400 becomes 120 × 160
        // (integer division).
        linearParams.width= Constants.CoverWidth*2/5;
        linearParams.height= Constants.CoverHeight*2/5;
        mPayDetailViewHolder.book_cover.setLayoutParams(linearParams);
        mPayDetailViewHolder.buy_chapter = (TextView) findViewById(R.id.pay_detail_chapters);
        mPayDetailViewHolder.word_num = (TextView) findViewById(R.id.pay_detail_word_num);
        mPayDetailViewHolder.user_quan = (TextView) findViewById(R.id.pay_detail_user_quan);
        mPayDetailViewHolder.user_bi = (TextView) findViewById(R.id.pay_detail_user_bi);
        mPayDetailViewHolder.autoSwitch= (Switch) findViewById(R.id.auto_buy_sw);
        mPayDetailViewHolder.money = (TextView) findViewById(R.id.pay_detail_money);
        mPayDetailViewHolder.buy = (TextView) findViewById(R.id.pay_detail_buy);
        mPayDetailViewHolder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewsUtils.setViewNotDoubleClick(v);
                // The switch is saved per book before acting, so this purchase, later fetches and
                // onResume all use the new value.
                auto = mPayDetailViewHolder.autoSwitch.isChecked();
                SharedPreferencesUtil.getLocalInstance().putBoolean(StaticKey.SharedPreferencesPKey.AUTO_BUY + mBookInfoBean.getId(),auto);
                // The label set when the sheet opened chooses the path. A recharge label opens
                // payment and records whether this was a single or batch purchase; otherwise the
                // unlock runs now.
                if(mPayDetailViewHolder.buy.getText().toString().contains("充值")){
                    isSingleChapterBuyToPay = isSingleChapterBuy;
                    MapUtils.clean();
                    MapUtils.getMap().put("bid", bookId);//加入小说id
                    MapUtils.getMap().put("cid", mChapterList.get(currentChapter).getId());//加入章节id
                    SkipActivityUtil.skipToPayActivityResult(ReadActivity.this,MapUtils.getMap(), Pay_Code);

                    Constants.getIsShowNewUserWelfare().setBefore_pay_bi(Constants.UserInfo.getResult().getBi());
                    if(Constants.getIsShowNewUserWelfare().getFirst_open_time()==0){
                        Constants.getIsShowNewUserWelfare().setFirst_open_time(System.currentTimeMillis());
                    }
                }else{
                    if (isSingleChapterBuy){
                        isBuy=true;
                        getChapter(currentChapter);
                        // With auto-buy on, neighbouring chapters are prefetched too, and since
                        // auto sends pay=1 on per-chapter titles, they are bought as they load.
                        if(auto){
                            cacheLastNextChapter();
                        }
                    }else {
                        memberChapterBatch("pay");
                    }
                }

            }
        });

        flReadWidget = (FrameLayout) findViewById(R.id.flReadWidget);
        ThemeManager.setThemeDrawable(flReadWidget,isNight,curTheme);

        mReadLight = findViewById(R.id.read_light);


        mLlBookReadTop = (RelativeLayout) findViewById(R.id.llBookReadTop);

        topBackIv = (TextView) findViewById(R.id.ivBack);
        topBackIv.setOnClickListener(this);

        mTvBookReadTocTitle = (TextView) findViewById(R.id.tvBookReadTocTitle);
        gone(mTvBookReadTocTitle);
        topDownloadIv = (ImageView) findViewById(R.id.top_download);
        topDownloadIv.setOnClickListener(this);
        topAddMarkIv = (ImageView) findViewById(R.id.top_book_mark);
        topAddMarkIv.setOnClickListener(this);
        topMoreIv= (ImageView) findViewById(R.id.top_more);
        topMoreIv.setOnClickListener(this);

        newUserHBIv= (RelativeLayout) findViewById(R.id.new_user_hb);

        // Opens the bonus dialog in its reopen form; choosing to use it now leads to a pay-way
        // choice and a web payment of a fixed amount, whose result returns as Pay_Code_5RMB.
        newUserHBIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewsUtils.setViewNotDoubleClick(v);

                mNewUserHBDialog= NewUserHBDialog.newInstance(true);
                mNewUserHBDialog.setOnOpenListener(new NewUserHBDialog.OnOpenListener() {
                    @Override
                    public void open() {

                    }

                    @Override
                    public void user_now() {
                        ChoicePayWayDialog.newInstance().setPayWayListener(new ChoicePayWayDialog.OnPayWayListener() {
                            @Override
                            public void type(int pay_type) {
                                MapUtils.clean();
                                MapUtils.getMap().put("money", "5");
                                MapUtils.getMap().put("bid", bookId);
                                MapUtils.getMap().put("cid", mChapterList.get(currentChapter).getId());
                                MapUtils.getMap().put("pay_type", String.valueOf(pay_type));

                                // Pay type 7 selects the wxpay URL; every other type uses the
                                // alipay URL from the shared pay info.
                                MapUtils.getMap().put("pay_url", pay_type == 7 ?
                                        Constants.sPayInfoEntity.getResult().getWxpay_url() : Constants.sPayInfoEntity.getResult().getAlipay_url());

                                DoSkipToActivityByClassWithResult(WebPayActivity.class, MapUtils.getMap(), Pay_Code_5RMB);
                            }
                        });
                        ChoicePayWayDialog.newInstance().show(getFragmentManager(), "choice_pay_way");
                    }
                });

                mNewUserHBDialog.show(getFragmentManager(),"new_user_hb");

            }
        });

        timeTv= (TextView) findViewById(R.id.hb_time);

        modeChangeIv = (ImageView) findViewById(R.id.day_night_change_iv);
        modeChangeIv.setOnClickListener(this);
        // Night mode overrides the stored theme with -1, so no swatch is shown as selected and
        // night styling applies.
        if(isNight){
            curTheme=-1;
            modeChangeIv.setImageResource(R.drawable.rd_switch_day);
        }else {
            modeChangeIv.setImageResource(R.drawable.rd_switch_night);
        }

        /**
         * 底部按钮
         */
        //目录
        botMenuTv = (TextView) findViewById(R.id.bottom_menu);
        botMenuTv.setOnClickListener(this);
        //阅读设置
        botSettingTv = (TextView) findViewById(R.id.bottom_set);
        botSettingTv.setOnClickListener(this);

        //推荐
        botPlTv = (TextView) findViewById(R.id.bottom_pl);
        botPlTv.setOnClickListener(this);
        //更多
        botMoreTv = (TextView) findViewById(R.id.bottom_more);
        botMoreTv.setOnClickListener(this);


        mLlBookReadBottom = (RelativeLayout) findViewById(R.id.llBookReadBottom);
        mLlBookReadBottomSetting = (RelativeLayout) findViewById(R.id.llBookReadBottom_setting);

        last_chapter = (TextView) findViewById(R.id.last_chapter);
        next_chapter = (TextView) findViewById(R.id.next_chapter);
        chapterSb = (SeekBar) findViewById(R.id.chapterSeekBar);

        findViewById(R.id.award).setOnClickListener(this);
        /** 设置以及设置容器的各种控件与事件 */
        rlReadAaSet = (RelativeLayout) findViewById(R.id.rlReadAaSet);
        rlReadAaSet.setOnClickListener(this); //消耗点击事件

        findViewById(R.id.more_theme).setOnClickListener(this);
        setting_layout= (LinearLayout) findViewById(R.id.setting_layout);
        theme_gv= (GridView) findViewById(R.id.theme_gv);

        mThemeChoiceGvAdapter =new ThemeChoiceGvAdapter(this);//阅读的Adapter
        mThemeChoiceGvAdapter.setChoice_id(curTheme);
        theme_gv.setAdapter(mThemeChoiceGvAdapter);

        theme_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewsUtils.setViewNotDoubleClick(view);

                // Grid positions are offset by 4 so grid themes never share a number with the four
                // swatch themes 0..3.
                changedMode(false,position + 4);
            }
        });

        seekBarLightness = (SeekBar) findViewById(R.id.seek_bar_lightness);
        SettingManager.getInstance().saveAutoBrightness(false);//关闭自动调节亮度

        // Brightness is stored as 0..255 (default 255) and drives the overlay alpha: 255 gives 0,
        // no dimming; 0 gives 1, fully covered; 128 gives about 0.5.
        int light = SharedPreferencesUtil.getLocalInstance().getInt(StaticKey.SharedPreferencesPKey.LIGHT,0XFF);
        seekBarLightness.setProgress(light);
        mReadLight.setAlpha(((0XFF - light) * 1.0f) / 0XFF);
        seekBarLightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mReadLight.setAlpha((((0XFF) - progress) * 1.0f) / 0XFF);
                SharedPreferencesUtil.getLocalInstance().putInt(StaticKey.SharedPreferencesPKey.LIGHT,progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSizeNumberTv = (TextView) findViewById(R.id.size_num);
        findViewById(R.id.size_minus).setOnClickListener(this);
        findViewById(R.id.size_add).setOnClickListener(this);
        findViewById(R.id.font_size_default).setOnClickListener(this);

        ImageView theme_white = (ImageView) findViewById(R.id.theme_white);
        ImageView theme_yellow = (ImageView) findViewById(R.id.theme_yellow);
        ImageView theme_green = (ImageView) findViewById(R.id.theme_green);
        ImageView theme_blue = (ImageView) findViewById(R.id.theme_blue);

        mImageViewList.add(theme_white);
        mImageViewList.add(theme_yellow);
        mImageViewList.add(theme_green);
        mImageViewList.add(theme_blue);

        theme_white.setOnClickListener(this);
        theme_yellow.setOnClickListener(this);
        theme_green.setOnClickListener(this);
        theme_blue.setOnClickListener(this);

        line_space_1 = (ImageView) findViewById(R.id.line_space_1);
        line_space_2 = (ImageView) findViewById(R.id.line_space_2);
        line_space_3 = (ImageView) findViewById(R.id.line_space_3);

        line_space_1.setOnClickListener(this);
        line_space_2.setOnClickListener(this);
        line_space_3.setOnClickListener(this);

        // Highlights only the saved spacing button (1 by default); the other two keep their layout
        // defaults.
        switch (SharedPreferencesUtil.getLocalInstance().getInt(StaticKey.SharedPreferencesPKey.Line_Space,1)){

            case 1:

                line_space_1.setBackgroundResource(R.drawable.shape_read_set_bg2);
                line_space_1.setImageResource(R.drawable.day_setline_spacing_select01);
                break;
            case 2:
                line_space_2.setBackgroundResource(R.drawable.shape_read_set_bg2);
                line_space_2.setImageResource(R.drawable.day_setline_spacing_select02);
                break;
            case 3:
                line_space_3.setBackgroundResource(R.drawable.shape_read_set_bg2);
                line_space_3.setImageResource(R.drawable.day_setline_spacing_select03);
                break;
        }
        findViewById(R.id.line_space_default).setOnClickListener(this);

        // Marks the swatch for curTheme; with -1 or a grid theme none is marked.
        changeThemeIv(curTheme);

        showDialog(); //显示等待控件

        // Without a passed-in bean, book details are fetched and their reply drives the rest of
        // setup; with a bean only the name is taken from it.
        if(mReadBookBean==null){
            getBookInfo();
        }else {
            bookName=mReadBookBean.getTitle();
        }
    }

    /**
     * 登录Dialog
     */
    private void showLoginDialog() {
        // The dialog is created once and reused, and its listeners are set again on every show.
        // Type 1 authorizes with QQ and type 3 with WEIXIN; both show the progress dialog first.
        if(mLoginInDialog ==null){
            mLoginInDialog = LoginInDialog.newInstance();
        }
        mLoginInDialog.show(getFragmentManager(),"login_in");

        mLoginInDialog.setOnLoginListener(new LoginInDialog.OnLoginListener() {
            @Override
            public void login(int type) {
                showDialog();

                switch (type){
                    case 1:
                        cid = 1;
                        mUMShareAPI.getPlatformInfo(ReadActivity.this, SHARE_MEDIA.QQ,authListener);
                        break;
                    case 3:
                        cid = 3;
                        mUMShareAPI.getPlatformInfo(ReadActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                        break;
                    default:
                        break;
                }

            }
        });
        mLoginInDialog.setOnDismissListener(new LoginInDialog.OnDismissListener() {
            @Override
            public void miss() {
                hideStatusBar();
            }
        });
    }

    private void getBookInfo() {
        // verify comes from NetParams.getProofReadingTime and key is derived from it by getKey;
        // every request in this class sends this pair.
        Map<String,String> map= NetParams.getMap();
        String verify=String.valueOf(NetParams.getProofReadingTime());
        map.put("bid",bookId);
        map.put("key",NetParams.getKey(verify));
        map.put("verify",verify);
        map.put("sex_channel", Constants.getSex());
        map.put("source", "10002");
        Map<String,String> resultMap= CheckParams.checkNull(map);
        LogUtils.d("https://books.example/book.php");
        LogUtils.d(resultMap);
        // Requests are tagged with this activity so that cancelTag in onDestroy drops them if they
        // are still running.
        OkHttpUtils.post().url("https://books.example/book.php")
                .tag(this)
                .params(resultMap)
                .build()
                .execute(new EntityCallback<BookDetailsEntity>(
                        new JsonGenericsSerializator()) {
                    @Override
                    public void onResponse(BookDetailsEntity response, int id) {
                        // A null or non-success response stops here, without setting book info or
                        // building the reader.
                        if(response==null || !response.getStatus().equals(StaticKey.ResultCode.SUCCESS_CODE))return;
                        mBookInfoBean = response.getResult().getBook_info();
                        mReadBookBean =new ReadBookEntity.ReadBookBean();
                        mReadBookBean.setId(response.getResult().getBook_info().getId());
                        mReadBookBean.setFromSD(false);
                        mReadBookBean.setTitle(response.getResult().getBook_info().getTitle());
                        bookName=response.getResult().getBook_info().getTitle();

                        //默认自动购买关闭
                        auto = SharedPreferencesUtil.getLocalInstance().getBoolean(StaticKey.SharedPreferencesPKey.AUTO_BUY + mBookInfoBean.getId(),false);
                        // single_purchase == 1 marks a title bought as a whole book.
                        is_short= response.getResult().getBook_info().getSingle_purchase() == 1;
                        // initBookData and configViews run only after details arrive, because
                        // configViews needs mReadBookBean and the price logic needs mBookInfoBean.
                        initBookData();
                        configViews();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideDialog();
                        ToastUtils.showToast(getResources().getString(R.string.network_error));
                    }
                });
    }

    @Override
    public void initBookData() {
        // Adds the battery and time actions to the filter; the receiver is registered with it when
        // the page widget is built.
        mTvBookReadTocTitle.setText(mReadBookBean.title);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);

    }

    @Override
    public void configViews() {
        /** 初始化view */
        initAASet();
        // Local books load no chapter list here. Network books show a cached list at once only
        // when offline; when online the list is always refreshed from the server, and an empty
        // cache always goes to the server.
        if (!mReadBookBean.isFromSD) {
            mChapterList.addAll(CacheManager.getInstance().getTocList(this, bookId));
            if (mChapterList.isEmpty()) {
                getBookChapters();
            } else {
                if(NetworkUtils.isConnected(this)){
                    getBookChapters();
                }else {
                    initListUI();
                }
            }
        }

    }



    @Override
    protected void onNavigationBarStatusChanged() {
        // The character position is read before the widget is rebuilt for the new screen area,
        // then used to reopen currentChapter at the same place.
        int[] pos = mPageWidget.pagefactory.getPosition();
        initPagerWidget();
        skipChapterAndPoint(currentChapter,pos[1]);
    }

    private void setMenuColor(int theme) {
        //菜单
        int color1, color2;
        // -1 (night) uses dark grey backgrounds, lighter grey text and night icons; any other
        // theme uses white backgrounds, dark grey text and day icons.
        if(theme == -1){
            color1 = ContextCompat.getColor(this, R.color.md_grey_800);
            color2 = ContextCompat.getColor(this, R.color.md_grey_500);

            topDownloadIv.setImageResource(R.drawable.topbar_download_night);
            topAddMarkIv.setImageResource(R.drawable.topbar_bookmark_night);
            topMoreIv.setImageResource(R.drawable.topbar_more_night);

            Drawable topbar_back_night = ContextCompat.getDrawable(this, R.drawable.topbar_back_night);
            topbar_back_night.setBounds(0 ,0, topbar_back_night.getIntrinsicWidth(), topbar_back_night.getIntrinsicHeight());
            topBackIv.setCompoundDrawables(topbar_back_night, null, null, null);

            Drawable toolbarmulu_night = ContextCompat.getDrawable(this, R.drawable.toolbarmulu_night);
            toolbarmulu_night.setBounds(0 ,0, toolbarmulu_night.getIntrinsicWidth(), toolbarmulu_night.getIntrinsicHeight());
            botMenuTv.setCompoundDrawables(null,toolbarmulu_night,null,null);

            Drawable toolbarset_night = ContextCompat.getDrawable(this, R.drawable.toolbarset_night);
            toolbarset_night.setBounds(0,0, toolbarset_night.getIntrinsicWidth(), toolbarset_night.getIntrinsicHeight());
            botSettingTv.setCompoundDrawables(null,toolbarset_night,null,null);

            Drawable toolbarpl_night = ContextCompat.getDrawable(this, R.drawable.toolbarpl_night);
            toolbarpl_night.setBounds(0, 0, toolbarpl_night.getIntrinsicWidth() , toolbarpl_night.getIntrinsicHeight());
            botPlTv.setCompoundDrawables(null, toolbarpl_night, null, null);

            Drawable toolbarmore_night = ContextCompat.getDrawable(this, R.drawable.toolbarmore_night);
            toolbarmore_night.setBounds(0, 0, toolbarmore_night.getIntrinsicWidth(), toolbarmore_night.getIntrinsicHeight());
            botMoreTv.setCompoundDrawables(null, toolbarmore_night, null, null);

            Drawable seek_bar_night = ContextCompat.getDrawable(this, R.drawable.seek_bar_theme_night);
            // The old progress drawable's bounds are copied onto the new one; a freshly set
            // drawable has no bounds until the next layout and would not draw.
            Rect rect2 = chapterSb.getProgressDrawable().getBounds();
            chapterSb.setProgressDrawable(seek_bar_night);//Set them back
            chapterSb.getProgressDrawable().setBounds(rect2);//And bounds

            Drawable seek_bar_night2 = ContextCompat.getDrawable(this, R.drawable.seek_bar_theme_night);
            Rect rect3 = seekBarLightness.getProgressDrawable().getBounds();
            seekBarLightness.setProgressDrawable(seek_bar_night2);//Set them back
            seekBarLightness.getProgressDrawable().setBounds(rect3);//And bounds

    }else {
            color1 = ContextCompat.getColor(this, R.color.white);
            color2 = ContextCompat.getColor(this, R.color.md_grey_800);

            topDownloadIv.setImageResource(R.drawable.topbar_download_day);
            topAddMarkIv.setImageResource(R.drawable.topbar_bookmark_day);
            topMoreIv.setImageResource(R.drawable.toolbar_more_day);

            Drawable topbar_back_day = ContextCompat.getDrawable(this, R.drawable.topbar_back_day);
            topbar_back_day.setBounds(0 ,0, topbar_back_day.getIntrinsicWidth(), topbar_back_day.getIntrinsicHeight());
            topBackIv.setCompoundDrawables(topbar_back_day, null, null, null);

            Drawable toolbar_mulu_day = ContextCompat.getDrawable(this, R.drawable.toolbar_mulu_day);
            toolbar_mulu_day.setBounds(0 ,0, toolbar_mulu_day.getIntrinsicWidth(), toolbar_mulu_day.getIntrinsicHeight());
            botMenuTv.setCompoundDrawables(null,toolbar_mulu_day,null,null);

            Drawable toolbar_set_day = ContextCompat.getDrawable(this, R.drawable.toolbar_set_day);
            toolbar_set_day.setBounds(0,0, toolbar_set_day.getIntrinsicWidth(), toolbar_set_day.getIntrinsicHeight());
            botSettingTv.setCompoundDrawables(null,toolbar_set_day,null,null);

            Drawable toolbar_pl_day = ContextCompat.getDrawable(this, R.drawable.toolbar_pl_day);
            toolbar_pl_day.setBounds(0, 0, toolbar_pl_day.getIntrinsicWidth() , toolbar_pl_day.getIntrinsicHeight());
            botPlTv.setCompoundDrawables(null, toolbar_pl_day, null, null);

            Drawable toolbar_more_day = ContextCompat.getDrawable(this, R.drawable.toolbar_more_day);
            toolbar_more_day.setBounds(0, 0, toolbar_more_day.getIntrinsicWidth(), toolbar_more_day.getIntrinsicHeight());
            botMoreTv.setCompoundDrawables(null, toolbar_more_day, null, null);

            Drawable seek_bar_day = ContextCompat.getDrawable(this, R.drawable.seek_bar_theme_day);
            Rect rect2 = chapterSb.getProgressDrawable().getBounds();
            chapterSb.setProgressDrawable(seek_bar_day);//Set them back
            chapterSb.getProgressDrawable().setBounds(rect2);//And bounds

            Drawable seek_bar_day2 = ContextCompat.getDrawable(this, R.drawable.seek_bar_theme_day);
            Rect rect3 = seekBarLightness.getProgressDrawable().getBounds();
            seekBarLightness.setProgressDrawable(seek_bar_day2);//Set them back
            seekBarLightness.getProgressDrawable().setBounds(rect3);//And bounds
        }

        rlReadAaSet.setBackgroundColor(color1);
        mLlBookReadBottomSetting.setBackgroundColor(color1);
        mLlBookReadTop.setBackgroundColor(color1);

        //所有方位的字体颜色
        topBackIv.setTextColor(color2);
        last_chapter.setTextColor(color2);
        next_chapter.setTextColor(color2);
        botMenuTv.setTextColor(color2);
        botSettingTv.setTextColor(color2);
        botPlTv.setTextColor(color2);
        botMoreTv.setTextColor(color2);

        // The pay panel follows the same theme colours as the menus.
        setPayLayoutColor();
    }


    private void initTocList() {

        //进度条的设置
        chapterSb.setMax(mChapterList.size() - 1);//设置系统为章节总数-1
        chapterSb.setProgress(currentChapter);//设置系统为当前显示章节
        chapterSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging only shows the 1-based chapter number; the jump happens once the finger
                // lifts, in onStopTrackingTouch.
                if(fromUser) {
                    ToastUtils.showCenterToast("第 " + (progress + 1) + " 章");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                skipChapter(progress);
            }
        });
        //上一章
        last_chapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous is blocked at index 0 and next at the seek bar max, the last index;
                // both change currentChapter and then call skipChapter with it.
                if (currentChapter > 0) {
                    currentChapter--;
                    ToastUtils.showCenterToast("第 " + (currentChapter + 1) + " 章");
                    skipChapter(currentChapter);

                } else {
                    ToastUtils.showCenterToast("没有上一章了");
                }
            }
        });
        //下一章
        next_chapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentChapter != chapterSb.getMax()) {
                    currentChapter++;
                    ToastUtils.showCenterToast("第 " + (currentChapter + 1) + " 章");
                    skipChapter(currentChapter);
                } else {
                    ToastUtils.showCenterToast("没有下一章了");
                }
            }
        });

    }

    /**
     * 初始化设置参数
     */
    private void initAASet() {
        // Applies the reader theme and menu colours, and shows the stored font size.
        ThemeManager.setReaderTheme(curTheme, mRlBookReadRoot);
        setMenuColor(curTheme);
        findViewById(R.id.read_time_entrance).setOnClickListener(this);
        mFontSize = SettingManager.getInstance().getReadFontSize();
        mSizeNumberTv.setText(String.valueOf(mFontSize));
        // Local files have no chapters to download and no more-menu, so both icons are hidden.
        if (mReadBookBean.isFromSD) {
            topDownloadIv.setVisibility(View.GONE);
            topMoreIv.setVisibility(View.GONE);
        } else {
            topDownloadIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 选择章节
     * @param index  当前章节id
     */
    private void skipChapter(int index) {
        // currentChapter and startRead = false must be set before readCurrentChapter so that
        // showChapterRead renders the new index; neighbours are prefetched from the updated index.
        showIsMark(index);
        gone(mTvBookReadTocTitle);

        currentChapter = index;
        startRead = false;
        chapterSb.setProgress(index);
        readCurrentChapter();
        hideReadBar();
        if (!mReadBookBean.isFromSD) { //如果不是本地书籍
            cacheLastNextChapter(); //缓存上一章及下一章
        }
    }

    private void skipChapterAndPoint(int chapter,int startPos) {
        // Marking the widget unprepared makes showChapterRead call init rather than jumpToChapter.
        // Progress is saved with the start position first, and unlike skipChapter the menus stay
        // as they are.
        if(mPageWidget !=null){
            mPageWidget.isPrepared=false;
        }
        SettingManager.getInstance().saveReadProgress(bookId, chapter, startPos, 0);
        showIsMark(chapter);
        gone(mTvBookReadTocTitle);

        currentChapter = chapter;
        startRead = false;
        chapterSb.setProgress(chapter);
        readCurrentChapter();
        if (!mReadBookBean.isFromSD) {
            cacheLastNextChapter();
        }
    }

    private void showIsMark(int index) {
        // Bookmarks store 1-based chapters, so index + 1 is matched. The tag 1 or 0 chooses the
        // delete or add branch of the bookmark button in onClick.
        List<BookMark> bookMarks = SettingManager.getInstance().getBookMarks(bookId);
        if (bookMarks != null && !bookMarks.isEmpty()) {
            for (BookMark bookMark : bookMarks) {
                if (bookMark.chapter == index + 1) {
                    topAddMarkIv.setImageResource(R.drawable.topbar_bookmark_sele);
                    topAddMarkIv.setTag(1);
                    return;
                }
            }
        }

        if (isNight) {
            topAddMarkIv.setImageResource(R.drawable.topbar_bookmark_night);
        } else {
            topAddMarkIv.setImageResource(R.drawable.topbar_bookmark_day);
        }
        topAddMarkIv.setTag(0);
    }

    /**
     * 初始化翻页控件
     */
    private void initPagerWidget() {
        // The page background uses -1 in night mode whatever curTheme is, while the text colours
        // get both isNight and curTheme.
        int Theme=isNight ? -1 :curTheme;

        if(!TextUtils.isEmpty(bookName)){
            // A new widget is made on every call and replaces the previous one in flReadWidget, so
            // it starts unprepared and the next showChapterRead calls init.
            mPageWidget = new PageWidget(this, bookId, bookName,mChapterList, new ReadListener());//初始化翻页控件
        }else {
            mPageWidget = new PageWidget(this, bookId,"书名", mChapterList, new ReadListener());
        }

        changeThemeIv(curTheme); //对Theme进行选定
        ThemeManager.setThemeColor(mPageWidget,isNight,curTheme); //设置翻页控件的TextView为选定控件的颜色
        mPageWidget.setBackground(new BitmapDrawable(ThemeManager.getThemeDrawable(Theme)));//设置Page的背景颜色
        mPageWidget.pagefactory.setLocalPath(localCachePath);
        // The count is at least 1 even for an empty chapter list.
        mPageWidget.setCount(mChapterList.isEmpty() ? 1 : mChapterList.size());//设置章节回调数量
        mPageWidget.setPageTurning(SharedPreferencesUtil.getLocalInstance().getInt(StaticKey.SharedPreferencesPKey.PagerTurnningSharedPreferencesKey,0));//设置翻阅方式
        // From here on the receiver delivers battery and time updates to the widget; onDestroy
        // unregisters it.
        registerReceiver(receiver,intentFilter);//注册广播

        flReadWidget.removeAllViews();
        flReadWidget.addView(mPageWidget);//加入翻页控件
    }

    /**
     * 得到该书的章节列表,成功后初始化章节列表并设置当前阅读界面
     */
    private void getBookChapters() {

        EventBus.getDefault().post(new MessageEvent(6));//开启等待控件


        String verify= String.valueOf(NetParams.getProofReadingTime());
        String key= NetParams.getKey(verify);
        Map<String,String> map=NetParams.getMap();
        map.put("key",key) ;
        map.put("verify", verify);
        map.put("bid", bookId);
        Map<String,String> resultMap= CheckParams.checkNull(map);
        LogUtils.d("https://books.example/chapter_list.php");
        LogUtils.d(resultMap);

        OkHttpUtils.post().url("https://books.example/chapter_list.php").params(resultMap)
                .tag(this)
                .build()
                .execute(new EntityCallback<ZDChapterListEntity>(new JsonGenericsSerializator()) {

                    @Override
                    public void onResponse(ZDChapterListEntity response, int id) {
                        if(response==null){
                            return;
                        }
                        if( response.getStatus().equals(StaticKey.ResultCode.SUCCESS_CODE)){
                            // The grouped result is kept in a shared singleton. mChapterList is
                            // cleared and refilled volume by volume, so indices run on across
                            // volumes: volumes of 10 and 15 chapters give indices 0..24.
                            ZDChapterListEntity.getInstance().setResult(response.getResult());
                            mChapterList.clear();

                            if(!response.getResult().isEmpty()){
                                for (ZDChapterListEntity.ResultBean result : response.getResult()) {
                                    mChapterList.addAll(result.getChapter_list());
                                }
                            }
                            // Saved so that configViews can open this list while offline; a
                            // non-success status falls through and changes nothing.
                            CacheManager.getInstance().saveTocList(ReadActivity.this, bookId, mChapterList);
                            initListUI();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideDialog();
                        ToastUtils.showToast(getResources().getString(R.string.network_error));
                    }

                });



    }

    /**
     * 得到章节列表后在此页面进行分别进行:
     *          1.分页控件初始化
     *          2.加载当前(选择)章节,否则开启续读
     */
    private void initListUI() {

        initTocList(); //进度条设置(章节选择)

        initPagerWidget(); //初始化ReadWidget控件

        // Priority: an explicit index of 0 or more, then -3 for the last chapter, otherwise saved
        // progress. An explicit choice overwrites saved progress at offset 0: skipToChapter 5
        // stores chapter 5, position 0.
        if(skipToChapter>-1){ //如果有传入初始打开的章节
            currentChapter=skipToChapter;
            SettingManager.getInstance().saveReadProgress(bookId, currentChapter, 0, 0);
        }
        else if(skipToChapter==-3){
            currentChapter=mChapterList.size()-1;
            SettingManager.getInstance().saveReadProgress(bookId, currentChapter, 0, 0);
        }
        else {
            currentChapter = SettingManager.getInstance().getReadProgress(bookId)[0];
        }
        chapterSb.setProgress(currentChapter);
        skipChapter(currentChapter);  //加载第一个或者初始换传入的章节
    }

    /**
     * 获取全本
     */
    private void getAllChapter() {

        // Logged-out users just get the pay panel shown again.
        if (!Constants.isLogin()){
            showPay();
            return;
        }

        String verify= String.valueOf(NetParams.getProofReadingTime());
        String key= NetParams.getKey(verify);
        String uid =  Constants.UserInfo.getResult().getId();
        String token=  Constants.UserInfo.getResult().getToken();
        if(TextUtils.isEmpty(bookId))
            return;
        Map<String,String> map=NetParams.getMap();

        map.put("key",key);
        map.put("verify",verify);
        map.put("bid",  bookId);
        map.put("uid",uid);
        map.put("token",token);
        map.put("source", "10002");
        Map<String,String> resultMap=CheckParams.checkNull(map);
        LogUtils.d("https://books.example/p/member_purchase_book.php");
        // The token is removed from a copy used for logging; the request itself still carries it.
        Map<String,String> logMap=new HashMap<>(resultMap);
        logMap.remove("token");
        LogUtils.d(logMap);

        OkHttpUtils.post().url("https://books.example/p/member_purchase_book.php")
                .tag(this)
                .params(resultMap)
                .build()
                .execute(new EntityCallback<ZDBaseEntity>(
                        new JsonGenericsSerializator()) {
                    @Override
                    public void onResponse(ZDBaseEntity response, int id) {
                        // A re-login status shows the re-login dialog once, checking isAdded so it
                        // is not shown twice.
                        if(response!=null&&response.getStatus().equals(StaticKey.ResultCode.Relogin_CODE)){
                            if(!ReLoginDialog.newInstance().isAdded())
                            ReLoginDialog.newInstance().show(getFragmentManager(),"re_login");
                        }
                        else {
                            //恢复购买状态
                            isBuy=false;
                            if (response!=null&&response.getStatus().equals(StaticKey.ResultCode.SUCCESS_CODE)){
                                // After a successful purchase is_short is cleared, so the
                                // following getChapter fetches the chapter normally instead of
                                // routing here again; neighbours are prefetched and the book is
                                // shelved.
                                is_short=false;
                                getChapter(currentChapter);
                                cacheLastNextChapter();
                                addToBookCase();
                            }else {
                                if(response!=null&&!TextUtils.isEmpty(response.getMsg())){
                                    ToastUtils.showToast(response.getMsg());
                                }
                                showPay();
                            }



                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });
    }

    /**
     * 获取章节
     * @param curry  选择章节的id
     */
    private synchronized void getChapter(final int curry) {
        // Every chapter load goes through here, neighbour prefetches included. A whole-book title
        // with a pending buy is sent to getAllChapter instead, and only a load of the current
        // chapter shows the progress dialog.
        if(is_short&&isBuy){
            getAllChapter();
            return;
        }
        if(curry==currentChapter){
            showDialog();
        }

        final String verify = String.valueOf(NetParams.getProofReadingTime());
        String key= NetParams.getKey(verify);
        if(TextUtils.isEmpty(bookId))
            return;
        Map<String,String> map=NetParams.getMap();

        map.put("key",key); //key
        map.put("verify",verify); //verify
        map.put("bid",  bookId); //bid
        // An empty list or an index past the end ends the call before any request.
        if(mChapterList==null||mChapterList.isEmpty()||mChapterList.size()<=curry)return;
        final int chapterId=Integer.parseInt(mChapterList.get(curry).getId());
        map.put("cpid",String.valueOf(chapterId));

        map.put("source", "10002"); //source
        map.put("bvc",String.valueOf(AppUtils.getVersionCode(this)));
        if(Constants.isLogin()){
            map.put("uid", Constants.UserInfo.getResult().getId()); //uid
            map.put("token", Constants.UserInfo.getResult().getToken()); //token

            LogUtils.i("auto="+auto);
            LogUtils.i("isBuy="+isBuy);
            // The pay flag is 1 when auto-buy is on for a per-chapter title or when isBuy asked
            // for a purchase, and 0 otherwise; logged-out requests carry no pay flag.
            if(auto&&!is_short){
                map.put("pay","1");//pay
            }else{//单章
                if (isBuy){
                    map.put("pay","1");
                }else {
                    map.put("pay","0");
                }
            }
        }


        // Cleared before sending so each purchase request applies to this fetch only.
        isBuy=false;
        Map<String,String> resultMap=CheckParams.checkNull(map);
        LogUtils.d("https://books.example/chapter.php");
        Map<String,String> logMap=new HashMap<>(resultMap);
        logMap.remove("token");
        LogUtils.d(logMap);

        OkHttpUtils.post().url("https://books.example/chapter.php").tag(this)
                .params(resultMap).build()
                .execute(new EntityCallback<ChapterEntity>(
                        new JsonGenericsSerializator()) {

                    @Override
                    public void onError(Call call, final Exception e, int id) {
                        hideDialog();
                        ToastUtils.showToast(getResources().getString(R.string.network_error));

                    }

                    @Override
                    public void onResponse(final ChapterEntity response, int id) {
                        hideDialog();
                        if(response!=null&&response.getStatus().equals(StaticKey.ResultCode.Relogin_CODE)){
                            if(!ReLoginDialog.newInstance().isAdded())
                            ReLoginDialog.newInstance().show(getFragmentManager(),"re_login");
                        }
                        else {
                            if ( response != null && response.getResult()!=null && !TextUtils.isEmpty(response.getResult().getTxt())) {
                                /**
                                 * 解密章节正文
                                 */
                                final String content_txt = MD5.DecipheringArtical(response.getResult().getTxt());
                                // The deciphered text gets a header of two resource marker strings
                                // around the chapter title, each on its own line, and is then
                                // trimmed; this header counts toward the 50-character threshold.
                                final String txt =  mContext.getString(R.string.befor_title_mark) + "\r\n"
                                        +mChapterList.get(curry).getTitle() + "\r\n" +
                                         mContext.getString(R.string.behind_title_mark)+ "\r\n"
                                        +content_txt;
                                response.getResult().setTxt(txt.trim());

                                // A price row is added and persisted only the first time a chapter
                                // id appears; the price comes from the response's getBi value.
                                boolean isExit = true;
                                for (ChapterPriceBean bean : mChapterPriceBeanList) {
                                    if(bean.getC_id().equals(String.valueOf(chapterId))){
                                        isExit =false;
                                        break;
                                    }
                                }
                                if(isExit){
                                    ChapterPriceBean mChapterPriceBean = new ChapterPriceBean();
                                    mChapterPriceBean.setC_id(String.valueOf(chapterId));
                                    mChapterPriceBean.setPrice(String.valueOf(response.getResult().getBi()));
                                    mChapterPriceBean.setPrice_yj(response.getResult().getPrice_yj());
                                    SQLUtils.addChapterPrice(mChapterPriceBean, true);
                                    mChapterPriceBeanList.add(mChapterPriceBean);
                                }


                                /**
                                 *  Dy为0表示当前用户未购买该章节
                                 */
                                LogUtils.d("DY="+response.getResult().getDy());
                                // The branch depends on whether the fetched chapter's id equals
                                // that of the chapter just before or just after currentChapter;
                                // anything else, including the current chapter itself, is treated
                                // as the chapter to display.
                                if(currentChapter>0&&mChapterList.get(curry).getId().equals(mChapterList.get(currentChapter-1).getId())){
                                    /**
                                     * 前一章：已购的Vip章节添加书籍到书架
                                     *      未购的Vip章节截取部分文章
                                     */
                                    if(response.getResult().getDy()==0&&response.getResult().getVip().equals("1")&&response.getResult().getTxt().length()>CHAPTER_NUM_THRESHOLD){//截取前50字
                                        // Unbought VIP text (dy 0, vip "1") longer than 50
                                        // characters is cut to its first 50, so 2300 characters
                                        // become 50. The cached preview stays at or under the
                                        // threshold and later loads know to refetch it.
                                        final String txt_low=response.getResult().getTxt().substring(0,CHAPTER_NUM_THRESHOLD);
                                        response.getResult().setTxt(txt_low);
                                    }
                                    CacheManager.getInstance().saveChapterFile(bookId, chapterId, response.getResult().getTxt());
                                    // A bought VIP neighbour (dy 1) adds the book to the shelf,
                                    // once, because addToBookCase clears need_add.
                                    if(need_add&&response.getResult().getDy()==1&&response.getResult().getVip().equals("1")){
                                        LogUtils.d("前一章：添加书架");
                                        addToBookCase();
                                    }
                                }else if( currentChapter<mChapterList.size()-1&&mChapterList.get(curry).getId().equals(mChapterList.get(currentChapter+1).getId())){
                                    /**
                                     * 后一章：已购的Vip章节添加书籍到书架
                                     *      未购的Vip章节截取部分文章
                                     */
                                    LogUtils.d("后一章："+response.getStatus());
                                    LogUtils.d("后一章："+response);
                                    if(response.getResult().getDy()==0&&response.getResult().getVip().equals("1")&&response.getResult().getTxt().length()>CHAPTER_NUM_THRESHOLD){
                                        String txt_low=response.getResult().getTxt().substring(0,CHAPTER_NUM_THRESHOLD);
                                        response.getResult().setTxt(txt_low);
                                    }
                                    CacheManager.getInstance().saveChapterFile(bookId, chapterId, response.getResult().getTxt());

                                    if(need_add&&response.getResult().getDy()==1&&response.getResult().getVip().equals("1")){
                                        LogUtils.d("后一章："+"添加书架");
                                        addToBookCase();
                                    }

                                }else {
                                    /**
                                     * 选择当前章节：
                                     *      未购的Vip章节需要购买
                                     */
                                    startRead=false;

                                    // startRead was cleared just above so this reply renders even
                                    // if the chapter was already shown; the first response with an
                                    // activity title is kept for showPay.
                                    if(!TextUtils.isEmpty(response.getResult().getActivity_title())&&activityChapterEntity==null ){//记录活动信息
                                        activityChapterEntity=response;
                                    }

                                    hideReadBar();
                                    // Preview order matters: the truncated text is rendered, the
                                    // pay panel is made visible, and then setCurPay snapshots it
                                    // into the widget.
                                    if(response.getResult().getDy()==0&&response.getResult().getVip().equals("1")){
                                        if(response.getResult().getTxt().length()>CHAPTER_NUM_THRESHOLD){
                                            String txt_low=response.getResult().getTxt().substring(0,CHAPTER_NUM_THRESHOLD);
                                            response.getResult().setTxt(txt_low);
                                        }
                                        CacheManager.getInstance().saveChapterFile(bookId, chapterId, response.getResult().getTxt());//缓存章节的文章
                                        LogUtils.e("show currentChapter="+curry);

                                        showChapterRead(curry);
                                        showPay();
                                        setCurPay();
                                    }else {
                                        // Readable text is cached, a bought VIP chapter may shelve
                                        // the book, and the pay panel is hidden.
                                        CacheManager.getInstance().saveChapterFile(bookId, chapterId, response.getResult().getTxt());
                                        if(need_add&&response.getResult().getDy()==1&&response.getResult().getVip().equals("1")){
                                            LogUtils.d("当前章：添加书架");
                                            addToBookCase();
                                        }
                                        showChapterRead(curry);
                                        hidePay();
                                    }
                                }

                                // When logged in, the balance is refreshed after each successful
                                // load, since pay=1 requests can spend coins.
                                if(Constants.isLogin()){
                                    PublicApiUtils.refreshMoney(ReadActivity.this);
                                }
                            }else {
                                LogUtils.e("第" + (curry+1) + "章返回为空");
                                // Empty replies are logged for any chapter, but the failure toast
                                // appears only for the current one.
                                if(curry==currentChapter){
                                    ToastUtils.showToast("文章拉取失败");
                                }
                            }
                        }

                    }
                });
    }


    private  void setCurPay() {

        if(mPayViewHolder.pay_layout!=null){
            // The panel is captured as a bitmap now and set on the widget as the current-page
            // overlay after 200 ms; the delayed task checks the widget again because onDestroy
            // clears it.
            pay_bitmap = ViewsUtils.getBitmapByView(mPayViewHolder.pay_layout);
            if(pay_bitmap!=null){
                Handler handler =new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mPageWidget!=null){
                            mPageWidget.setPayCurBitmap(pay_bitmap);
                        }
                    }
                },200);

            }


        }
    }
    private  void setNextPay() {

        if( mPageWidget!=null&&mPayViewHolder.pay_layout!=null){
            // Same as setCurPay but sets the next-page overlay, used by AnimStart before a flip
            // reaches a locked chapter.
            pay_bitmap = ViewsUtils.getBitmapByView(mPayViewHolder.pay_layout);
            if(pay_bitmap!=null){
                Handler handler =new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mPageWidget!=null){
                            mPageWidget.setPayNextBitmap(pay_bitmap);
                        }
                    }
                },200);

            }

        }
    }

    /**
     * 显示当前章节,首先判断加载的是否是SD卡的文章
     *      1.是SD卡的文章,那么直接显示阅读界面
     *      2.不是SD卡的文章,判断当前章节是否已缓存
     *          已缓存: 字数大于50显示阅读界面,否则通过getChapter重新拉取
     *          未缓存: 通过getChapter拉取
     */
    public void readCurrentChapter() {
        // The pay panel is hidden first; getChapter or AnimStop show it again when the chapter
        // turns out to be locked.
        hidePay();
        if (mReadBookBean.isFromSD) {
            showChapterRead(currentChapter);
            return;
        }

        // With no chapters there is nothing to read, so only the loading dialog is removed.
        if (mChapterList.isEmpty()) { //没有章节可读
            hideDialog();
            return;
        }
        if (currentChapter>=mChapterList.size()) {
            currentChapter = mChapterList.size() - 1;
        }
        int chapterId=Integer.parseInt(mChapterList.get(currentChapter).getId());
        File file = CacheManager.getInstance().getChapterFile(bookId, chapterId);
        // VIP and free chapters follow the same rule: cached text over 50 characters is shown from
        // cache, while a missing file or a preview of 50 or fewer characters is fetched again.
        if (file != null) {
            if (mChapterList.get(currentChapter).getVip().equals("1")) {//如果是vip章节
                if (FileUtils.getFileStringLength(file) > CHAPTER_NUM_THRESHOLD) {//如果文章超过50字
                    showChapterRead(currentChapter);
                }else {
                    getChapter(currentChapter);
                }
            } else {
                if (FileUtils.getFileStringLength(file) > CHAPTER_NUM_THRESHOLD) {
                    showChapterRead(currentChapter);
                } else {
                    getChapter(currentChapter);
                }
            }
        } else {
            getChapter(currentChapter);
        }


    }


    /**
     * 返回的结果code
     * @param requestCode  表示请求码
     * @param resultCode  表示返回状态(-1是正常返回,0是上一级返回,其他则为异常)
     * @param data  返回的data(可能为null)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        mUMShareAPI.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Same flow as the 41004 event: on a successful login the pay panel and bonus state
            // are restored, and the button that started the login is clicked again.
            case Login_Code:
                /** 在缓存这里获取了自己的登陆信息 */
                hideDialog();
                if(Constants.isLogin()){
                    ToastUtils.showToast("登录成功");

                    showPay();
                    setCurPay();
                    /**
                     * 登陆后回显新手福利
                     */
                    getLocalNewUserWelfare();

                    if (isSingleChapterBuyToLogin){
                        /**
                         * 登录成功 立即解锁
                         */
                        mPayViewHolder.buy.performClick();

                    }else {
                        /**
                         * 登录取消 返回
                         */
                        mPayViewHolder.back.performClick();
                    }

                }else {
                    ToastUtils.showToast("登录失败");
                }

                break;
            case Pay_Code:
                /**
                 * 从支付页面返回,满足条件时显示新手福利
                 */
                if (!Constants.isLogin()) return;

                // If the balance is unchanged after returning from payment, open_pay_activity_num
                // is raised by one.
                if(Constants.UserInfo.getResult().getBi()==Constants.getIsShowNewUserWelfare().getBefore_pay_bi()){
                    Constants.getIsShowNewUserWelfare().setOpen_pay_activity_num(Constants.getIsShowNewUserWelfare().getOpen_pay_activity_num()+1);
                }

                // When the welfare state says to show the bonus, the server is asked through
                // checkHaveHB(0); otherwise, after two or more unchanged visits, the first open
                // time is restarted.
                if (Constants.getIsShowNewUserWelfare().isShowDialog(System.currentTimeMillis())){
                    if(Constants.isLogin()){
                        checkHaveHB(0);
                    }

                }else if(Constants.getIsShowNewUserWelfare().getOpen_pay_activity_num()>=2){
                  Constants.getIsShowNewUserWelfare().setFirst_open_time(System.currentTimeMillis());
                }



                // Then the purchase is resumed: the single chapter is refetched with pay=1, or the
                // batch purchase runs.
                if (isSingleChapterBuyToPay ){
                    hideReadBar();
                    isBuy=true;
                    getChapter(currentChapter);
                }else {
                    memberChapterBatch("pay");
                }
                break;
            case Pay_Code_5RMB:

                // After the fixed-amount payment, the balance is refreshed and the current chapter
                // is refetched with pay=1.
                PublicApiUtils.refreshMoney(this);
                hideReadBar();
                isBuy = true;
                getChapter(currentChapter);
                break;
            // 9002 reloads the chapter list; 9003 refetches the current chapter after 200 ms.
            case 9002:
                getBookChapters();
                break;
            case 9003:
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getChapter(currentChapter);
                    }
                },200);

                break;
            case 5471:
                // Only on API 23 or later, and only with permission to write settings, the
                // screen-off timeout is set to 600000 ms, ten minutes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 600000);
                }
                break;
            default:
                break;

        }
    }
    private void hideHB(int pay_bi) {
        // pay_bi is the new balance from event 101. The bonus payment counts as done only on a
        // rise of exactly 500 over the recorded balance, e.g. from 80 to 580; then the welfare
        // state is reset, its cache entry removed, the icon hidden, the countdown stopped and the
        // pay-way dialog dismissed.
        if(pay_bi!=Constants.getIsShowNewUserWelfare().getBefore_pay_bi()){
            /**
             *  支付成功
             */
            if(pay_bi==Constants.getIsShowNewUserWelfare().getBefore_pay_bi()+Pay_500_BI){
                Constants.setIsShowNewUserWelfare(new IsShowNewUserWelfare());
                if(Constants.isLogin()){
                    ACache.get(this).remove(Constants.UserInfo.getResult().getId() + StaticKey.ACacheKey.SHOW_NEW_USER_HB_TIME);
                }
                newUserHBIv.setVisibility(View.GONE);
                HBThread.newInstance().stopThread();

                ChoicePayWayDialog.newInstance().dismiss();
            }

        }

    }

    /**
     *  获取本地缓存的新手福利数据
     *      1.登录
     *      2.ACache 获取数据
     *          1.存在数据则数据化
     *          2.不存在创建
     *      3.倒计时
     */
    private void getLocalNewUserWelfare() {
        if (Constants.isLogin()){
            // The cache key is the user id plus a fixed suffix, so each account keeps its own
            // state. The recorded balance is reset to the current balance, and a non-zero end time
            // restarts the countdown thread.
            IsShowNewUserWelfare mIsShowNewUserWelfare = (IsShowNewUserWelfare) ACache.get(this).
                    getAsObject(Constants.UserInfo.getResult().getId()+ StaticKey.ACacheKey.SHOW_NEW_USER_HB_TIME);
            if (mIsShowNewUserWelfare!=null){

                Constants.setIsShowNewUserWelfare(mIsShowNewUserWelfare);
                Constants.getIsShowNewUserWelfare().setBefore_pay_bi(Constants.UserInfo.getResult().getBi());
                if(Constants.getIsShowNewUserWelfare().getEnd_time()!=0){
                    HBThread.newInstance().startThread();
                }
            }else {
                Constants.setIsShowNewUserWelfare(new IsShowNewUserWelfare());
            }
        }
    }


    /**
     * act 0 only checks and act 1 adds act=receive. A successful check with isre 0 and no
     * countdown running calls this again with act 1, and a successful act 1 shows the bonus
     * dialog.
     */
    private void checkHaveHB(final int act) {
        Map<String,String> map= NetParams.getMap();
        String verify=String.valueOf(NetParams.getProofReadingTime());
        map.put("key",NetParams.getKey(verify));
        map.put("verify",verify);
        if(Constants.isLogin()){
            map.put("uid", Constants.UserInfo.getResult().getId());
            map.put("token", Constants.UserInfo.getResult().getToken());
        }
        if(act==1)
            map.put("act", "receive");
        Map<String,String> resultMap=CheckParams.checkNull(map);
        LogUtils.d("https://vouchers.example/api/vouchers/newcomerCoupons");
        Map<String,String> logMap=new HashMap<>(resultMap);
        logMap.remove("token");
        LogUtils.d(logMap);

        OkHttpUtils.post().url("https://vouchers.example/api/vouchers/newcomerCoupons").tag(this)
                .params(resultMap).build().execute(new EntityCallback<CheckNewUserEntity>( new JsonGenericsSerializator()) {

            @Override
            public void onResponse(CheckNewUserEntity response, int id) {
                if(response==null)
                    return;

                if(response.getCode()==StaticKey.ResultCode.Relogin_CODE_INT){
                    if (!ReLoginDialog.newInstance().isAdded()) {
                        ReLoginDialog.newInstance().show(getFragmentManager(), "re_login");
                    }
                }

                else if(response.getCode()==StaticKey.ResultCode.SUCCESS_CODE_INT){
                    if(act==0&&response.getResult().getIsre()==0&&Constants.getIsShowNewUserWelfare().getEnd_time()==0){
                        checkHaveHB(1);
                    }
                    else if(act==1&&response.getCode()==StaticKey.ResultCode.SUCCESS_CODE_INT){
                        mNewUserHBDialog= NewUserHBDialog.newInstance(false);
                        mNewUserHBDialog.setOnOpenListener(new NewUserHBDialog.OnOpenListener() {
                            @Override
                            public void open() {
                                // Opening starts a ten-minute window: end = now + 600000 ms. The
                                // state is cached per user with a lifetime argument of 30 × 60,
                                // the countdown thread starts and event 11001 is posted.
                                SharedPreferencesUtil.getLocalInstance().putBoolean(StaticKey.SharedPreferencesPKey.SHOW_NEW_USER_HB,true);

                                Constants.getIsShowNewUserWelfare().setGet_welfare_time(System.currentTimeMillis());
                                Constants.getIsShowNewUserWelfare().setEnd_time(Constants.getIsShowNewUserWelfare().getGet_welfare_time()+ReadActivity.HB_USERING_TIME);

                                if(Constants.isLogin()){
                                    Constants.getIsShowNewUserWelfare().setUid(Constants.UserInfo.getResult().getId());
                                    ACache.get(ReadActivity.this).put(Constants.UserInfo.getResult().getId()+ StaticKey.ACacheKey.SHOW_NEW_USER_HB_TIME,
                                            Constants.getIsShowNewUserWelfare(),30*60);
                                }
                                HBThread.newInstance().startThread();

                                EventBus.getDefault().post(new MessageEvent(11001));

                            }

                            @Override
                            public void user_now() {
                                ChoicePayWayDialog.newInstance().setPayWayListener(new ChoicePayWayDialog.OnPayWayListener() {
                                    @Override
                                    public void type(int pay_type) {
                                        MapUtils.clean();
                                        MapUtils.getMap().put("money", "5");
                                        MapUtils.getMap().put("bid", bookId);
                                        MapUtils.getMap().put("cid", mChapterList.get(currentChapter).getId());
                                        MapUtils.getMap().put("pay_type", String.valueOf(pay_type));

                                        MapUtils.getMap().put("pay_url", pay_type == 7 ?
                                                Constants.sPayInfoEntity.getResult().getWxpay_url() : Constants.sPayInfoEntity.getResult().getAlipay_url());

                                        DoSkipToActivityByClassWithResult(WebPayActivity.class, MapUtils.getMap(), Pay_Code_5RMB);

                                    }
                                });
                                ChoicePayWayDialog.newInstance().show(getFragmentManager(), "choice_pay_way");

                            }
                        });

                        mNewUserHBDialog.show(getFragmentManager(),"new_user_hb");

                    }
                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * 显示这个章节的阅读界面,设置startRead为true,若取反为false则不加载
     * @param index
     */
    public synchronized void showChapterRead(int index) {
        // The first render uses init and later ones use jumpToChapter. The loading dialog is
        // hidden even when startRead makes the render skip.
        if (!startRead) {
            startRead = true;
            currentChapter = index;
            if (mPageWidget != null) {
                if (!mPageWidget.isPrepared) {
                    mPageWidget.init(curTheme);//初始化页面
                } else {
                    mPageWidget.jumpToChapter(currentChapter);//章节跳转
                }
            }
        }
        hideDialog();
    }

    private synchronized void hideReadBar() {
        // When isHideBar is true, all menus and the purchase sheet animate out, and 200 ms later
        // the status bar is hidden if showReadBar had shown it.
        if(isHideBar){
            goneWithUpAnim(mLlBookReadTop);
            goneWithDownAnim(mPayDetailViewHolder.mPayDetail);
            goneWithDownAnim(mLlBookReadBottom);
            goneWithDownAnim(rlReadAaSet);
            goneWithScaleAnim(modeChangeIv);


            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isShowStateBar) {
                        hideStatusBar();
                        isShowStateBar=false;
                    }
                }
            }, 200);
        }else {
            isHideBar=true;
        }
    }

    private synchronized void showReadBar() {
        // An open purchase sheet is closed instead of opening the menus, so a centre tap dismisses
        // it first.
        if (mPayDetailViewHolder.mPayDetail.getVisibility() == View.VISIBLE) {
            hideReadBar();
            return;
        }

        showStatusBar();

        // The settings area always reopens on its main panel rather than the theme grid.
        theme_gv.setVisibility(View.GONE);
        setting_layout.setVisibility(View.VISIBLE);


        isShowStateBar=true;
        visibleWithDownAnim(mLlBookReadTop);
        visibleWithUpAnim(mLlBookReadBottom);
        visibleWithScaleAnim(modeChangeIv);
    }

    private synchronized void toggleReadBar() {
        if(isShowStateBar){
            hideReadBar();
        }else {
            showReadBar();
        }
    }

    private void changedMode(boolean isNight,int curTheme) {
        // Ignored until the page widget exists. The night flag is saved, the toggle icon, grid and
        // swatches are updated, backgrounds and menus are recoloured, and the pay snapshot is
        // redrawn to match.
        if (mPageWidget == null) {
            return;
        }
        this.isNight=isNight;
        SharedPreferencesUtil.getLocalInstance().putBoolean("isNight",isNight);

        if (isNight) {
            modeChangeIv.setImageResource(R.drawable.rd_switch_day);
        } else {
            modeChangeIv.setImageResource(R.drawable.rd_switch_night);
        }

        this.curTheme=curTheme;
        mPageWidget.setTheme(this.curTheme);
        mThemeChoiceGvAdapter.setChoice_id(this.curTheme);
        mThemeChoiceGvAdapter.notifyDataSetChanged();
        changeThemeIv(this.curTheme);

        ThemeManager.setThemeColor(mPageWidget,isNight,curTheme); //设置翻页控件的TextView为选定控件的颜色

        //更新主题背景
        ThemeManager.setThemeDrawable(mRlBookReadRoot,this.isNight,this.curTheme);
        ThemeManager.setThemeDrawable(flReadWidget,this.isNight,this.curTheme);
        mPageWidget.setBackground(new BitmapDrawable(ThemeManager.getThemeDrawable(curTheme)));//设置Page的背景颜色
        ThemeManager.setReaderTheme(this.curTheme, mRlBookReadRoot);
        setMenuColor(this.curTheme);


        setCurPay();
    }

    private void setPayLayoutColor() {
        // The lines, title and both buttons share the theme text colour; both buttons share one
        // GradientDrawable whose 1 dp stroke is recoloured.
        int color = ThemeManager.getThemeTextColor(curTheme);

        mPayViewHolder.line_left.setBackgroundColor(color);
        mPayViewHolder.line_right.setBackgroundColor(color);
        mPayViewHolder.title.setTextColor(color);
        mPayViewHolder.buy.setTextColor(color);
        mPayViewHolder.back.setTextColor(color);
        GradientDrawable drawableButton = (GradientDrawable) mPayViewHolder.buy.getBackground();
        drawableButton.setStroke(DpiUtils.dipTopx(1),color);
        mPayViewHolder.buy.setBackground(drawableButton);
        mPayViewHolder.back.setBackground(drawableButton);
    }

    /**
     * 设置修改主题icon, ids1[position] 表示正常状态, ids2[position]表示已经选定状态
     * @param curTheme
     */
    private void changeThemeIv(int curTheme) {
        // Only indices 0..3 can match, so -1 (night) or a grid theme of 4 or more leaves all four
        // swatches in their normal state.
        for (int i = 0; i < mImageViewList.size(); i++) {
            if(curTheme ==i){
                mImageViewList.get(i).setImageResource(ids2[i]);//选定当前
            }else {
                mImageViewList.get(i).setImageResource(ids1[i]);
            }
        }
    }

    private void showJoinBookShelfDialog() {
        initJoinDialog();
    }

    private void initJoinDialog() {
        JoinBookCaseDialog joinDialog= new JoinBookCaseDialog();
        joinDialog.setOnAddBookCaseListener(new JoinBookCaseDialog.OnAddBookCaseListener() {
            @Override
            public void isAdd(boolean isJoin) {
                // Either choice finishes the screen. Joining adds the book locally, then asks the
                // server to add it when logged in, or posts the refresh events itself when not.
                if(isJoin){
                    /**
                     * 加入书架
                     */
                    BookCaseManager.getInstance().addBeanToBookCase(BaseBookEntity.
                            getInstance(mBookInfoBean.getId(),mBookInfoBean.getTitle(),mBookInfoBean.getPic(),mBookInfoBean.getDaodu()));
                    /**
                     * 登录了请求添加书籍接口
                     */
                    if(Constants.isLogin()){
                        PublicApiUtils.addBookCase(ReadActivity.this, mBookInfoBean.getId());
                    }
                    else {
                        ToastUtils.showToast("加入书架成功");
                        EventBus.getDefault().post(new MessageEvent(21001, true));
                        EventBus.getDefault().post(new MessageEvent(11001,"refresh"));
                    }
                    finish(); //结束页面
                }else {
                    /**
                     * 不加入书架
                     */
                    finish();
                }
            }
        });
        joinDialog.setOnDismissListener(new LoginInDialog.OnDismissListener() {
            @Override
            public void miss() {
                hideStatusBar();
            }
        });
        joinDialog.show(getFragmentManager(),"");
    }

    /**
     * 把书籍放入书架,登录时同时请求服务器添加
     */
    private void addToBookCase() {

        // The server call is made only when logged in, but the local shelf, the 11003 event and
        // clearing need_add always happen.
        if(Constants.isLogin()){
            PublicApiUtils.addBookCase(ReadActivity.this, mBookInfoBean.getId());
        }

        //放进bookCase
        BookCaseManager.getInstance().addBeanToBookCaseFirst(BaseBookEntity.
                getInstance(mBookInfoBean.getId(),mBookInfoBean.getTitle(),mBookInfoBean.getPic(),mBookInfoBean.getDaodu()));//存入SQL
        //更新bookCase
        EventBus.getDefault().post(new MessageEvent(11003));
        need_add=false;
    }

    /**
     * 设置设备键盘监听,提供监听的有(返回:回退 ,音量:翻页 ,固定键:菜单)
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes the menus if the top bar is visible; otherwise it follows the
                // same leave rule as the back buttons.
                if(isVisible(mLlBookReadTop)){
                    hideReadBar();
                }else {
                    if(!BookCaseManager.getInstance().isExistById(bookId)&& mReadBookBean!=null && !TextUtils.isEmpty(mReadBookBean.title)){
                        showJoinBookShelfDialog();
                    }else{
                        finish();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // With volume flipping on, volume keys are consumed on key down and the page turns
                // in onKeyUp, so holding a key turns a single page.
                if (SettingManager.getInstance().isVolumeFlipEnable()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (SettingManager.getInstance().isVolumeFlipEnable()) {
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_MENU:
                toggleReadBar();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume down turns to the next page, volume up to the previous one.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (SettingManager.getInstance().isVolumeFlipEnable()) {
                if (mPageWidget != null) {
                    mPageWidget.nextPage();
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (SettingManager.getInstance().isVolumeFlipEnable()) {
                if (mPageWidget != null) {
                    mPageWidget.prePage();
                }
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        ViewsUtils.setViewNotDoubleClick(v);

        // With no chapters loaded, every button except the top back button is ignored.
        if((mChapterList==null|| mChapterList.isEmpty()) && v.getId()!=R.id.ivBack) return;
        int i=v.getId();
        if(i==R.id.award){
            if (mBookInfoBean!=null){
                MapUtils.clean();
                MapUtils.getMap().put("book_bean", mBookInfoBean);
                DoSkipToActivityByClass(AwardActivity.class, MapUtils.getMap());
            }
        }
        /** 顶部字段处理 */
        else if (i==R.id.ivBack) {
            if(!BookCaseManager.getInstance().isExistById(bookId)&& mReadBookBean!=null && !TextUtils.isEmpty(mReadBookBean.title)){
                showJoinBookShelfDialog();
            }else{
                finish();
            }
        }

        /** 下载 */
        else if (i==R.id.top_download) {
            if(Constants.isLogin()){
                MapUtils.clean();
                MapUtils.getMap().put("book_id", mBookInfoBean.getId());
                DoSkipToActivityByClass(DownloadChaptersActivity.class, MapUtils.getMap());
            }else{
                PublicApiUtils.IsOnBackPressed();
                DoSkipToActivityByClass(LoginActivity.class);
            }


        }

        /** 书签 */
        else if (i==R.id.top_book_mark) {
            // Tag 0 from showIsMark means there is no bookmark here, so one is added at the
            // current position; tag 1 deletes. Chapters are stored 1-based, and endPos is 0 when
            // the page starts at offset 0.
            if( ((int) v.getTag())==0){
                int[] pos = mPageWidget.getReadPos();
                BookMark bookMark = new BookMark();
                bookMark.chapter = pos[0] + 1;
                bookMark.startPos = pos[1];
                if (bookMark.startPos==0){
                    bookMark.endPos=0;
                }else {
                    bookMark.endPos = pos[2];
                }
                if (bookMark.chapter>=1&&bookMark.chapter <= mChapterList.size()) {
                    // The title is set only when the 1-based chapter maps to an existing list
                    // entry.
                    bookMark.title = mChapterList.get(bookMark.chapter - 1).getTitle().trim();
                }
                bookMark.desc = mPageWidget.getHeadLine();
                if(SettingManager.getInstance().addBookMark(bookId,bookMark)){
                    showIsMark(currentChapter);
                }
                else
                    ToastUtils.showToast("书签已存在");
            }else {
                int[] pos = mPageWidget.getReadPos();
                BookMark bookMark = new BookMark();
                bookMark.chapter = pos[0] + 1;
                bookMark.startPos = pos[1];
                if (bookMark.startPos==0){
                    bookMark.endPos=0;
                }else {
                    bookMark.endPos = pos[2];
                }
                if (bookMark.chapter>=1&&bookMark.chapter <= mChapterList.size()) {
                    bookMark.title = mChapterList.get(bookMark.chapter - 1).getTitle().trim();
                }
                if(SettingManager.getInstance().deleteBookMarks(bookId,bookMark)){
                    showIsMark(currentChapter);
                }
                else
                    ToastUtils.showToast("书签不存在");
            }

        }

        /** 更多 */
        else if (i==R.id.top_more) {
            final ReadMoreFunctionDialog dialog=new ReadMoreFunctionDialog();
            dialog.show(getFragmentManager(),"more function");

            dialog.setOnShareListener(new ReadMoreFunctionDialog.OnShareListener() {
                @Override
                public void shareType(int type) {
                    if(Constants.isLogin()){
                        UMImage image = new UMImage(ReadActivity.this, mBookInfoBean.getPic());
                        // Share link = link prefix + book id + "?u=" + user id; for prefix P, book
                        // 42 and user 7 it is P42?u=7.
                        String url=Constants.sShareLinkEntity.getResult().getShare_link().concat(String.valueOf(mBookInfoBean.getId())).concat("?u=").concat(Constants.UserInfo.getResult().getId());
                        String content = "我正在读【穿越小说App】看《" + mBookInfoBean.getTitle() + "》推荐给你...";
                        UMWeb web = new UMWeb(url);
                        web.setTitle(mBookInfoBean.getTitle());//标题
                        web.setDescription(content);//描述
                        web.setThumb(image);  //缩略图

                        // Types 0..4 map to WEIXIN_CIRCLE, WEIXIN, QQ, QZONE and SINA; any other
                        // type shares nothing.
                        switch (type){
                            case 0:
                                new ShareAction(ReadActivity.this)
                                        .withMedia(web)
                                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .setCallback(shareListener).share();
                                break;
                            case 1:
                                new ShareAction(ReadActivity.this)
                                        .withMedia(web)
                                        .setPlatform(SHARE_MEDIA.WEIXIN)
                                        .setCallback(shareListener).share();
                                break;
                            case 2:
                                new ShareAction(ReadActivity.this)
                                        .withMedia(web)
                                        .setPlatform(SHARE_MEDIA.QQ)
                                        .setCallback(shareListener).share();
                                break;
                            case 3:
                                new ShareAction(ReadActivity.this)
                                        .withMedia(web)
                                        .setPlatform(SHARE_MEDIA.QZONE)
                                        .setCallback(shareListener).share();
                                break;
                            case 4:
                                new ShareAction(ReadActivity.this)
                                        .withMedia(web)
                                        .setPlatform(SHARE_MEDIA.SINA)
                                        .setCallback(shareListener).share();
                                break;
                        }
                    }else{
                        PublicApiUtils.IsOnBackPressed();
                        DoSkipToActivityByClass(LoginActivity.class);
                    }
                }

                @Override
                public void skip(int type) {

                    switch (type){
                        case R.id.book_case:
                            EventBus.getDefault().post(new MessageEvent(34));
                            DoSkipToActivityByClass(MainActivity.class);
                            break;
                        case R.id.book_award:
                            if(mBookInfoBean!=null){
                                MapUtils.clean();
                                MapUtils.getMap().put("book_bean", mBookInfoBean);
                                DoSkipToActivityByClass(AwardActivity.class,MapUtils.getMap());
                            }
                            break;
                        case R.id.book_detail:
                            MapUtils.clean();
                            MapUtils.getMap().put("book_id", mBookInfoBean.getId());
                            DoSkipToActivityByClass(BookDetailActivity.class,MapUtils.getMap());
                            break;
                    }

                }
            });

        }
        else if (i==R.id.more_theme) {
            theme_gv.setVisibility(View.VISIBLE);
            setting_layout.setVisibility(View.GONE);
        }
        else if (i==R.id.day_night_change_iv) {
            if (isNight) {
                changedMode(false, SettingManager.getInstance().getReadTheme());
            } else {
                changedMode(true,-1);
            }
        }
        else if (i==R.id.size_minus) {
            // Font size stops at 12 and 30; calcFontSize checks the range again and stores the
            // size.
            if (mFontSize == 12) {
                ToastUtils.showToast("不能再小了");
                return;
            }
            --mFontSize;
            calcFontSize(mFontSize);
            mSizeNumberTv.setText(String.valueOf(mFontSize));

        }
        else if (i==R.id.size_add) {
            if (mFontSize == 30) {
                ToastUtils.showToast("不能再大了");
                return;
            }
            ++mFontSize;
            calcFontSize(mFontSize);
            mSizeNumberTv.setText(String.valueOf(mFontSize));

        }
        else if (i==R.id.font_size_default) {
            mFontSize = 18;
            calcFontSize(mFontSize);
            mSizeNumberTv.setText(String.valueOf(mFontSize));

        }
        else if (i==R.id.theme_white) {
            changedMode(false,0);

        }
        else if (i==R.id.theme_yellow) {
            changedMode(false,1);

        }
        else if (i==R.id.theme_green) {
            changedMode(false,2);

        }
        else if (i==R.id.theme_blue) {
            changedMode(false,3);

        }
        else if (i==R.id.bottom_menu) {
            //阅读目录(章节选择)
            if(mBookInfoBean!=null&&!TextUtils.isEmpty(mBookInfoBean.getTitle())){
                // The table of contents receives the book id, title and current index; it needs
                // book info, so a bean-only start shows nothing here.
                Map<String,Object> map=new HashMap<>();
                map.put("BOOK_ID",bookId);
                map.put("BOOK_NAME",mBookInfoBean.getTitle());
                map.put("CUR_ID",currentChapter);

                DoSkipToActivityByClass(BookChaptersActivity.class, map);
            }
        }
        else if (i==R.id.bottom_set) {
            // Settings replace the bottom bar and the mode toggle.
            gone(mLlBookReadBottom, modeChangeIv);
            visibleWithUpAnim(rlReadAaSet);
        }

        else if (i==R.id.bottom_more) {
            if(mBookInfoBean!=null) {
                MapUtils.clean();
                MapUtils.getMap().put("book_id",mBookInfoBean.getId());
                MapUtils.getMap().put("chapter_id",mChapterList.get(currentChapter).getId());
            }


            DoSkipToActivityByClass(ReadSettingMoreActivity.class,MapUtils.getMap());
        }

        else if (i==R.id.bottom_pl) {
            if(mBookInfoBean!=null){
                MapUtils.clean();
                MapUtils.getMap().put("book_info", mBookInfoBean);
                DoSkipToActivityByClass(BookRecommendListActivity.class,MapUtils.getMap());

            }

        }

        else if (i==R.id.read_time_entrance) {
            if(Constants.isLogin()) {
                //礼券中心
                MapUtils.clean();
                MapUtils.getMap().put("is_move",true);
                DoSkipToActivityByClass(WelfareActivity.class, MapUtils.getMap());
            }else{
                ToastUtils.showToast("请先登录");
                PublicApiUtils.IsOnBackPressed();
                DoSkipToActivityByClass(LoginActivity.class);
            }

        }

        /** 间距 */
        else if (i==R.id.line_space_1) {
            // Spacing buttons 1, 2 and 3 set multipliers 1.0, 1.2 and 1.5 and save the index;
            // isHideBar = false keeps the menus open on the next hideReadBar call.
            isHideBar=false;
            mPageWidget.setLine_space(1f);
            SharedPreferencesUtil.getLocalInstance().putInt(StaticKey.SharedPreferencesPKey.Line_Space,1);

            line_space_1.setBackgroundResource(R.drawable.shape_read_set_bg2);
            line_space_1.setImageResource(R.drawable.day_setline_spacing_select01);

            line_space_2.setBackgroundResource(R.drawable.shape_read_set_bg);
            line_space_2.setImageResource(R.drawable.day_setline_spacing_02);

            line_space_3.setBackgroundResource(R.drawable.shape_read_set_bg);
            line_space_3.setImageResource(R.drawable.day_setline_spacing_03);

        }
        else if (i==R.id.line_space_2) {
            isHideBar=false;
            mPageWidget.setLine_space(1.2f);
            SharedPreferencesUtil.getLocalInstance().putInt(StaticKey.SharedPreferencesPKey.Line_Space,2);

            line_space_2.setBackgroundResource(R.drawable.shape_read_set_bg2);
            line_space_2.setImageResource(R.drawable.day_setline_spacing_select02);

            line_space_1.setBackgroundResource(R.drawable.shape_read_set_bg);
            line_space_1.setImageResource(R.drawable.day_setline_spacing_01);

            line_space_3.setBackgroundResource(R.drawable.shape_read_set_bg);
            line_space_3.setImageResource(R.drawable.day_setline_spacing_03);


        }
        else if (i==R.id.line_space_3) {
            isHideBar=false;
            mPageWidget.setLine_space(1.5f);
            SharedPreferencesUtil.getLocalInstance().putInt(StaticKey.SharedPreferencesPKey.Line_Space,3);

            line_space_3.setBackgroundResource(R.drawable.shape_read_set_bg2);
            line_space_3.setImageResource(R.drawable.day_setline_spacing_select03);

            line_space_1.setBackgroundResource(R.drawable.shape_read_set_bg);
            line_space_1.setImageResource(R.drawable.day_setline_spacing_01);

            line_space_2.setBackgroundResource(R.drawable.shape_read_set_bg);
            line_space_2.setImageResource(R.drawable.day_setline_spacing_02);
        }
        else if (i==R.id.line_space_default) {
            isHideBar=false;

            mPageWidget.setLine_space(1f);
            SharedPreferencesUtil.getLocalInstance().putInt(StaticKey.SharedPreferencesPKey.Line_Space,1);

            line_space_1.setBackgroundResource(R.drawable.shape_read_set_bg2);
            line_space_1.setImageResource(R.drawable.day_setline_spacing_select01);

            line_space_2.setBackgroundResource(R.drawable.shape_read_set_bg);
            line_space_2.setImageResource(R.drawable.day_setline_spacing_02);

            line_space_3.setBackgroundResource(R.drawable.shape_read_set_bg);
            line_space_3.setImageResource(R.drawable.day_setline_spacing_03);

        }
    }

    /**
     * 预加载上下章
     */
    private void cacheLastNextChapter() {
        // Local books are never prefetched.
        if (mReadBookBean.isFromSD) return;
        // Only currentChapter - 1 and + 1 are checked: at chapter 0 just index 1, at the last
        // chapter just the one before. A neighbour with no cache or a preview of 50 or fewer
        // characters is fetched after 100 ms and lands in getChapter's neighbour branch.
        for (int i = currentChapter - 1; i <= currentChapter + 1  && i<=mChapterList.size(); i++) {
            if (i>= mChapterList.size()||i<0||i == currentChapter) continue;
            int chapterId=Integer.parseInt(mChapterList.get(i).getId());
            File file = CacheManager.getInstance().getChapterFile(bookId, chapterId);
            if (file == null || FileUtils.getFileStringLength(file) <= CHAPTER_NUM_THRESHOLD) {
                final int finalI = i;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getChapter(finalI);
                    }
                },100);

            }
        }
    }

    /**
     * 隐藏支付页面
     */
    private void hidePay() {
        // INVISIBLE keeps the panel in the layout while hiding it.
        mPayViewHolder.pay_layout.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示支付页面,分整本和单章两种场景
     */
    @SuppressLint("SetTextI18n")
    private void showPay() {
        mPayViewHolder.pay_layout.setVisibility(View.VISIBLE);

        setPayLayoutColor();

        // Uses the discounted price unless it is the literal "0.00". Whole-book titles show that
        // price on the buy button; others offer this chapter only.
        String price = mBookInfoBean.getPrice_yj();
        if(!mBookInfoBean.getPrice_yhj().equals("0.00")){
            price = mBookInfoBean.getPrice_yhj();
        }
        if(is_short){
            mPayViewHolder.buy.setText("解锁全本（ " + price + "元 ）");
        }else {
            mPayViewHolder.buy.setText("解锁本章");
        }

        //后台是否传入活动
        if (activityChapterEntity != null && activityChapterEntity.getResult().getActivity_ident()==1){

            if (activityChapterEntity.getResult().getActivity_ident()==0 && !TextUtils.isEmpty(activityChapterEntity.getResult().getActivity_title())){
                mPayViewHolder.back.setText(activityChapterEntity.getResult().getActivity_title());
            }

            // If an activity icon is set, the back label becomes the activity title, with the
            // discounted price appended in parentheses for whole-book titles, and the icon is
            // loaded.
            if (!TextUtils.isEmpty(activityChapterEntity.getResult().getActivity_subscript())){
                //设置了活动图标
                String temp=activityChapterEntity.getResult().getActivity_title();
                if(is_short){
                    temp+="（"+activityChapterEntity.getResult().getPrice_zk()+"元）";
                }
                mPayViewHolder.back.setText(temp);

                mPayViewHolder.activity_iv.setVisibility(View.VISIBLE);
                ImageByGlide.setImage(this,activityChapterEntity.getResult().getActivity_subscript(),mPayViewHolder.activity_iv,0);

            }else {
                //未设置图标
                mPayViewHolder.activity_iv.setVisibility(View.GONE);
            }


            if (!TextUtils.isEmpty(activityChapterEntity.getResult().getActivity_background())){
                //设置了活动背景
                ImageByGlide.setRoundImage(this,activityChapterEntity.getResult().getActivity_background(),mPayViewHolder.activity_bg_iv,5,0);
            }

        }
        else {
            // Without an activity entity of ident 1, the button gets the plain back label its
            // click handler checks for, and the icon is hidden.
            mPayViewHolder.back.setText("返回");
            mPayViewHolder.activity_iv.setVisibility(View.GONE);
        }


    }

    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(mPageWidget !=null){
                // The "level" extra is passed as is, defaulting to 0; time ticks come each minute
                // and are formatted as HH:mm.
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    int level = intent.getIntExtra("level", 0);
                    mPageWidget.setBattery(level);
                } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                    mPageWidget.setTime(sdf.format(new Date()));
                }
            }

        }

    }

    private void calcFontSize(int fontSize) {
        isHideBar=false;
        // Sizes outside 12..30 are ignored; the stored value is in dp and is converted to pixels
        // for the widget.
        if (fontSize < 12 || fontSize > 30) return;
        SettingManager.getInstance().saveFontSize(fontSize);
        mPageWidget.setFontSize(DpiUtils.dipTopx(fontSize));
    }

    // This method will be called when a MessageEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event){
        // Handled on the main thread. 41001 jumps to a bookmark (stored 1-based), 41002 to a
        // chapter index, 41003 reloads the page-turn mode, 99998 opens more books, 101 passes a
        // new balance to hideHB, 100 ticks the bonus countdown, and 41004 completes a login.
        switch (event.getMessage()){
            case 41001:
                BookMark bookMark = (BookMark) event.getData();
                skipChapterAndPoint(bookMark.chapter-1,bookMark.startPos);
                break;

            case 41002:
                int chapter=(int) event.getData();
                skipChapter(chapter);
                break;

            case 41003:
                mPageWidget.setPageTurning(SharedPreferencesUtil.getLocalInstance().getInt(StaticKey.SharedPreferencesPKey.PagerTurnningSharedPreferencesKey));
                break;

            case 99998:
                MapUtils.getMap().clear();
                MapUtils.getMap().put("bean", mBookInfoBean);
                DoSkipToActivityByClass(MoreBooksActivity.class,MapUtils.getMap());
                break;

            case 101:
                int pay_bi=(int)event.getData();
                hideHB(pay_bi);
                break;

            case 100:
                //新手红包倒计时
                long millis=Constants.getIsShowNewUserWelfare().getEnd_time()-System.currentTimeMillis();

                // The remaining time is floored to whole seconds and shown as mm:ss: 125400 ms
                // gives 125 s, shown as 02:05. Minutes wrap at 60.
                if(millis<0){
                    millis=0;
                }
                long seconds=millis/1000;
                int second= (int) (seconds%60);//秒
                int minute= (int) (seconds/60%60);//分

                StringBuilder time_str=new StringBuilder();
                time_str.append(minute<10?("0"+String.valueOf(minute)):String.valueOf(minute))
                        .append(":").append(second<10?("0"+String.valueOf(second)):String.valueOf(second));

                timeTv.setText(time_str);

                // At zero the welfare state is reset, its cache entry dropped, the icon hidden and
                // the countdown stopped; otherwise the icon stays visible.
                if(millis<=0){

                    Constants.setIsShowNewUserWelfare(new IsShowNewUserWelfare());
                    if(Constants.isLogin()){
                        ACache.get(this).remove(Constants.UserInfo.getResult().getId() + StaticKey.ACacheKey.SHOW_NEW_USER_HB_TIME);
                    }
                    newUserHBIv.setVisibility(View.GONE);
                    HBThread.newInstance().stopThread();

                }else {
                    newUserHBIv.setVisibility(View.VISIBLE);
                }
                break;

            case 41004:
                hideDialog();

                if(Constants.isLogin()){
                    ToastUtils.showToast("登录成功");

                    showPay();
                    setCurPay();
                    /**
                     * 登陆后回显新手福利
                     */
                    getLocalNewUserWelfare();

                    if (isSingleChapterBuyToLogin){
                        /**
                         * 登录成功 立即解锁
                         */
                        mPayViewHolder.buy.performClick();

                    }else {
                        /**
                         * 登录取消 返回
                         */
                        mPayViewHolder.back.performClick();
                    }

                }else {
                    ToastUtils.showToast("登录失败");
                }
                break;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        /**
         * 保存阅读记录
         */
        if (mBookInfoBean != null&&!mChapterList.isEmpty()) {
            ReadHistoryBean bean=new ReadHistoryBean();
            bean.setB_id(mBookInfoBean.getId());
            bean.setBook_name(mBookInfoBean.getTitle());
            bean.setBook_cover_path(mBookInfoBean.getPic());
            bean.setTime(System.currentTimeMillis());
            bean.setWriter(mBookInfoBean.getContact());
            bean.setChapter_num(Integer.parseInt(mBookInfoBean.getChapter_count()));
            bean.setRead_chapter(mChapterList.get(currentChapter).getTitle());
            SQLUtils.addReadHistory(bean,true);
            EventBus.getDefault().post(new MessageEvent(11002));

        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver was never registered, for example if no
        // widget was built, so the exception is ignored.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {

        }
        // Clearing the widget makes pending pay-snapshot tasks skip their update.
        mPageWidget = null;
        // Welfare state is saved per user with the same lifetime argument as when the bonus opens.
        if(Constants.isLogin()){
            ACache.get(this).put(Constants.UserInfo.getResult().getId() + StaticKey.ACacheKey.SHOW_NEW_USER_HB_TIME,
                    Constants.getIsShowNewUserWelfare(),30*60);
        }

        OkHttpUtils.getInstance().cancelTag(this);
        EventBus.getDefault().unregister(this);
        System.gc();
    }

    private void memberChapterBatch(final String act) {
        /**
         * 请求期间禁止重复点击
         */
        mPayDetailViewHolder.buy.setEnabled(false);

        Map<String,String> map=NetParams.getMap();
        String verify=String.valueOf(NetParams.getProofReadingTime());
        map.put("key",NetParams.getKey(verify));
        map.put("verify",verify);
        map.put("source", "10002");
        map.put("bid", bookId);
        map.put("act", act);
        if(Constants.isLogin()){
            map.put("uid", Constants.UserInfo.getResult().getId());
            map.put("token", Constants.UserInfo.getResult().getToken());
        }
        Map<String,String> resultMap=CheckParams.checkNull(map);
        LogUtils.i("https://books.example/p/member_chapter_batch.php");
        Map<String,String> logMap=new HashMap<>(resultMap);
        logMap.remove("token");
        LogUtils.i(logMap);
        // Only a purchase shows the loading dialog; a quote runs without it.
        if(act.equals("pay")){
            showDialog();
        }

        // This request has no tag, so cancelTag in onDestroy does not drop it.
        OkHttpUtils.post().url("https://books.example/p/member_chapter_batch.php").params(resultMap)
            .build().execute(new EntityCallback<MemberChapterBatchEntity>(new JsonGenericsSerializator()) {


            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.e(call.request().body());
                LogUtils.e(e.getMessage());
                mPayDetailViewHolder.buy.setEnabled(true);
                if(act.equals("pay")){
                    hideDialog();
                    ToastUtils.showToast( "解锁失败");
                }
            }

            @Override
            public void onResponse(MemberChapterBatchEntity response, int id) {
                /**
                 * 请求结束后放开点击限制
                 */
                mPayDetailViewHolder.buy.setEnabled(true);
                hideDialog();
                if(response==null)return;
                if(response.getStatus().equals(StaticKey.ResultCode.SUCCESS_CODE)){

                    if(!TextUtils.isEmpty(act)) {

                        /**
                         *  批量解锁的返回
                         */
                        if(act.equals("pay")&&!TextUtils.isEmpty(response.getResult().getBuy_info())&& response.getResult().getBuy_info().equals("ok")){
                            ToastUtils.showToast("解锁成功");
                            hideDialog();
                            hideReadBar();
                            getChapter(currentChapter);
                            cacheLastNextChapter();
                            addToBookCase();
                        }
                    }
                    else {
                        /**
                         *  查询未购章节：若显示着支付框则刷新书币书券,
                         *  否则填充章节与价格信息并显示支付框
                         */
                        isSingleChapterBuy=false;
                        if(mPayDetailViewHolder.mPayDetail.getVisibility()==View.VISIBLE){
                            mPayDetailViewHolder.user_quan.setText(Constants.UserInfo.getResult().getVouchers() + "书券");
                            mPayDetailViewHolder.user_bi.setText(Constants.UserInfo.getResult().getBi() + "书币");

                        }else {
                            mPayDetailViewHolder.chapter_title.setText("解锁全部未购章节");
                            mPayDetailViewHolder.buy_chapter.setText("共"+response.getResult().getInfo().getChapter_num()+"章");
                            mPayDetailViewHolder.word_num.setText("价格：" + response.getResult().getInfo().getDiscount_price() + "书币  （原价："+response.getResult().getInfo().getOriginal_price()+"书币）");
                            mPayDetailViewHolder.user_quan.setText(Constants.UserInfo.getResult().getVouchers() + "书券");
                            mPayDetailViewHolder.user_bi.setText(Constants.UserInfo.getResult().getBi() + "书币");

                            SpannableString ss=new SpannableString("合计：" + response.getResult().getInfo().getDiscount_price() + "书币");

                            ForegroundColorSpan span=new ForegroundColorSpan(ContextCompat.getColor(ReadActivity.this, R.color.colorAccent));
                            ss.setSpan(span,3,ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                            mPayDetailViewHolder.money.setText(ss);
                            ImageByGlide.setImage(ReadActivity.this, mBookInfoBean.getPic(), mPayDetailViewHolder.book_cover);

                            // The discount price compared with coins plus vouchers picks the
                            // label, e.g. 80 against 50 coins and 40 vouchers gives unlock-now.
                            if(response.getResult().getInfo().getDiscount_price() <= Constants.UserInfo.getResult().getBi() + Constants.UserInfo.getResult().getVouchers()){
                                mPayDetailViewHolder.buy.setText("立即解锁");

                            }else{
                                mPayDetailViewHolder.buy.setText("充值并解锁");

                            }
                            mPayDetailViewHolder.autoSwitch.setChecked(true);
                            visibleWithUpAnim(mPayDetailViewHolder.mPayDetail);
                        }


                    }

                }
                else {
                    // A failed purchase on a per-chapter title asks for a fresh quote; whole-book
                    // titles only show the server message.
                    if(act.equals("pay")){
                        if(is_short){
                            if(!TextUtils.isEmpty(response.getMsg()))
                                ToastUtils.showToast(response.getMsg());
                        }else {
                            memberChapterBatch("");
                        }
                    }
                }


            }

        });



    }


    /**
     * 使用ViewHolder抽取控件并进行绑定
     */
    static class PayViewHolder {

        /**
         * Pay panel views; pay_layout is also captured as a bitmap for the page widget.
         */
        View pay_layout;
        View pay_linear_layout;
        TextView buy;
        TextView back;
        TextView title;
        ImageView activity_iv;
        ImageView activity_bg_iv;
        View line_left;
        View line_right;
    }

    static class PayDetailViewHolder {
        /**
         * Purchase sheet views shared by the single and batch flows; the buy label chooses between
         * recharging and unlocking.
         */
        View mPayDetail;
        TextView chapter_title;
        TextView buy_chapter;
        ImageView book_cover;
        TextView word_num;
        TextView user_quan;
        TextView user_bi;
        Switch autoSwitch;
        TextView money;
        TextView buy;

    }

    /**
     * 监听阅读页面事件
     */
    private class ReadListener implements OnReadStateChangeListener {

        /**
         * 监听章节
         * @param chapter 当前章节
         */
        @Override
        public void onChapterChanged(int chapter) {
            // Called when the widget crosses into another chapter: the index, seek bar and
            // bookmark icon are updated, and the new neighbours are prefetched.
            if(currentChapter!=chapter){
                LogUtils.e("currentChapter="+currentChapter+"|chapter="+chapter);
                currentChapter = chapter;
                chapterSb.setProgress(chapter);
                showIsMark(chapter);
                cacheLastNextChapter();
            }
        }

        /**
         * 页面改变的回调
         * @param chapter   当前的章节
         * @param pos
         */
        @Override
        public void onPageChanged(int chapter, int pos) {
            //隐藏支付页面,并且隐藏阅读菜单
            mPayViewHolder.pay_layout.setVisibility(View.INVISIBLE);
            // Any page change hides the pay panel and the menus, subject to isHideBar.
            hideReadBar();
        }

        @Override
        public void onLoadChapterFailure(final int chapter) {
            // Out-of-range chapters are ignored; otherwise the chapter becomes current and is
            // fetched, with startRead cleared so the reply renders.
            if (chapter<0||chapter >= mChapterList.size()){
                return;
            }
            startRead = false;
            currentChapter = chapter;
            LogUtils.e(" onLoadChapterFailure currentChapter="+currentChapter);
            getChapter(chapter);
        }

        @Override
        public void onCenterClick() {
            // A tap in the middle of the page opens or closes the menus.
            toggleReadBar();
        }

        /**
         * 翻页的回调
         */
        @Override
        public void onFlip() {
            //隐藏阅读菜单和状态栏
            hideReadBar();
            // The status bar is hidden directly as well, not only through the delayed task in
            // hideReadBar.
            hideStatusBar();
        }

        /**
         * 翻页动画开始,检查目标章节是否需要显示支付页面
         * @param offset  相对当前章节的偏移量
         */
        @Override
        public void AnimStart(int offset) {
            // offset is relative to currentChapter, e.g. +1 when flipping forward past the last
            // page. For a cached preview target, the panel is made visible just long enough for
            // setNextPay's snapshot and then hidden; a missing file shows nothing.
            int pos=currentChapter+offset;

            if(pos<0||pos>=mChapterList.size()) {
                return;
            }
            int chapterId=Integer.parseInt(mChapterList.get(pos).getId());
            File file = CacheManager.getInstance().getChapterFile(bookId, chapterId);
            if(file!=null&&FileUtils.getFileStringLength(file)<=CHAPTER_NUM_THRESHOLD){

                showPay();
                setNextPay();
                hidePay();
            }

        }

        @Override
        public void AnimStop() {
            // After the animation the current chapter's cache decides: 50 or fewer characters
            // shows the pay panel and its snapshot, more hides it.
            if (currentChapter >= mChapterList.size() ) {
                currentChapter = mChapterList.size() - 1;
            }
            int chapterId=Integer.parseInt(mChapterList.get(currentChapter).getId());
            File file = CacheManager.getInstance().getChapterFile(bookId, chapterId);
            if(FileUtils.getFileStringLength(file)<=CHAPTER_NUM_THRESHOLD){
                showPay();
                setCurPay();
            }else {
                hidePay();
            }
        }
    }
}
