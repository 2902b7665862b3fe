package np;

import android.content.Context;

/**
 * Stand-in for the app-protection signature check, which can't be had here. The real check compares
 * the app's signing certificate with the release key; this stand-in holds no release key, so it
 * refuses every app (its callers then end the process with System.exit(0)). Nothing in the main
 * code, the settings or stubs/ lets an app pass: only a test's own Robolectric shadow of this class
 * does, for that test alone.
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
