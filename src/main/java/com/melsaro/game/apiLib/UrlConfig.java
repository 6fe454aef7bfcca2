/*
 * Holds the server root address and, as public static strings, the relative path of each API
 * endpoint. They are grouped roughly by area: login, user sync and orders, redeeming and paying,
 * rewards, feedback, channel pay, activities and announcements, real-name check, ranking, VIP and
 * stream sync. None of the fields is final, so any code can replace a value at runtime, for
 * example pointing URL_ROOT at another host.
 */
package com.melsaro.game.apiLib;

public class UrlConfig {
    /**
     * Only this field holds a scheme and host; every path below starts with a slash and has no
     * host part.
     */
    public static String URL_ROOT = "https://gameapi.example";
    public static String ConfigSync = "/api/Config/Sync";
    public static String LoginMsglogin = "/api/Login/Msglogin";
    public static String LoginSendmsg = "/api/Login/Sendmsg";
    public static String LoginCardidCheck = "/api/Login/CardidCheck";
    public static String LoginBindThird = "/api/Login/LoginBindThird";
    public static String QueryUserState = "/api/Login/QueryUserState";
    public static String UserSync = "/api/User/Sync";
    public static String UserOrder = "/api/User/Order";
    public static String UserQueryOrder = "/api/User/QueryOrder";

    public static String DedeemConsume = "/api/Dedeem/Consume";
    public static String RedeemConsume = "/api/Redeem/Consume";
    public static String UserConsume = "/api/User/Consume";
    public static String RedeemUserConsume = "/api/Redeem/UserConsume";
    public static String PayrecordSubmit = "/api/Payrecord/Submit";
    public static String UserLogin = "/api/User/Login";
    public static String UserHeartbeat = "/api/User/Heartbeat";
    public static String RewardLoginreward = "/api/Reward/Loginreward";
    public static String RewardLoginhis = "/api/Reward/Loginhis";
    public static String feedback = "/api/Feedback/Submit";


    public static String ChannelpayGetAppVersion = "/api/Channelpay/GetAppVersion";
    public static String ChannelpayOrder = "/api/Channelpay/Order";

    public static String UserResumepurchase = "/api/User/Resumepurchase";//游戏补单
    public static String getActivitiesWithChannel = "/api/Activity/GetActivitiesWithChannel";
    public static String gameAnoncementsWithChannel = "/api/Anoncement/GameAnoncementsWithChannel";

    public static String RealnameCheck = "/api/Login/RealnameCheck";
    public static String UserGetUserRank = "/api/User/GetUserRank";
    public static String UserLeaderboard = "/api/User/Leaderboard";
    public static String UserUploadScore = "/api/User/UploadScore";


    /**
     * The VIP group; VipManager reaches the server through ApiManager.GetVipInfo, RewardVip and
     * VipOrder.
     */
    public static String VipOrder = "/api/Vip/VipOrder";
    public static String GetVipInfo = "/api/Vip/GetVipInfo";
    public static String RewardVip = "/api/Vip/RewardVip";


    public static String UserSyncStream = "/api/User/SyncStream";
}
