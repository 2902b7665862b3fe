package sdk.privacy.internal.url;

import com.brivania.core.manager.FYCUrlService;
import com.brivania.core.utils.FYStringUtils;

import java.util.Map;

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
        String environmentType = FYCUrlService.getInstance().getEnvironmentType();
        String baseURL;
        if ("dev".equals(environmentType)) {
            Map<String, String> devURLMap = FYCUrlService.getInstance().getDevURLMap();
            String devURL = devURLMap == null ? null : devURLMap.get("FYPR_URL");
            baseURL = FYStringUtils.isEmpty(devURL) ? PR_DEV_URL : devURL;
        } else if ("sit".equals(environmentType)) {
            baseURL = PR_SIT_URL;
        } else {
            baseURL = PR_PRO_URL;
        }
        return baseURL + PROTOCOL_PATH;
    }
}
