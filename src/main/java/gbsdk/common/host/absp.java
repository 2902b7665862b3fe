package gbsdk.common.host;

/** Host settings; AK: whether the data-link switch is to be requested (off in this build). */
public final class absp {
    public static final absp AD = new absp();

    private final Switches switches = new Switches();

    private absp() {
    }

    public Switches dK() {
        return switches;
    }

    public static final class Switches {
        public boolean AK;
    }
}
