package com.bytedance.ttgame.tob.common.host;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import np.AppSignatureVerifier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the signature check pass, only in the tests that name this shadow; and waits for work that
 * the host does on its own threads (stand-in server calls) and then posts to the main thread.
 */
@Implements(AppSignatureVerifier.class)
public class ShadowAppSignatureVerifier {

    @Implementation
    public static boolean verify(Context context) {
        return true;
    }

    @Implementation
    public static boolean verifySignature(Context context) {
        return true;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
