/*
 * GameServer: a plain stand-in for the game's server, for tests and the example. It is not the
 * game's server and is not part of the library. It answers the paths of UrlConfig the way
 * ApiManager reads them, building every answer from the request and from what earlier
 * requests left in its memory, plus a small catalogue (stubs/server/catalogue.json) that its
 * starter gives it. SMS codes are printed to the given stream; orders become paid only through
 * markPaid. It binds to 127.0.0.1 only.
 */
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class GameServer {
    /**
     * Keys copied in this order from the catalogue's "state" object into every user-state answer
     * built by state.
     */
    private static final String[] STATE_KEYS = {"issysopen", "isallowjump", "canbuy", "timelimitSeconds",
            "islimithour", "moneylimit", "moneylimittotal"};
    /**
     * Fields copied as strings from each catalogue reward entry into every daily-reward answer.
     */
    private static final String[] REWARD_KEYS = {"rewardinfo", "rewarddetail", "rewardextra", "icon"};
    /**
     * Fields copied from each catalogue VIP tier into the GetVipInfo list, alongside the per-user
     * isvip and istodayreward flags.
     */
    private static final String[] VIP_KEYS = {"vipid", "goodsid", "price", "title", "content", "vipinfo", "vipextradata"};
    /**
     * Alphabet for tokens: 57 characters, leaving out the look-alikes I, O, l, 0 and 1.
     */
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

    private final String gameId;
    private final String gameSecret;
    private final JSONObject catalogue;
    private final PrintStream sms;
    private final SecureRandom random = new SecureRandom();
    /**
     * Exact request path to handler, filled once in the constructor and read by exchange for every
     * request.
     */
    private final Map<String, Handler> routes = new HashMap<>();

    /**
     * Users by userid; every other lookup map points into these same User objects.
     */
    private final Map<String, User> users = new HashMap<>();
    /** Users by "mark:" markid, "phone:" phone and "third:" type ":" thirdid. */
    private final Map<String, User> index = new HashMap<>();
    /**
     * Latest SMS code per phone; a new send overwrites it and only a successful msgLogin removes
     * it.
     */
    private final Map<String, String> smsCodes = new HashMap<>();
    /**
     * Insertion-ordered, so resumePurchase lists paid orders in the order they were created.
     */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /**
     * Redeem codes already used by anyone, so a code works once for the whole server, not once per
     * user.
     */
    private final Set<String> usedRedeem = new HashSet<>();
    /**
     * Incremented before use, so the first user gets id 10001.
     */
    private int lastUser = 10000;
    private int lastOrder = 0;

    /**
     * Both are set by start; vipOrder and userOrder build pay URLs from base, so start must run
     * before orders are placed.
     */
    private HttpServer server;
    private String base;

    private interface Handler {
        JSONObject handle(JSONObject body) throws Fail;
    }

    /**
     * Token stays null until issue runs, and only the latest token is kept, so a new login makes
     * the previous token fail authed.
     */
    private static final class User {
        String userid, token, markid, phone, realname;
        boolean adult;
        /**
         * Counts daily rewards claimed, from 0 up to 7; lastClaim is the day of the most recent
         * claim.
         */
        int claimedDays;
        LocalDate lastClaim;
        final Map<String, String> third = new HashMap<>();          // type -> thirdid
        final Map<String, LocalDate> vipClaims = new HashMap<>();   // vipid -> day of the last claim
    }

    /** A failure answer: {"code":code,"data":message}. */
    private static final class Fail extends Exception {
        final int code;
        /**
         * Suppression and stack traces are turned off, so the exception only carries a code and
         * message.
         */
        Fail(int code, String message) { super(message, null, false, false); this.code = code; }
    }

    public GameServer(String gameId, String gameSecret, JSONObject catalogue, PrintStream sms) {
        if (gameId == null || gameId.isEmpty()) throw new IllegalArgumentException("gameId is empty");
        // At least 8 characters, because t takes the first 4 of the secret and g takes the first
        // 8.
        if (gameSecret == null || gameSecret.length() < 8) throw new IllegalArgumentException("gameSecret needs 8 characters");
        this.gameId = gameId;
        this.gameSecret = gameSecret;
        this.catalogue = Objects.requireNonNull(catalogue, "catalogue");
        this.sms = Objects.requireNonNull(sms, "sms");
        routes.put("/api/User/Login", this::userLogin);
        routes.put("/api/Login/Sendmsg", this::sendMsg);
        routes.put("/api/Login/Msglogin", this::msgLogin);
        routes.put("/api/Login/LoginBindThird", this::bindThird);
        // Validates and records the real name like RealnameCheck, but answers a plain unencrypted
        // JSON message instead of the user state.
        routes.put("/api/Login/CardidCheck", b -> { realname(b); return ok(obj("msg", "认证成功").toJSONString()); });
        routes.put("/api/Login/RealnameCheck", b -> { User u = realname(b); return ok(t(u, state(u))); });
        routes.put("/api/Login/QueryUserState", b -> { User u = authed(b); return ok(t(u, state(u))); });
        routes.put("/api/Config/Sync", this::configSync);
        routes.put("/api/Channelpay/GetAppVersion", this::appVersion);
        routes.put("/api/Channelpay/Order", this::channelOrder);
        routes.put("/api/Vip/VipOrder", this::vipOrder);
        routes.put("/api/User/Order", this::userOrder);
        routes.put("/api/Reward/Loginhis", this::rewardHistory);
        routes.put("/api/Reward/Loginreward", this::rewardClaim);
        routes.put("/api/Vip/GetVipInfo", this::vipInfo);
        routes.put("/api/Vip/RewardVip", this::vipReward);
        routes.put("/api/User/Resumepurchase", this::resumePurchase);
        routes.put("/api/User/Consume", this::consume);
        // Any order of this user, in whatever state, encrypted with T.
        routes.put("/api/User/QueryOrder", b -> { User u = authed(b); return ok(t(u, orderOf(u, b))); });
        routes.put("/api/Redeem/UserConsume", this::redeem);
        routes.put("/api/Activity/GetActivitiesWithChannel", this::activities);
    }

    /** Reads stubs/server/catalogue.json, relative to the working directory (the project root). */
    public static JSONObject catalogue() {
        try {
            // A relative path, so it resolves against the process's working directory.
            byte[] bytes = Files.readAllBytes(Paths.get("stubs", "server", "catalogue.json"));
            return JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Binds 127.0.0.1 on a port the system picks and returns the base URL, without a trailing slash. */
    public String start() {
        try {
            // Port 0 lets the system choose a free port; backlog 0 uses the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // One context for "/", so every path reaches exchange and unknown ones get their 404 from
        // the routes lookup.
        server.createContext("/", this::exchange);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        // Stops at once, without waiting for exchanges in progress.
        if (server != null) server.stop(0);
    }

    /** The only way an order becomes paid (the billing stand-ins answer unpaid). */
    public synchronized void markPaid(String orderid) {
        JSONObject order = orders.get(orderid);
        if (order == null) throw new IllegalArgumentException("no order " + orderid);
        // Moves only unpaid to paid, so a repeated call or a call on a consumed order leaves the
        // state unchanged.
        if ("unpaid".equals(order.getString("state"))) order.put("state", "paid");
    }

    /** DES/CBC/PKCS5Padding; key and IV are the key's UTF-8 bytes (8 of them); result in Base64. */
    public static String encrypt(String key, String plain) {
        try {
            // The key's UTF-8 bytes are cut or zero-padded to exactly 8; the same 8 bytes serve as
            // the DES key and the IV.
            byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        // The HTTP status is 200 for every answer except unknown paths; success or failure is
        // carried in the body's "code".
        int status = 200;
        JSONObject answer;
        try {
            Handler handler = routes.get(ex.getRequestURI().getPath());
            if (handler == null) throw new Fail(404, "接口不存在");
            JSONObject body;
            try {
                // Any parse error is turned into null, so malformed text gets the same 400 answer
                // as a body that is missing.
                body = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                body = null;
            }
            if (body == null) throw new Fail(400, "请求格式错误");
            // Verification and the handler run under the server's own lock, which markPaid also
            // takes, so the maps and counters see one request at a time.
            synchronized (this) {
                verify(body);
                answer = handler.handle(body);
            }
        } catch (Fail f) {
            if (f.code == 404) status = 404;
            answer = obj("code", f.code, "data", f.getMessage());
        } catch (RuntimeException e) {
            answer = obj("code", 500, "data", "服务器内部错误");
        }
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** Game id, then sign: every body value but sign, plus the secret, empties dropped, sorted, '&', MD5. */
    private void verify(JSONObject body) throws Fail {
        if (!gameId.equals(body.getString("gameid"))) throw new Fail(400, "游戏ID错误");
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, Object> e : body.entrySet()) {
            // Null values are skipped; any other value, numbers and nested objects included, is
            // signed as its String.valueOf text.
            if (!"sign".equals(e.getKey()) && e.getValue() != null) parts.add(String.valueOf(e.getValue()));
        }
        parts.add(gameSecret);
        // Empty strings drop out after the secret is added, so an empty field signs the same as an
        // absent one.
        parts.removeIf(String::isEmpty);
        Collections.sort(parts);
        if (!md5(String.join("&", parts)).equals(body.getString("sign"))) throw new Fail(401, "签名错误");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Zero-padded to 32 lowercase hex digits, so digests with leading zero bytes still
            // match a client's hex string.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An ordered object from key, value, key, value... */
    private static JSONObject obj(Object... kv) {
        // Passing true keeps insertion order, so answers list keys in the order given here.
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject ok(Object data) {
        return obj("code", 200, "data", data);
    }

    /** Encrypted with T: first 4 of the user's token + first 4 of the game secret. */
    private String t(User u, Object data) {
        return encrypt(u.token.substring(0, 4) + gameSecret.substring(0, 4), JSON.toJSONString(data));
    }

    /** Encrypted with G: first 8 of the game secret. */
    private String g(Object data) {
        return encrypt(gameSecret.substring(0, 8), JSON.toJSONString(data));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Linear search for the first catalogue item whose idKey equals id; a missing list or a null
     * id gives null.
     */
    private JSONObject find(String list, String idKey, String id) {
        JSONArray array = catalogue.getJSONArray(list);
        if (array == null || id == null) return null;
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (id.equals(item.getString(idKey))) return item;
        }
        return null;
    }

    /**
     * Both userid and the current token must match; a missing user or token and a stale token all
     * give the same 401.
     */
    private User authed(JSONObject b) throws Fail {
        User u = users.get(b.getString("userid"));
        String token = b.getString("token");
        if (u == null || token == null || !token.equals(u.token)) throw new Fail(401, "token无效");
        return u;
    }

    private User newUser(String markid) {
        User u = new User();
        u.userid = String.valueOf(++lastUser);
        users.put(u.userid, u);
        // A device id is indexed only when it is non-empty, so users without one can only be found
        // again by phone or third-party id.
        if (!empty(markid)) index.put("mark:" + (u.markid = markid), u);
        return u;
    }

    private User byMarkOrNew(String markid) {
        // An empty markid never matches, so each such call makes a fresh user.
        User u = empty(markid) ? null : index.get("mark:" + markid);
        return u != null ? u : newUser(markid);
    }

    /** A new token for the user; plain data text {"userid","tokenid"}. */
    private JSONObject issue(User u) {
        StringBuilder token = new StringBuilder();
        // 24 random characters from LETTERS; this replaces any earlier token of the user.
        for (int i = 0; i < 24; i++) token.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        u.token = token.toString();
        // The data is plain JSON text, not encrypted, because the client has no token yet to build
        // T from.
        return ok(obj("userid", u.userid, "tokenid", u.token).toJSONString());
    }

    private JSONObject userLogin(JSONObject b) throws Fail {
        String markid = b.getString("markid");
        if (empty(markid)) throw new Fail(400, "设备ID不能为空");
        // The same markid always returns the same user, with a new token each time.
        return issue(byMarkOrNew(markid));
    }

    private JSONObject sendMsg(JSONObject b) throws Fail {
        String phone = b.getString("phone");
        if (empty(phone)) throw new Fail(400, "手机号不能为空");
        // Six digits, zero-padded: a draw of 4271 gives "004271".
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        sms.println("SMS " + phone + " " + code);
        sms.flush();
        return ok("ok");
    }

    private JSONObject msgLogin(JSONObject b) throws Fail {
        String phone = b.getString("phone");
        String code = smsCodes.get(phone);
        // A wrong code leaves the stored one in place, so the user can retry; only a match removes
        // it, making each code single-use.
        if (empty(phone) || code == null || !code.equals(b.getString("code"))) throw new Fail(400, "验证码错误");
        smsCodes.remove(phone);
        // A phone already known keeps its user whatever markid is sent; otherwise the phone is
        // attached to the markid user or a new one.
        User u = index.get("phone:" + phone);
        if (u == null) {
            u = byMarkOrNew(b.getString("markid"));
            // A user can hold only one phone, so their previous phone's index entry is dropped
            // before the new one is added.
            if (u.phone != null) index.remove("phone:" + u.phone);
            index.put("phone:" + (u.phone = phone), u);
        }
        return issue(u);
    }

    private JSONObject bindThird(JSONObject b) throws Fail {
        String thirdid = b.getString("thirdid");
        String type = b.getString("type");
        if (empty(thirdid)) throw new Fail(400, "thirdid不能为空");
        // An existing binding wins over markid; otherwise the id is bound to the markid user or a
        // new one.
        User u = index.get("third:" + type + ":" + thirdid);
        if (u == null) {
            u = byMarkOrNew(b.getString("markid"));
            // One id per type per user: rebinding a type drops the old id's index entry, so the
            // old id no longer finds this user.
            String old = u.third.put(type, thirdid);
            if (old != null) index.remove("third:" + type + ":" + old);
            index.put("third:" + type + ":" + thirdid, u);
        }
        return issue(u);
    }

    /** Checks the ID number (18 chars, valid yyyyMMdd at 6..13) and records the real name and adulthood. */
    private User realname(JSONObject b) throws Fail {
        User u = authed(b);
        String name = b.getString("realname");
        String card = b.getString("cardid");
        LocalDate birth = null;
        try {
            // 17 digits then a digit or X; characters 6 to 13 must parse as a real yyyyMMdd date,
            // so month 13 or day 32 is rejected.
            if (card != null && card.matches("\\d{17}[\\dX]")) {
                birth = LocalDate.parse(card.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            }
        } catch (DateTimeParseException e) {
            birth = null;
        }
        if (empty(name) || birth == null) throw new Fail(400, "身份证号格式错误");
        u.realname = name;
        // Adult from the 18th birthday itself, because the birthday plus 18 years is not after
        // today on that day; the card number itself is not stored.
        u.adult = !birth.plusYears(18).isAfter(LocalDate.now());
        return u;
    }

    private JSONObject state(User u) {
        JSONObject settings = catalogue.getJSONObject("state");
        JSONObject s = obj();
        // Values are copied as-is, so a key missing from the catalogue comes out as null.
        for (String key : STATE_KEYS) s.put(key, settings.get(key));
        // True once realname has succeeded for this user.
        s.put("isrealname", u.realname != null);
        s.put("isadult", u.adult);
        return s;
    }

    private JSONObject configSync(JSONObject b) {
        JSONObject config = obj();
        config.putAll(catalogue.getJSONObject("config"));
        // The request's appVer and lastVer are echoed over any catalogue values of the same name.
        config.put("appVer", b.get("appVer"));
        config.put("lastVer", b.get("lastVer"));
        return ok(g(config));
    }

    private JSONObject appVersion(JSONObject b) throws Fail {
        JSONObject versions = catalogue.getJSONObject("appVersion");
        // One catalogue entry per channel name, returned unencrypted.
        JSONObject version = versions == null ? null : versions.getJSONObject(b.getString("channel"));
        if (version == null) throw new Fail(400, "渠道不存在");
        return ok(version);
    }

    private JSONObject activities(JSONObject b) {
        String channel = b.getString("channel");
        String language = b.getString("language");
        JSONArray list = new JSONArray();
        JSONArray all = catalogue.getJSONArray("activities");
        for (int i = 0; all != null && i < all.size(); i++) {
            JSONObject a = all.getJSONObject(i);
            String lang = a.getString("language");
            // Channel must match exactly, where null matches null; an activity with no language
            // matches every language.
            if (Objects.equals(a.getString("channel"), channel) && (empty(lang) || lang.equals(language))) list.add(a);
        }
        return ok(g(list));
    }

    private JSONObject newOrder(User u, String goodsid, String vipid, Object channel, String activityid, int price) {
        // Millisecond time plus a 4-digit counter that wraps at 10000: the 5th order created at
        // millisecond M gets id M followed by "0005".
        String id = System.currentTimeMillis() + String.format("%04d", ++lastOrder % 10000);
        JSONObject order = obj("orderid", id, "userid", u.userid, "goodsid", goodsid, "vipid", vipid,
                "channel", channel, "activityid", activityid, "price", price, "state", "unpaid");
        orders.put(id, order);
        return order;
    }

    private JSONObject goods(JSONObject b) throws Fail {
        JSONObject goods = find("goods", "goodsid", b.getString("goodsid"));
        if (goods == null) throw new Fail(400, "商品不存在");
        return goods;
    }

    private JSONObject channelOrder(JSONObject b) throws Fail {
        User u = authed(b);
        JSONObject goods = goods(b);
        // The price comes from the catalogue, never from the request; the whole order, state
        // included, goes back encrypted with T.
        JSONObject order = newOrder(u, goods.getString("goodsid"), null, b.get("channel"),
                b.getString("activityid"), goods.getIntValue("price"));
        return ok(t(u, order));
    }

    private JSONObject vipOrder(JSONObject b) throws Fail {
        User u = authed(b);
        JSONObject tier = find("vip", "vipid", b.getString("vipid"));
        if (tier == null) throw new Fail(400, "VIP不存在");
        // A VIP order carries the tier's goodsid and vipid; hasVip later finds it by vipid once it
        // is no longer unpaid.
        JSONObject order = newOrder(u, tier.getString("goodsid"), tier.getString("vipid"), b.get("channel"),
                b.getString("activityid"), tier.getIntValue("price"));
        String id = order.getString("orderid");
        // Answered as plain JSON text with a pay page URL on this server; payment happens only
        // through markPaid.
        return ok(obj("payViewUrl", base + "/pay?orderid=" + id, "returnAppLink", base + "/payreturn",
                "orderid", id).toJSONString());
    }

    private JSONObject userOrder(JSONObject b) throws Fail {
        User u = authed(b);
        JSONObject goods = goods(b);
        JSONObject order = newOrder(u, goods.getString("goodsid"), null, null, null, goods.getIntValue("price"));
        String id = order.getString("orderid");
        // This answer differs from the others: data is the pay URL itself, with orderid and
        // returnAppLink at the top level.
        return obj("code", 200, "data", base + "/pay?orderid=" + id, "orderid", id, "returnAppLink", base + "/payreturn");
    }

    /** The user's order with the body's orderid and goodsid. */
    private JSONObject orderOf(User u, JSONObject b) throws Fail {
        JSONObject order = orders.get(b.getString("orderid"));
        // Another user's order and a goodsid mismatch give the same "not found" answer as an
        // unknown orderid.
        if (order == null || !u.userid.equals(order.getString("userid"))
                || !Objects.equals(order.getString("goodsid"), b.getString("goodsid"))) {
            throw new Fail(400, "订单不存在");
        }
        return order;
    }

    private JSONObject consume(JSONObject b) throws Fail {
        User u = authed(b);
        JSONObject order = orderOf(u, b);
        String state = order.getString("state");
        // Only a paid order can be consumed, and only once; consumed is final, since markPaid
        // ignores it.
        if ("unpaid".equals(state)) throw new Fail(400, "订单未支付");
        if ("consumed".equals(state)) throw new Fail(400, "订单已消耗");
        order.put("state", "consumed");
        return ok(t(u, order));
    }

    private JSONObject resumePurchase(JSONObject b) throws Fail {
        User u = authed(b);
        // Paid but not yet consumed orders of this user, in creation order.
        return ok(t(u, orders.values().stream().filter(o -> u.userid.equals(o.getString("userid"))
                && "paid".equals(o.getString("state"))).collect(Collectors.toList())));
    }

    private JSONObject redeem(JSONObject b) throws Fail {
        // Only checks that the userid exists; no token is needed here.
        if (users.get(b.getString("userid")) == null) throw new Fail(401, "用户不存在");
        String code = b.getString("redeemcode");
        JSONObject entry = find("redeem", "redeemcode", code);
        if (entry == null) throw new Fail(400, "兑换码无效");
        // The code is checked for existence before it is recorded, so invalid codes are never
        // marked used.
        if (!usedRedeem.add(code)) throw new Fail(400, "兑换码已使用");
        return ok(g(obj("Type", entry.getIntValue("Type"), "Status", 1, "Goodsinfo", entry.getString("Goodsinfo"))));
    }

    private JSONObject rewardBean(int day, int type) {
        // day is 1-based into the catalogue's rewards array, which therefore needs at least 7
        // entries for days 1 to 7.
        JSONObject source = catalogue.getJSONArray("rewards").getJSONObject(day - 1);
        JSONObject r = obj("daytimes", day, "rewardbtntype", type);
        for (String key : REWARD_KEYS) r.put(key, source.getString(key));
        return r;
    }

    private JSONObject rewardHistory(JSONObject b) throws Fail {
        User u = authed(b);
        boolean today = LocalDate.now().equals(u.lastClaim);
        JSONArray list = new JSONArray();
        for (int day = 1; day <= 7; day++) {
            // 0 means claimed, 1 means next to claim and not yet claimed today, 2 means locked.
            // Example: with 2 claimed, the last one yesterday, days 1–2 give 0, day 3 gives 1 and
            // days 4–7 give 2; if the last claim was today, day 3 gives 2.
            list.add(rewardBean(day, day <= u.claimedDays ? 0 : (day == u.claimedDays + 1 && !today ? 1 : 2)));
        }
        return ok(t(u, list));
    }

    private JSONObject rewardClaim(JSONObject b) throws Fail {
        User u = authed(b);
        // One claim per calendar day in the server's default time zone; a skipped day does not
        // reset the count.
        if (LocalDate.now().equals(u.lastClaim)) throw new Fail(400, "今日已领取");
        if (u.claimedDays >= 7) throw new Fail(400, "奖励已全部领取");
        u.claimedDays++;
        u.lastClaim = LocalDate.now();
        return ok(t(u, rewardBean(u.claimedDays, 0)));
    }

    private boolean hasVip(User u, String vipid) {
        // Paid and consumed orders both count, so a VIP stays active after its order is consumed.
        return orders.values().stream().anyMatch(o -> u.userid.equals(o.getString("userid"))
                && vipid.equals(o.getString("vipid")) && !"unpaid".equals(o.getString("state")));
    }

    private JSONObject vipInfo(JSONObject b) throws Fail {
        User u = authed(b);
        JSONArray list = new JSONArray();
        JSONArray tiers = catalogue.getJSONArray("vip");
        for (int i = 0; tiers != null && i < tiers.size(); i++) {
            JSONObject tier = tiers.getJSONObject(i);
            JSONObject v = obj();
            for (String key : VIP_KEYS) v.put(key, tier.get(key));
            v.put("isvip", hasVip(u, tier.getString("vipid")));
            // True only if this tier's reward was already claimed today.
            v.put("istodayreward", LocalDate.now().equals(u.vipClaims.get(tier.getString("vipid"))));
            list.add(v);
        }
        return ok(t(u, list));
    }

    private JSONObject vipReward(JSONObject b) throws Fail {
        User u = authed(b);
        JSONObject tier = find("vip", "vipid", b.getString("vipid"));
        // An unknown tier and a tier never bought give the same answer.
        if (tier == null || !hasVip(u, tier.getString("vipid"))) throw new Fail(400, "未购买VIP");
        if (LocalDate.now().equals(u.vipClaims.get(tier.getString("vipid")))) throw new Fail(400, "今日已领取");
        // Records today per tier, so each owned tier can be claimed once a day independently of
        // the others.
        u.vipClaims.put(tier.getString("vipid"), LocalDate.now());
        return ok(t(u, obj("vipinfo", tier.getString("vipinfo"))));
    }
}
