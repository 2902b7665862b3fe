package np;

import android.content.Context;

/**
 * Stand-in for the app-protection signature check that a repackaging tool puts in front of the
 * guarded screens (the tool's own code can't be had). It holds no release key and refuses every
 * app: the callers then end the process with System.exit(0). Only a test's own Robolectric shadow
 * lets a screen start past it.
 */
public final class AppSignatureVerifier {

    private AppSignatureVerifier() {
    }

    public static boolean verify(Context context) {
        return false;
    }

    public static boolean verifySignature(Context context) {
        return false;
    }
}
