/*
 * Each get builds a fresh instance whose one field is the absolute path of a kalle folder under
 * the context's cache directory.
 */
package com.melsaro.game.apiLib;

import android.content.Context;

import java.io.File;

/**
 * Paths of the app's files.
 */
public class AppConfig {
    public final String PATH_APP_CACHE;

    private AppConfig(Context context) {
        PATH_APP_CACHE = new File(context.getCacheDir(), "kalle").getAbsolutePath();
    }

    public static AppConfig get(Context context) {
        return new AppConfig(context);
    }
}
