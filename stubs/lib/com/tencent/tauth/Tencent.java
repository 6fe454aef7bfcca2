/*
 * login() ignores activity and scope and completes on the main thread without QQ, giving an
 * upper-case openid fixed by appId and this device.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for QQ's sign-in client library: QQ sign-in is a service that is not rebuilt here, and
 * no QQ app runs. login() completes by itself, on the main thread, with an openid made from the
 * app id and this device.
 */
public class Tencent {
    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context.getApplicationContext());
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appId)) {
                listener.onError("appid is empty");
                return;
            }
            String device = Build.FINGERPRINT + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            listener.onComplete(UUID.nameUUIDFromBytes((appId + device).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase());
        });
    }

    public interface IUiListener {
        void onComplete(String openId);

        void onError(String message);
    }
}
