/*
 * Drives the SDK's login and real-name screens under Robolectric against the server StandInServer
 * starts, checking what reaches the game through the FYPlatformListener registered in setUp. Each
 * test signs a fresh account in through login() or a login page, builds the platform's activities
 * from the intents they start, fills fields and clicks views found by resource name, and waits
 * with until or await for server answers. The callback lists belong to each test instance, and
 * tests clear them after a setup login so only the flow under test is counted. Tests that set the
 * system property standin.default_login_type clear it in finally so later tests are unaffected.
 */
package com.brivania.platform.businiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.id;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.until;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivania.core.utils.FYAESUtil;
import com.brivania.core.utils.FYResUtils;
import com.brivania.core.utils.FYSignUtils;
import com.brivania.core.volley.FYVolley;
import com.brivania.core.widget.FYSmallPoPDialog;
import com.brivania.platform.FYPlatform;
import com.brivania.platform.bean.FYPInitInfo;
import com.brivania.platform.config.InitConfig;
import com.brivania.platform.businiss.login.FYAutoLoginActivity;
import com.brivania.platform.businiss.login.FYPLoginActivity;
import com.brivania.platform.businiss.login.firstlogin.FirstLoginFragment;
import com.brivania.platform.businiss.login.quicklogin.QuickLoginFragment;
import com.brivania.platform.businiss.login.shyanlogin.ShanYanLoginFragment;
import com.brivania.platform.businiss.realname.FYRealNameActivity;
import com.brivania.platform.businiss.realname.certification.FYRealNameCertificationFragment;
import com.brivania.platform.businiss.realname.loginparentrealname.FYLoginParerntRealNameFragment;
import com.brivania.platform.businiss.realname.parentrealname.FYParerntRealNameFragment;
import com.brivania.platform.businiss.wechat.FYWeChatActivity;
import com.brivania.platform.listener.FYPlatformListener;
import com.brivania.platform.manager.FYCallBackActionManager;
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.manager.FYPURLManager;
import com.brivania.platform.manager.FYStatusManager;
import com.brivania.platform.model.LoginModel;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.service.FYLocalDataService;
import com.brivania.platform.service.HttpService;
import com.brivania.platform.util.GsonUtil;
import com.brivania.platform.util.NavigaterUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.backend.PlatformRoutes;
import standin.backend.StandInServer;

