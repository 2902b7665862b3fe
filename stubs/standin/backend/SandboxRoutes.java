package standin.backend;

import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.utils.FYAESUtil;
import com.brivania.core.utils.FYSignUtils;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sandbox platform's login endpoint, which can't be had here. The request must
 * carry a valid sign made with the app key; the password arrives AES-CBC encrypted with it. The
 * platform's accounts are a small seeded table (the stand-in's data, listed in the README); a login
 * checks the password and answers the user's id, a new token, the age read from the ID number on
 * record and whether the account is certified ("0" yes, "1" no). It also serves the privacy
 * protocol page that the consent dialog links to (the privacy SDK's H5 host).
 */
public final class SandboxRoutes {

    private static final class User {
        final String id;
        final String password;
        final String realName;
        final String idNo;
        String token;

        User(String id, String password, String realName, String idNo) {
            this.id = id;
            this.password = password;
            this.realName = realName;
            this.idNo = idNo;
        }
    }

    private static final Map<String, User> users = new ConcurrentHashMap<>();

    static {
        users.put("sandbox_adult", new User("10001", "sp123456", "张三", "110101199001011234"));
        users.put("sandbox_minor", new User("10002", "sp123456", "李四", "110101201501011235"));
        users.put("sandbox_new", new User("10003", "sp123456", "", ""));
    }

    private SandboxRoutes() {
    }

    public static void register() {
        StandInServer.route("/sandbox/user/login", (p, body) -> login(p));
        StandInServer.route("/fypr/protocol", (p, body) -> protocol(p));
    }

    /** p: URL-safe Base64 of "app_id=..&channel_id=..&index=N" (ProtocolParamEncoder). */
    private static String protocol(Map<String, String> p) {
        Map<String, String> q = new HashMap<>();
        for (String pair : new String(Base64.getUrlDecoder().decode(p.get("p")), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return "<html><head><meta charset=\"utf-8\"><title>协议</title></head><body><h3>游戏 " + q.get("app_id")
                + " 的第 " + q.get("index") + " 份协议</h3><p>渠道 " + q.get("channel_id") + "。</p></body></html>";
    }

    private static String login(Map<String, String> p) throws Exception {
        Map<String, Object> unsigned = new HashMap<>(p);
        Object sign = unsigned.remove("sign");
        if (sign == null || !sign.equals(FYSignUtils.sign(unsigned, appKey()))) {
            return error(4001, "签名错误");
        }
        User user = users.get(String.valueOf(p.get("user_name")));
        String password;
        try {
            password = FYAESUtil.aesCBCEDecrypt(p.get("password_encrypted"), appKey());
        } catch (Exception e) {
            password = null;
        }
        if (user == null || !user.password.equals(password)) {
            return error(1001, "用户名或密码错误");
        }
        user.token = UUID.randomUUID().toString();
        boolean certified = !user.idNo.isEmpty();
        JSONObject data = new JSONObject()
                .put("user_id", user.id)
                .put("token", user.token)
                .put("age", certified ? String.valueOf(age(user.idNo)) : "0")
                .put("isCertificate", certified ? "0" : "1")
                .put("idNoUserName", user.realName)
                .put("userName", p.get("user_name"))
                .put("user_type", "1");
        return new JSONObject().put("status", 0).put("message", "success").put("data", data).toString();
    }

    private static int age(String idNo) {
        LocalDate birth = LocalDate.parse(idNo.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        return Period.between(birth, LocalDate.now()).getYears();
    }

    private static String appKey() {
        return FYCoreConfigManager.getInstance().FY_GAME_APPKEY;
    }

    private static String error(int status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message).toString();
    }
}
