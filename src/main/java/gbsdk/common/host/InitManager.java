package gbsdk.common.host;

import android.app.Activity;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.common.host.api.config.InitConfig;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.common.host.main.InitCallbackWrapper;
import com.bytedance.ttgame.tob.common.plugin.api.IChannel;

/**
 * The game's init: keeps its InitConfig, wraps its callback (monitor and init events), and once
 * prepare is done marks the SDK inited and calls back success.
 */
public final class InitManager {
    public static final InitManager INSTANCE = new InitManager();

    /** Loads the channel plugin's service; the method name only labels the lookup. */
    public interface ChannelLoader {
        IChannel load(String method);
    }

    private volatile ChannelLoader channelLoader;

    private InitManager() {
    }

    public void setChannelLoader(ChannelLoader channelLoader) {
        this.channelLoader = channelLoader;
    }

    public void init(Activity activity, InitCallback callback, InitConfig initConfig) {
        // The start time passed to the wrapper is taken here, before any wait for prepare.
        final InitCallback wrapped = InitCallbackWrapper.Companion.wrapCallback(callback, System.currentTimeMillis());
        // Stored before the prepared work is queued, since that work may run at once on this
        // thread.
        CommonCoreData.getInstance().setInitConfig(initConfig);
        // Runs here if prepare is already done, or else on the thread that completes prepare; no
        // callback comes while prepare never finishes.
        InitStateManager.INSTANCE.runWhenPrepared(new Runnable() {
            @Override
            public void run() {
                // the channel plugin, when there is one, is looked up before init completes
                ChannelLoader loader = channelLoader;
                // With no loader, init still succeeds.
                if (loader != null) {
                    loader.load("init");
                }
                // Marked before the callback, so isInited is already true inside onSuccess.
                InitStateManager.INSTANCE.setInited();
                wrapped.onSuccess();
            }
        });
    }
}
