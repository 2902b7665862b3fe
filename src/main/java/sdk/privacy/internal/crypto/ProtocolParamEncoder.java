package sdk.privacy.internal.crypto;

import android.net.Uri;
import android.util.Base64;

import com.brivania.core.utils.FYStringUtils;
import com.brivania.privacy.bean.FYPRInitInfo;

import java.nio.charset.StandardCharsets;

/**
 * Builds the query of a protocol link: "p=" and the URL-safe Base64 of
 * "app_id=..&channel_id=..&index=N", so the protocol page knows the game and which of its
 * protocols (numbered from 1) to show.
 */
public class ProtocolParamEncoder {
    private static ProtocolParamEncoder instance;

    public static ProtocolParamEncoder getInstance() {
        if (instance == null) {
            instance = new ProtocolParamEncoder();
        }
        return instance;
    }

    public String encode(String index) {
        // Values are percent-encoded here. For example, app_id 12, channel_id 3 and index "2" give
        // "app_id=12&channel_id=3&index=2".
        String plain = new Uri.Builder()
                .appendQueryParameter("app_id", FYStringUtils.clearNull(FYPRInitInfo.getInstance().getAppId()))
                .appendQueryParameter("channel_id", FYStringUtils.clearNull(FYPRInitInfo.getInstance().getChannelId()))
                .appendQueryParameter("index", index)
                .build().getEncodedQuery();
        // URL-safe alphabet, with no padding and no line breaks, so the value needs no further
        // escaping inside a link.
        return "p=" + Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
