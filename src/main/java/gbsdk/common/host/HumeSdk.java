package gbsdk.common.host;

/** The reader of the APK channel block (see ApkChannelInfo). */
public final class HumeSdk {
    private static final String VERSION = "1.0.0";

    private HumeSdk() {
    }

    /**
     * Returns the fixed VERSION constant; nothing read from the APK changes it.
     */
    public static String getVersion() {
        return VERSION;
    }
}
