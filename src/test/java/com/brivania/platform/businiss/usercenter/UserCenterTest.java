/*
 * Drives the user-center pages, covering phone bind and rebind, real name, unbinding of linked
 * accounts and the account-deletion web page, under Robolectric against the server StandInServer
 * starts. Each test places a page in the content container of a Host activity with open, types
 * into and clicks views found by resource name, and waits with until or call for the server.
 * Accounts are made through HttpService calls and handed to the platform with signIn, which waits
 * for the user-center details to load. What the platform reports to the game is kept as strings in
 * game, and results are checked through the account's detail decrypted with the app key.
 */
package com.brivania.platform.businiss.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.id;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.until;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brivania.core.utils.FYAESUtil;
import com.brivania.core.utils.FYResUtils;
import com.brivania.core.utils.FYSignUtils;
import com.brivania.core.volley.FYVolley;
import com.brivania.platform.businiss.usercenter.bindphone.BindPhoneFragment;
import com.brivania.platform.businiss.usercenter.realname.UserCenterRealNameFragment;
import com.brivania.platform.businiss.usercenter.realname.certification.FYUserCenterRealNameCertificationFragment;
import com.brivania.platform.businiss.usercenter.realname.parentrealname.FYUserCenterParerntRealNameFragment;
import com.brivania.platform.businiss.usercenter.rebind.IReBindPhoneListener;
import com.brivania.platform.businiss.usercenter.rebind.ReBindPhoneController;
import com.brivania.platform.businiss.usercenter.rebind.ReBindPhoneFragment;
import com.brivania.platform.businiss.usercenter.unbinddouyin.UnBindDouyinFragment;
import com.brivania.platform.businiss.usercenter.unbindqq.UnBindQQFragment;
import com.brivania.platform.businiss.usercenter.unbindtaptap.UnBindTapTapFragment;
import com.brivania.platform.businiss.usercenter.unbindwechat.UnBindWeChatFragment;
import com.brivania.platform.businiss.usercenter.weblogout.WebLogoutFragment;
import com.brivania.platform.businiss.usercenter.weblogout.js.JsApi;
import com.brivania.platform.config.InitConfig;
import com.brivania.platform.listener.FYPlatformListener;
import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.manager.FYCallBackActionManager;
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.model.LoginModel;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.model.UserCenterModel;
import com.brivania.platform.service.FYLocalDataService;
import com.brivania.platform.service.HttpService;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.backend.PlatformRoutes;
import standin.backend.StandInServer;

