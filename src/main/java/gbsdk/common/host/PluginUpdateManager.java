/*
 * One shared MutableLiveData carries PluginUpdateState values from whoever sets or posts them to
 * its observers. reportEvent passes each event and its params unchanged to CommonCoreData.sendLog.
 */
package gbsdk.common.host;

import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;

import gbsdk.android.arch.lifecycle.MutableLiveData;

import org.json.JSONObject;

/** The plugin update's progress as seen by the update screen, and its events. */
public final class PluginUpdateManager {
    public static final PluginUpdateManager INSTANCE = new PluginUpdateManager();

    /**
     * The LiveData has no value until the first set or post, so getValue returns null before then.
     */
    private final MutableLiveData<PluginUpdateState> updateStateData = new MutableLiveData<>();
    private volatile boolean updateActivityShowing;

    private PluginUpdateManager() {
    }

    public MutableLiveData<PluginUpdateState> getUpdateStateData() {
        return updateStateData;
    }

    public void setUpdateActivityShowing(boolean showing) {
        updateActivityShowing = showing;
    }

    public void reportEvent(String event, JSONObject params) {
        CommonCoreData.getInstance().sendLog(event, params);
    }
}
