/*
 * Each route is bound to a lambda on StandInServer by register(). The six API routes pass through
 * signed, which recomputes signV2 over the parameters without sign and answers status 4001 before
 * any handler runs; the two help pages answer unsigned HTML. All state lives in the players map
 * keyed by union_id, so the calls must come in order. The player check creates the entry and its
 * player token. The guardian check needs that entry with a birth date, plus an adult guardian. The
 * guardian submit needs both tokens. A cipher that fails to decrypt becomes an empty string, so it
 * fails the two-character name check.
 */
package standin.backend;

import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.utils.FYAESUtil;
import com.brivania.core.utils.FYSignUtils;

import org.json.JSONObject;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the anti-addiction v1 backend (health config, login status, online ping, player and
 * guardian certification), which can't be had here. Every request must carry a valid signV2 sign
 * made with the app key; names and ID numbers arrive AES-CBC encrypted. The server keeps each
 * player (by union_id) with the birth date read from the ID number, and decides client_action from
 * it: not verified -> 2, adult -> 1, under 14 without a guardian -> 5 (3 on the player check),
 * other minors -> 1 only on Friday to Sunday 20:00-21:00 China time, else 4.
 */
public final class AntiAddictionRoutes {

    /** The server's clock (China time); minors' play time is judged by it. A test may set it. */
    public static Clock clock = Clock.system(ZoneId.of("Asia/Shanghai"));

    static final int PING_INTERVAL = 60;
    private static final String BASE = "http://127.0.0.1:" + StandInServer.PORT;

    private static final class Player {
        String name;
        LocalDate birth;
        String playerToken;
        String guardianToken;
    }

    private static final Map<String, Player> players = new ConcurrentHashMap<>();

    private AntiAddictionRoutes() {
    }

    public static void register() {
        StandInServer.route("/v1/health/config/get", (p, body) -> signed(p, () -> ok(config())));
        StandInServer.route("/v1/health/status/get", (p, body) -> signed(p, () -> health(p, "1".equals(p.get("ignore_guardian_check")))));
        StandInServer.route("/v1/health/ping", (p, body) -> signed(p, () -> health(p, false)));
        StandInServer.route("/v1/certification/player/check", (p, body) -> signed(p, () -> playerCheck(p)));
        StandInServer.route("/v1/certification/guardian/check", (p, body) -> signed(p, () -> guardianCheck(p)));
        StandInServer.route("/v1/certification/guardian/submit", (p, body) -> signed(p, () -> guardianSubmit(p)));
        StandInServer.route("/fyan/problem", (p, body) -> page("实名认证常见问题",
                "请填写本人真实姓名和18位居民身份证号码；未满十四周岁的玩家需由监护人完成认证。"));
        StandInServer.route("/fyan/children-privacy", (p, body) -> page("儿童个人信息保护规则",
                "监护人同意后，我们仅为防沉迷实名认证处理被监护人的姓名和身份证号码。"));
    }

    private interface Answer {
        String get() throws Exception;
    }

    private static String signed(Map<String, String> params, Answer answer) throws Exception {
        Map<String, Object> unsigned = new HashMap<>(params);
        Object sign = unsigned.remove("sign");
        if (sign == null || !sign.equals(FYSignUtils.signV2(unsigned, appKey()))) {
            return error(4001, "签名错误");
        }
        return answer.get();
    }

    private static JSONObject config() throws Exception {
        return new JSONObject()
                .put("problem_url", BASE + "/fyan/problem")
                .put("ping_interval", PING_INTERVAL)
                .put("enable_anti_addiction", true)
                .put("health_tip", "抵制不良游戏，拒绝盗版游戏。注意自我保护，谨防受骗上当。适度游戏益脑，沉迷游戏伤身。合理安排时间，享受健康生活。")
                .put("health_tip_title", "健康游戏忠告")
                .put("addiction_tip_title", "防沉迷提示")
                .put("children_privacy_url", BASE + "/fyan/children-privacy");
    }

    /** Login check and online ping. */
    private static String health(Map<String, String> p, boolean ignoreGuardian) throws Exception {
        String unionId = p.get("union_id");
        if (unionId == null || unionId.isEmpty()) {
            return error(4002, "缺少 union_id");
        }
        Player player = players.get(unionId);
        int action = player == null || player.birth == null ? 2 : verdict(player, ignoreGuardian, 5);
        return ok(action(action));
    }

