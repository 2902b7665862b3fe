/*
 * Drives FYPrivacy's consent flow under Robolectric. Each test first seeds ConsentRecorder with a
 * saved agreement, or leaves it unset, then starts the flow either through start with an
 * FYPRStartInfo or through the JSON bridge. It then checks which dialog page is attached to
 * MainActivity and which responses arrive. The helpers share the activity built in setUp and the
 * results list that the start callback fills, and every interaction is followed by idle so that
 * posted main-looper work has run before anything is asserted. In these tests an agreement reports
 * status 1 and a refusal sends status 2 over the bridge.
 */
package com.brivania.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.idle;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.widget.TextView;

import com.brivania.core.utils.FYResUtils;
import com.brivania.privacy.bean.FYPRPermissionInfo;
import com.brivania.privacy.bean.FYPRResponse;
import com.brivania.privacy.bean.FYPRStartInfo;
import com.brivania.privacy.page.FYPRAuthorityPage;
import com.brivania.privacy.page.FYPRComFigPage;
import com.dalmenex.adtracking_obdavex3.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdk.privacy.internal.consent.ConsentRecorder;

@RunWith(RobolectricTestRunner.class)
public class FYPrivacyTest {
    /**
     * Built fresh for each test in setUp; shown searches only this activity's fragment manager, so
     * a page attached anywhere else reads as null.
     */
    private Activity activity;
    /**
     * Receives every FYPRResponse passed to the callback that start registers; tests read index 0
     * as the first report and treat an empty list as nothing reported yet.
     */
    private final List<FYPRResponse> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Uses a fixed app id 10001, channel 1 and two protocol titles, plus one permission entry per
     * argument whose description is "用于" followed by the type, e.g. CAMERA gives
     * "用于android.permission.CAMERA", which the authority page test expects verbatim; with no
     * arguments the permission list is empty.
     */
    private void start(String... permissions) {
        FYPRStartInfo info = new FYPRStartInfo();
        info.setAppId("10001");
        info.setChannelId("1");
        info.setProtocolTitles(new ArrayList<>(Arrays.asList("用户协议", "隐私政策")));
        ArrayList<FYPRPermissionInfo> list = new ArrayList<>();
        for (String type : permissions) {
            FYPRPermissionInfo p = new FYPRPermissionInfo();
            p.setType(type);
            p.setDesc("用于" + type);
            list.add(p);
        }
        info.setPermissionInfos(list);
        FYPrivacy.getInstance().start(info, results::add);
        idle();
    }

    /**
     * Returns the first fragment of the class that is currently added, skipping ones still listed
     * but no longer added, or null when none is, which tests use to assert that a page has closed.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Resolves the view id by name through FYResUtils and clicks it inside the page's dialog, so
     * the page must be showing; idle then lets the resulting dismissal or callback run.
     */
    private void click(DialogFragment page, String id) {
        page.getDialog().findViewById(FYResUtils.getId(id)).performClick();
        idle();
    }

    @Test
    public void savedAgreementForCurrentVersionReportsAtOnceAndCheckAuthShowsItAgain() {
        // "1" is the version that agreeing stores (see
        // agreeWithoutPermissionsSavesAndReportsAgreed), so this saved agreement lets start report
        // status 1 at once without opening a dialog.
        ConsentRecorder.getInstance().saveAgreement(true, "1");
        start();
        assertEquals(1, results.get(0).getStatus());
        assertNull(shown(FYPRComFigPage.class));

        // checkAuth through the bridge opens the consent page again even though the agreement for
        // the current version stands.
        FYPrivacy.getInstance().bridgeCallFunc("checkAuth", "");
        idle();
        assertNotNull(shown(FYPRComFigPage.class));
    }

