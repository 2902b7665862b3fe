package sdk.privacy.internal.url;

import com.brivania.core.manager.FYCUrlService;

/**
 * The address of the protocol page; in the dev environment the host comes from the settings'
 * dev URL map (key "FYPR_URL").
 */
public class ProtocolUrlProvider {
    private static final String PR_PRO_URL = "https://protocol.privacyhost.example";
    private static final String PR_SIT_URL = "https://sit-protocol.privacyhost.example";
    private static final String PR_DEV_URL = "http://protocol.devhost.example";
    private static final String PROTOCOL_PATH = "/fypr/protocol";
    private static ProtocolUrlProvider instance;

    public static ProtocolUrlProvider getInstance() {
        if (instance == null) {
            instance = new ProtocolUrlProvider();
        }
        return instance;
    }

    public String getProtocolUrl() {
        // getBaseURL picks the host for the current environment, and FYPR_URL overrides the dev
        // one. The path is appended, so a host must not end in a slash.
        return FYCUrlService.getInstance().getBaseURL("FYPR_URL", PR_DEV_URL, PR_SIT_URL, PR_PRO_URL) + PROTOCOL_PATH;
    }
}
