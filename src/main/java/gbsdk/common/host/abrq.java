package gbsdk.common.host;

/** The last settings answer of the host backend (the init switches), as received. */
public final class abrq {
    public static volatile String Ak;

    private abrq() {
    }
}
