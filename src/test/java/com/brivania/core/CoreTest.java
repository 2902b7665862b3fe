/*
 * These two Robolectric checks cover core utilities. The first checks that FYAPP already reports
 * an activity as the top one from inside that activity's own onCreate, for each new activity. The
 * second checks that both signing helpers and the AES helpers produce fixed, known outputs for one
 * parameter map and key. It also checks that decrypting with a different key yields null.
 */
package com.brivania.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;

import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYAESUtil;
import com.brivania.core.utils.FYSignUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    public static class FirstTouchActivity extends Activity {
        Activity seenInOnCreate;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This is read during onCreate, before start and resume, so only a top activity
            // recorded at creation passes.
            seenInOnCreate = FYAPP.getInstance().getTopActivity();
        }
    }

    @Test
    public void fyappKnowsTheActivityInsideItsOnCreate() {
        FirstTouchActivity activity = Robolectric.buildActivity(FirstTouchActivity.class).create().get();
        assertSame(activity, activity.seenInOnCreate);
        // A second instance checks that the top activity moves to the newest one instead of
        // staying on the first.
        FirstTouchActivity second = Robolectric.buildActivity(FirstTouchActivity.class).create().get();
        assertSame(second, second.seenInOnCreate);
    }

    @Test
    public void signAndAesAgreeWithKnownDigests() {
        String key = "demoAppKey0123456789abcdef";
        // Keys are inserted out of order, and the expected digests require them in sorted order:
        // a, b, c.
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
        // A wrong key must make decryption return null; if it throws instead, the test fails.
        assertNull(FYAESUtil.aesCBCEDecrypt(cipher, "another key 0123456789"));
    }
}
