/*
 * Robolectric tests of ApiManager's calls against the base class's local server. They cover
 * parameter checks, sign-in and its storage, signing and decryption, and orders through the pay
 * page. They also cover consumption, daily and VIP rewards, redeem codes and JsonConverter's
 * split.
 */
package com.melsaro.game.apiLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import gameserver.GameServer;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ApiManagerTest extends ApiTestBase {

    private JSONObject data(Result result) {
        // Returns the data object inside the JSON text the call succeeded with.
        return JSON.parseObject(result.ok).getJSONObject("data");
    }

    @Test
    public void initChecksItsParametersAndTheSecondFormPicksTheFixedHost() {
        // An empty game id makes init throw NullPointerException.
        assertThrows(NullPointerException.class, () -> ApiManager.init(activity, "", SECRET, url));
        // The boolean form sets URL_ROOT to a fixed host, the test one for true and the live one
        // for false. The root is put back afterwards so guestLogin still reaches the local server.
        ApiManager.init(activity, GAME_ID, SECRET, true, "0");
        assertEquals("https://test-api.example", UrlConfig.URL_ROOT);
        ApiManager.init(activity, GAME_ID, SECRET, false, "0");
        assertEquals("https://api.example", UrlConfig.URL_ROOT);
        UrlConfig.URL_ROOT = url;
        guestLogin();
    }

    @Test
    public void userLoginSavesTheUserAndTheNextInitRestoresIt() {
        assertEquals("设备ID不能为空", call(r -> ApiManager.userLogin("", 0, "guest", "", r)).err);
        Result login = call(r -> ApiManager.userLogin("device-1", 0, "guest", "", r));
        assertEquals("200", JSON.parseObject(login.ok).getString("code"));
        // The user id from the reply is stored under SpConfig.USER_ID.
        assertEquals(data(login).getString("userid"), SPUtils.getInstance().getString(SpConfig.USER_ID));

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // A second init on a new activity, with no new sign-in, can still make a call that needs a
        // user, so the stored user is picked up again.
        ApiManager.init(next, GAME_ID, SECRET, url);
        assertTrue(call(ApiManager::userResumepurchase).ok.contains("\"data\":[]"));
    }

    @Test
    public void aWrongSecretGivesAWrongSignWhichTheServerRefuses() {
        // A standard MD5 vector, checking the hex format the sign relies on.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5NewUtil.MD5("abc"));
        ApiManager.init(activity, GAME_ID, "otherSecret", url);
        // Signing with a secret other than the server's makes it reply with its sign-error
        // message.
        assertTrue(call(r -> ApiManager.userLogin("device-1", 0, "guest", "", r)).err.contains("签名错误"));
    }

    @Test
    public void decryptReadsTheServersFormatAndGivesNullForAWrongKey() {
        // A round trip through the server's encryption with non-ASCII text; another key of the
        // same length gives null.
        String secret = GameServer.encrypt("abcd1234", "{\"a\":\"中文\"}");
        assertEquals("{\"a\":\"中文\"}", MD5NewUtil.decrypt("abcd1234", secret));
        assertEquals("{\"a\":\"中文\"}", MD5Util.decrypt("abcd1234", secret));
        assertNull(MD5NewUtil.decrypt("abcd9999", secret));
    }

    @Test
    public void callsThatNeedAUserAskForASignInFirst() {
        // Before any sign-in these calls fail with the sign-in-first message; userOrder is given
        // null as its second callback here.
        assertEquals("请先登录", call(r -> ApiManager.RewardLoginInfo(r)).err);
        assertEquals("请先登录", call(r -> ApiManager.userOrder("gold_60", r, null)).err);
        assertEquals("请先登录", call(r -> ApiManager.cardidCheck("110101199001011234", "张三", r)).err);
    }

    @Test
    public void phoneSignInNeedsTheCodeThatWasSent() {
        assertEquals("电话号码不能为空", call(r -> ApiManager.sendMsg("", r)).err);
        // A sent code gets an empty body, which the converter counts as success.
        assertEquals("", call(r -> ApiManager.sendMsg("13800000000", r)).ok);
        // A wrong code is refused; the code from smsCode signs in and returns a tokenid of at
        // least 4 characters.
        assertEquals("验证码错误", call(r -> ApiManager.msgLogin("13800000000", "000000x", "device-1", r)).err);
        Result login = call(r -> ApiManager.msgLogin("13800000000", smsCode("13800000000"), "device-1", r));
        assertTrue(data(login).getString("tokenid").length() >= 4);
    }

    @Test
    public void bindLoginSignsInWithAThirdPartyId() {
        // Type 1 is LoginManager.TYPE_QQ. An empty thirdid is refused, and a given one signs in
        // and stores the user id.
        assertEquals("thirdid不能为空", call(r -> ApiManager.bindLogin("", 1, "device-1", r)).err);
        Result bind = call(r -> ApiManager.bindLogin("QQ-OPENID", 1, "device-1", r));
        assertEquals(data(bind).getString("userid"), SPUtils.getInstance().getString("USER_ID"));
    }

    @Test
    public void cardidCheckChecksItsFieldsThenAnswersTheServersMessage() {
        guestLogin();
        // Checks run in order: empty card id, empty name, then format, and only after all three
        // comes the success message.
        assertEquals("身份证号不能为空", call(r -> ApiManager.cardidCheck("", "张三", r)).err);
        assertEquals("姓名不能为空", call(r -> ApiManager.cardidCheck("110101199001011234", "", r)).err);
        assertEquals("身份证号格式错误", call(r -> ApiManager.cardidCheck("123", "张三", r)).err);
        assertEquals("认证成功", call(r -> ApiManager.cardidCheck("110101199001011234", "张三", r)).ok);
    }

    @Test
    public void configSyncAndTheChannelsVersionAndActivitiesAreRead() {
        // configSync("1.0", 2) reads configVer 3. Channel 0 has version 1.2.0, while channel 9
        // fails with the whole JSON body, so its failure text contains "code".
        assertEquals(3, data(call(r -> ApiManager.configSync("1.0", 2, r))).getIntValue("configVer"));
        assertEquals("1.2.0", data(call(r -> ApiManager.channelPayGetAppVersion(0, r))).getString("version"));
        assertTrue(call(r -> ApiManager.channelPayGetAppVersion(9, r)).err.contains("\"code\""));
        JSONArray activities = JSON.parseObject(call(r -> ApiManager.getActivitiesWithChannel("0", "zh", r)).ok).getJSONArray("data");
        assertEquals(1, activities.size());
        assertEquals("act_spring", activities.getJSONObject(0).getString("activityid"));
    }

    @Test
    public void channelPayOderMakesAnUnpaidOrderAndReportsARefusalAsFailed() {
        guestLogin();
        // Goods gold_300 in activity act_spring makes an unpaid order; unknown goods give no
        // success, only a failure carrying the JSON body.
        JSONObject order = data(call(r -> ApiManager.channelPayOder(0, "act_spring", "gold_300", r)));
        assertEquals("gold_300", order.getString("goodsid"));
        assertEquals("unpaid", order.getString("state"));
        Result refused = call(r -> ApiManager.channelPayOder(0, "act_spring", "no_such_goods", r));
        assertNull(refused.ok);
        assertTrue(refused.err.contains("\"code\""));
    }

    @Test
    public void vipOrderOpensThePayPage() {
        guestLogin();
        Result pay = new Result();
        ApiManager.VipOrder(1800, "vip_month", 0, "vip_month_goods", "", new Result(), pay);
        // The pay page loads the server's /pay path with the new order id as its query.
        assertTrue(shadowOf(payPage()).getLastLoadedUrl().startsWith(url + "/pay?orderid="));
    }

    @Test
    public void aPaidUserOrderIsResumedConsumedAndQueried() {
        guestLogin();
        Result pay = new Result();
        ApiManager.userOrder("gold_60", new Result(), pay);
        WebView page = payPage();
        String orderid = shadowOf(page).getLastLoadedUrl().replaceAll(".*orderid=", "");
        server.markPaid(orderid);
        // After the server marks the order paid, finishing the payreturn page delivers
        // orderid=<id> to the pay callback.
        shadowOf(page).getWebViewClient().onPageFinished(page, url + "/payreturn?orderid=" + orderid);
        assertEquals("orderid=" + orderid, pay.ok);

        // A paid order is listed for resuming. Consuming it once sets its state to consumed, a
        // second time fails, and a query still reads consumed.
        JSONArray open = JSON.parseObject(call(ApiManager::userResumepurchase).ok).getJSONArray("data");
        assertEquals(orderid, open.getJSONObject(0).getString("orderid"));
        assertEquals("consumed", data(call(r -> ApiManager.userConsume("gold_60", orderid, r))).getString("state"));
        assertTrue(call(r -> ApiManager.userConsume("gold_60", orderid, r)).err.contains("订单已消耗"));
        assertEquals("consumed", data(call(r -> ApiManager.userQueryOrder("gold_60", orderid, r))).getString("state"));
    }

    @Test
    public void userOrderWithAnAmountOpensThePayPageWhenNoLimitApplies() {
        guestLogin();
        // 30.0 passes the amount check here and opens the pay page.
        ApiManager.userOrder("gold_300", 30.0, new Result(), new Result());
        assertTrue(shadowOf(payPage()).getLastLoadedUrl().startsWith(url + "/pay?orderid="));
    }

    @Test
    public void anUnpaidOrderCannotBeConsumed() {
        guestLogin();
        // An empty activity id still makes an order, which cannot be consumed while unpaid.
        JSONObject order = data(call(r -> ApiManager.channelPayOder(0, "", "gold_60", r)));
        assertTrue(call(r -> ApiManager.userConsume("gold_60", order.getString("orderid"), r)).err.contains("订单未支付"));
    }

    @Test
    public void theDailyRewardIsClaimedOncePerDay() {
        guestLogin();
        JSONArray days = JSON.parseArray(call(ApiManager::RewardLoginInfo).ok);
        // Seven days are listed, the first with rewardbtntype 1. After a claim, daytimes is 1 and
        // rewardbtntype 0, and a second claim the same day fails.
        assertEquals(7, days.size());
        assertEquals(1, days.getJSONObject(0).getIntValue("rewardbtntype"));
        RewardBean claimed = JSON.parseObject(call(ApiManager::RewardLogin).ok, RewardBean.class);
        assertEquals(1, claimed.getDaytimes());
        assertEquals(0, claimed.getRewardbtntype());
        assertTrue(call(ApiManager::RewardLogin).err.contains("今日已领取"));
    }

    @Test
    public void aBoughtVipTierIsRewardedOncePerDay() {
        guestLogin();
        // No VIP reward comes before a purchase. Once the vip_month order is marked paid, the
        // first tier reads isvip and the reward is granted.
        assertTrue(call(r -> ApiManager.RewardVip("vip_month", r)).err.contains("未购买VIP"));
        ApiManager.VipOrder(1800, "vip_month", 0, "vip_month_goods", "", new Result(), new Result());
        server.markPaid(shadowOf(payPage()).getLastLoadedUrl().replaceAll(".*orderid=", ""));
        JSONArray tiers = JSON.parseArray(call(ApiManager::GetVipInfo).ok);
        assertTrue(tiers.getJSONObject(0).getBooleanValue("isvip"));
        assertEquals("钻石x60", call(r -> ApiManager.RewardVip("vip_month", r)).ok);
    }

    @Test
    public void aRedeemCodeIsUsedOnce() {
        guestLogin();
        // The first use of a code returns its goods with Status 1; a second use fails.
        JSONObject redeemed = data(call(r -> ApiManager.redeemUserConsume("WELCOME2024", "0", r)));
        assertEquals("金币x500", redeemed.getString("Goodsinfo"));
        assertEquals(1, redeemed.getIntValue("Status"));
        assertTrue(call(r -> ApiManager.redeemUserConsume("WELCOME2024", "0", r)).err.contains("兑换码已使用"));
    }

    @Test
    public void theConverterSplitsSuccessFromFailure() {
        JsonConverter converter = new JsonConverter(activity);
        // HTTP 200 with code 200 or with an empty body succeeds; code 400 or HTTP 500 fails, with
        // the raw body as the failure text.
        assertTrue(converter.convert(200, "{\"code\":200,\"data\":\"x\"}").isSucceed());
        assertTrue(converter.convert(200, "").isSucceed());
        assertEquals("{\"code\":400,\"data\":\"x\"}", converter.convert(200, "{\"code\":400,\"data\":\"x\"}").failed());
        assertEquals("oops", converter.convert(500, "oops").failed());
    }
}
