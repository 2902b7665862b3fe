package com.bytedance.applog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the AppLog event SDK (outside code) behind the host SDK's AppLog delegate. It keeps a
 * device id and one session for the process, tells session hooks about the session, and stores the
 * events it is given in memory (the real SDK batches and uploads them); flush() marks everything
 * stored so far as sent. {@link #getEvents()} shows what reached it.
 */
public final class AppLog {

    /** One event as received: its name, its parameters and whether it has been flushed. */
    public static final class Event {
        public final String name;
        public final JSONObject params;
        public boolean sent;

        Event(String name, JSONObject params) {
            this.name = name;
            this.params = params;
        }
    }

    private static final List<Event> EVENTS = new ArrayList<>();
    private static final String DID = String.valueOf(1_000_000_000L + Math.abs(new Random().nextLong() % 9_000_000_000L));
    private static final String SESSION_ID = UUID.randomUUID().toString();
    private static final long SESSION_START = System.currentTimeMillis();

    private AppLog() {
    }

    public static String getDid() {
        return DID;
    }

    public static void addSessionHook(ISessionObserver observer) {
        if (observer != null) {
            observer.onSessionStart(SESSION_START, SESSION_ID);
        }
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        EVENTS.add(new Event(event, params == null ? new JSONObject() : params));
    }

    public static synchronized void flush() {
        for (Event event : EVENTS) {
            event.sent = true;
        }
    }

    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(EVENTS);
    }
}
