package gbsdk.common.host;

/** The last settings answer of the host backend (the init switches), as received. */
public final class SettingsResponse {
    /**
     * Holds the raw text, including refused or malformed answers; null until an answer arrives.
     */
    public static volatile String latest;

    private SettingsResponse() {
    }
}
