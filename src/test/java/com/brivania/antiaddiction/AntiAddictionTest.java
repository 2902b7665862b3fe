/*
 * These are Robolectric end-to-end tests of the anti-addiction flow. setUp starts the backend,
 * fixes the backend's clock and clears the online-check singleton. It also builds a host Activity
 * and records each login-check and online-check status in its own list. Each test drives the SDK,
 * waits with until, and creates the screens the SDK starts through started(). It then asserts the
 * recorded statuses: 0 for a pass, 10001 for a failed login check, 10002 for being taken offline.
 */
package com.brivania.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.until;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.brivania.antiaddiction.businiss.FYRealNameActivity;
import com.brivania.antiaddiction.businiss.certification.FYRealNameCertificationFragment;
import com.brivania.antiaddiction.businiss.parentrealname.FYGuardianRealNameFragment;
import com.brivania.antiaddiction.config.Const;
import com.brivania.antiaddiction.listener.FYHealthListener;
import com.brivania.antiaddiction.manager.FYANCallbackManager;
import com.brivania.antiaddiction.manager.FYANConfigManager;
import com.brivania.antiaddiction.manager.FYANLoginCheckManager;
import com.brivania.antiaddiction.manager.FYANOnlineCheckManager;
import com.brivania.antiaddiction.manager.FYModelManger;
import com.brivania.antiaddiction.manager.FYRealNameFragmentManager;
import com.brivania.antiaddiction.model.FYANHealthResponse;
import com.brivania.antiaddiction.model.FYCheckHealthUserInfo;
import com.brivania.antiaddiction.model.FYHealthServerResponse;
import com.brivania.antiaddiction.navigater.FYANNavigater;
import com.brivania.antiaddiction.service.HttpService;
import com.brivania.antiaddiction.webview.FYWebViewActivity;
import com.brivania.core.manager.FYServerConfigManager;
import com.brivania.core.utils.FYResUtils;
import com.bytedance.ttgame.tob.common.host.ShadowAppSignatureVerifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.backend.AntiAddictionRoutes;
import standin.backend.StandInServer;
import testsupport.TestSupport;

