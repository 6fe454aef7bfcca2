/*
 * Robolectric tests of the anti-addiction rules. They cover real-name checks through VerifyDialog,
 * the play countdown and the purchase limits. The last two are tested both through ApiManager
 * against the base class's server and directly on DurationManager with hand-built states.
 */
package com.melsaro.game.apiLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AntiAddictionTest extends ApiTestBase {
    static final String MINOR_ID = "110101201501011234";
    static final String ADULT_ID = "110101199001011234";

    @Override
    boolean systemSwitch() {
        return true;
    }

    private String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown or the latest one is closed, so assertNull means no
        // message is on screen.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void aMinorsRealNameClosesTheDialogAndStartsTheTimer() {
        guestLogin();
        Dialog verify = dialogWith("youloft_et_name");
        // Submitting with both fields empty reports the empty-card-id message first and keeps the
        // dialog open.
        verify.findViewById(id("youloft_verify_submit")).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(verify.isShowing());

        ((EditText) verify.findViewById(id("youloft_et_name"))).setText("李小明");
        ((EditText) verify.findViewById(id("youloft_et_cardid"))).setText(MINOR_ID);
        verify.findViewById(id("youloft_verify_submit")).performClick();
        until(() -> !verify.isShowing());
        // The minor's countdown ends between 3599 and 3601 seconds: nothing has shown after 3599,
        // and the time-up message is up after 2 more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3599));
        assertNull(latestMessage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("您今日的游戏时间已用完", latestMessage());
    }

    private void realName(String cardid) {
        guestLogin();
        assertEquals("请求成功", call(r -> ApiManager.realNameCheck(cardid, "李小明", r)).ok);
    }

    @Test
    public void aMinorsPurchaseOverTheLimitMakesNoOrder() {
        realName(MINOR_ID);
        // 6000 is over the minor's limit, so VipOrder shows the limit message in a dialog instead
        // of making an order.
        ApiManager.VipOrder(6000, "vip_month", 0, "vip_month_goods", "", new Result(), new Result());
        assertEquals("购买额度超限价", latestMessage());
        Result net = new Result();
        Result pay = new Result();
        ApiManager.userOrder("gold_300", 6000.0, net, pay);
        // The amount form of userOrder refuses through both callbacks with the same message.
        assertEquals("购买额度超限价", net.err);
        assertEquals("购买额度超限价", pay.err);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second later no WebView has been added to the content view, so no pay page opened.
        assertNull(find(activity.findViewById(android.R.id.content), WebView.class));
    }

    @Test
    public void anAdultsPurchaseGoesThrough() {
        realName(ADULT_ID);
        ApiManager.userOrder("gold_300", 6000.0, new Result(), new Result());
        payPage();
    }

    /**
     * Switch on with a 60-second timer, a per-purchase cap of 5000 and a total cap of 3000, so
     * 3000 is the effective cap.
     */
    private static UserStateBean state(boolean adult, boolean limitHour, boolean canbuy) {
        UserStateBean state = new UserStateBean();
        state.setIssysopen(true);
        state.setIsadult(adult);
        state.setIslimithour(limitHour);
        state.setCanbuy(canbuy);
        state.setTimelimitSeconds(60);
        state.setMoneylimit(5000);
        state.setMoneylimittotal(3000);
        return state;
    }

    @Test
    public void purchaseLimitsApplyToMinorsOnly() {
        DurationManager.init(state(false, false, true));
        assertTrue(DurationManager.isEnableBuy(3000));
        // 3001 is under 5000 but over 3000, so the smaller cap decides.
        assertFalse(DurationManager.isEnableBuy(3001));
        DurationManager.init(state(false, false, false));
        assertFalse(DurationManager.isEnableBuy(1));
        DurationManager.init(state(true, false, false));
        // An adult ignores canbuy and both caps.
        assertTrue(DurationManager.isEnableBuy(100000));
    }

    @Test
    public void aRestrictedHourShowsAtOnceAndALaterStartReplacesTheCountdown() {
        DurationManager.init(state(false, true, true));
        DurationManager.start();
        assertEquals("当前时段未成年人不能进行游戏", latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        DurationManager.init(state(false, false, true));
        DurationManager.start();
        // The second start at 30 seconds cancels the first countdown and arms a new 60-second one
        // due at 90. So nothing has shown at 75, and the message is up by 95.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        DurationManager.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertNull(latestMessage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("您今日的游戏时间已用完", latestMessage());
    }
}
