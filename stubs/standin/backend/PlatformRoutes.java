/*
 * Each path is wired to StandInServer by register(). A signed route builds a Req, which refuses a
 * foreign app_id or a bad sign before the handler runs, and any Refusal thrown on the way becomes
 * an envelope carrying its own status and optional data. Every signed handler runs under the
 * PlatformRoutes class lock, the same lock lastCode and bindDouyin take, so the plain maps are
 * only touched under it; avatar and the HTML pages answer unsigned and read no state. A phone flow
 * goes vcode/send, then vcode/verify, which trades the SMS code for a single-use verify token that
 * mobile login, bind or rebind consume for the same number and use. Real-name goes
 * certification/player, then for a minor certification/guardian, then certification/submit with
 * both tokens. login issues the tokens, and user(r) admits most account calls only for a live,
 * unfrozen account outside cooling-off.
 */
package standin.backend;

import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.utils.FYAESUtil;
import com.brivania.core.utils.FYMD5Utils;
import com.brivania.core.utils.FYSignUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the account platform's backend (the server behind HttpService, which can't be had
 * here). It answers every call HttpService makes with the envelope {status, message, data} that
 * HttpService.getResponse reads, after checking the app and the md5 sign (core's FYSignUtils with
 * the app key) and decrypting the *_encrypted fields (core's FYAESUtil). Users, tokens, SMS codes,
 * verify tokens, bindings, real-name and deregistration states live in memory; birthday and age
 * come from the ID number. Statuses the callers branch on: 0; 3110617 token no longer valid;
 * 3101611 (login calls, with the undo data) / 3101612 (other calls) deregistration cooling-off;
 * 3101408 account frozen / 3101410 account closed (forced exit); 3101629 guardian check failed.
 * Other refusals: 3100401 bad sign, 3100400 request refused (the message says why).
 * Third-party sign-in tokens and codes read "account.nonce" (the sign-in stand-ins make them so):
 * the part before the dot names the account at WeChat/QQ/TapTap. The one-click (carrier) token is
 * the phone number encrypted with the app key.
 */
public final class PlatformRoutes {
    static final String BASE = "http://127.0.0.1:" + StandInServer.PORT;

    static final int OK = 0;
    static final int TOKEN_INVALID = 3110617;
    static final int UNDO = 3101611;
    static final int UNDO_PENDING = 3101612;
    static final int FROZEN = 3101408;
    static final int CLOSED = 3101410;
    static final int GUARDIAN_FAILED = 3101629;
    static final int REFUSED = 3100400;
    static final int BAD_SIGN = 3100401;

    private static final long CODE_LIFETIME_MS = 5 * 60 * 1000L;
    private static final int COUNTDOWN_SECONDS = 60;
    private static final int COOLING_OFF_DAYS = 15;
    private static final String[] THIRDS = {"wechat", "qq", "taptap", "douyin"};
    private static final Map<String, String> THIRD_NAMES = Map.of("wechat", "微信", "qq", "QQ", "taptap", "TapTap", "douyin", "抖音");

    /**
     * The server's own configuration, as /config/get hands it out. The default login type (2
     * WeChat, 3 QQ, 4 TapTap, others the phone login) is this system property, read at each call
     * (the server outlives a test's sandbox), 2 when unset.
     */
    private static final String DEFAULT_LOGIN_TYPE = "standin.default_login_type";
    private static final int ONE_CLICK_LOGIN = 1;

    /** Texts of the recommend positions (the server's content table). */
    private static final Map<String, String> CONTENTS = Map.of(
            "certification", "根据国家关于防止未成年人沉迷网络游戏的要求，游戏用户需使用有效身份证件进行实名认证。<br/>请填写您本人的真实姓名和身份证号码。",
            "guardian", "您未满18周岁，需由监护人进行实名认证并同意您使用本服务。<br/>请填写监护人的真实姓名和身份证号码。",
            "guardian_notice", "您是未成年人，登录游戏前需要监护人核验身份。<br/>请填写监护人的真实姓名和身份证号码。",
            "guardian_confirm", "监护人您好：您的孩子正在申请使用本游戏服务，请仔细阅读《儿童个人信息保护规则》，同意后即完成监护人授权。");

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Code> codes = new HashMap<>();
    private static final Map<String, String> lastCodes = new HashMap<>();
    private static final Map<String, Code> verifyTokens = new HashMap<>();
    private static final Map<String, Cert> playerCerts = new HashMap<>();
    private static final Map<String, Cert> guardianCerts = new HashMap<>();
    private static final Set<String> usedCodes = new HashSet<>();
    private static int userCount;

    private PlatformRoutes() {
    }

    /** The last SMS code sent to this phone, or null. */
    public static synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /**
     * Binds a Douyin account to the user of this token. Nothing in the SDK binds Douyin (it has no
     * Douyin sign-in), while the user center unbinds it: tests make the binding here.
     */
    public static synchronized void bindDouyin(String token, String account) {
        users.get(tokens.get(token)).thirds.put("douyin", new Third("douyin", account));
    }

    public static void register() {
        signed("/config/get", r -> {
            JSONObject data = new JSONObject();
            data.put("default_login_type", Integer.getInteger(DEFAULT_LOGIN_TYPE, 2));
            data.put("enable_mobile_login_android", ONE_CLICK_LOGIN);
            data.put("privacy_url", BASE + "/h5/privacy");
            data.put("service_url", BASE + "/h5/service");
            data.put("deregistration_url_h5", BASE + "/clause-cancel");
            data.put("game_deregistration_protocol", BASE + "/clause-cancel");
            return data;
        });
        signed("/vcode/send", r -> {
            String mobile = mobile(r.decrypt("mobile_encrypted"));
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            codes.put(mobile + "|" + r.get("type"), new Code(mobile, r.get("type"), code));
            lastCodes.put(mobile, code);
            return new JSONObject().put("countdown_seconds", COUNTDOWN_SECONDS);
        });
        signed("/vcode/verify", r -> {
            String mobile = r.decrypt("mobile_encrypted");
            String key = mobile + "|" + r.get("type");
            Code code = codes.get(key);
            if (code == null || code.expired() || !code.value.equals(r.get("vcode"))) {
                throw new Refusal(REFUSED, "验证码错误或已过期");
            }
            codes.remove(key);
            String verifyToken = UUID.randomUUID().toString();
            verifyTokens.put(verifyToken, new Code(mobile, code.type, verifyToken));
            return new JSONObject().put("verify_token", verifyToken);
        });
        signed("/mobile/login", r -> {
            String mobile = r.decrypt("mobile_encrypted");
            useVerifyToken(r.get("verify_token"), mobile, "login");
            User u = find("mobile", mobile);
            if (u == null) {
                u = newUser();
                u.mobile = mobile;
            }
            return login(u, r);
        });
        signed("/oneClick/login", r -> {
            String mobile = FYAESUtil.aesCBCEDecrypt(r.get("access_token"), r.appKey);
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                throw new Refusal(REFUSED, "一键登录失败，请使用其他方式登录");
            }
            User u = find("mobile", mobile);
            if (u == null) {
                u = newUser();
                u.mobile = mobile;
            }
            return login(u, r);
        });
        signed("/fast/login", r -> {
            User u = users.get(tokens.get(r.get("token")));
            if (u == null || u.closed || !u.unionId.equals(r.p.get("union_id")) || !u.username.equals(r.p.get("username"))) {
                throw new Refusal(TOKEN_INVALID, "登录已失效，请重新登录");
            }
            return login(u, r);
        });
        signed("/wechat/login", r -> thirdLogin(r, "wechat", useCode(r.get("authorization_code"))));
        signed("/qq/login", r -> thirdLogin(r, "qq", identity(r.get("access_token"))));
        signed("/taptap/login", r -> {
            r.get("mac_key");
            return thirdLogin(r, "taptap", identity(r.get("access_token")));
        });
        signed("/wechat/checkBind", r -> checkBind(user(r), "wechat", identity(unusedCode(r.get("authorization_code")))));
        signed("/wechat/bind", r -> {
            User u = user(r);
            String id = identity(unusedCode(r.get("authorization_code")));
            checkBind(u, "wechat", id);
            return bind(u, "wechat", identity(useCode(r.get("authorization_code"))));
        });
        signed("/qq/checkBind", r -> checkBind(user(r), "qq", identity(r.get("access_token"))));
        signed("/qq/bind", r -> {
            User u = user(r);
            checkBind(u, "qq", identity(r.get("access_token")));
            return bind(u, "qq", identity(r.get("access_token")));
        });
        signed("/taptap/checkBind", r -> {
            r.get("mac_key");
            return checkBind(user(r), "taptap", identity(r.get("access_token")));
        });
        signed("/taptap/bind", r -> {
            r.get("mac_key");
            User u = user(r);
            checkBind(u, "taptap", identity(r.get("access_token")));
            return bind(u, "taptap", identity(r.get("access_token")));
        });
        signed("/wechat/unbind", r -> unbind(user(r), "wechat"));
        signed("/qq/unbind", r -> unbind(user(r), "qq"));
        signed("/taptap/unbind", r -> unbind(user(r), "taptap"));
        signed("/douyin/unbind", r -> unbind(user(r), "douyin"));
        signed("/mobile/checkBind", r -> {
            User u = user(r);
            String mobile = mobile(r.decrypt("mobile_encrypted"));
            freeMobile(u, mobile);
            return new JSONObject().put("mobile", masked(mobile));
        });
        signed("/mobile/bind", r -> {
            User u = user(r);
            String mobile = mobile(r.decrypt("mobile_encrypted"));
            if (u.mobile != null) {
                throw new Refusal(REFUSED, "账号已绑定手机号，请使用换绑");
            }
            freeMobile(u, mobile);
            useVerifyToken(r.get("verify_token"), mobile, "bind");
            u.mobile = mobile;
            return new JSONObject().put("mobile", masked(mobile));
        });
        signed("/mobile/rebind", r -> {
            User u = user(r);
            String mobile = mobile(r.decrypt("mobile_encrypted"));
            if (u.mobile == null) {
                throw new Refusal(REFUSED, "账号未绑定手机号");
            }
            freeMobile(u, mobile);
            Code unbind = verifyTokens.get(r.get("unbind_verify_token"));
            if (unbind == null || unbind.expired() || !unbind.mobile.equals(u.mobile)) {
                throw new Refusal(REFUSED, "原手机号验证已失效，请重新验证");
            }
            useVerifyToken(r.get("rebind_verify_token"), mobile, "rebind");
            verifyTokens.remove(r.get("unbind_verify_token"));
            u.mobile = mobile;
            return new JSONObject().put("mobile", masked(mobile));
        });
        signed("/user/detail", r -> {
            User u = user(r);
            JSONObject data = new JSONObject();
            data.put("username", u.username);
            data.put("mobile_encrypted", u.mobile == null ? "" : FYAESUtil.aesCBCEncrypt(u.mobile, r.appKey));
            data.put("certification_status", u.certified ? 1 : 0);
            for (String kind : THIRDS) {
                Third third = u.thirds.get(kind);
                data.put(kind + "_nickname", third == null ? "" : third.nickname);
                data.put(kind + "_avatar", third == null ? "" : third.avatar);
            }
            return data;
        });
        signed("/certification/player", r -> {
            User u = user(r);
            if (u.certified) {
                throw new Refusal(REFUSED, "账号已完成实名认证");
            }
            Cert cert = cert(u, r, REFUSED);
            String playerToken = UUID.randomUUID().toString();
            playerCerts.put(playerToken, cert);
            int guardianStatus = cert.age >= 18 ? 0 : 2;
            if (guardianStatus == 0) {
                certify(u, cert, 0, null);
            }
            return new JSONObject().put("player_token", playerToken).put("guardian_status", guardianStatus)
                    .put("birthday_encrypted", FYAESUtil.aesCBCEncrypt(cert.birthday, r.appKey));
        });
        signed("/certification/guardian", r -> {
            User u = user(r);
            Cert guardian = cert(u, r, GUARDIAN_FAILED);
            if (guardian.age < 18) {
                throw new Refusal(GUARDIAN_FAILED, "监护人须年满18周岁");
            }
            String guardianToken = UUID.randomUUID().toString();
            JSONObject data = new JSONObject().put("guardian_token", guardianToken)
                    .put("birthday_encrypted", FYAESUtil.aesCBCEncrypt(guardian.birthday, r.appKey));
            if (u.certified) {
                // a real-named minor at login: the guardian named at the consent checks again
                if (u.age >= 18) {
                    throw new Refusal(REFUSED, "账号已成年，无需监护人认证");
                }
                if (!guardian.idNo.equals(u.guardianIdNo)) {
                    throw new Refusal(GUARDIAN_FAILED, "监护人信息与认证时不一致");
                }
                u.guardianStatus = 1;
                return data.put("guardian_status", 1);
            }
            Cert player = pendingPlayer(u);
            if (player == null) {
                throw new Refusal(REFUSED, "请先完成实名认证");
            }
            if (guardian.idNo.equals(player.idNo)) {
                throw new Refusal(GUARDIAN_FAILED, "监护人不能是本人");
            }
            guardianCerts.put(guardianToken, guardian);
            return data.put("guardian_status", 2);
        });
        signed("/certification/submit", r -> {
            User u = user(r);
            Cert player = playerCerts.get(r.get("player_token"));
            Cert guardian = guardianCerts.get(r.get("guardian_token"));
            if (player == null || guardian == null || player.user != u || guardian.user != u) {
                throw new Refusal(REFUSED, "认证信息已失效，请重新认证");
            }
            playerCerts.remove(r.get("player_token"));
            guardianCerts.remove(r.get("guardian_token"));
            certify(u, player, 1, guardian.idNo);
            return new JSONObject().put("guardian_status", 1)
                    .put("birthday_encrypted", FYAESUtil.aesCBCEncrypt(player.birthday, r.appKey));
        });
        signed("/recommendPosition/getContent", r -> {
            if (r.p.containsKey("token")) {
                user(r);
            }
            String position = r.get("position");
            if ("game_deregistration".equals(position)) {
                return new JSONObject().put("deregistration_url", BASE + "/h5/deregistration");
            }
            String content = CONTENTS.get(position);
            if (content == null) {
                throw new Refusal(REFUSED, "推荐位不存在");
            }
            return new JSONObject().put("content", content).put("problem_url", BASE + "/h5/problem")
                    .put("children_privacy_url", BASE + "/h5/children-privacy");
        });
        signed("/user/revokeGameDeregistration", r -> {
            User u = undoUser(r);
            u.pendingUntil = 0;
            return login(u, r);
        });
        signed("/user/resetGameUserLogin", r -> {
            // the player starts over: the account in cooling-off closes now, its sign-ins pass to a new account
            User old = undoUser(r);
            User u = newUser();
            u.mobile = old.mobile;
            u.thirds.putAll(old.thirds);
            close(old);
            return login(u, r);
        });
        signed("/user/freeze", r -> {
            User u = user(r);
            String status = r.get("status");
            if (!"1".equals(status)) {
                throw new Refusal(REFUSED, "冻结状态有误");
            }
            u.frozen = true;
            return new JSONObject().put("union_id", u.unionId).put("status", status);
        });
        signed("/user/logout", r -> {
            User u = user(r);
            tokens.remove(r.get("token"));
            return new JSONObject().put("union_id", u.unionId);
        });
        // sent by the account-deletion page with the values the app's JS bridge gives it
        signed("/user/deregistration", r -> {
            User u = user(r);
            u.pendingUntil = System.currentTimeMillis() + COOLING_OFF_DAYS * 24L * 3600 * 1000;
            return new JSONObject().put("union_id", u.unionId).put("deregistration_end_time", String.valueOf(u.pendingUntil / 1000));
        });
        StandInServer.route("/avatar", (params, body) -> avatar(String.valueOf(params.get("id"))));
        page("/h5/privacy", "隐私条款", "<p>我们仅为提供账号服务收集必要的信息，并依法保护您的个人信息。</p>");
        page("/h5/service", "用户协议", "<p>使用本游戏账号服务前，请您仔细阅读并同意本协议。</p>");
        page("/h5/problem", "常见问题", "<p>实名认证需填写与身份证一致的姓名和号码；未满18周岁的用户需监护人认证并同意。</p>");
        page("/h5/children-privacy", "儿童个人信息保护规则", "<p>我们仅在监护人同意后处理儿童的个人信息，监护人可随时查询、更正或删除。</p>");
        page("/clause-cancel", "账号注销协议", "<p>申请注销后账号进入" + COOLING_OFF_DAYS + "天冷静期，期间登录可撤销注销；期满后账号及其数据将被删除。</p>");
        page("/h5/deregistration", "账号注销", DEREGISTRATION_PAGE);
    }

    /** The account-deletion page: the cooling-off and the agreement (FYDWebView's stand-in carries no dsBridge calls). */
    private static final String DEREGISTRATION_PAGE = "<p>注销后账号进入" + COOLING_OFF_DAYS + "天冷静期，期满后删除。</p>"
            + "<p><a href=\"/clause-cancel\">《账号注销协议》</a></p>";

    private interface Handler {
        JSONObject handle(Req r) throws Exception;
    }

    /** A route that answers only a known app with a good sign; its handler's data goes out with status 0. */
    private static void signed(String path, Handler handler) {
        StandInServer.route(path, (params, body) -> {
            synchronized (PlatformRoutes.class) {
                try {
                    return envelope(OK, "success", handler.handle(new Req(params)));
                } catch (Refusal refusal) {
                    return envelope(refusal.status, refusal.getMessage(), refusal.data);
                }
            }
        });
    }

    private static void page(String path, String title, String html) {
        String text = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + html + "</body></html>";
        StandInServer.route(path, (params, body) -> text);
    }

    private static String envelope(int status, String message, JSONObject data) throws Exception {
        JSONObject answer = new JSONObject().put("status", status).put("message", message);
        if (data != null) {
            answer.put("data", data);
        }
        return answer.toString();
    }

    /** One request: its parameters, and the app it comes from, known and with a good sign. */
    private static final class Req {
        final Map<String, String> p;
        final String appKey;
        final String appId;

        Req(Map<String, String> params) {
            p = params;
            appId = get("app_id");
            FYCoreConfigManager config = FYCoreConfigManager.getInstance();
            if (!appId.equals(config.FY_GAME_APPID)) {
                throw new Refusal(REFUSED, "应用不存在");
            }
            appKey = config.FY_GAME_APPKEY;
            Map<String, String> signed = new HashMap<>(params);
            String sign = signed.remove("sign");
            if (sign == null || !sign.equals(FYSignUtils.sign(signed, appKey))) {
                throw new Refusal(BAD_SIGN, "签名错误");
            }
        }

        String get(String key) {
            String value = p.get(key);
            if (value == null || value.isEmpty()) {
                throw new Refusal(REFUSED, "缺少参数" + key);
            }
            return value;
        }

        String decrypt(String key) {
            String value = FYAESUtil.aesCBCEDecrypt(get(key), appKey);
            if (value == null || value.isEmpty()) {
                throw new Refusal(REFUSED, "参数" + key + "有误");
            }
            return value;
        }
    }

    private static final class Refusal extends RuntimeException {
        final int status;
        final JSONObject data;

        Refusal(int status, String message) {
            this(status, message, null);
        }

        Refusal(int status, String message, JSONObject data) {
            super(message);
            this.status = status;
            this.data = data;
        }
    }

    private static final class User {
        final String unionId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        final String username = "fy" + (10000000 + ++userCount);
        final Map<String, Third> thirds = new HashMap<>();
        String mobile;
        boolean certified;
        int age;
        int guardianStatus;
        String guardianIdNo;
        long pendingUntil;
        boolean frozen;
        boolean closed;
    }

    private static final class Third {
        final String id;
        final String nickname;
        final String avatar;

        Third(String kind, String id) {
            this.id = id;
            this.nickname = THIRD_NAMES.get(kind) + "用户" + id.substring(Math.max(0, id.length() - 4));
            this.avatar = BASE + "/avatar?id=" + kind + "-" + id;
        }
    }

    /** An SMS code (value) or a verify token, for a phone number and a use (login, bind, rebind...). */
    private static final class Code {
        final String mobile;
        final String type;
        final String value;
        final long until = System.currentTimeMillis() + CODE_LIFETIME_MS;

        Code(String mobile, String type, String value) {
            this.mobile = mobile;
            this.type = type;
            this.value = value;
        }

        boolean expired() {
            return System.currentTimeMillis() > until;
        }
    }

    /** A person checked by name and ID number, for a user's real-name. */
    private static final class Cert {
        User user;
        String name;
        String idNo;
        String birthday;
        int age;
    }

    private static User newUser() {
        User u = new User();
        users.put(u.unionId, u);
        return u;
    }

    private static User find(String kind, String id) {
        for (User u : users.values()) {
            if (!u.closed && ("mobile".equals(kind) ? id.equals(u.mobile) : u.thirds.containsKey(kind) && u.thirds.get(kind).id.equals(id))) {
                return u;
            }
        }
        return null;
    }

    /** The user of a valid token, who may act now (not frozen, not in cooling-off). */
    private static User user(Req r) {
        User u = users.get(tokens.get(r.p.get("token")));
        if (u == null || u.closed) {
            throw new Refusal(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        if (u.frozen) {
            throw new Refusal(FROZEN, "账号已冻结");
        }
        if (u.pendingUntil > 0) {
            throw new Refusal(UNDO_PENDING, "账号处于注销冷静期");
        }
        return u;
    }

    /** The user of an undo answer's token and union_id, in cooling-off. */
    private static User undoUser(Req r) {
        User u = users.get(tokens.get(r.get("token")));
        if (u == null || u.closed || !u.unionId.equals(r.get("union_id"))) {
            throw new Refusal(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        if (u.pendingUntil == 0) {
            throw new Refusal(REFUSED, "账号不在注销冷静期");
        }
        return u;
    }

    /** A login: a new token and the account, or why the account may not log in. */
    private static JSONObject login(User u, Req r) throws Exception {
        if (u.pendingUntil > 0 && System.currentTimeMillis() >= u.pendingUntil) {
            close(u);
        }
        if (u.closed) {
            throw new Refusal(CLOSED, "账号已注销");
        }
        if (u.frozen) {
            throw new Refusal(FROZEN, "账号已冻结");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.unionId);
        if (u.pendingUntil > 0) {
            throw new Refusal(UNDO, "账号处于注销冷静期", new JSONObject().put("union_id", u.unionId).put("token", token)
                    .put("username", u.username).put("deregistration_end_time", String.valueOf(u.pendingUntil / 1000)));
        }
        return new JSONObject().put("token", token).put("union_id", u.unionId)
                .put("open_id", FYMD5Utils.md5(r.appId + ":" + u.unionId)).put("username", u.username)
                .put("certification_status", u.certified ? 1 : 0).put("guardian_status", u.guardianStatus);
    }

    private static JSONObject thirdLogin(Req r, String kind, String id) throws Exception {
        User u = find(kind, id);
        if (u == null) {
            u = newUser();
            u.thirds.put(kind, new Third(kind, id));
        }
        return login(u, r);
    }

    private static JSONObject checkBind(User u, String kind, String id) throws Exception {
        User owner = find(kind, id);
        if (owner != null && owner != u) {
            throw new Refusal(REFUSED, "该" + THIRD_NAMES.get(kind) + "已绑定其他账号");
        }
        if (u.thirds.containsKey(kind)) {
            throw new Refusal(REFUSED, "账号已绑定" + THIRD_NAMES.get(kind));
        }
        return new JSONObject().put("nickname", new Third(kind, id).nickname);
    }

    private static JSONObject bind(User u, String kind, String id) throws Exception {
        Third third = new Third(kind, id);
        u.thirds.put(kind, third);
        return new JSONObject().put("nickname", third.nickname).put("avatar", third.avatar);
    }

    private static JSONObject unbind(User u, String kind) throws Exception {
        if (u.thirds.remove(kind) == null) {
            throw new Refusal(REFUSED, "账号未绑定" + THIRD_NAMES.get(kind));
        }
        return new JSONObject().put("union_id", u.unionId);
    }

    private static void freeMobile(User u, String mobile) {
        User owner = find("mobile", mobile);
        if (owner == u) {
            throw new Refusal(REFUSED, "账号已绑定该手机号");
        }
        if (owner != null) {
            throw new Refusal(REFUSED, "该手机号已绑定其他账号");
        }
    }

    private static String mobile(String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            throw new Refusal(REFUSED, "手机号格式错误");
        }
        return mobile;
    }

    private static String masked(String mobile) {
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /** Takes a verify token made for this phone and use; it serves once. */
    private static void useVerifyToken(String verifyToken, String mobile, String type) {
        Code code = verifyTokens.get(verifyToken);
        if (code == null || code.expired() || !code.mobile.equals(mobile) || !code.type.equals(type)) {
            throw new Refusal(REFUSED, "验证已失效，请重新获取验证码");
        }
        verifyTokens.remove(verifyToken);
    }

    /** A WeChat authorisation code serves once. */
    private static String unusedCode(String code) {
        if (usedCodes.contains(code)) {
            throw new Refusal(REFUSED, "授权码已使用，请重新授权");
        }
        return code;
    }

    private static String useCode(String code) {
        usedCodes.add(unusedCode(code));
        return identity(code);
    }

    /** The account at the third party: a token or code reads "account.nonce". */
    private static String identity(String token) {
        int dot = token.indexOf('.');
        return dot > 0 ? token.substring(0, dot) : token;
    }

    /** The person a real-name request names, checked: name, ID number (checksum and date), birthday, age. */
    private static Cert cert(User u, Req r, int refusal) {
        Cert cert = new Cert();
        cert.user = u;
        cert.name = r.decrypt("name_encrypted");
        cert.idNo = r.decrypt("identity_no_encrypted").toUpperCase();
        LocalDate birth = IdNumber.birth(cert.idNo, LocalDate.now());
        if (cert.name.trim().length() < 2 || birth == null) {
            throw new Refusal(refusal, "姓名或身份证号码有误");
        }
        cert.birthday = birth.format(DateTimeFormatter.BASIC_ISO_DATE);
        cert.age = Period.between(birth, LocalDate.now()).getYears();
        return cert;
    }

    /** The user's latest player real-name still waiting for a guardian. */
    private static Cert pendingPlayer(User u) {
        Cert pending = null;
        for (Cert cert : playerCerts.values()) {
            if (cert.user == u) {
                pending = cert;
            }
        }
        return pending;
    }

    private static void certify(User u, Cert cert, int guardianStatus, String guardianIdNo) {
        u.certified = true;
        u.age = cert.age;
        u.guardianStatus = guardianStatus;
        u.guardianIdNo = guardianIdNo;
    }

    /** The account is gone: its tokens end and its sign-ins are free again. */
    private static void close(User u) {
        u.closed = true;
        u.mobile = null;
        u.thirds.clear();
        tokens.values().removeIf(u.unionId::equals);
    }

    /** A 48x48 PNG in one colour taken from the id, as a data URL the server sends as image/png. */
    private static String avatar(String id) throws Exception {
        int size = 48;
        int rgb = id.hashCode() & 0xFFFFFF;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws Exception {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(name);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
