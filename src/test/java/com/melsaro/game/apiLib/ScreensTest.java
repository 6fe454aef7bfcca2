/*
 * Exercises the game's on-screen parts against the running server. These are the floating buttons
 * from RewardOpenHelper and how they dock after a drag, the daily reward dialog, and the VIP
 * dialog with a purchase through the pay page. It also covers how WebViewUtil.payInside handles
 * the return page, the close button and app links, plus CornerTransform's corners and the login
 * dialog's choices. Tests that need the server sign in as a guest first, and views are found by
 * resource name through ApiTestBase.
 */
package com.melsaro.game.apiLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class ScreensTest extends ApiTestBase {
    /**
     * Each collects only success, so done() means the screen reported a reward.
     */
    private final Result rewardCallBack = new Result();
    private final Result vipCallBack = new Result();

    private void touch(View view, int action, float x) {
        // Builds a one-pointer event at x, with y fixed at 10 and no meta state; the down time and
        // the event time are the same.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    private void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10);
        touch(view, MotionEvent.ACTION_UP, 10);
    }

    /**
     * The looper is idled so the buttons are attached. The overlay is taken as the last child of
     * the content view, so this must run before anything else is laid over the activity.
     */
    private ViewGroup floatingButtons() {
        new RewardOpenHelper.Builder().callBack(rewardCallBack::success).vipCallBack(vipCallBack::success).build(activity);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void theFloatingButtonsOpenTheRewardAndVipDialogs() {
        guestLogin();
        ViewGroup overlay = floatingButtons();
        assertEquals(2, overlay.getChildCount());
        tap(overlay.getChildAt(0));
        // The reward dialog is dismissed so that dialogWith sees the VIP dialog as the latest one.
        dialogWith("youloft_reward_container").dismiss();
        tap(overlay.getChildAt(1));
        assertNotNull(dialogWith("youloft_vip_container"));
    }

    @Test
    public void aDraggedButtonDocksHalfOffTheNearerSide() {
        View button = floatingButtons().getChildAt(0);
        int width = button.getWidth();
        assertTrue(width > 0);
        int screen = activity.getResources().getDisplayMetrics().widthPixels;
        // Dragging from x=10 to 250 moves the button right, and it rests half off the right edge
        // at screen - width/2: for a 320 px screen and a 100 px button, at 270.
        touch(button, MotionEvent.ACTION_DOWN, 10);
        touch(button, MotionEvent.ACTION_MOVE, 250);
        touch(button, MotionEvent.ACTION_UP, 250);
        // Idling a second of looper time lets the docking finish before the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(screen - width / 2f, button.getX(), 1);

        touch(button, MotionEvent.ACTION_DOWN, 10);
        // The second drag goes left past the edge, so the button docks half off the left side at
        // -width/2, which is -50 for a 100 px button.
        touch(button, MotionEvent.ACTION_MOVE, -200);
        touch(button, MotionEvent.ACTION_UP, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-width / 2f, button.getX(), 1);
    }

    @Test
    public void theRewardDialogClaimsTheDayThatCanBeClaimedThenCloses() {
        guestLogin();
        new RewardDialog(activity, rewardCallBack::success);
        Dialog dialog = dialogWith("youloft_reward_btn");
        View button = dialog.findViewById(id("youloft_reward_btn"));
        // Waits until the dialog makes the claim button clickable. At that point day 1's cover is
        // still hidden, so day 1 is the day that can be claimed.
        until(button::isClickable);
        assertEquals(View.GONE, dialog.findViewById(id("youloft_iv1_cover")).getVisibility());
        button.performClick();
        until(() -> rewardCallBack.done());
        // After the claim the dialog swaps its reward list for the confirm view, and the same
        // button then closes it.
        assertEquals("金币x100", rewardCallBack.ok);
        assertEquals("第1天", ((TextView) dialog.findViewById(id("youloft_tv_day"))).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(id("youloft_reward_container")).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(id("youloft_reward_confirm")).getVisibility());
        button.performClick();
        assertFalse(dialog.isShowing());

        // A second dialog for the same user shows day 1 covered and the button not clickable,
        // since that day was just claimed.
        new RewardDialog(activity, rewardCallBack::success);
        Dialog again = dialogWith("youloft_reward_btn");
        until(() -> again.findViewById(id("youloft_iv1_cover")).getVisibility() == View.VISIBLE);
        assertFalse(again.findViewById(id("youloft_reward_btn")).isClickable());
    }

    @Test
    public void theVipDialogSellsATierThenOffersItsDailyClaim() {
        guestLogin();
        new VipManager(activity, vipCallBack::success);
        Dialog dialog = dialogWith("youloft_vip_btn");
        Button buy = dialog.findViewById(id("youloft_vip_btn"));
        // Tier 1 is chosen at first at 18.0. Tapping tier 2 changes the price on the buy button to
        // 30.0, and tier 1 is chosen again before buying.
        assertEquals("月卡", ((TextView) dialog.findViewById(id("youloft_tv_vip1"))).getText().toString());
        assertEquals("18.0元 立即购买", buy.getText().toString());
        dialog.findViewById(id("youloft_tv_vip2")).performClick();
        assertEquals("30.0元 立即购买", buy.getText().toString());
        dialog.findViewById(id("youloft_tv_vip1")).performClick();
        // Buying hides the dialog and opens the pay page over the activity.
        buy.performClick();
        assertFalse(dialog.isShowing());
        WebView page = payPage();
        // The order id is everything after orderid= in the page's url; it is marked paid on the
        // server before the page is closed.
        server.markPaid(shadowOf(page).getLastLoadedUrl().replaceAll(".*orderid=", ""));
        // Closing the pay page reports a failed payment: the dialog shows again.
        find((View) page.getParent(), Button.class).performClick();
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        // A fresh dialog now sees the purchase. Its button turns into the daily claim, which gives
        // the reward and then stops being clickable.
        new VipManager(activity, vipCallBack::success);
        Dialog bought = dialogWith("youloft_vip_btn");
        Button claim = bought.findViewById(id("youloft_vip_btn"));
        until(() -> "领取".contentEquals(claim.getText()));
        claim.performClick();
        until(() -> vipCallBack.done());
        assertEquals("钻石x60", vipCallBack.ok);
        assertFalse(claim.isClickable());
    }

    @Test
    public void thePayPageReportsTheReturnTheCloseAndAnAppLinkNoAppTakes() {
        Result paid = new Result();
        WebViewUtil.payInside(activity, url + "/pay?orderid=1", url + "/payreturn", paid);
        // No other overlay exists yet, so the first WebView under the content view is this page.
        WebView page = find(activity.findViewById(android.R.id.content), WebView.class);
        assertEquals(url + "/pay?orderid=1", shadowOf(page).getLastLoadedUrl());
        // A finished page outside the return url reports nothing. One under it reports its query
        // string as the success text, here orderid=1&status=ok.
        shadowOf(page).getWebViewClient().onPageFinished(page, url + "/other?x=1");
        assertFalse(paid.done());
        shadowOf(page).getWebViewClient().onPageFinished(page, url + "/payreturn?orderid=1&status=ok");
        assertEquals("orderid=1&status=ok", paid.ok);

        Result cancelled = new Result();
        WebViewUtil.payInside(activity, url + "/pay?orderid=2", url + "/payreturn", cancelled);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Each payInside call adds an overlay as the last child of the content view, and earlier
        // ones stay in the tree. That is why the last child is searched instead of the whole
        // content view.
        ViewGroup last = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        find(last, Button.class).performClick();
        assertTrue(cancelled.err.contains("支付取消"));
        // Closing reports the cancel as a failure and hides the overlay rather than removing it.
        assertEquals(View.GONE, last.getVisibility());

        Result noApp = new Result();
        WebViewUtil.payInside(activity, url + "/pay?orderid=3", url + "/payreturn", noApp);
        ViewGroup third = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        WebView page3 = find(third, WebView.class);
        assertTrue(shadowOf(page3).getWebViewClient().shouldOverrideUrlLoading(page3, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(noApp.done());
        // From here Robolectric makes startActivity throw when no activity resolves the Intent.
        // That is how the next link finds no app, and payInside then reports a payment failure.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(page3).getWebViewClient().shouldOverrideUrlLoading(page3, "alipays://platformapi/startapp?x=1"));
        assertTrue(noApp.err.contains("支付失败"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cornerTransformRoundsTheCornersByTheRadius() {
        // Native graphics mode makes drawing into the bitmap really produce pixels. With a 40x40
        // red square and radius 10, the corner pixel (0,0) lies outside the rounded corner and
        // turns transparent, while the centre and the middle of the top edge stay red.
        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        // BitmapPoolAdapter pools nothing, so the transform allocates its own output bitmap.
        Bitmap round = new CornerTransform(activity, 10).transform(new BitmapPoolAdapter(), square, 40, 40);
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(Color.RED, round.getPixel(20, 20));
        assertEquals(Color.RED, round.getPixel(20, 0));
    }

    @Test
    public void theLoginDialogOffersItsFourChoices() {
        // The reward result only serves as a sink here; no choice is clicked.
        new LoginDialog(activity, "device-1", rewardCallBack::success);
        Dialog dialog = dialogWith("youloft_qq");
        for (String choice : new String[]{"youloft_wx", "youloft_phone", "youloft_skip"}) {
            assertNotNull(dialog.findViewById(id(choice)));
        }
    }
}