/** The login and real-name jobs, each from its start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndRealNameTest {
    /**
     * Each callback appends its response in arrival order, so tests can check both how many
     * answers came and what each carried.
     */
    private final List<ServiceResponse> logins = new ArrayList<>();
    private final List<ServiceResponse> realNames = new ArrayList<>();
    private final List<ServiceResponse> binds = new ArrayList<>();
    private final List<ServiceResponse> logouts = new ArrayList<>();
    /**
     * Keeps only the latest init answer; tests reset it to null before an init when they must wait
     * for a new one.
     */
    private final AtomicReference<ServiceResponse> init = new AtomicReference<>();
    /**
     * Registered as the game's listener in setUp; each callback only records, so the flows run
     * with no game reacting to them.
     */
    private final FYPlatformListener game = new FYPlatformListener() {
        public void initCallback(ServiceResponse r) { init.set(r); }
        public void loginCallback(ServiceResponse r) { logins.add(r); }
        public void realNameCallback(ServiceResponse r) { realNames.add(r); }
        public void bindCallback(ServiceResponse r) { binds.add(r); }
        public void logoutCallback(ServiceResponse r) { logouts.add(r); }
    };

    @Before
    public void setUp() throws Exception {
        // The listener is set again for every test because each test instance has its own fresh
        // lists.
        StandInServer.start();
        FYCallBackActionManager.getInstance().setCallBack(game);
    }

    @Test
    public void autoLoginSignsTheLastOfTwoStoredUsersInOnceAndAStaleTokenOpensTheFirstLoginPage() throws Exception {
        // Two accounts are handed over in turn; only the second, kept as user, is expected to come
        // back from auto login.
        login();
        LoginModel user = login();
        // the platform's requests began under a screen that has since been destroyed
        ActivityController<Activity> earlier = Robolectric.buildActivity(Activity.class).setup();
        // Clearing HttpService's static instance by reflection makes getInstance build a new one
        // while the plain activity earlier is the foreground screen; that screen is then destroyed
        // before auto login starts.
        Field instance = HttpService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        HttpService.getInstance();
        earlier.pause().stop().destroy();
        Activity auto = Robolectric.buildActivity(FYAutoLoginActivity.class).setup().get();
        // The dialog shown during auto login must be owned by the auto-login screen itself, not by
        // the destroyed screen.
        assertSame(auto, ShadowDialog.getLatestDialog().getOwnerActivity());
        until(() -> !logins.isEmpty());
        // After the first callback, a further 300 ms and an idle give a second login answer time
        // to arrive, so the count of one below shows the sign-in happened once.
        Thread.sleep(300);
        idle();
        assertEquals(1, logins.size());
        assertEquals(0, logins.get(0).getStatus());
        assertEquals(user.getUnion_id(), data(logins.get(0)).getString("union_id"));
        assertTrue(auto.isFinishing());
        // the network log of the request carries neither the stored token nor the sign
        List<String> logged = loggedParamNames("/fast/login");
        assertTrue(logged.contains("union_id"));
        assertFalse(logged.contains("token") || logged.contains("sign"));

        // A stored user with the token "stale" under the same union_id and username; auto login is
        // expected to fail, finish, open the login screen on its first page, and call
        // loginCallback no further.
        FYLocalDataService.getInstance().saveLoginUser(new GsonUtil().getGson().fromJson(
                "{\"token\":\"stale\",\"union_id\":\"" + user.getUnion_id() + "\",\"username\":\"" + user.getUsername() + "\"}", LoginModel.class));
        Activity stale = Robolectric.buildActivity(FYAutoLoginActivity.class).setup().get();
        until(stale::isFinishing);
        Intent next = nextStarted();
        assertEquals(FYPLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("firstPage", next.getStringExtra("page"));
        assertEquals(1, logins.size());
    }

    @Test
    public void firstLoginPageShowsTheServersTypeTheAgreementLinksAndTheConsentTick() throws Exception {
        // Init runs first so FYModelManager holds the init model whose service and privacy URLs
        // the agreement links must open.
        FYPlatform.getInstance().init(new FYPInitInfo(), game);
        until(() -> init.get() != null);
        Activity host = openFirstPage();
        View page = ((Fragment) content(host)).getView();
        assertTrue(content(host) instanceof QuickLoginFragment);
        assertEquals("使用微信授权快速登录", text(page, "logintext"));

        // The agreement text carries exactly two clickable spans: the first must start an activity
        // whose data is the service URL, the second an ACTION_VIEW on the privacy URL.
        ClickableSpan[] links = ((Spanned) ((TextView) view(page, "fycheckbo1")).getText()).getSpans(0, 100, ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(page);
        assertEquals(FYModelManager.getInstance().getOnInitModel().getService_url(), nextStarted().getDataString());
        links[1].onClick(page);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(FYModelManager.getInstance().getOnInitModel().getPrivacy_url(), browser.getDataString());

        // The consent tick starts hidden; a login click without consent starts nothing and shows a
        // dialog, and confirming it with msure reveals the tick and starts the WeChat entry
        // activity.
        View tick = view(page, "fycheckbox");
        assertEquals(View.GONE, tick.getVisibility());
        click(view(page, "loginbtn"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        click(dialog(host).getDialog().findViewById(FYResUtils.getId("msure")));
        assertEquals(View.VISIBLE, tick.getVisibility());
        assertTrue(nextStarted().getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
    }

    @Test
    public void phoneLoginSendsAndVerifiesTheCodeAndRefusesABadNumberOrShortCodeLocally() throws Exception {
        Activity host = openFirstPage();
        click(view(((Fragment) content(host)).getView(), "otherlogin"));
        assertTrue(content(host) instanceof FirstLoginFragment);
        View page = ((Fragment) content(host)).getView();
        Button send = (Button) view(page, "sendcode");
        Button loginBtn = (Button) view(page, "loginbtn");

        // Seven digits are refused on the device with a toast, and the send button stays enabled
        // since no countdown began.
        type(page, "phone", "1380013");
        click(send);
        assertEquals("    手机号错误，请输入正确手机号   ", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());

        // A unique 11-digit number: nanoTime/1000 mod 90000000, plus 10000000, lies in
        // 10000000..99999999; a value of 123456789 gives 33456789 + 10000000 = 43456789 and the
        // phone 13943456789.
        String phone = "139" + (10000000 + (System.nanoTime() / 1000) % 90000000);
        type(page, "phone", phone);
        click(send);
        // Waits until the server has recorded a code for this number and the send button has been
        // disabled by its countdown.
        until(() -> PlatformRoutes.lastCode(phone) != null && !send.isEnabled());
        // A two-digit code is refused with a toast, and the login button stays usable.
        type(page, "vcode", "12");
        click(loginBtn);
        assertEquals("验证码输入错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(loginBtn.isEnabled());

        // The real code, read back from PlatformRoutes, completes the login, which is reported
        // with the message moblielogin.
        type(page, "vcode", PlatformRoutes.lastCode(phone));
        click(loginBtn);
        until(() -> !logins.isEmpty());
        assertEquals(0, logins.get(0).getStatus());
        assertEquals("moblielogin", logins.get(0).getMessage());
        assertTrue(host.isFinishing());
    }

    @Test
    public void oneClickLoginFromThePhoneButtonLogsTheSimsNumberIn() throws Exception {
        // Same 11-digit scheme as the phone test, under the 137 prefix.
        String phone = "137" + (10000000 + (System.nanoTime() / 1000) % 90000000);
        // The SIM line number is set on Robolectric's TelephonyManager shadow; the test later
        // finds it as the account's encrypted mobile.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number(phone);
        // The server's default login type is chosen through this property before init; finally
        // clears it and resets the ShanYan init status so later tests start from a plain state.
        System.setProperty("standin.default_login_type", "1");
        try {
            FYPlatform.getInstance().init(new FYPInitInfo(), game);
            until(() -> init.get() != null);
            Activity host = openFirstPage();
            click(view(((Fragment) content(host)).getView(), "loginbtn"));
            assertTrue(content(host) instanceof ShanYanLoginFragment);
            until(() -> !logins.isEmpty());
            assertTrue(host.isFinishing());
            AtomicReference<ServiceResponse> detail = new AtomicReference<>();
            HttpService.getInstance().userCenterDetail(data(logins.get(0)).getString("token"), detail::set);
            // The account's mobile_encrypted, decrypted with AES-CBC under the app key, must equal
            // the SIM number set above.
            assertEquals(phone, FYAESUtil.aesCBCEDecrypt(data(await(detail)).getString("mobile_encrypted"), InitConfig.getInstance().getmAppKey()));
        } finally {
            System.clearProperty("standin.default_login_type");
            FYStatusManager.getInstance().setInitShanYanStatus(false);
        }
    }

    @Test
    public void qqAndTapTapLoginFromTheFirstPageWhenTheServerNamesThemAfterTheConsent() throws Exception {
        // Each pair is the default login type given to the server and the message the login
        // callback must carry for it.
        String[][] types = {{"3", "qqlogin"}, {"4", "taptap"}};
        try {
            for (String[] type : types) {
                System.setProperty("standin.default_login_type", type[0]);
                // Reset so the until below waits for this round's init answer rather than the
                // previous round's.
                init.set(null);
                FYPlatform.getInstance().init(new FYPInitInfo(), game);
                until(() -> init.get() != null);
                Activity host = openFirstPage();
                // Cleared after the page opens so only the login started by this round's button is
                // checked.
                logins.clear();
                click(view(((Fragment) content(host)).getView(), "loginbtn"));
                click(dialog(host).getDialog().findViewById(FYResUtils.getId("msure")));
                until(() -> !logins.isEmpty());
                assertEquals(type[1], logins.get(0).getMessage());
                assertTrue(host.isFinishing());
            }
        } finally {
            System.clearProperty("standin.default_login_type");
        }
    }

    @Test
    public void weChatBindsToTheLoggedInUserAndThenLogsHimInThroughTheCallbackActivity() throws Exception {
        LoginModel user = login();
        SendAuth.Req bind = new SendAuth.Req();
        // The state WECHATBIND marks the request as a bind; the activity started by sendReq is
        // replayed into FYWeChatActivity to complete the round trip.
        bind.state = "WECHATBIND";
        FYPlatform.getInstance().getWXApi().sendReq(bind);
        Robolectric.buildActivity(FYWeChatActivity.class, nextStarted()).setup();
        until(() -> !binds.isEmpty());
        assertEquals(0, binds.get(0).getStatus());
        FYPlatform.getInstance().getWXApi().sendReq(bind); // the same WeChat again: the bind check refuses
        Robolectric.buildActivity(FYWeChatActivity.class, nextStarted()).setup();
        until(() -> binds.size() == 2);
        // The second bind of the same WeChat account must be refused with status -1.
        assertEquals(-1, binds.get(1).getStatus());

        Activity host = openFirstPage();
        // With the first page open, a WeChat login through FYWeChatActivity must finish that
        // activity at once and sign in the account the WeChat was bound to, matched by union_id.
        NavigaterUtil.doOpenWeChatLogin();
        Activity weChat = Robolectric.buildActivity(FYWeChatActivity.class, nextStarted()).setup().get();
        assertTrue(weChat.isFinishing());
        until(() -> !logins.isEmpty());
        assertEquals("wechatlogin", logins.get(0).getMessage());
        assertEquals(user.getUnion_id(), data(logins.get(0)).getString("union_id"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void playerRealNameRefusesEmptyFieldsClosesForAnAdultAndTakesAMinorThroughGuardianAndConsent() throws Exception {
        login();
        Activity adult = Robolectric.buildActivity(FYRealNameActivity.class).setup().get();
        View page = ((Fragment) content(adult)).getView();
        // The intro text comes from the server, so the test waits for it before acting.
        until(() -> text(page, "textconent").startsWith("根据国家"));
        // Submitting empty fields is refused: the button stays enabled and the screen stays open.
        click(view(page, "commitbtn"));
        assertTrue(view(page, "commitbtn").isEnabled());
        assertFalse(adult.isFinishing());
        submit(page, "张三", id("19900101"));
        until(() -> !realNames.isEmpty());
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(adult.isFinishing());

        // A fresh account for the minor case; realNames is cleared so the two callbacks of the
        // minor flow sit at indexes 0 and 1.
        login();
        realNames.clear();
        Activity minor = Robolectric.buildActivity(FYRealNameActivity.class).setup().get();
        // The player's data leads on to the guardian page, and the guardian's data to the consent
        // page.
        submit(((Fragment) content(minor)).getView(), "李小明", id("20150101"));
        until(() -> content(minor) instanceof FYParerntRealNameFragment);
        submit(((Fragment) content(minor)).getView(), "李大明", id("19800101"));
        until(() -> content(minor) instanceof FYRealNameCertificationFragment);
        View consent = ((Fragment) content(minor)).getView();
        // Confirming before ticking fycheckbox is refused with a toast; after the tick, the second
        // realName callback carries guardian_status 1.
        click(view(consent, "msure"));
        assertEquals("请先阅读并同意儿童信息保护规则", ShadowToast.getTextOfLatestToast());
        click(view(consent, "fycheckbox"));
        click(view(consent, "msure"));
        until(() -> realNames.size() == 2);
        assertEquals(1, data(realNames.get(1)).getInt("guardian_status"));
        assertTrue(minor.isFinishing());

        login();
        Activity closing = Robolectric.buildActivity(FYRealNameActivity.class).setup().get();
        // Closing the real-name screen only opens a dialog and logs nobody out; its mcancel button
        // then logs out once and finishes the screen.
        click(view(((Fragment) content(closing)).getView(), "iv_close"));
        assertTrue(logouts.isEmpty());
        click(dialog(closing).getDialog().findViewById(FYResUtils.getId("mcancel")));
        assertEquals(1, logouts.size());
        assertTrue(closing.isFinishing());
    }

    @Test
    public void guardianCheckAtLoginShowsTheLoginGuardianPageForARealNamedMinor() throws Exception {
        LoginModel user = login();
        String guardianId = id("19800101");
        AtomicReference<ServiceResponse> step = new AtomicReference<>();
        // Certification runs as three calls: player, then guardian, then a submit joining
        // player_token and guardian_token. step is cleared between calls so each await waits for
        // that call's answer, not the last one.
        HttpService.getInstance().setCertification("王小红", id("20150101"), user.getToken(), step::set);
        String playerToken = data(await(step)).getString("player_token");
        step.set(null);
        HttpService.getInstance().certificationGuardian("王大红", guardianId, user.getToken(), step::set);
        String guardianToken = data(await(step)).getString("guardian_token");
        step.set(null);
        HttpService.getInstance().certificationSubmit(user.getToken(), playerToken, guardianToken, step::set);
        assertEquals(0, await(step).getStatus());

        // The loginRealName extra makes the screen open on the login guardian page, whose text
        // starts with 您是未成年人 for this minor; entering the same guardian's name and number closes
        // it.
        Activity activity = Robolectric.buildActivity(FYRealNameActivity.class,
                new Intent().putExtra("msg", "loginRealName")).setup().get();
        assertTrue(content(activity) instanceof FYLoginParerntRealNameFragment);
        View page = ((Fragment) content(activity)).getView();
        until(() -> text(page, "textconent").startsWith("您是未成年人"));
        submit(page, "王大红", guardianId);
        until(activity::isFinishing);
    }

    @Test
    public void undoAndExitDialogsFollowTheServersStatusAtAutoLogin() throws Exception {
        LoginModel pending = login();
        HttpService http = HttpService.getInstance();
        // The deregistration request is built by hand: base params plus the token, then a sign
        // over all of them with the app key, so sign must be added last.
        Map params = http.baseParam();
        params.put("token", pending.getToken());
        params.put("sign", FYSignUtils.sign(params, InitConfig.getInstance().getmAppKey()));
        AtomicReference<String> deregistered = new AtomicReference<>();
        new FYVolley(1).request(FYPURLManager.getInstance().getBaseURL()
                + "/user/deregistration", params, (ok, body, info) -> deregistered.set(body));
        await(deregistered);
        // Auto login for an account in deregistration finishes its screen and the undo dialog
        // appears on the next screen; msure then completes the login of the same union_id.
        FYSmallPoPDialog undo = dialogBelow(Robolectric.buildActivity(FYAutoLoginActivity.class).setup().get());
        click(undo.getDialog().findViewById(FYResUtils.getId("msure")));
        until(() -> !logins.isEmpty());
        assertEquals(pending.getUnion_id(), data(logins.get(0)).getString("union_id"));

        // The first account's stored login is removed so the second auto login concerns only the
        // frozen account.
        FYLocalDataService.getInstance().clearLoginInfo();
        LoginModel frozen = login();
        AtomicReference<ServiceResponse> freeze = new AtomicReference<>();
        http.userFreeze(frozen.getToken(), "1", freeze::set);
        await(freeze);
        // For the frozen account the dialog offers no cancel button, and msure logs out, reported
        // once through logoutCallback.
        FYSmallPoPDialog exit = dialogBelow(Robolectric.buildActivity(FYAutoLoginActivity.class).setup().get());
        assertEquals(View.GONE, exit.getDialog().findViewById(FYResUtils.getId("mcancel")).getVisibility());
        click(exit.getDialog().findViewById(FYResUtils.getId("msure")));
        assertEquals(1, logouts.size());
    }

    /** A new account (a QQ sign-in) handed to the platform as the game's login. */
    private LoginModel login() throws Exception {
        AtomicReference<ServiceResponse> answer = new AtomicReference<>();
        // The QQ code is qqtest plus nanoTime plus .n, so each call asks for a new account.
        HttpService.getInstance().qqLogin("qqtest" + System.nanoTime() + ".n", answer::set);
        LoginModel model = new GsonUtil().getGson().fromJson((String) await(answer).getDataValue("data"), LoginModel.class);
        // Hands the account over as the game's login under the type qqlogin; logins is cleared
        // afterwards so any callback this causes does not count toward the caller's checks.
        FYCallBackActionManager.getInstance().setLoginSuccessInfo(model, "qqlogin");
        logins.clear();
        return model;
    }

    private Activity openFirstPage() {
        // A plain screen is set up first as the foreground one; switchHistoryAccount then starts
        // FYPLoginActivity, whose intent is replayed into a built activity.
        Robolectric.buildActivity(Activity.class).setup();
        FYPlatform.getInstance().switchHistoryAccount("firstPage");
        Activity host = Robolectric.buildActivity(FYPLoginActivity.class, nextStarted()).setup().get();
        idle();
        return host;
    }

    /** The flow closed its screen: the dialog shows on the screen that comes to the front. */
    private static FYSmallPoPDialog dialogBelow(Activity closed) throws Exception {
        until(closed::isFinishing);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh plain screen plays the one coming to the front, and advancing the main looper
        // 300 ms lets a delayed dialog appear on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return dialog(game);
    }

    private static FYSmallPoPDialog dialog(Activity activity) {
        idle();
        // The platform's dialog fragments are looked up under the empty tag, after idling so a
        // pending show has run.
        return (FYSmallPoPDialog) activity.getFragmentManager().findFragmentByTag("");
    }

    private static Object content(Activity activity) {
        // The container id is resolved by resource name through FYResUtils, like every view id in
        // these helpers.
        return activity.getFragmentManager().findFragmentById(FYResUtils.getId("content"));
    }

    private static View view(View root, String id) {
        return root.findViewById(FYResUtils.getId(id));
    }

    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    private static void type(View root, String id, String text) {
        ((EditText) view(root, id)).setText(text);
    }

    private static void submit(View page, String name, String idNo) {
        type(page, "namecode", name);
        type(page, "cardcode", idNo);
        click(view(page, "commitbtn"));
    }

    private static void click(View view) {
        // Idling after the click runs the work the click posted to the main looper before the test
        // checks anything.
        view.performClick();
        idle();
    }

    private static Intent nextStarted() {
        idle();
        // Each call consumes one started intent, so calls must follow the order in which
        // activities were started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The names of the params in the network log's last entry for the path. */
    private static List<String> loggedParamNames(String path) throws Exception {
        List<String> names = new ArrayList<>();
        // Only messages with the 6-character prefix "trace " are parsed as JSON; each entry whose
        // desc ends with path replaces the list, so the last such entry wins. For params
        // "union_id=7&ts=9" the names are union_id and ts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FYSDK")) {
            JSONObject event = item.msg.startsWith("trace ") ? new JSONObject(item.msg.substring(6)) : null;
            if (event != null && event.optString("desc").endsWith(path)) {
                names.clear();
                for (String pair : event.getJSONObject("extra").getString("params").split("&")) {
                    names.add(pair.split("=")[0]);
                }
            }
        }
        return names;
    }

    private static JSONObject data(ServiceResponse response) throws Exception {
        // The data value is a JSON string, parsed anew on each call.
        return new JSONObject((String) response.getDataValue("data"));
    }
}
