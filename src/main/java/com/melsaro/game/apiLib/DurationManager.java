/*
 * Holds the last state given to init and checks it against the anti-addiction rules. start arms
 * one shared countdown on the main looper, and isEnableBuy answers purchase checks from the same
 * state.
 */
package com.melsaro.game.apiLib;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Anti-addiction rules for the last user state the server sent: the play timer and the purchase
 * limits apply while the system switch is on and the user is not an adult.
 */
public class DurationManager {
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks in start can cancel any countdown still pending.
     */
    private static final Runnable mTimeUp = new Runnable() {
        @Override
        public void run() {
            showMsgDialog("您今日的游戏时间已用完");
        }
    };
    private static UserStateBean mUserState;

    public static void init(UserStateBean userState) {
        mUserState = userState;
    }

    /**
     * False with no state, so before init nothing is timed and every amount may be bought.
     */
    private static boolean isLimited() {
        return mUserState != null && mUserState.isIssysopen() && !mUserState.isIsadult();
    }

    /**
     * A restricted hour shows its message at once; otherwise the message shows once
     * timelimitSeconds have passed. A later start replaces the earlier countdown.
     */
    public static void start() {
        mHandler.removeCallbacks(mTimeUp);
        if (!isLimited()) return;
        // The 1000L does the multiplication in long arithmetic; a 60-second limit becomes a 60000
        // ms delay.
        if (mUserState.isIslimithour()) showMsgDialog("当前时段未成年人不能进行游戏");
        else mHandler.postDelayed(mTimeUp, mUserState.getTimelimitSeconds() * 1000L);
    }

    /**
     * The amount is in the units of moneylimit and moneylimittotal.
     */
    public static boolean isEnableBuy(double amount) {
        if (!isLimited()) return true;
        // Both caps must hold. With moneylimit 5000 and moneylimittotal 3000, an amount of 3000
        // passes and 3001 fails, and canbuy false refuses any amount.
        return mUserState.isCanbuy() && amount <= mUserState.getMoneylimit() && amount <= mUserState.getMoneylimittotal();
    }

    public static void showMsgDialog(String msg) {
        new AlertDialog.Builder(ApiManager.getContext())
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }
}
