package gbsdk.common.host;

/** Deep links opened into the game: no host module registers a link handler in this build. */
public final class OpenUrlHandler {
    public static final OpenUrlHandler INSTANCE = new OpenUrlHandler();

    private OpenUrlHandler() {
    }

    /** Whether the link was handled. */
    public boolean handleOpenURL(String url) {
        // Always false; the url is never read, so null is accepted too.
        return false;
    }
}
