/*
 * Exercises GBUnityBridge.callServiceMethod, which finds a service by its interface's class name,
 * calls a named method on it with the given arguments and returns the result. Failures arrive as
 * UnityCallException with a numeric code, which assertCode checks for each case. A separate test
 * checks ServiceManager's lazy creation: two threads asking for a service while its creator is
 * still running must get the same instance.
 */
package com.bytedance.ttgame.tob.common.host;

import com.bytedance.ttgame.tob.common.host.api.GBCommonApi;
import com.bytedance.ttgame.tob.common.host.api.GBUnityBridge;
import com.bytedance.ttgame.tob.common.host.api.UnityCallException;
import com.bytedance.ttgame.tob.common.plugin.api.IChannel;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import gbsdk.common.host.ServiceCreator;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class GBUnityBridgeTest {
    /**
     * Fully qualified name of GBCommonApi, the string form in which callServiceMethod takes the
     * service.
     */
    private static final String API = GBCommonApi.class.getName();

    @Test
    public void invokesTheRegisteredServiceMethod() {
        // The call reaches the registered service, and its boolean result comes back boxed as
        // FALSE.
        assertEquals(Boolean.FALSE, GBUnityBridge.callServiceMethod(API, "handleOpenURL", new Object[]{"game://open"}));
    }

    /** 991 unknown class, 996 null params, 992 no such method, 993 no service, 995 the method throws. */
    @Test
    public void failuresCarryTheirCodes() {
        assertCode(991, "no.such.Service", "x", new Object[0]);
        assertCode(996, API, "handleOpenURL", null);
        // The same method name called with an Integer instead of the String used above fails with
        // 992, so the lookup matches argument types as well as the name.
        assertCode(992, API, "handleOpenURL", new Object[]{1});
        // IChannel is a real class but has no registered service, hence 993 and not 991.
        assertCode(993, IChannel.class.getName(), "getNetUtils", new Object[0]);
        // A null argument still finds setUserId, but the method throws, which is reported as 995.
        assertCode(995, API, "setUserId", new Object[]{null});
    }

    /**
     * Empty service interface, so that the test registers its own slow creator without touching
     * real services.
     */
    public interface Probe extends IService {
    }

    /** Two first lookups at once, while the service is still being built, get the one instance. */
    @Test
    public void concurrentFirstLookupsShareOneServiceInstance() throws Exception {
        // The 300 ms sleep keeps the first build running long enough for the other thread's lookup
        // to overlap it.
        ServiceManager.registerService(Probe.class, (ServiceCreator<Probe>) () -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            return new Probe() {
            };
        });
        // This thread and the new one look up at the same time; if the creator ran twice they
        // would hold distinct objects and assertSame would fail.
        FutureTask<Probe> other = new FutureTask<>(() -> ServiceManager.getService(Probe.class));
        new Thread(other).start();
        assertSame(ServiceManager.getService(Probe.class), other.get());
    }

    /**
     * Fails the test if the call returns normally; any other exception type propagates and fails
     * it as well.
     */
    private static void assertCode(int code, String className, String method, Object[] params) {
        try {
            GBUnityBridge.callServiceMethod(className, method, params);
            fail("expected " + code);
        } catch (UnityCallException e) {
            assertEquals(code, e.getCode());
        }
    }
}
