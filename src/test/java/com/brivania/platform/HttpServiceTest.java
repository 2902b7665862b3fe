package com.brivania.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivania.core.utils.FYSignUtils;
import com.brivania.core.volley.FYVolley;
import com.brivania.platform.bean.FYPInitInfo;
import com.brivania.platform.config.InitConfig;
import com.brivania.platform.listener.FYPlatformListener;
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.manager.FYPURLManager;
import com.brivania.platform.model.InitModel;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.service.HttpService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    /** Volley answers on the (paused) main looper: run it until the answer is in. */
    static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        for (int i = 0; i < 1000 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer.get();
    }

    @Test
    public void startFetchesTheSignedServerConfigIntoTheModelManager() throws Exception {
        AtomicReference<ServiceResponse> init = new AtomicReference<>();
        FYPlatform.getInstance().init(new FYPInitInfo(), new FYPlatformListener() {
            @Override
            public void initCallback(ServiceResponse response) {
                init.set(response);
            }

            @Override
            public void loginCallback(ServiceResponse response) {
            }

            @Override
            public void realNameCallback(ServiceResponse response) {
            }

            @Override
            public void bindCallback(ServiceResponse response) {
            }

            @Override
            public void logoutCallback(ServiceResponse response) {
            }
        });

        assertEquals(0, await(init).getStatus());
        InitModel model = FYModelManager.getInstance().getOnInitModel();
        assertEquals(2, model.getDefault_login_type());
        assertEquals("http://127.0.0.1:" + StandInServer.PORT + "/h5/privacy", model.getPrivacy_url());
    }

    @Test
    public void aBadSignIsRefusedAndATransportFailureIs8001() throws Exception {
        HttpService http = HttpService.getInstance();
        Map params = http.baseParam();
        params.put("sign", FYSignUtils.sign(params, InitConfig.getInstance().getmAppKey()));
        params.put("channel_id", "changed after signing");
        AtomicReference<ServiceResponse> refused = new AtomicReference<>();
        new FYVolley(0).request(FYPURLManager.getInstance().getBaseURL() + "/config/get", params,
                (ok, body, info) -> refused.set(http.getResponse(ok, body, info)));
        assertEquals(3100401, await(refused).getStatus());
        assertEquals("签名错误", refused.get().getMessage());

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AtomicReference<ServiceResponse> failed = new AtomicReference<>();
        new FYVolley(0).request("http://127.0.0.1:" + closedPort + "/config/get", params,
                (ok, body, info) -> failed.set(http.getResponse(ok, body, info)));
        assertEquals(8001, await(failed).getStatus());
        assertFalse(failed.get().getMessage().isEmpty());
    }
}
