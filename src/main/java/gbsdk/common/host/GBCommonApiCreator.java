/*
 * A factory that returns a new BaseChannel as the GBCommonApi implementation on each create call.
 */
package gbsdk.common.host;

import com.bytedance.ttgame.tob.common.host.api.GBCommonApi;
import com.bytedance.ttgame.tob.common.host.main.BaseChannel;

public class GBCommonApiCreator {
    public GBCommonApi create() {
        return new BaseChannel();
    }
}
