package com.brivania.platform.listener;

import com.brivania.platform.model.ServiceResponse;

/**
 * Receives the normalised answer of one HttpService call, on the main thread, in every case
 * (transport failures come as status 8001).
 */
public interface HttpServiceListener {
    /**
     * Runs on the main thread, so it may update views directly.
     */
    void result(ServiceResponse response);
}
