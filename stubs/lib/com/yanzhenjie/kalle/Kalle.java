/*
 * Keeps one shared config, which requests read when performed.
 */
package com.yanzhenjie.kalle;

import com.yanzhenjie.kalle.simple.SimpleBodyRequest;

/**
 * Stand-in for the Kalle HTTP library, which no registry here serves: only the members that
 * ApiManager and JsonConverter use. Requests go out through HttpURLConnection.
 */
public final class Kalle {
    private static KalleConfig sConfig;

    private Kalle() {
    }

    public static void setConfig(KalleConfig config) {
        sConfig = config;
    }

    public static KalleConfig getConfig() {
        return sConfig;
    }

    public static SimpleBodyRequest.Api post(String url) {
        return new SimpleBodyRequest.Api(url);
    }
}