/** The user-center pages in a host's "content" container, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * The server's address as pages are expected to load it; the web page test compares loaded
     * URLs against it.
     */
    private static final String BASE = "http://127.0.0.1:" + StandInServer.PORT;

    /** A host as the README shows it: a caller's Activity on the SDK's layout with the "content" container. */
    public static class Host extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout supplies the content container that open and shown use.
            setContentView(FYResUtils.getLayoutId("fy_activity_user_center"));
        }
    }

    private Activity host;
    /** What the platform hands the game: "bind", "realName", "logout" with the status. */
    private final List<String> game = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // A new host is built for each test, so every page starts from an empty content container.
        host = Robolectric.buildActivity(Host.class).setup().get();
        // Each callback records its kind and status, for example bind0, so tests can check the
        // order of results as well as the last one.
        FYCallBackActionManager.getInstance().setCallBack(new FYPlatformListener() {
            public void initCallback(ServiceResponse r) {
            }

            public void loginCallback(ServiceResponse r) {
            }

            public void realNameCallback(ServiceResponse r) {
                game.add("realName" + r.getStatus());
            }

            public void bindCallback(ServiceResponse r) {
                game.add("bind" + r.getStatus());
            }

            public void logoutCallback(ServiceResponse r) {
                game.add("logout" + r.getStatus());
            }
        });
    }

    @Test
    public void bindPhoneRefusesABadNumberThenSendsACodeCountsDownVerifiesAndBinds() throws Exception {
        LoginModel user = wechatUser();
        BindPhoneFragment page = open(new BindPhoneFragment());
        EditText phone = (EditText) view(page, "phone");
        // An 11-digit number starting with 2 is refused on the device with a toast, and no code
        // dialog opens.
        phone.setText("23800000000");
        view(page, "bindbtn").performClick();
        idle();
        assertEquals("   手机号错误，请输入正确的手机号   ", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());

        String number = newPhone();
        phone.setText(number);
        view(page, "bindbtn").performClick();
        // A valid number makes the server record a code and opens the code dialog.
        until(() -> PlatformRoutes.lastCode(number) != null && dialog() != null);
        TextView resend = (TextView) view(dialog(), "viewficationcodetext");
        // The resend label counts down from 59s; advancing the main looper by one second must move
        // it to 58s.
        until(() -> "重新发送(59s)".equals(resend.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新发送(58s)", resend.getText().toString());
        ((EditText) view(dialog(), "etcode")).setText(PlatformRoutes.lastCode(number));
        // Typing the code alone, with no button, triggers verification; success empties the
        // container, reports bind0, and the account detail then holds the new number.
        until(() -> shown() == null);
        assertEquals("bind0", game.get(game.size() - 1));
        assertEquals(number, decrypt(data(detail(user.getToken()), "mobile_encrypted")));
    }

    @Test
    public void rebindClearsAWrongCodeThenMovesTheAccountToTheNewNumberAndStoresIt() throws Exception {
        String old = newPhone();
        String number = newPhone();
        // The old number is verified twice: for login, giving the token mobileLogin takes, and for
        // unbind, giving the token the rebind page receives as its argument.
        String loginToken = verifyToken(old, "login");
        LoginModel user = signIn(call(l -> http().mobileLogin(old, loginToken, l)), "moblielogin");
        ReBindPhoneFragment page = new ReBindPhoneFragment();
        Bundle arguments = new Bundle();
        arguments.putString("token", verifyToken(old, "unbind"));
        page.setArguments(arguments);
        open(page);
        ((EditText) view(page, "phone")).setText(number);
        view(page, "bindbtn").performClick();
        until(() -> PlatformRoutes.lastCode(number) != null && dialog() != null);
        EditText code = (EditText) view(dialog(), "etcode");
        String right = PlatformRoutes.lastCode(number);
        // The wrong code differs from the right one in its first digit: a right code 012345 gets
        // 111111, any code not starting with 0 gets 000000.
        code.setText(right.startsWith("0") ? "111111" : "000000");
        // A refused code clears the field and shows a toast.
        until(() -> code.length() == 0);
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        code.setText(right);
        until(() -> shown() == null);
        assertEquals(number, decrypt(data(detail(user.getToken()), "mobile_encrypted")));
        // The new number is also stored encrypted in the fy_platform_login preferences under
        // login_mobile_chat_name.
        assertEquals(number, decrypt(RuntimeEnvironment.getApplication()
                .getSharedPreferences("fy_platform_login", 0).getString("login_mobile_chat_name", null)));
        assertEquals("bind0", game.get(game.size() - 1));
    }

    @Test
    public void aMinorsRealNameGoesOnToTheGuardianAndTheGuardiansConsent() throws Exception {
        wechatUser();
        UserCenterRealNameFragment page = open(new UserCenterRealNameFragment());
        TextView intro = (TextView) view(page, "textconent");
        until(() -> intro.length() > 0);
        // Birth dates are taken relative to today, 10 and 40 years back in yyyyMMdd form, so the
        // player stays a minor and the guardian an adult whenever the test runs.
        commit(page, "李小明", id(LocalDate.now().minusYears(10).format(BASIC_ISO_DATE)));
        until(() -> shown() instanceof FYUserCenterParerntRealNameFragment);
        commit(shown(), "李大明", id(LocalDate.now().minusYears(40).format(BASIC_ISO_DATE)));
        until(() -> shown() instanceof FYUserCenterRealNameCertificationFragment);
        Fragment consent = shown();
        // Confirming before ticking is refused; the tick is set by clicking fycheckboxrelayout,
        // and the flow then reports realName0 twice.
        view(consent, "msure").performClick();
        idle();
        assertEquals("请先阅读并同意儿童信息保护规则", ShadowToast.getTextOfLatestToast());
        view(consent, "fycheckboxrelayout").performClick();
        view(consent, "msure").performClick();
        until(() -> shown() == null);
        assertEquals(List.of("realName0", "realName0"), game);
    }

    @Test
    public void eachUnbindPageShowsTheBoundAccountAsksAndUnbinds() throws Exception {
        // An 8-character prefix of a random UUID keeps each linked account new; WeChat is the
        // login and QQ, TapTap and Douyin are bound to it, Douyin straight through PlatformRoutes.
        String id = UUID.randomUUID().toString().substring(0, 8);
        ServiceResponse login = call(l -> http().wechatLogin("wx" + id + ".1", l));
        String token = data(login, "token");
        assertEquals(0, call(l -> http().qqBind("qq" + id + ".1", token, l)).getStatus());
        assertEquals(0, call(l -> http().taptapBind("tt" + id + ".1", "mac", token, l)).getStatus());
        PlatformRoutes.bindDouyin(token, "dy" + id);
        signIn(login, "wechatlogin");
        UserCenterModel model = FYModelManager.getInstance().getUserCenterModel();
        // Each row holds the page, its avatar view, its nickname view, its unbind button and the
        // nickname the user-center model has for that link.
        Object[][] pages = {
                {new UnBindWeChatFragment(), "bindlogo", "bindtext", "bindbtn", model.getWechat_nickname()},
                {new UnBindQQFragment(), "bindlogo", "bindtext", "bindbtn", model.getQq_nickname()},
                {new UnBindTapTapFragment(), "bindlogo", "bindtext", "bindbtn", model.getTaptap_nickname()},
                {new UnBindDouyinFragment(), "douyinicon", "douyinnickname", "unbindbtn", model.getDouyin_nickname()}};
        for (Object[] p : pages) {
            Fragment page = open((Fragment) p[0]);
            assertFalse(((String) p[4]).isEmpty());
            assertEquals(p[4], ((TextView) view(page, (String) p[2])).getText().toString());
            View avatar = view(page, (String) p[1]);
            // The avatar is loaded asynchronously, so the test waits until the view's background
            // is a bitmap.
            until(() -> avatar.getBackground() instanceof BitmapDrawable);
            view(page, (String) p[3]).performClick();
            idle();
            // Confirming in the dialog unbinds and removes the page from the container.
            view(dialog(), "msure").performClick();
            until(() -> shown() == null);
        }
        // After the four unbinds every nickname in the detail is empty, and the stored login type
        // is empty too.
        JSONObject detail = new JSONObject(String.valueOf(detail(token).getDataValue("data")));
        for (String kind : new String[]{"wechat", "qq", "taptap", "douyin"}) {
            assertEquals("", detail.getString(kind + "_nickname"));
        }
        assertEquals("", FYLocalDataService.getInstance().getLoginType());
    }

    @Test
    public void accountDeletionPageLoadsTheServersPageAndItsBridgeAnswersEachAction() throws Exception {
        LoginModel user = wechatUser();
        WebLogoutFragment page = open(new WebLogoutFragment());
        WebView web = (WebView) view(page, "wb_content");
        // The page must load the server's deregistration page and show the web view.
        until(() -> (BASE + "/h5/deregistration").equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, web.getVisibility());
        // The bridge is the object registered on the web view as FYPlatformJSInterface.
        JsApi bridge = (JsApi) shadowOf(web).getJavascriptInterface("FYPlatformJSInterface");

        JSONObject params = new JSONObject(js(bridge, "getParams", null));
        assertEquals(user.getToken(), params.getString("token"));
        // getEncrypt must return the input encrypted with the app key, and getSign the same sign
        // FYSignUtils computes for the map passed as originalString.
        JSONObject encrypt = new JSONObject(js(bridge, "getEncrypt", new JSONObject().put("secureString", "13800000000")));
        assertEquals("13800000000", decrypt(encrypt.getString("encrypt")));
        Map<String, String> request = new HashMap<>();
        request.put("token", user.getToken());
        request.put("sign_nonce", "a1b2c3d4");
        JSONObject sign = new JSONObject(js(bridge, "getSign", new JSONObject().put("originalString", new JSONObject(request).toString())));
        assertEquals(FYSignUtils.sign(request, InitConfig.getInstance().getmAppKey()), sign.getString("sign"));

        // An unknown action gives no answer.
        assertNull(js(bridge, "noSuchAction", new JSONObject()));
        // hidenCloseButton with status 1 hides the close icon and closeWebView empties the
        // container; cancellationComplete finishes the host, drops the auto-login user and token
        // and reports logout0.
        js(bridge, "hidenCloseButton", new JSONObject().put("status", "1"));
        assertEquals(View.GONE, view(page, "iv_close").getVisibility());
        js(bridge, "closeWebView", null);
        idle();
        assertNull(shown());
        js(bridge, "cancellationComplete", null);
        assertTrue(host.isFinishing());
        assertFalse(FYLocalDataService.getInstance().isExistAutoLoginUser());
        assertNull(FYModelManager.getInstance().getLoginModel().getToken());
        assertEquals("logout0", game.get(game.size() - 1));
    }

    @Test
    public void anEndedSessionOrACoolingOffStopsThePageAndAShortCodeIsRefusedWithoutTheServer() throws Exception {
        // 3110617: the token is no longer valid
        FYModelManager.getInstance().setLoginModel(new Gson().fromJson("{\"token\":\"gone\"}", LoginModel.class));
        BindPhoneFragment page = open(new BindPhoneFragment());
        ((EditText) view(page, "phone")).setText(newPhone());
        // The refused session shows a toast and no code dialog, and leaves the host open.
        view(page, "bindbtn").performClick();
        until(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialog());
        assertFalse(host.isFinishing());

        // 3101611/3101612: the account is in its deregistration cooling-off
        LoginModel user = wechatUser();
        // A signed deregistration request puts a new account in cooling-off; sign is computed
        // after the token is added so it covers it. The same page's bind button then finishes the
        // host.
        Map params = http().baseParam();
        params.put("token", user.getToken());
        params.put("sign", FYSignUtils.sign(params, InitConfig.getInstance().getmAppKey()));
        post("/user/deregistration", params);
        view(page, "bindbtn").performClick();
        until(host::isFinishing);

        List<String> calls = new ArrayList<>();
        // The proxy records each call as its method name followed by its first argument; returning
        // null serves the listener's void callbacks.
        IReBindPhoneListener listener = (IReBindPhoneListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IReBindPhoneListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + args[0]);
                    return null;
                });
        // A two-digit code must be answered with exactly one call, VerifyVcodeFail, before any
        // server request.
        new ReBindPhoneController(listener).vcodeVerify(newPhone(), "12");
        assertEquals(1, calls.size());
        assertTrue(calls.get(0).contains("VerifyVcodeFail"));
    }

    private static HttpService http() {
        return HttpService.getInstance();
    }

    private static ServiceResponse call(Consumer<HttpServiceListener> request) throws InterruptedException {
        AtomicReference<ServiceResponse> answer = new AtomicReference<>();
        // The listener stores the answer in the reference and await waits for it, turning the
        // callback API into a direct return.
        request.accept(answer::set);
        return await(answer);
    }

    private static ServiceResponse post(String path, Map params) throws InterruptedException {
        // Sends raw params with FYVolley and converts the reply with getResponse, the same
        // conversion HttpService's own requests use.
        return call(l -> new FYVolley(1).request(BASE + path, params, (ok, body, info) -> l.result(http().getResponse(ok, body, info))));
    }

    private static ServiceResponse detail(String token) throws InterruptedException {
        return call(l -> http().userCenterDetail(token, l));
    }

    private static String data(ServiceResponse response, String key) throws JSONException {
        // Any non-zero status fails the test here, with the server's message as the failure text.
        assertEquals(response.getMessage(), 0, response.getStatus());
        return new JSONObject(String.valueOf(response.getDataValue("data"))).getString(key);
    }

    private static String decrypt(String encrypted) {
        return FYAESUtil.aesCBCEDecrypt(encrypted, InitConfig.getInstance().getmAppKey());
    }

    private static String newPhone() {
        // nextInt(90000000) plus 10000000 lies in 10000000..99999999, so the number always has 11
        // digits; 5 gives 13910000005.
        return "139" + (10000000 + new Random().nextInt(90000000));
    }

    /** An SMS code sent to the phone and verified, for a use ("login", "unbind", ...). */
    private static String verifyToken(String phone, String type) throws Exception {
        // The code is sent for the given use, then verified with the code the server recorded for
        // the phone.
        assertEquals(0, call(l -> http().vcodeSend(phone, type, l)).getStatus());
        return data(call(l -> http().vcodeVerify(phone, type, PlatformRoutes.lastCode(phone), l)), "verify_token");
    }

    /** Hands a login to the platform as the login pages do, and waits for the account's details. */
    private static LoginModel signIn(ServiceResponse login, String loginType) throws Exception {
        LoginModel model = new Gson().fromJson(String.valueOf(login.getDataValue("data")), LoginModel.class);
        // The model is cleared first so the wait below ends only once the details for this login
        // have loaded.
        FYModelManager.getInstance().setUserCenterModel(null);
        FYCallBackActionManager.getInstance().setLoginSuccessInfo(model, loginType);
        until(() -> FYModelManager.getInstance().getUserCenterModel().getWechat_nickname() != null);
        return model;
    }

    /** A new account signed in with WeChat (the sign-in stand-in's codes read "account.nonce"). */
    private static LoginModel wechatUser() throws Exception {
        return signIn(call(l -> http().wechatLogin("wx" + UUID.randomUUID() + ".1", l)), "wechatlogin");
    }

    private <T extends Fragment> T open(T page) {
        // replace drops any earlier page, and idle lets the commit and the page's first work run.
        host.getFragmentManager().beginTransaction().replace(FYResUtils.getId("content"), page).commit();
        idle();
        return page;
    }

    private Fragment shown() {
        return host.getFragmentManager().findFragmentById(FYResUtils.getId("content"));
    }

    private DialogFragment dialog() {
        // Code dialogs and confirmations are found under the empty tag.
        return (DialogFragment) host.getFragmentManager().findFragmentByTag("");
    }

    private static View view(Fragment fragment, String id) {
        return fragment.getView().findViewById(FYResUtils.getId(id));
    }

    private static void commit(Fragment page, String name, String idNo) {
        ((EditText) view(page, "namecode")).setText(name);
        ((EditText) view(page, "cardcode")).setText(idNo);
        view(page, "commitbtn").performClick();
    }

    /** Calls the bridge as a page's dsBridge.call would; the answer, or null when it gives none. */
    private static String js(JsApi bridge, String action, JSONObject data) throws JSONException {
        AtomicReference<String> answer = new AtomicReference<>();
        JSONObject call = new JSONObject().put("action", action);
        if (data != null) {
            call.put("data", data);
        }
        // The answer is read as soon as asynHandler returns, so an answer given later reads as
        // null.
        bridge.asynHandler(call.toString(), answer::set);
        return answer.get();
    }
}