/**
 * Both shadows apply to every test here; AntiAddictionRoutes.clock is the backend's own fixed
 * clock, separate from the looper time that LooperServerTime reports to the SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppSignatureVerifier.class, AntiAddictionTest.LooperServerTime.class})
public class AntiAddictionTest {

    /** Server time on the looper's clock, so the online check's interval rule sees its minutes pass. */
    @Implements(FYServerConfigManager.class)
    public static class LooperServerTime {
        @Implementation
        protected String getServerTime() {
            // This returns whole seconds, as a decimal string, from Robolectric's system clock,
            // which idleFor advances; a wall clock would not move during idleFor.
            return String.valueOf(ShadowSystem.currentTimeMillis() / 1000);
        }
    }

    // at() and idAged read times in this zone, so the results do not depend on the machine's
    // default zone.
    private static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");
    /** Waits move the looper's clock: the SDK's delays and the online check's timer run on it. */
    private static final Duration STEP = Duration.ofMillis(500);
    // Statuses passed to loginCheckCallback, in arrival order; the until conditions poll this
    // list.
    private final List<Integer> login = new ArrayList<>();
    private final List<Integer> online = new ArrayList<>();
    // Host screen; tip() looks up the SDK's dialog in its fragment manager.
    private Activity game;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AntiAddictionRoutes.clock = at("2025-06-06T20:30"); // a Friday, inside minors' hour
        // each test runs on a new main looper: the online check's timer starts over
        Field timer = FYANOnlineCheckManager.class.getDeclaredField("instance");
        timer.setAccessible(true);
        // The field is static, so the target is null; clearing it drops the previous test's
        // manager together with its timer.
        timer.set(null, null);
        // setup() takes the activity through create, start, resume and visible, so it is a live
        // host for dialogs.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // This replaces any earlier listener; pay alerts are ignored because no test here makes a
        // purchase.
        FYANCallbackManager.getInstance().setCallBack(new FYHealthListener() {
            @Override
            public void loginCheckCallback(FYANHealthResponse response) {
                login.add(response.getStatus());
            }

            @Override
            public void onlineCheckCallback(FYANHealthResponse response) {
                online.add(response.getStatus());
            }

            @Override
            public void showPayAlertCallback(FYANHealthResponse response) {
            }
        });
    }

    @Test
    public void configIsFetchedAndItsPageOpensInTheWebView() throws Exception {
        // The cached config is cleared first, so the wait below can only pass once initConfig has
        // fetched and stored a new one with a ping interval of 60.
        FYModelManger.getInstance().setInitConfig(null);
        FYANConfigManager.getInstance().initConfig();
        until(() -> FYModelManger.getInstance().getInitConfig().getPing_interval() == 60, STEP);

        String url = FYModelManger.getInstance().getInitConfig().getProblem_url();
        FYANNavigater.openBrowser(url);
        ViewGroup content = started(FYWebViewActivity.class).findViewById(android.R.id.content);
        // The WebView is the first child of the content view, and it must have loaded exactly the
        // problem_url from the fetched config.
        assertEquals(url, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void unverifiedChildGoesThroughPlayerGuardianAndConsentPagesToAPass() throws Exception {
        FYANLoginCheckManager.getInstance().checkHealth("child-1");
        FYRealNameActivity page = started(FYRealNameActivity.class);
        // For a player the server has not verified, the SDK starts FYRealNameActivity with the
        // intent extra type 20.
        assertEquals(20, page.getIntent().getIntExtra("type", 0));

        submit(page, "王小明", idAged(10)); // under 14: the guardian page follows
        until(() -> page(page) instanceof FYGuardianRealNameFragment, STEP);
        // asked for again while it is up, after the screen saved its state (the app went to the background)
        new Instrumentation().callActivityOnSaveInstanceState(page, new Bundle());
        Fragment first = page(page);
        // The page that is already showing is requested again, reusing the shown fragment's own
        // status and message arguments.
        FYRealNameFragmentManager.getInstance().switchPage(first.getArguments().getInt(Const.businessStatus),
                Const.GUARDIAN_NAME_VERIFICATION_PAGE, first.getArguments().getString(Const.MSG));
        // The wait needs a new fragment instance rather than the old one kept, hence the identity
        // check against first.
        until(() -> page(page) != first && page(page) instanceof FYGuardianRealNameFragment, STEP);
        submit(page, "王大明", idAged(40));
        until(() -> page(page) instanceof FYRealNameCertificationFragment, STEP);

        page.findViewById(id("fychecklayout")).performClick(); // agree to the rules
        page.findViewById(id("msure")).performClick();
        // Status 0 is a passing login check, and the real-name screen must then be finishing.
        until(() -> login.contains(0), STEP);
        assertTrue(page.isFinishing());
    }

    @Test
    public void childWithoutGuardianGetsTheGuardianPageWhichRechecksToAPass() throws Exception {
        // The player is verified as 12 with no guardian, so the login check opens the real-name
        // screen with type 70, the guardian form.
        verify("child-2", idAged(12));
        FYANLoginCheckManager.getInstance().checkHealth("child-2");
        FYRealNameActivity page = started(FYRealNameActivity.class);
        assertEquals(70, page.getIntent().getIntExtra("type", 0));

        // Only the guardian's details are entered, and the check that follows passes.
        submit(page, "李大明", idAged(40));
        until(() -> login.contains(0), STEP);
        assertTrue(page.isFinishing());
    }

    @Test
    public void minorOutsideHoursGetsTheTipAndFailsTheLoginCheck() throws Exception {
        AntiAddictionRoutes.clock = at("2025-06-09T10:00"); // Monday
        // The clock was moved first because idAged computes the birth date from it, so the player
        // is 16 on the backend's date.
        verify("teen-1", idAged(16));
        FYANLoginCheckManager.getInstance().checkHealth("teen-1");
        until(() -> tip() != null, STEP);
        tip().getDialog().findViewById(id("msure")).performClick();
        // Confirming the tip must produce exactly one login callback, a failure.
        assertEquals(Arrays.asList(10001), login);
    }

    @Test
    public void serverErrorFailsTheLoginCheck() throws Exception {
        FYANLoginCheckManager.getInstance().checkHealth(""); // the server refuses a missing union_id
        // Any first callback ends the wait, and the list must then hold only the failure status.
        until(() -> !login.isEmpty(), STEP);
        assertEquals(Arrays.asList(10001), login);
    }

    @Test
    public void onlineCheckTakesTheMinorOfflineWhenHoursEndAndStops() throws Exception {
        verify("teen-2", idAged(16));
        FYANLoginCheckManager.getInstance().checkHealth("teen-2");
        until(() -> login.contains(0), STEP); // a pass starts the online check
        // The backend clock moves past the end of the allowed hour, while the looper clock keeps
        // advancing inside until.
        AntiAddictionRoutes.clock = at("2025-06-06T21:05");

        until(() -> tip() != null, STEP); // a ping answers 4
        tip().getDialog().findViewById(id("msure")).performClick();
        // Exactly one online callback, status 10002, after the tip is confirmed.
        assertEquals(Arrays.asList(10002), online);
        // Eight half-minute steps cover four minutes of looper time; each sleep gives work on
        // other threads real time to finish.
        for (int i = 0; i < 8; i++) { // a running check would ping every minute
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            Thread.sleep(100);
        }
        assertNull(tip()); // stopped: no more pings
    }

    private static Clock at(String time) {
        // Every now() on a fixed clock returns the same instant, so backend time changes only when
        // a test assigns a new clock; for example, "T21:05" reads as 21:05 China time.
        return Clock.fixed(LocalDateTime.parse(time).atZone(CHINA).toInstant(), CHINA);
    }

    /** An ID number (valid check digit) of someone who turned `years` on the server's date. */
    private static String idAged(int years) {
        // With years 10, the birth date is ten years before the backend's current day, same month
        // and day, written as yyyyMMdd for TestSupport.id.
        return TestSupport.id(LocalDate.now(AntiAddictionRoutes.clock).minusYears(years).format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    /** Real-name verifies a player through the SDK's own request. */
    private static void verify(String unionId, String idNumber) throws Exception {
        FYCheckHealthUserInfo info = new FYCheckHealthUserInfo();
        info.setUnionId(unionId);
        info.setIdentityName("赵小明");
        info.setIdentityNo(idNumber);
        // A one-element array lets the lambda store the answer while until polls it from the test
        // thread.
        FYHealthServerResponse[] answer = new FYHealthServerResponse[1];
        HttpService.getInstance().checkCertificationPlayer(info, response -> answer[0] = response);
        until(() -> answer[0] != null, STEP);
        // The test stops here unless the backend accepted the verification with status 0.
        assertEquals(0, answer[0].getStatus());
    }

    /** The screen the SDK started, created as the system would. */
    private static <T extends Activity> T started(Class<T> type) throws InterruptedException {
        // peek waits without consuming the intent; get then removes it, so the next started() sees
        // the following start.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, STEP);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the SDK's own intent, so its extras, such as type, reach it;
        // idle() then runs the work its startup posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void submit(Activity page, String name, String idNumber) {
        ((EditText) page.findViewById(id("namecode"))).setText(name);
        ((EditText) page.findViewById(id("cardcode"))).setText(idNumber);
        page.findViewById(id("commitbtn")).performClick();
    }

    private static Fragment page(Activity activity) {
        // The real-name pages are fragments in the container whose id is named "content".
        return activity.getFragmentManager().findFragmentById(id("content"));
    }

    private DialogFragment tip() {
        // The SDK's tip dialog carries an empty tag in the host's fragment manager; null means no
        // tip is showing.
        return (DialogFragment) game.getFragmentManager().findFragmentByTag("");
    }

    // Resource ids are looked up by name at run time through FYResUtils.
    private static int id(String name) {
        return FYResUtils.getId(name);
    }
}
