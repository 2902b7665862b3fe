package gbsdk.common.host;

/**
 * Host settings; requestDataLinkSwitch: whether the data-link switch is to be requested (off in
 * this build).
 */
public final class HostSwitchSettings {
    public static final HostSwitchSettings INSTANCE = new HostSwitchSettings();

    private final Switches switches = new Switches();

    private HostSwitchSettings() {
    }

    public Switches getSwitches() {
        return switches;
    }

    public static final class Switches {
        /**
         * Defaults to false, and nothing here sets it.
         */
        public boolean requestDataLinkSwitch;
    }
}
