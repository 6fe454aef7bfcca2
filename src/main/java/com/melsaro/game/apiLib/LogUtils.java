/*
 * String.valueOf turns a null message into the text null before it reaches Log.e.
 */
package com.melsaro.game.apiLib;

import android.util.Log;

/**
 * The library's log, under one tag.
 */
public class LogUtils {
    private static final String TAG = "GameApi";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
