package com.bytedance.applog;

/** Stand-in for the AppLog session hook (outside code): told when an event session starts. */
public interface ISessionObserver {
    void onSessionStart(long id, String sessionId);
}
