/*
 * Starts a QQ or WeChat sign-in and funnels both SDK listeners through report, which hands the
 * result to the one static listener.
 */
package com.melsaro.game.InAppChannel;

import android.app.Activity;

import com.melsaro.game.apiLib.YouloftListener;
import com.tencent.mm.opensdk.openapi.WXAPI;
import com.tencent.tauth.Tencent;

/**
 * Starts QQ or WeChat sign-in and reports success(type, third-party id) or fail(message) to
 * mLoginCallBack. The type is the one ApiManager.bindLogin is given.
 */
public class LoginManager {
    public static final int TYPE_QQ = 1;
    public static final int TYPE_WX = 2;
    /**
     * Shared by both sign-ins and set by the caller beforehand; while it is null, every result is
     * dropped.
     */
    public static YouloftListener mLoginCallBack;

    public static void loginQQ(Activity activity, String appId) {
        Tencent.createInstance(appId, activity).login(activity, "get_simple_userinfo", new Tencent.IUiListener() {
            @Override
            public void onComplete(String openId) {
                report(TYPE_QQ, openId, null);
            }

            @Override
            public void onError(String message) {
                report(TYPE_QQ, null, message);
            }
        });
    }

    public static void loginWx(Activity activity, String appId, String appSecret) {
        WXAPI.createWXAPI(activity, appId).login(appSecret, new WXAPI.AuthListener() {
            @Override
            public void onComplete(String openId) {
                report(TYPE_WX, openId, null);
            }

            @Override
            public void onError(String message) {
                report(TYPE_WX, null, message);
            }
        });
    }

    /**
     * Only error decides the branch: null means success with openId, and anything else means fail
     * with error, so the type reaches the listener only on success.
     */
    private static void report(int type, String openId, String error) {
        if (mLoginCallBack == null) return;
        if (error == null) mLoginCallBack.success(type, openId);
        else mLoginCallBack.fail(error);
    }
}
