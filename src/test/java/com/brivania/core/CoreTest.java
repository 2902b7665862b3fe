package com.brivania.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.brivania.core.base.FYAPP;
import com.brivania.core.networkservice.FYNetErrorResponse;
import com.brivania.core.service.NetworkRequestService;
import com.brivania.core.utils.FYAESUtil;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYResUtils;
import com.brivania.core.utils.FYSignUtils;
import com.brivania.core.volley.FYVolley;
import com.brivania.core.widget.FYSmallPoPDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    public static class FirstTouchActivity extends Activity {
        Activity seenInOnCreate;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            seenInOnCreate = FYAPP.getInstance().getTopActivity();
        }
    }

    @Test
    public void fyappKnowsTheActivityInsideItsOnCreate() {
        FirstTouchActivity activity = Robolectric.buildActivity(FirstTouchActivity.class).create().get();
        assertSame(activity, activity.seenInOnCreate);
        FirstTouchActivity second = Robolectric.buildActivity(FirstTouchActivity.class).create().get();
        assertSame(second, second.seenInOnCreate);
    }

    @Test
    public void smallDialogShowsItsTextAndAnswersTheSureButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] clicked = new String[1];
        FYSmallPoPDialog dialog = new FYSmallPoPDialog();
        dialog.setContentStr("内容");
        dialog.setOnContinueCancelClick(new FYSmallPoPDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String type) {
                clicked[0] = type;
            }

            @Override
            public void onCancelClicked(String cancel) {
                clicked[0] = cancel;
            }
        });
        dialog.show(activity.getFragmentManager(), "");
        shadowOf(Looper.getMainLooper()).idle();
        TextView content = dialog.getDialog().findViewById(FYResUtils.getId("content"));
        assertEquals("内容", content.getText().toString());
        dialog.getDialog().findViewById(FYResUtils.getId("msure")).performClick();
        assertEquals("msure", clicked[0]);
    }

    @Test
    public void signAndAesAgreeWithKnownDigests() {
        String key = "demoAppKey0123456789abcdef";
        Map<String, Object> params = new HashMap<>();
        params.put("b", 2L);
        params.put("a", "x y");
        params.put("c", null);
        params.put("sign", "left out");
        // md5("a=x y&b=2&c=&" + key) and md5("a=x y&b=2&c=&key=" + key)
        assertEquals("a79261a4ba247eb6cb21e117c3aca8d4", FYSignUtils.sign(params, key));
        assertEquals("3a7828731ccca585dc8795814c4bfc97", FYSignUtils.signV2(params, key));

        // AES-128-CBC, key and IV "demoAppKey012345", PKCS5, Base64
        String cipher = "83+TPxMbziBaqWg4agrftr/GutjsarCIqS+mXKiecEw=";
        assertEquals(cipher, FYAESUtil.aesCBCEncrypt("110101200001011234", key));
        assertEquals("110101200001011234", FYAESUtil.aesCBCEDecrypt(cipher, key));
        assertNull(FYAESUtil.aesCBCEDecrypt(cipher, "another key 0123456789"));
    }

    @Test
    public void lookupsGiveNullOrZeroForBadInput() {
        assertNull(FYJSONUtils.jsonToJSONObject(null));
        assertNull(FYJSONUtils.jsonToJSONObject("<html>"));
        assertEquals(0, FYResUtils.getId("no_such_view_here"));
        assertNotEquals(0, FYResUtils.getLayoutId("fyp_sm_dialog"));
    }

    @Test
    public void postJsonArrivesSignedAsTheServerChecksIt() throws Exception {
        StandInServer.start();
        StandInServer.route("/core-test/echo", new StandInServer.Route() {
            @Override
            public String answer(Map<String, String> params, String body) {
                boolean signed = FYSignUtils.signV2(params, "k0123456789abcdef").equals(params.get("sign"));
                return "{\"signed\":" + signed + ",\"name\":\"" + params.get("name") + "\"}";
            }
        });
        Map<String, Object> params = new HashMap<>();
        params.put("channel_id", 7L);
        params.put("name", "张三");
        params.put("sign", FYSignUtils.signV2(params, "k0123456789abcdef"));
        final Object[] result = new Object[3];
        new NetworkRequestService().postJson("http://127.0.0.1:" + StandInServer.PORT + "/core-test/echo", params,
                new HashMap<String, String>(), new NetworkRequestService.NetworkResponseHandler() {
                    @Override
                    public void onResponse(boolean ok, String data, Map netInfo) {
                        result[0] = ok;
                        result[1] = data;
                        result[2] = netInfo;
                    }
                });
        waitFor(result);
        assertEquals(true, result[0]);
        assertEquals("{\"signed\":true,\"name\":\"张三\"}", result[1]);
        assertEquals(200, new FYNetErrorResponse((Map) result[2], false).getNetCode());
    }

    @Test
    public void volleyFailureReachesTheMainThreadWithTheErrorMap() throws Exception {
        final Object[] result = new Object[3];
        new FYVolley(1).request("http://127.0.0.1:9/closed", new HashMap<>(), new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String response, Map netInfo) {
                result[0] = isSuccess;
                result[1] = netInfo;
                result[2] = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        waitFor(result);
        assertFalse((Boolean) result[0]);
        assertEquals(true, result[2]);
        FYNetErrorResponse error = new FYNetErrorResponse((Map) result[1], false);
        assertEquals(-1, error.getNetCode());
        assertEquals("网络连接失败，请检查网络后重试", error.getDataValue());
        assertEquals("网络异常，请稍后重试", new FYNetErrorResponse(null, false).getDataValue());
    }

    /** Volley answers on the (paused) main looper: idle it until the callback has run. */
    private static void waitFor(Object[] result) throws InterruptedException {
        for (int i = 0; i < 200 && result[result.length - 1] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
