/*
 * Signs in without WeChat or network: login() posts to the main thread, fails on an empty appId or
 * appSecret, else gives an openid fixed by app and device.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for WeChat's sign-in client library: WeChat sign-in is a service that is not rebuilt
 * here, and no WeChat app, entry activity or token server runs. login() completes by itself, on
 * the main thread, with an openid made from the app id and this device.
 */
public class WXAPI {
    private final Context context;
    private final String appId;

    private WXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public static WXAPI createWXAPI(Context context, String appId) {
        return new WXAPI(context.getApplicationContext(), appId);
    }

    public void login(final String appSecret, final AuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
                listener.onError("appid or secret is empty");
                return;
            }
            String device = Build.FINGERPRINT + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            listener.onComplete("o" + UUID.nameUUIDFromBytes((appId + device).getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        });
    }

    public interface AuthListener {
        void onComplete(String openId);

        void onError(String message);
    }
}
