package com.brivania.platform.listener;

import com.brivania.platform.model.ServiceResponse;

/**
 * The game's callbacks, given to FYPlatform's start. Each answer carries status 0 on success
 * (data "data": the result as JSON) or the server's status / -1 with a message.
 */
public interface FYPlatformListener {
    /** The server configuration was fetched (data: the configuration) or not. */
    void initCallback(ServiceResponse response);

    /** A login finished (data: the login, message: the login type) or was cancelled (-1). */
    void loginCallback(ServiceResponse response);

    /** A player or guardian real-name step finished (data: its result with the birthday). */
    void realNameCallback(ServiceResponse response);

    /** Binding a phone or third-party account succeeded or failed (-1, message). */
    void bindCallback(ServiceResponse response);

    /** The player was logged out. */
    void logoutCallback(ServiceResponse response);
}