    private static String playerCheck(Map<String, String> p) throws Exception {
        String unionId = p.get("union_id");
        String name = decrypt(p.get("name_encrypted"));
        LocalDate birth = IdNumber.birth(decrypt(p.get("identity_num_encrypted")), LocalDate.now(clock));
        if (unionId == null || unionId.isEmpty() || name.trim().length() < 2 || birth == null) {
            return error(4003, "姓名或身份证号不正确");
        }
        Player player = players.computeIfAbsent(unionId, k -> new Player());
        player.name = name.trim();
        player.birth = birth;
        player.playerToken = UUID.randomUUID().toString();
        return ok(action(verdict(player, false, 3))
                .put("check_success", true)
                .put("player_token", player.playerToken)
                .put("success_msg", "实名认证成功"));
    }

    private static String guardianCheck(Map<String, String> p) throws Exception {
        Player player = players.get(String.valueOf(p.get("union_id")));
        if (player == null || player.birth == null) {
            return error(4005, "请先完成玩家实名认证");
        }
        String name = decrypt(p.get("name_encrypted"));
        LocalDate birth = IdNumber.birth(decrypt(p.get("identity_num_encrypted")), LocalDate.now(clock));
        if (name.trim().length() < 2 || birth == null) {
            return error(4003, "姓名或身份证号不正确");
        }
        if (age(birth) < 18) {
            return error(4004, "监护人须年满十八周岁");
        }
        player.guardianToken = UUID.randomUUID().toString();
        return ok(new JSONObject()
                .put("need_ack", true)
                .put("guardian_token", player.guardianToken)
                .put("guardian_ack_msg", "监护人" + name.trim() + "：您好！您的被监护人" + player.name
                        + "申请账号实名认证。若您同意认证，该账号可完成实名认证；若您拒绝，我们将删除已提交的被监护人全部信息。"));
    }

    private static String guardianSubmit(Map<String, String> p) throws Exception {
        Player player = players.get(String.valueOf(p.get("union_id")));
        if (player == null || player.playerToken == null || player.guardianToken == null
                || !player.playerToken.equals(p.get("player_token"))
                || !player.guardianToken.equals(p.get("guardian_token"))) {
            return error(4006, "认证信息已失效，请重新认证");
        }
        return ok(action(verdict(player, true, 3)));
    }

    /** 1 pass, guardianAction when a child under 14 has no guardian yet, 4 outside minors' hours. */
    private static int verdict(Player player, boolean ignoreGuardian, int guardianAction) {
        int age = age(player.birth);
        if (age >= 18) {
            return 1;
        }
        if (age < 14 && player.guardianToken == null && !ignoreGuardian) {
            return guardianAction;
        }
        LocalDateTime now = LocalDateTime.now(clock);
        DayOfWeek day = now.getDayOfWeek();
        boolean weekend = day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY;
        return weekend && now.getHour() == 20 ? 1 : 4;
    }

    private static JSONObject action(int action) throws Exception {
        String msg = "";
        if (action == 2) {
            msg = "根据国家新闻出版署相关规定，游戏用户需使用有效身份信息进行实名认证。";
        } else if (action == 3 || action == 5) {
            msg = "根据《中华人民共和国未成年人保护法》，未满十四周岁的未成年人需由监护人完成认证。";
        } else if (action == 4) {
            msg = "根据国家新闻出版署相关规定，未成年人仅可在周五、周六、周日20时至21时进行游戏，当前不在可游戏时段。";
        }
        return new JSONObject().put("client_action", action).put("client_action_msg", msg);
    }

    private static int age(LocalDate birth) {
        return Period.between(birth, LocalDate.now(clock)).getYears();
    }

    private static String decrypt(String cipher) {
        try {
            String plain = FYAESUtil.aesCBCEDecrypt(cipher, appKey());
            return plain == null ? "" : plain;
        } catch (Exception e) {
            return "";
        }
    }

    private static String appKey() {
        return FYCoreConfigManager.getInstance().FY_GAME_APPKEY;
    }

    private static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("status", 0).put("message", "success").put("data", data).toString();
    }

    private static String error(int status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message).toString();
    }

    private static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
    }
}
