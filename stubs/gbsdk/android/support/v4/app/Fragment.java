package gbsdk.android.support.v4.app;

/**
 * Stand-in for the relocated support-library Fragment (outside code; the support library can't be
 * had here). It is the platform fragment under the relocated name.
 */
public class Fragment extends android.app.Fragment {
}
