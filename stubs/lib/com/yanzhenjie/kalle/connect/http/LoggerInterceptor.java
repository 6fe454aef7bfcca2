/*
 * Writes messages at info level, only when enabled.
 */
package com.yanzhenjie.kalle.connect.http;

import android.util.Log;

/**
 * Part of the Kalle stand-in (see Kalle): logs each request and its answer under a tag.
 */
public class LoggerInterceptor {
    private final String tag;
    private final boolean enable;

    public LoggerInterceptor(String tag, boolean enable) {
        this.tag = tag;
        this.enable = enable;
    }

    public void log(String message) {
        if (enable) Log.i(tag, message);
    }
}
