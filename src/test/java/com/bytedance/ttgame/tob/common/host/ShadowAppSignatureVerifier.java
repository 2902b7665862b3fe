package com.bytedance.ttgame.tob.common.host;

import android.content.Context;

import np.AppSignatureVerifier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Lets the signature check pass, only in the tests that name this shadow. */
@Implements(AppSignatureVerifier.class)
public class ShadowAppSignatureVerifier {

    /**
     * Always true, so code gated on the signature runs on; the context is never read, so null also
     * passes.
     */
    @Implementation
    public static boolean verify(Context context) {
        return true;
    }

    @Implementation
    public static boolean verifySignature(Context context) {
        return true;
    }
}