    @Test
    public void withoutAgreementForThisVersionTheDialogLinksEachProtocol() throws Exception {
        // An agreement saved for "0" does not match the current version, so the dialog opens and
        // nothing is reported yet.
        ConsentRecorder.getInstance().saveAgreement(true, "0");
        start();
        assertTrue(results.isEmpty());
        FYPRComFigPage page = shown(FYPRComFigPage.class);
        TextView links = page.getDialog().findViewById(FYResUtils.getId("tv_content2"));
        Spanned text = (Spanned) links.getText();
        // One clickable span per protocol title; the second span covers "《隐私政策》", the second title
        // wrapped in title marks.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        assertTrue(text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString().contains("《隐私政策》"));

        // Clicking the second span starts an activity whose URL is a fixed base plus parameter p;
        // p is URL-safe Base64 of a query whose index is 2 for spans[1], so protocol indexes count
        // from 1.
        spans[1].onClick(links);
        Uri url = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals("http://127.0.0.1:18573/fypr/protocol", url.toString().substring(0, url.toString().indexOf('?')));
        String query = new String(Base64.decode(url.getQueryParameter("p"), Base64.URL_SAFE));
        assertEquals("app_id=10001&channel_id=1&index=2", query);
    }

    @Test
    public void agreeWithoutPermissionsSavesAndReportsAgreed() {
        start();
        // With no permissions requested, the sure button agrees at once: status 1, the agreement
        // stored for "1", and the page closed.
        click(shown(FYPRComFigPage.class), "zoom_sure");
        assertEquals(1, results.get(0).getStatus());
        assertTrue(ConsentRecorder.getInstance().hasAgreed("1"));
        assertNull(shown(FYPRComFigPage.class));
    }

    @Test
    public void agreeWithPermissionsRequestsThemOnTheAuthorityPageThenReportsAgreed() {
        // With one permission, agreeing only moves on to the authority page; no response is
        // reported until the permission request finishes.
        start(Manifest.permission.CAMERA);
        click(shown(FYPRComFigPage.class), "zoom_sure");
        assertTrue(results.isEmpty());
        FYPRAuthorityPage page = shown(FYPRAuthorityPage.class);
        TextView list = page.getDialog().findViewById(FYResUtils.getId("tv_permissions"));
        assertEquals("用于" + Manifest.permission.CAMERA, list.getText().toString());

        click(page, "zoom_sure");
        // The sure button on the authority page starts a request for result on the activity, and
        // its request code is fed back into the page's permission callback.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        // Even a denied camera permission ends with status 1 and closes the page, so the reported
        // status follows the agreement and not the grant.
        page.onRequestPermissionsResult(request.requestCode, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(1, results.get(0).getStatus());
        assertNull(shown(FYPRAuthorityPage.class));
    }

    @Test
    public void disagreeSavesRefusalAndTheBridgeHearsStatusTwoAsJson() throws Exception {
        // Saving "0" keeps the consent dialog from being skipped, and lets the test show that a
        // refusal overwrites an earlier agreement.
        ConsentRecorder.getInstance().saveAgreement(true, "0");
        List<String> heard = new ArrayList<>();
        // bridgeDoInit reads the start info from JSON; the listener records method and content
        // joined by one space.
        FYPrivacy.getInstance().bridgeDoInit("{\"appId\":\"10001\",\"protocolTitles\":[\"用户协议\",\"\"]}",
                (method, content) -> heard.add(method + " " + content));
        idle();
        click(shown(FYPRComFigPage.class), "zoom_cancel");
        assertEquals(1, heard.size());
        assertTrue(heard.get(0).startsWith("FYPRAuthCallback "));
        // substring(17) drops "FYPRAuthCallback " (16 characters plus the space), leaving the JSON
        // payload, whose status is 2 for a refusal.
        assertEquals(2, new JSONObject(heard.get(0).substring(17)).getInt("status"));
        // Cancelling stores a refusal: hasAgreed("0") is false although "0" had been saved as
        // agreed before.
        assertFalse(ConsentRecorder.getInstance().hasAgreed("0"));
        assertNull(shown(FYPRComFigPage.class));
    }

    @Test
    public void bridgeWithBadJsonStartsNothing() {
        List<String> heard = new ArrayList<>();
        // Malformed JSON neither calls the listener nor opens the consent page.
        FYPrivacy.getInstance().bridgeDoInit("{appId:", (method, content) -> heard.add(content));
        idle();
        assertTrue(heard.isEmpty());
        assertNull(shown(FYPRComFigPage.class));
    }
}
