/*
 * Wraps a game backend's HTTP API for an Android app. Each public static method builds a JSON
 * body, signs it, POSTs it through Kalle and reports back through a NetCallBack, plus a
 * PayCallBack for orders. init must run first: it stores the game id, secret and activity in
 * static fields, restores the saved user id and token from SPUtils, picks the URL root and
 * installs the global Kalle config. Every request method throws NullPointerException if init has
 * not run. getParamsList computes a nonce, a timestamp and an MD5 sign over the sorted values, and
 * getParamsJsonObject stamps them onto the body. The login handlers overwrite and persist the user
 * id and token, which later requests sign with and which key the response decryption.
 */
package com.melsaro.game.apiLib;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.kalle.JsonBody;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.KalleConfig;
import com.yanzhenjie.kalle.connect.BroadcastNetwork;
import com.yanzhenjie.kalle.connect.http.LoggerInterceptor;
import com.yanzhenjie.kalle.cookie.DBCookieStore;
import com.yanzhenjie.kalle.simple.SimpleBodyRequest;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;
import com.yanzhenjie.kalle.simple.cache.DiskCacheStore;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class ApiManager {
    private static final String TAG = "ApiManager";
    public static final String UNITY_OBJECT = "PottingMobileServices";
    /**
     * Game id set by init. It is signed into every request and also written as gameid into every
     * body by getParamsJsonObject.
     */
    public static String mGameId;
    /**
     * Game secret set by init. It is mixed into every signature but never put into a request body.
     * Its first four or eight characters also build the keys used to decrypt response data.
     */
    private static String mGameSecret;
    /**
     * Activity passed to init. It hosts the in-app payment web view and the verify dialog, and
     * getContext returns it.
     */
    public static Activity mActivity;
    /**
     * Logged-in user id. It is restored from SPUtils in init, replaced after each successful
     * userLogin, msgLogin or bindLogin, and must be non-empty for the user-scoped requests to be
     * sent.
     */
    private static String mUserId;
    /**
     * Session token paired with mUserId and stored and restored the same way. Its first four
     * characters, followed by the secret's first four, form the decryption key for most
     * user-scoped responses.
     */
    private static String mToken;
    /**
     * Only the five-argument init sets this channel, and only queryUserState sends and signs it.
     * After the other init it stays null, so getParamsList drops it from the sign as an empty
     * value.
     */
    private static String mChannel;
    private static String mOAID;

    /**
     * Initializes with an explicit URL root. It throws NullPointerException when the activity is
     * null or the id or secret is empty, before any field changes. Unlike the other overload it
     * leaves mChannel unchanged.
     */
    public static void init(Activity activity, String gameId, String gameSecret, String baseUrl) {
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameSecret) || activity == null)
            throw new NullPointerException("初始化参数有空");
        // A null or empty baseUrl keeps whatever URL_ROOT already holds, so this overload changes
        // the root only when a value is given.
        if (!TextUtils.isEmpty(baseUrl)) UrlConfig.URL_ROOT = baseUrl;
        mGameId = gameId;
        mGameSecret = gameSecret;
        mActivity = activity;
        // Restoring the saved id and token lets a returning user call user-scoped methods without
        // logging in again. If nothing was saved, those methods fail their callback with the login
        // message and send nothing.
        mUserId = SPUtils.getInstance().getString(SpConfig.USER_ID);
        mToken = SPUtils.getInstance().getString(SpConfig.TOKEN);
        // Kalle's configuration is global, so each init rebuilds it for the whole process.
        // Requests depend on it, which is why init must come before any call below.
        kalle(activity.getApplication());
    }

    /**
     * Same as the other init, except that isDebug selects one of two fixed URL roots and channel
     * is kept for queryUserState. The argument check again runs before any state changes.
     */
    public static void init(Activity activity, String gameId, String gameSecret, boolean isDebug, String channel) {
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameSecret) || activity == null)
            throw new NullPointerException("初始化参数有空");
        if (isDebug) UrlConfig.URL_ROOT = "https://test-api.example";
        else UrlConfig.URL_ROOT = "https://api.example";
        mChannel = channel;
        mGameId = gameId;
        mGameSecret = gameSecret;
        mActivity = activity;
        mUserId = SPUtils.getInstance().getString(SpConfig.USER_ID);
        mToken = SPUtils.getInstance().getString(SpConfig.TOKEN);
        kalle(activity.getApplication());
    }

    /**
     * Throws instead of returning null, so callers that need the activity fail at once when init
     * has not run.
     */
    public static Activity getContext() {
        if (mActivity == null) throw new NullPointerException("初始化activity为空");
        return mActivity;
    }

    /**
     * Builds the single global Kalle configuration. It uses a database-backed cookie store, a disk
     * cache under AppConfig's cache path, BroadcastNetwork for connectivity, a logging interceptor
     * tagged GameApi, and JsonConverter, which produces the SimpleResponse that every callback
     * below reads.
     */
    private static void kalle(Application application) {
        KalleConfig.Builder builder = KalleConfig.newBuilder();
        builder.cookieStore(DBCookieStore.newBuilder(application).build());
        builder.cacheStore(DiskCacheStore.newBuilder(AppConfig.get(application).PATH_APP_CACHE).build());
        builder.network(new BroadcastNetwork(application));
        builder.addInterceptor(new LoggerInterceptor("GameApi", true));
        builder.converter(new JsonConverter(application));
        KalleConfig config = builder.build();
        Kalle.setConfig(config);
    }


    /**
     * 渠道支付
     */
    public static void channelPayOder(int channel, String activityid, String goodsid, final NetCallBack netCallBack) {
        // Every request method opens with this check, so calling any of them before init throws
        // instead of sending a request without game id and secret.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        // This endpoint needs a session. With no stored id or token the callback fails and no
        // request is made.
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null)
                netCallBack.failed("请先登录");
            return;
        }
        // The sign covers channel as a string, goodsid and activityid, then user id and token. The
        // body sends channel as a number. Either way both describe the same values, and an empty
        // goodsid or activityid is left out of the sign.
        List<String> listParams = getParamsList(true, String.valueOf(channel), goodsid, activityid);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", channel);
        jsonObject.put("goodsid", goodsid);
        jsonObject.put("userid", mUserId);
        jsonObject.put("token", mToken);
        jsonObject.put("activityid", activityid);
        // Adds nonce, timestamp, gameid and sign to this same object, so the body holds the five
        // fields above plus those four.
        JSONObject jsonData = getParamsJsonObject(jsonObject, listParams);
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        // The URL is URL_ROOT followed by the endpoint path from UrlConfig, so the root chosen in
        // init applies to every request.
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.ChannelpayOrder).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    // The body's data field holds encrypted text. It is decrypted, parsed and
                    // wrapped as code 200 with the object under data before it reaches success.
                    JSONObject bodyObject = JSON.parseObject(response.succeed());
                    String data = bodyObject.getString("data");
                    // The key is the first four characters of the token followed by the first four
                    // of the secret. For example, token abcd1234 and secret wxyz9876 give
                    // abcdwxyz.
                    String key = mToken.substring(0, 4) + mGameSecret.substring(0, 4);
                    String decrypt = MD5NewUtil.decrypt(key, data);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", "200");
                    jsonObject.put("data", JSON.parseObject(decrypt));
                    LogUtils.e(jsonObject.toString());
                    if (netCallBack != null) netCallBack.success(jsonObject.toJSONString());
                } else {
                    // A transport or HTTP failure passes Kalle's failure text unchanged.
                    if (netCallBack != null)
                        netCallBack.failed(response.failed());
                    LogUtils.e(response.failed());
                }
            }
        });
    }

    /**
     * 渠道列表
     */
    public static void channelPayGetAppVersion(int channel, final NetCallBack netCallBack) {
        // No login is needed here. The sign covers only the channel, as a string, plus nonce,
        // timestamp, game id and secret.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", channel);
        JSONObject jsonData = getParamsJsonObject(jsonObject, getParamsList(false, String.valueOf(channel)));
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.ChannelpayGetAppVersion).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    try {
                        // The body is parsed only to confirm it is JSON. success then receives it
                        // re-serialized by org.json instead of the raw text.
                        org.json.JSONObject bodyObject = new org.json.JSONObject(response.succeed());
                        LogUtils.e(bodyObject.toString());
                        if (netCallBack != null) netCallBack.success(bodyObject.toString());
                    } catch (JSONException e) {
                        // A body that is not valid JSON still counts as success and is passed
                        // through unchanged.
                        if (netCallBack != null) netCallBack.success(response.succeed());
                        e.printStackTrace();
                    }
                } else {
                    LogUtils.e(response.failed());
                    if (netCallBack != null) netCallBack.failed(response.failed());
                }
            }
        });
    }

    /**
     * 配置同步
     */
    public static void configSync(String appVer, int lastVer, final NetCallBack netCallBack) {
        // No login is needed. appVer and lastVer, the latter as a string, are signed together with
        // game id and secret.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appVer", appVer);
        jsonObject.put("lastVer", lastVer);
        JSONObject jsonData = getParamsJsonObject(jsonObject, getParamsList(false, appVer, String.valueOf(lastVer)));
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.ConfigSync).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    // Config responses are keyed by the first eight characters of the secret
                    // alone, since this call carries no token. For example, secret wxyz9876abc
                    // gives wxyz9876.
                    String key = mGameSecret.substring(0, 8);
                    try {
                        // The outer envelope is read with org.json so that a malformed body lands
                        // in the JSONException branch. The decrypted payload is parsed with
                        // fastjson.
                        org.json.JSONObject bodyJson = new org.json.JSONObject(response.succeed());
                        String data = bodyJson.getString("data");
                        String decrypt = MD5NewUtil.decrypt(key, data);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", "200");
                        jsonObject.put("data", JSON.parseObject(decrypt));
                        LogUtils.e(jsonObject.toString());
                        if (netCallBack != null) netCallBack.success(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (netCallBack != null)
                            netCallBack.failed("Json解析异常：" + response.succeed());
                    }
                } else {
                    LogUtils.e(response.failed());
                    if (netCallBack != null) netCallBack.failed(response.failed());
                }
            }
        });
    }

    /**
     * 游客登录
     */
    public static void userLogin(String markId, int type, String name, String icon, final NetCallBack netCallBack) {
        // Guest login needs no stored session, but markId is required. An empty markId fails the
        // callback without a request.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(markId)) {
            if (netCallBack != null) netCallBack.failed("设备ID不能为空");
            LogUtils.e("设备ID不能为空");
            return;
        }
        // Signs type, markId, name and icon. An empty name or icon drops out of the sign but is
        // still put into the body.
        List<String> listParams = getParamsList(false, String.valueOf(type), markId, name, icon);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("markid", markId);
        jsonObject.put("type", type);
        jsonObject.put("name", name);
        jsonObject.put("icon", icon);
        JSONObject jsonData = getParamsJsonObject(jsonObject, listParams);
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserLogin).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    // An empty successful body is treated as a failure before any parsing.
                    if (response.succeed().isEmpty()) {
                        LogUtils.e("服务器返回的数据为空");
                        if (netCallBack != null) netCallBack.failed("服务器返回的数据为空");
                        return;
                    }
                    LogUtils.e(response.succeed());
                    JSONObject bodyObject = JSON.parseObject(response.succeed());
                    String data = null;
                    try {
                        // A missing or unreadable data field ends in the empty-data failure. Here
                        // data is plain JSON, not encrypted.
                        data = bodyObject.getString("data");
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("服务器返回的数据为空");
                        if (netCallBack != null) netCallBack.failed("服务器返回的数据为空");
                        return;
                    }
                    JSONObject jsonData = JSON.parseObject(data);
                    // userid and tokenid from the response become the session for all later
                    // user-scoped calls. They are also saved to SPUtils so the next init restores
                    // them.
                    mUserId = jsonData.getString("userid");
                    mToken = jsonData.getString("tokenid");
                    SPUtils.getInstance().put(SpConfig.USER_ID, mUserId);
                    SPUtils.getInstance().put(SpConfig.TOKEN, mToken);
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("code", "200");
                    jsonObject1.put("data", jsonData);
                    LogUtils.e(jsonObject1.toString());
                    // success receives the code 200 wrapper built above, whose data is the parsed
                    // object holding userid and tokenid.
                    if (netCallBack != null) netCallBack.success(jsonObject1.toString());
                    // Only guest login follows up with the anti-addiction state query. That query
                    // runs after the callback and reports nothing back to it.
                    queryUserState();
                } else {
                    LogUtils.e(response.failed());
                    if (netCallBack != null) netCallBack.failed(response.failed());
                }
            }
        });
    }

    /**
     * 发送验证码
     */
    public static void sendMsg(String phone, final NetCallBack netCallBack) {
        // Sending a verification code needs no session and signs only the phone number.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        // An empty phone fails the callback at once, without a request.
        if (TextUtils.isEmpty(phone)) {
            if (netCallBack != null) netCallBack.failed("电话号码不能为空");
            LogUtils.e("电话号码不能为空");
            return;
        }
        List<String> listParams = getParamsList(false, phone);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phone", phone);
        JSONObject jsonData = getParamsJsonObject(jsonObject, listParams);
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.LoginSendmsg).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    // An empty successful body is treated as a failure.
                    if (response.succeed().isEmpty()) {
                        LogUtils.e("服务器返回的数据为空");
                        if (netCallBack != null) netCallBack.failed("服务器返回的数据为空");
                        return;
                    }
                    LogUtils.e(response.succeed());
                    // success always receives an empty string here. The response content is only
                    // logged.
                    if (netCallBack != null) netCallBack.success("");
                } else {
                    LogUtils.e(response.failed());
                    if (netCallBack != null) netCallBack.failed(response.failed());
                }
            }
        });
    }

    /**
     * 手机号码登录
     */
    public static void msgLogin(String phone, String code, String markid, final NetCallBack netCallBack) {
        // Phone login requires phone and code. markid may be empty, in which case it drops out of
        // the sign.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(phone)) {
            if (netCallBack != null) netCallBack.failed("电话号码不能为空");
            LogUtils.e("电话号码不能为空");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            if (netCallBack != null) netCallBack.failed("验证码不能为空");
            LogUtils.e("验证码不能为空");
            return;
        }
        // Signs phone, code and markid without user id or token, since no session exists yet.
        List<String> listParams = getParamsList(false, phone, code, markid);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", code);
        jsonObject.put("markid", markid);
        jsonObject.put("phone", phone);
        JSONObject jsonData = getParamsJsonObject(jsonObject, listParams);
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.LoginMsglogin).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    if (response.succeed().isEmpty()) {
                        LogUtils.e("服务器返回的数据为空");
                        if (netCallBack != null) netCallBack.failed("服务器返回的数据为空");
                        return;
                    }
                    LogUtils.e(response.succeed());
                    JSONObject bodyObject = JSON.parseObject(response.succeed());
                    String data = null;
                    try {
                        data = bodyObject.getString("data");
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("服务器返回的数据为空");
                        if (netCallBack != null) netCallBack.failed("服务器返回的数据为空");
                        return;
                    }
                    JSONObject jsonData = JSON.parseObject(data);
                    // The returned userid and tokenid replace and persist the session as in
                    // userLogin. Unlike userLogin, no state query follows.
                    mUserId = jsonData.getString("userid");
                    mToken = jsonData.getString("tokenid");
                    SPUtils.getInstance().put(SpConfig.USER_ID, mUserId);
                    SPUtils.getInstance().put(SpConfig.TOKEN, mToken);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", "200");
                    jsonObject.put("data", jsonData);
                    LogUtils.e(jsonObject.toString());
                    if (netCallBack != null) netCallBack.success(jsonObject.toString());
                } else {
                    LogUtils.e(response.failed());
                    // The failure text is parsed as JSON, and its data field becomes the message
                    // when present. Otherwise the raw failure text is passed on.
                    JSONObject jsonObject = JSON.parseObject(response.failed());
                    String data = jsonObject.getString("data");
                    if (TextUtils.isEmpty(data)) data = response.failed();
                    if (netCallBack != null) netCallBack.failed(data);
                }
            }
        });
    }

    /**
     * 绑定登录
     */
    public static void bindLogin(String thirdid, int type, String markid, final NetCallBack netCallBack) {
        // Third-party bind login requires thirdid. type and markid are signed with it, and an
        // empty markid is left out of the sign.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(thirdid)) {
            if (netCallBack != null) netCallBack.failed("thirdid不能为空");
            LogUtils.e("thirdid不能为空");
            return;
        }

        // Signs thirdid, type as a string and markid, with no session fields.
        List<String> listParams = getParamsList(false, thirdid, String.valueOf(type), markid);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("markid", markid);
        jsonObject.put("thirdid", thirdid);
        jsonObject.put("type", type);
        JSONObject jsonData = getParamsJsonObject(jsonObject, listParams);
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.LoginBindThird).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    if (response.succeed().isEmpty()) {
                        LogUtils.e("服务器返回的数据为空");
                        if (netCallBack != null) netCallBack.failed("服务器返回的数据为空");
                        return;
                    }
                    LogUtils.e(response.succeed());
                    JSONObject bodyObject = JSON.parseObject(response.succeed());
                    String data = null;
                    try {
                        data = bodyObject.getString("data");
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("服务器返回的数据为空");
                        if (netCallBack != null) netCallBack.failed("服务器返回的数据为空");
                        return;
                    }
                    JSONObject jsonData = JSON.parseObject(data);
                    // The response session replaces and persists mUserId and mToken exactly as in
                    // msgLogin.
                    mUserId = jsonData.getString("userid");
                    mToken = jsonData.getString("tokenid");
                    SPUtils.getInstance().put(SpConfig.USER_ID, mUserId);
                    SPUtils.getInstance().put(SpConfig.TOKEN, mToken);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", "200");
                    jsonObject.put("data", jsonData);
                    LogUtils.e(jsonObject.toString());
                    if (netCallBack != null) netCallBack.success(jsonObject.toString());
                } else {
                    LogUtils.e(response.failed());
                    // On failure, the message is the data field of the failure JSON when present,
                    // otherwise the raw failure text.
                    JSONObject jsonObject = JSON.parseObject(response.failed());
                    String data = jsonObject.getString("data");
                    if (TextUtils.isEmpty(data)) data = response.failed();
                    if (netCallBack != null) netCallBack.failed(data);
                }
            }
        });
    }

    /**
     * 实名认证绑定
     */
    public static void cardidCheck(String cardid, String realName, final NetCallBack netCallBack) {
        // Identity binding needs a session, then checks cardid and realName in that order. The
        // first empty one fails the callback, and nothing is sent.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null) netCallBack.failed("请先登录");
            return;
        }
        if (TextUtils.isEmpty(cardid)) {
            if (netCallBack != null) netCallBack.failed("身份证号不能为空");
            LogUtils.e("身份证号不能为空");
            return;
        }
        if (TextUtils.isEmpty(realName)) {
            if (netCallBack != null) netCallBack.failed("姓名不能为空");
            LogUtils.e("姓名不能为空");
            return;
        }
        // Signs cardid and realName followed by user id and token.
        List<String> listParams = getParamsList(true, cardid, realName);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userid", mUserId);
        jsonObject.put("token", mToken);
        jsonObject.put("cardid", cardid);
        jsonObject.put("realname", realName);
        JSONObject jsonData = getParamsJsonObject(jsonObject, listParams);
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.LoginCardidCheck).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    if (response.succeed().isEmpty()) {
                        LogUtils.e("服务器返回的数据为空");
                        if (netCallBack != null) netCallBack.failed("服务器返回的数据为空");
                        return;
                    }
                    LogUtils.e(response.succeed());
                    JSONObject bodyObject = JSON.parseObject(response.succeed());
                    String data = null;
                    try {
                        // success receives only the msg field of the data object. That object is
                        // parsed as plain JSON, not decrypted, and any parse failure becomes the
                        // empty-data failure.
                        data = bodyObject.getString("data");
                        JSONObject decrypt = JSON.parseObject(data);
                        String msg = decrypt.getString("msg");
                        LogUtils.e(data);
                        if (netCallBack != null) netCallBack.success(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("服务器返回的数据为空");
                        if (netCallBack != null) netCallBack.failed("服务器返回的数据为空");
                    }
                } else {
                    LogUtils.e(response.failed());
                    JSONObject jsonObject = JSON.parseObject(response.failed());
                    String data = jsonObject.getString("data");
                    if (TextUtils.isEmpty(data)) data = response.failed();
                    if (netCallBack != null) netCallBack.failed(data);
                }
            }
        });
    }

    /**
     * VIP订单接口
     */
    public static void VipOrder(int money, String vipid, int channel, String goodsid, String activityid, final NetCallBack netCallBack, final PayCallBack payCallBack) {
        // VIP order: needs a session, then a local spend check, and opens payment when the order
        // succeeds.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null) netCallBack.failed("请先登录");
            return;
        }
        // DurationManager checks the spend limit locally before any request. money is used only
        // for this check and is never sent or signed. Over the limit, a dialog appears and
        // netCallBack fails. payCallBack is not told.
        if (!DurationManager.isEnableBuy(money)) {
            DurationManager.showMsgDialog("购买额度超限价");
            if (netCallBack != null) netCallBack.failed("购买额度超限价");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userid", mUserId);
        jsonObject.put("token", mToken);
        jsonObject.put("vipid", vipid);
        jsonObject.put("channel", channel);
        jsonObject.put("goodsid", goodsid);
        jsonObject.put("activityid", activityid);
        // The sign covers vipid, channel as a string, goodsid and activityid, then user id and
        // token.
        JSONObject jsonData = getParamsJsonObject(jsonObject, getParamsList(true, vipid, String.valueOf(channel), goodsid, activityid));
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.VipOrder).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    LogUtils.e(response.succeed());
                    JSONObject bodyJson = JSON.parseObject(response.succeed());
                    String data = bodyJson.getString("data");
                    // Here payViewUrl and returnAppLink sit inside the data object, which is
                    // parsed as plain JSON.
                    JSONObject datajson = JSON.parseObject(data);
                    String payViewUrl = datajson.getString("payViewUrl");
                    String returnAppLink = datajson.getString("returnAppLink");
                    // With a payCallBack, payment opens in the in-app web view on mActivity and
                    // netCallBack never hears of success. Without one, netCallBack receives the
                    // raw body.
                    if (payCallBack != null)
                        WebViewUtil.payInside(mActivity, payViewUrl, returnAppLink, payCallBack);
                    else if (netCallBack != null) netCallBack.success(response.succeed());
                    LogUtils.e(returnAppLink + "----" + data);
                } else {
                    LogUtils.e(response.failed());
                    if (netCallBack != null) netCallBack.failed(response.failed());
                }
            }
        });
    }

    /**
     * 用户单次订单接口
     */
    public static void userOrder(String goodsid, final NetCallBack netCallBack, final PayCallBack payCallBack) {
        // Single-purchase order without a spend check. It needs a session and signs goodsid with
        // user id and token.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null) netCallBack.failed("请先登录");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("goodsid", goodsid);
        jsonObject.put("userid", mUserId);
        jsonObject.put("token", mToken);
        JSONObject jsonData = getParamsJsonObject(jsonObject, getParamsList(true, goodsid));
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserOrder).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    LogUtils.e(response.succeed());
                    JSONObject jsonObject = JSON.parseObject(response.succeed());
                    // Unlike VipOrder, the payment URL is the top-level data string and
                    // returnAppLink is a top-level field of the body.
                    String data = jsonObject.getString("data");
                    String returnAppLink = jsonObject.getString("returnAppLink");
                    // Like VipOrder, a payCallBack routes to the in-app payment web view;
                    // otherwise netCallBack receives the raw body.
                    if (payCallBack != null)
                        WebViewUtil.payInside(mActivity, data, returnAppLink, payCallBack);
                    else if (netCallBack != null) netCallBack.success(response.succeed());
                    LogUtils.e(returnAppLink + "----" + data);
                } else {
                    LogUtils.e(response.failed());
                    if (netCallBack != null) netCallBack.failed(response.failed());
                }
            }
        });
    }

    /**
     * 用户单次订单接口
     * @param shopMoney 商品支付金额
     */
    public static void userOrder(String goodsid, double shopMoney, final NetCallBack netCallBack, final PayCallBack payCallBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null) netCallBack.failed("请先登录");
            return;
        }
        // Sends the same request as the other userOrder only when DurationManager allows
        // shopMoney. Otherwise no request is made, a dialog shows, and both callbacks fail with
        // the same message.
        if (DurationManager.isEnableBuy(shopMoney)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("goodsid", goodsid);
            jsonObject.put("userid", mUserId);
            jsonObject.put("token", mToken);
            JSONObject jsonData = getParamsJsonObject(jsonObject, getParamsList(true, goodsid));
            String jsonStr = jsonData.toJSONString();
            Charset charset = Charset.forName("utf-8");
            JsonBody jsonBody = new JsonBody(jsonStr, charset);
            SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserOrder).body(jsonBody);
            api.perform(new SimpleCallback<String>() {
                @Override
                public void onResponse(SimpleResponse<String, String> response) {
                    if (response.isSucceed()) {
                        LogUtils.e(response.succeed());
                        JSONObject jsonObject = JSON.parseObject(response.succeed());
                        String data = jsonObject.getString("data");
                        String returnAppLink = jsonObject.getString("returnAppLink");
                        if (payCallBack != null)
                            WebViewUtil.payInside(mActivity, data, returnAppLink, payCallBack);
                        else if (netCallBack != null) netCallBack.success(response.succeed());
                        LogUtils.e(returnAppLink + "----" + data);
                    } else {
                        LogUtils.e(response.failed());
                        if (netCallBack != null) netCallBack.failed(response.failed());
                    }
                }
            });
        } else {
            DurationManager.showMsgDialog("购买额度超限价");
            if (netCallBack != null) netCallBack.failed("购买额度超限价");
            if (payCallBack != null) payCallBack.failed("购买额度超限价");
        }
    }

    /**
     * 获取登录奖励的次数
     */
    public static void RewardLoginInfo(final NetCallBack netCallBack) {
        // Login-reward count query. It needs a session and signs only user id, token and the fixed
        // fields.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null) netCallBack.failed("请先登录");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userid", mUserId);
        jsonObject.put("token", mToken);
        JSONObject jsonData = getParamsJsonObject(jsonObject, getParamsList(true));
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.RewardLoginhis).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    JSONObject jsonData = JSON.parseObject(response.succeed());
                    String data = jsonData.getString("data");
                    String token = mToken.substring(0, 4);
                    String secret = mGameSecret.substring(0, 4);
                    String key = token + secret;
                    // The decrypted text goes to success unchanged, without the code/data wrapper
                    // that the order queries add.
                    data = MD5NewUtil.decrypt(key, data);
                    LogUtils.e(data);
                    if (netCallBack != null) netCallBack.success(data);
                } else {
                    LogUtils.e(response.failed());
                    if (netCallBack != null) netCallBack.failed(response.failed());
                }
            }
        });
    }

    /**
     * 领取登录奖励
     */
    public static void RewardLogin(final NetCallBack netCallBack) {
        // Claims the login reward. The request and the response handling have the same shape as
        // RewardLoginInfo, on a different endpoint.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null) netCallBack.failed("请先登录");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userid", mUserId);
        jsonObject.put("token", mToken);
        JSONObject jsonData = getParamsJsonObject(jsonObject, getParamsList(true));
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.RewardLoginreward).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    JSONObject jsonData = JSON.parseObject(response.succeed());
                    // data is decrypted with the token-plus-secret key and passed unchanged to
                    // success.
                    String data = jsonData.getString("data");
                    String token = mToken.substring(0, 4);
                    String secret = mGameSecret.substring(0, 4);
                    String key = token + secret;
                    data = MD5NewUtil.decrypt(key, data);
                    LogUtils.e(data);
                    if (netCallBack != null) netCallBack.success(data);
                } else {
                    LogUtils.e(response.failed());
                    if (netCallBack != null) netCallBack.failed(response.failed());
                }
            }
        });
    }

    /**
     * 获取VIP是否能领取
     */
    public static void GetVipInfo(final NetCallBack netCallBack) {
        // Asks whether the VIP reward can be claimed, with the same session-only sign and
        // decrypt-then-pass-through handling as the reward calls above.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null) netCallBack.failed("请先登录");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userid", mUserId);
        jsonObject.put("token", mToken);
        JSONObject jsonData = getParamsJsonObject(jsonObject, getParamsList(true));
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.GetVipInfo).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    JSONObject jsonData = JSON.parseObject(response.succeed());
                    String data = jsonData.getString("data");
                    String token = mToken.substring(0, 4);
                    String secret = mGameSecret.substring(0, 4);
                    String key = token + secret;
                    data = MD5NewUtil.decrypt(key, data);
                    LogUtils.e(data);
                    if (netCallBack != null) netCallBack.success(data);
                } else {
                    LogUtils.e(response.failed());
                    if (netCallBack != null) netCallBack.failed(response.failed());
                }
            }
        });
    }


    /**
     * 奖励
     */
    public static void RewardVip(String vipid, final NetCallBack netCallBack) {
        // Claims a VIP reward. vipid is signed with user id and token.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null) netCallBack.failed("请先登录");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userid", mUserId);
        jsonObject.put("token", mToken);
        jsonObject.put("vipid", vipid);
        JSONObject jsonData = getParamsJsonObject(jsonObject, getParamsList(true, vipid));
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.RewardVip).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    JSONObject jsonData = JSON.parseObject(response.succeed());
                    String data = jsonData.getString("data");
                    String token = mToken.substring(0, 4);
                    String secret = mGameSecret.substring(0, 4);
                    String key = token + secret;
                    data = MD5NewUtil.decrypt(key, data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    // After decryption, only the vipinfo field of the object reaches success.
                    data = jsonObject.getString("vipinfo");
                    LogUtils.e(data);
                    if (netCallBack != null) netCallBack.success(data);
                } else {
                    LogUtils.e(response.failed());
                    if (netCallBack != null) netCallBack.failed(response.failed());
                }
            }
        });
    }

    /**
     * 提交实名认证
     */
    public static void realNameCheck(String cardid, String realName, final NetCallBack netCallBack) {
        // Submits identity verification with the same checks and sign as cardidCheck. The response
        // handling refreshes anti-addiction state instead.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null) netCallBack.failed("请先登录");
            return;
        }
        if (TextUtils.isEmpty(cardid)) {
            if (netCallBack != null) netCallBack.failed("身份证号不能为空");
            LogUtils.e("身份证号不能为空");
            return;
        }
        if (TextUtils.isEmpty(realName)) {
            if (netCallBack != null) netCallBack.failed("姓名不能为空");
            LogUtils.e("姓名不能为空");
            return;
        }
        List<String> listParams = getParamsList(true, cardid, realName);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userid", mUserId);
        jsonObject.put("token", mToken);
        jsonObject.put("cardid", cardid);
        jsonObject.put("realname", realName);
        JSONObject jsonData = getParamsJsonObject(jsonObject, listParams);
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.RealnameCheck).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    if (response.succeed().isEmpty()) {
                        LogUtils.e("服务器返回的数据为空");
                        if (netCallBack != null) netCallBack.failed("服务器返回的数据为空");
                        return;
                    }
                    LogUtils.e(response.succeed());
                    JSONObject bodyObject = JSON.parseObject(response.succeed());
                    String data = bodyObject.getString("data");
                    String token = mToken.substring(0, 4);
                    String secret = mGameSecret.substring(0, 4);
                    String key = token + secret;
                    // Decrypts with MD5Util rather than the MD5NewUtil used by most handlers, but
                    // with the same token-plus-secret key.
                    data = MD5Util.decrypt(key, data);
                    try {
                        UserStateBean bean = JSON.parseObject(data, UserStateBean.class);
                        // The parsed state re-initializes DurationManager. success receives a
                        // fixed message, not the data.
                        if (bean != null) DurationManager.init(bean);
                        if (netCallBack != null) netCallBack.success("请求成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("服务器返回的数据为空");
                        if (netCallBack != null) netCallBack.failed("服务器返回的数据为空");
                    }
                } else {
                    LogUtils.e(response.failed());
                    // The failure message is the data field of the failure JSON when present,
                    // otherwise the raw failure text.
                    JSONObject jsonObject = JSON.parseObject(response.failed());
                    String data = jsonObject.getString("data");
                    if (TextUtils.isEmpty(data)) data = response.failed();
                    if (netCallBack != null) netCallBack.failed(data);
                }
            }
        });
    }

    /**
     * 获取用户实名认证、防沉迷状态接口
     */
    public static void queryUserState() {
        // Has no callback and returns silently without a session. Its only effects are
        // DurationManager and the verify dialog, and userLogin calls it after login.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userid", mUserId);
        jsonObject.put("gameid", mGameId);
        jsonObject.put("token", mToken);
        jsonObject.put("channel", mChannel);
        // Signs mChannel with user id and token. gameid is also put above, and getParamsJsonObject
        // writes the same value again.
        JSONObject jsonData = getParamsJsonObject(jsonObject, getParamsList(true, mChannel));
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.QueryUserState).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    JSONObject bodyObject = JSON.parseObject(response.succeed());
                    String data = bodyObject.getString("data");
                    String token = mToken.substring(0, 4);
                    String secret = mGameSecret.substring(0, 4);
                    String key = token + secret;
                    // Uses MD5Util with the token-plus-secret key, like realNameCheck.
                    data = MD5Util.decrypt(key, data);
                    UserStateBean userStateBean = JSON.parseObject(data, UserStateBean.class);
                    JSONObject datajson = new JSONObject();
                    datajson.put("code", "200");
                    // This code 200 object is only logged. Nothing passes it on.
                    if (userStateBean != null) datajson.put("data", JSON.parseObject(data));
                    LogUtils.e(datajson.toString());
                    if (userStateBean != null && userStateBean.isIssysopen()) {
                        // State is applied only when the server reports the system open. When it
                        // is closed or the data does not parse, the state is ignored.
                        DurationManager.init(userStateBean);
                        // 已实名则开始防沉迷计时，否则弹出实名认证框
                        if (userStateBean.isIsrealname()) DurationManager.start();//防沉迷
                        else new VerifyDialog(mActivity);
                    }
                } else {
                    LogUtils.e(response.failed());
                }
            }
        });
    }

    /**
     * 获取用户未支付订单流水号
     */
    public static void userResumepurchase(final NetCallBack netCallBack) {
        // Fetches unpaid order serial numbers. It needs a session and signs only user id and
        // token.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null) netCallBack.failed("请先登录");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userid", mUserId);
        jsonObject.put("token", mToken);
        JSONObject jsonData = getParamsJsonObject(jsonObject, getParamsList(true));
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserResumepurchase).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    JSONObject bodyObject = JSON.parseObject(response.succeed());
                    String data = bodyObject.getString("data");
                    String token = mToken.substring(0, 4);
                    String secret = mGameSecret.substring(0, 4);
                    String key = token + secret;
                    data = MD5NewUtil.decrypt(key, data);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", "200");
                    // The decrypted data is a JSON array here, so it is parsed with parseArray and
                    // wrapped as code 200.
                    jsonObject.put("data", JSON.parseArray(data));
                    LogUtils.e(jsonObject.toString());
                    if (netCallBack != null) netCallBack.success(jsonObject.toString());
                } else {
                    LogUtils.e(response.failed());
                    if (netCallBack != null) netCallBack.failed(response.failed());
                }
            }
        });
    }

    /**
     * 消耗用户订单
     */
    public static void userConsume(String goodsid, String orderid, final NetCallBack netCallBack) {
        // Consumes an order. goodsid and orderid are signed, in that argument order, before user
        // id and token, though sorting makes the argument order irrelevant to the sign.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null) netCallBack.failed("请先登录");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("goodsid", goodsid);
        jsonObject.put("orderid", orderid);
        jsonObject.put("userid", mUserId);
        jsonObject.put("token", mToken);

        JSONObject jsonData = getParamsJsonObject(jsonObject, getParamsList(true, goodsid, orderid));
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserConsume).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    JSONObject bodyObject = JSON.parseObject(response.succeed());
                    String data = bodyObject.getString("data");
                    String token = mToken.substring(0, 4);
                    String secret = mGameSecret.substring(0, 4);
                    String key = token + secret;
                    data = MD5NewUtil.decrypt(key, data);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", "200");
                    // The decrypted data is parsed as an object and wrapped as code 200 for
                    // success.
                    jsonObject.put("data", JSON.parseObject(data));
                    LogUtils.e(jsonObject.toString());
                    if (netCallBack != null) netCallBack.success(jsonObject.toString());
                } else {
                    LogUtils.e(response.failed());
                    if (netCallBack != null) netCallBack.failed(response.failed());
                }
            }
        });
    }

    /**
     * 查询用户订单
     */
    public static void userQueryOrder(String goodsid, String orderid, final NetCallBack netCallBack) {
        // Queries an order with the same body and sign as userConsume, on a different endpoint.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null) netCallBack.failed("请先登录");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("goodsid", goodsid);
        jsonObject.put("orderid", orderid);
        jsonObject.put("userid", mUserId);
        jsonObject.put("token", mToken);

        JSONObject jsonData = getParamsJsonObject(jsonObject, getParamsList(true, goodsid, orderid));
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserQueryOrder).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    JSONObject bodyObject = JSON.parseObject(response.succeed());
                    String data = bodyObject.getString("data");
                    String token = mToken.substring(0, 4);
                    String secret = mGameSecret.substring(0, 4);
                    String key = token + secret;
                    data = MD5NewUtil.decrypt(key, data);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", "200");
                    // The decrypted object is wrapped under data with code 200, as in userConsume.
                    jsonObject.put("data", JSON.parseObject(data));
                    LogUtils.e(jsonObject.toString());
                    if (netCallBack != null) netCallBack.success(jsonObject.toString());
                } else {
                    LogUtils.e(response.failed());
                    if (netCallBack != null) netCallBack.failed(response.failed());
                }
            }
        });
    }

    /**
     * 兑换码
     */
    public static void redeemUserConsume(String redeemcode, String channel, final NetCallBack netCallBack) {
        // Redeem code: no session check. mUserId is sent as it is and, when empty, drops out of
        // the sign.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userid", mUserId);
        jsonObject.put("channel", channel);
        jsonObject.put("redeemcode", redeemcode);
        // A call with only strings picks the varargs overload that adds user id but never token.
        // The sign therefore covers channel, redeemcode and user id.
        JSONObject jsonData = getParamsJsonObject(jsonObject, getParamsList(channel, redeemcode));
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.RedeemUserConsume).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    JSONObject jsonObject = JSON.parseObject(response.succeed());
                    String data = jsonObject.getString("data");
                    // Keyed by the first eight characters of the secret, like the config
                    // responses.
                    String key = mGameSecret.substring(0, 8);
                    data = MD5NewUtil.decrypt(key, data);
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("code", "200");
                    RedeemConsumeBean bean = JSON.parseObject(data, RedeemConsumeBean.class);
                    // When the decrypted data does not map to a bean, the result carries only
                    // code.
                    if (bean != null) {
                        JSONObject json = new JSONObject();
                        // Missing goods info is written as the string null so the key is always
                        // present. Type and Status come from the bean getters.
                        if (bean.getGoodsinfo() == null) json.put("Goodsinfo", "null");
                        else json.put("Goodsinfo", bean.getGoodsinfo());
                        json.put("Type", bean.getType());
                        json.put("Status", bean.getStatus());
                        // Serializing and re-parsing turns the bean-derived values into a plain
                        // JSON structure under data.
                        jsonObject1.put("data", JSON.parse(json.toJSONString()));
                    }
                    LogUtils.e(jsonObject1.toString());
                    if (netCallBack != null) netCallBack.success(jsonObject1.toString());
                } else {
                    LogUtils.e(response.failed());
                    if (netCallBack != null) netCallBack.failed(response.failed());
                }
            }
        });
    }

    /**
     * 当前渠道目前所有活动列表
     */
    public static void getActivitiesWithChannel(String channel, String language, final NetCallBack netCallBack) {
        // Activity list for a channel. No login is needed, and channel and language are signed
        // with the fixed fields.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) throw new NullPointerException("初始化参数有空");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", channel);
        jsonObject.put("language", language);
        JSONObject jsonData = getParamsJsonObject(jsonObject, getParamsList(false, channel, language));
        String jsonStr = jsonData.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonStr, charset);
        SimpleBodyRequest.Api api = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.getActivitiesWithChannel).body(jsonBody);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    JSONObject jsonObject = JSON.parseObject(response.succeed());
                    String data = jsonObject.getString("data");
                    String key = mGameSecret.substring(0, 8);
                    // Uses MD5Util with the eight-character secret key, and the decrypted data is
                    // an array.
                    data = MD5Util.decrypt(key, data);
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("code", "200");
                    jsonObject1.put("data", JSON.parseArray(data));
                    LogUtils.e(jsonObject1.toString());
                    if (netCallBack != null) netCallBack.success(jsonObject1.toString());
                } else {
                    // A failure passes Kalle's failure text unchanged.
                    if (netCallBack != null) netCallBack.failed(response.failed());
                    LogUtils.e(response.failed());
                }
            }
        });
    }

    /**
     * isUserId 为 true 时签名中加入 userId 和 token
     */
    public static List<String> getParamsList(boolean isUserId, String... moreParams) {
        // Timestamp in whole seconds since the epoch, narrowed to int.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        // The nonce is the current milliseconds followed by getRandomString(3). The clock is read
        // separately from the timestamp's read.
        String nonce = System.currentTimeMillis() + MD5NewUtil.getRandomString(3);
        // Copied into a new ArrayList because Arrays.asList has a fixed size and values are
        // appended below.
        List<String> params = new ArrayList<>(Arrays.asList(moreParams));
        if (isUserId) {
            // With the flag set, the session id and token join the signed values. They are not
            // added to the body here.
            params.add(mUserId);
            params.add(mToken);
        }
        params.add(nonce);
        params.add(String.valueOf(timestamp));
        params.add(mGameId);//添加gameid参数
        // The secret enters the sign only. getParamsJsonObject never puts it into the body.
        params.add(mGameSecret);
        Iterator<String> iterator = params.iterator();
        while (iterator.hasNext()) {
            String param = iterator.next();
            // Null or empty values are removed, so optional arguments and unset session fields do
            // not appear in the sign at all.
            if (TextUtils.isEmpty(param)) {
                iterator.remove();
            }
        }

        // Values are sorted by String order, without field names and not numerically. For example,
        // 10, 3, g1, s, t5, u7 puts 10 before 3 because its first character 1 precedes 3.
        Collections.sort(params);
        // Joined with & before hashing, so the example above becomes 10&3&g1&s&t5&u7.
        String signStr = MD5NewUtil.listToString(params, '&');
        String sign = MD5NewUtil.MD5(signStr);
        // The returned list has a fixed layout that getParamsJsonObject relies on: nonce at 0,
        // timestamp at 1, sign at 2.
        List<String> list = new ArrayList<>();
        list.add(nonce);
        list.add(String.valueOf(timestamp));
        list.add(sign);
        return list;
    }

    /**
     * 带userId
     */
    public static List<String> getParamsList(String... moreParams) {
        // Works like the boolean overload with the flag false, except that mUserId is always added
        // and the token never is. Only redeemUserConsume reaches it.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String nonce = System.currentTimeMillis() + MD5NewUtil.getRandomString(3);
        List<String> params = new ArrayList<>(Arrays.asList(moreParams));
        params.add(mUserId);
        params.add(nonce);
        params.add(String.valueOf(timestamp));
        params.add(mGameId);//添加gameid参数
        params.add(mGameSecret);
        Iterator<String> iterator = params.iterator();
        while (iterator.hasNext()) {
            String param = iterator.next();
            if (TextUtils.isEmpty(param)) {
                iterator.remove();
            }
        }

        // Sorted and joined the same way as in the other overload, so identical values give the
        // same sign.
        Collections.sort(params);
        String signStr = MD5NewUtil.listToString(params, '&');
        String sign = MD5NewUtil.MD5(signStr);
        List<String> list = new ArrayList<>();
        list.add(nonce);
        list.add(String.valueOf(timestamp));
        list.add(sign);
        return list;
    }

    /**
     * Adds the three values from getParamsList, plus gameid, to the given body, creating one if it
     * is null. The same object is changed and returned. paramsList needs at least three entries in
     * the order nonce, timestamp, sign.
     */
    public static JSONObject getParamsJsonObject(JSONObject jsonObject, List<String> paramsList) {
        if (jsonObject == null) jsonObject = new JSONObject();
        // Logs nonce, timestamp and sign at error level for every request.
        Log.e("getParamsJsonObject", "nonce:" + paramsList.get(0) + "--timestamp:" + Integer.valueOf(paramsList.get(1)) + "---sign:" + paramsList.get(2));
        jsonObject.put("nonce", paramsList.get(0));
        // timestamp goes back to an Integer so the body carries a number, while the sign was
        // computed over its string form.
        jsonObject.put("timestamp", Integer.valueOf(paramsList.get(1)));
        jsonObject.put("gameid", mGameId);//添加gameid参数
        jsonObject.put("sign", paramsList.get(2));
        return jsonObject;
    }
}
