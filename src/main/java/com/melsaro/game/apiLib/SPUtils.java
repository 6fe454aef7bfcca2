/*
 * Each getInstance wraps the youloft_sp preferences of the context that ApiManager holds at that
 * moment.
 */
package com.melsaro.game.apiLib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored user values (keys in SpConfig), kept in the game activity's shared preferences, so they
 * survive a new ApiManager.init.
 */
public class SPUtils {
    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public static SPUtils getInstance() {
        return new SPUtils(ApiManager.getContext().getSharedPreferences("youloft_sp", Context.MODE_PRIVATE));
    }

    public String getString(String key) {
        // A key never written reads as an empty string.
        return sp.getString(key, "");
    }

    public void put(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        sp.edit().putString(key, value).apply();
    }
}
