/*
 * Robolectric tests for paying inside the reader: the preview overlay, single-chapter and
 * whole-book unlocks, promotion prices, the recharge page, the new-user red packet and login
 * prompts. They reuse the static helpers from ReaderNavigationTest, so a test usually logs in and
 * funds a user, opens a paid chapter and then drives the pay panel. Recharge pages are built as
 * real WebPayActivity instances, and their result is fed back to the reader through receiveResult,
 * which is where the reader decides whether to retry the unlock.
 */
package com.ixrorix.zdksxx;

import android.view.View;
import android.webkit.WebView;

import com.ixrorix.zdksxx.activity.book.ReadActivity;
import com.ixrorix.zdksxx.activity.system.LoginActivity;
import com.ixrorix.zdksxx.activity.system.WebPayActivity;
import com.ixrorix.zdksxx.bean.IsShowNewUserWelfare;
import com.ixrorix.zdksxx.publics.Constants;
import com.ixrorix.zdksxx.read.manager.BookCaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static com.ixrorix.zdksxx.ReaderNavigationTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ReaderPurchaseTest extends AppTestBase {
    /**
     * Clicks a pay control and asserts it started WebPayActivity for a result. Returns that record
     * so callers can check the request code and extras.
     */
    private static IntentForResult payPage(ReadActivity a, int clicked) {
        click(a, clicked);
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WebPayActivity.class.getName(), r.intent.getComponent().getClassName());
        return r;
    }

    /** Recharge page opened from the pay panel and left (unpaid unless the test funds the user meanwhile). */
    private static void rechargeAndBack(ReadActivity a, String uid, int bi) throws Exception {
        IntentForResult r = payPage(a, R.id.pay_detail_buy);
        // The pay panel's button uses Pay_Code, which is the request code the reader's result
        // handling looks for.
        assertEquals(ReadActivity.Pay_Code, r.requestCode);
        WebPayActivity pay = Robolectric.buildActivity(WebPayActivity.class, r.intent).setup().get();
        assertTrue(shadowOf((WebView) pay.findViewById(R.id.web_pay)).getLastLoadedUrl().endsWith("/pay/recharge.php"));
        // Funding while the page is open acts as a completed top-up. With bi of 0 the visit stays
        // unpaid.
        if (bi > 0) fund(uid, bi, 0);
        pay.onBackPressed();
        // The pay page's own result code is passed back to the reader as if the platform had
        // returned it.
        shadowOf(a).receiveResult(r.intent, shadowOf(pay).getResultCode(), null);
        await();
    }

    private static ReadActivity shortOfMoney() {
        // User balances in the callers are 5, too little for book 2's chapter 2, so the panel must
        // offer recharge before unlock.
        ReadActivity a = open("2", 2);
        click(a, R.id.buy);
        assertEquals("充值并解锁", text(a, R.id.pay_detail_buy));
        return a;
    }

    @Test
    public void vipChapterShowsPreviewWithPayOverlay() {
        ReadActivity a = open("1", 3);
        assertTrue(locked(a));
        assertEquals("解锁本章", text(a, R.id.buy));
        assertEquals("返回", text(a, R.id.back));
        click(a, R.id.back);
        // Back opens the same empty-tagged dialog that leavingAsksToJoinShelf answers.
        assertNotNull(a.getFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void unlockOneChapterWithAutoBuy() throws Exception {
        login(100);
        ReadActivity a = open("1", 3);
        click(a, R.id.buy);
        // texts() gathers the screen text. The panel must name chapter four at a price of 20.
        assertTrue(texts(a).contains("解锁：第四章 星图残片\n本章\n价格：20书币"));
        assertEquals("立即解锁", text(a, R.id.pay_detail_buy));
        click(a, R.id.pay_detail_buy);
        assertFalse(locked(a));
        // From 100 down to 60 means 40 was spent, twice the 20 shown on the panel.
        assertEquals(60, bi());
        // Buying also puts the book on the shelf.
        assertTrue(BookCaseManager.getInstance().isExistById("1"));
    }

    @Test
    public void rechargePageStaysUnpaid() throws Exception {
        String uid = login(5);
        ReadActivity a = shortOfMoney();
        rechargeAndBack(a, uid, 0);
        // Nothing was funded, so the balance stays at 5 and the chapter stays locked.
        assertEquals(5, bi());
        assertTrue(locked(a));
        assertEquals("充值并解锁", text(a, R.id.pay_detail_buy));
    }

    @Test
    public void rechargeFromChapterPanelBuysThatChapterOnly() throws Exception {
        String uid = login(5);
        ReadActivity a = shortOfMoney();
        click(a, R.id.auto_buy_sw); // off, or reading on would buy the next chapter
        rechargeAndBack(a, uid, 100);
        assertFalse(locked(a));
        // From 5 + 100 = 105 down to 85 means 20 was spent, on the current chapter alone.
        assertEquals(85, bi());
        click(a, R.id.next_chapter);
        // With auto-buy off, the next chapter is still locked.
        assertTrue(locked(a));
    }

    @Test
    public void wholeBookNeedsEnoughCoinsVouchersAside() throws Exception {
        String uid = login(0);
        fund(uid, 150, 100);
        ReadActivity a = open("3", 2);
        // With 150 coins and 100 of the second balance, the whole-book button still opens the pay
        // page instead of buying.
        assertEquals("解锁全本（ 2.00元 ）", text(a, R.id.buy));
        assertEquals(ReadActivity.Pay_Code, payPage(a, R.id.buy).requestCode);
        assertTrue(locked(a));
        fund(uid, 300, 0);
        // Refreshes Constants.UserInfo so the reader sees the new balance on the next click.
        bi();
        click(a, R.id.buy);
        assertFalse(locked(a));
        assertEquals(100, bi());
        assertTrue(BookCaseManager.getInstance().isExistById("3"));
    }

    @Test
    public void promotionOffersBatchAndWholeBookPrice() throws Exception {
        login(200);
        ReadActivity a = open("2", 2);
        assertEquals("限时特惠：全部章节八折", text(a, R.id.back));
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_icon).getVisibility());
        click(a, R.id.back);
        // The batch of 3 chapters costs 36 instead of 45, which is 45 × 0.8.
        assertTrue(texts(a).contains("解锁全部未购章节\n共3章\n价格：36书币  （原价：45书币）"));
        click(a, R.id.pay_detail_buy);
        assertFalse(locked(a));
        // 200 − 36 = 164.
        assertEquals(164, bi());
        click(a, R.id.next_chapter);
        // The next chapter was already paid for in the batch.
        assertFalse(locked(a));
        a = open("3", 2);
        assertTrue(text(a, R.id.back).endsWith("（1.50元）"));
        click(a, R.id.back);
        assertFalse(locked(a));
        // 164 − 14 = 150, so the whole book at 1.50 yuan cost 150 coins.
        assertEquals(14, bi());
    }

    @Test
    public void logInFromReaderResumesTheUnlock() {
        ReadActivity a = open("1", 3);
        click(a, R.id.buy);
        // When logged out, buy opens the login_in dialog. Accepting logs in, and the unlock panel
        // appears without a second tap.
        dialogClick(a, "login_in", R.id.dialog_btn1);
        assertTrue(Constants.isLogin());
        assertTrue(texts(a).contains("解锁：第四章 星图残片"));
    }

    /**
     * Two unpaid visits to the recharge page bring up the new_user_hb dialog, and accepting it
     * shows the floating red-packet view.
     */
    private static ReadActivity redPacket() throws Exception {
        String uid = login(5);
        ReadActivity a = shortOfMoney();
        rechargeAndBack(a, uid, 0);
        rechargeAndBack(a, uid, 0);
        dialogClick(a, "new_user_hb", R.id.dialog_btn1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.new_user_hb).getVisibility());
        return a;
    }

    @Test
    public void redPacketAfterTwoUnpaidRechargesCountsDown() throws Exception {
        ReadActivity a = redPacket();
        // The countdown starts at ten minutes, so right after showing it reads 10:00 or 09:5x.
        assertTrue(text(a, R.id.hb_time).matches("10:00|09:5\\d"));
        // An end time of now lets the next tick expire the offer, which hides the view and resets
        // end_time to 0.
        Constants.getIsShowNewUserWelfare().setEnd_time(System.currentTimeMillis());
        settle();
        assertEquals(View.GONE, a.findViewById(R.id.new_user_hb).getVisibility());
        assertEquals(0, Constants.getIsShowNewUserWelfare().getEnd_time());
    }

    @Test
    public void redPacketPayChoiceOpensFiveYuanPage() throws Exception {
        ReadActivity a = redPacket();
        click(a, R.id.new_user_hb);
        dialogClick(a, "new_user_hb", R.id.dialog_btn1);
        dialogClick(a, "choice_pay_way", R.id.dialog_btn1);
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ReadActivity.Pay_Code_5RMB, r.requestCode);
        assertEquals("5", r.intent.getStringExtra("money"));
        assertTrue(r.intent.getStringExtra("pay_url").endsWith("/pay/wxpay.php"));
        // Result code 0 is Activity.RESULT_CANCELED, so no coins or vouchers arrive and the red
        // packet stays.
        shadowOf(a).receiveResult(r.intent, 0, null);
        await();
        assertEquals(5, bi());
        assertEquals(0, Constants.UserInfo.getResult().getVouchers());
        assertEquals(View.VISIBLE, a.findViewById(R.id.new_user_hb).getVisibility());
    }

    @Test
    public void redPacketRule() {
        IsShowNewUserWelfare w = new IsShowNewUserWelfare();
        long t = 1000000;
        w.setFirst_open_time(t);
        w.setOpen_pay_activity_num(1);
        // One visit to the pay page is not enough.
        assertFalse(w.isShowDialog(t));
        w.setOpen_pay_activity_num(2);
        // With two visits the dialog is allowed up to exactly first_open_time + WINDOW, and not
        // one millisecond later.
        assertTrue(w.isShowDialog(t + IsShowNewUserWelfare.WINDOW));
        assertFalse(w.isShowDialog(t + IsShowNewUserWelfare.WINDOW + 1));
        w.setEnd_time(t + 1);
        // A non-zero end time blocks the dialog.
        assertFalse(w.isShowDialog(t));
        w.setEnd_time(0);
        w.setFirst_open_time(0);
        // A first_open_time of 0 also blocks it.
        assertFalse(w.isShowDialog(t));
    }

    @Test
    public void staleTokenInReaderAsksToLogInAgain() throws Exception {
        login(0);
        // A replaced token is rejected by the server, and that rejection opens the re_login
        // dialog.
        Constants.UserInfo.getResult().setToken("expired");
        ReadActivity a = open("1", 3);
        dialogClick(a, "re_login", R.id.dialog_btn1);
        // Creating the login screen from that intent leaves the user logged out.
        Robolectric.buildActivity(LoginActivity.class, next(a, LoginActivity.class)).create();
        assertFalse(Constants.isLogin());
    }
}
