/*
 * Checks that a failed connection reaches the caller through HttpService.getResponse as status
 * 8001 with a non-empty message; the request goes to a local port that was bound and then
 * released, so it fails before any HTTP exchange.
 */
package com.brivania.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static testsupport.TestSupport.await;

import com.brivania.core.volley.FYVolley;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.service.HttpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

    @Test
    public void aTransportFailureIs8001() throws Exception {
        HttpService http = HttpService.getInstance();
        int closedPort;
        // Port 0 lets the system pick a free port, and the try block closes the socket again, so
        // the port number is known but nothing listens on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AtomicReference<ServiceResponse> failed = new AtomicReference<>();
        new FYVolley(0).request("http://127.0.0.1:" + closedPort + "/config/get", http.baseParam(),
                (ok, body, info) -> failed.set(http.getResponse(ok, body, info)));
        assertEquals(8001, await(failed).getStatus());
        assertFalse(failed.get().getMessage().isEmpty());
    }
}
