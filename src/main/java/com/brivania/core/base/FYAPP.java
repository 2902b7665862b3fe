package com.brivania.core.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.ArrayMap;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Knows the Application and the Activity in front whenever SDK code runs. Nothing in a game calls
 * it first: {@link #getInstance()} sets itself up from the running ActivityThread on every call (for
 * example when an Activity's onCreate is the first to touch it).
 */
public class FYAPP implements Application.ActivityLifecycleCallbacks {

    private static FYAPP instance;

    private Application application;
    /**
     * Weak, so an Activity that is gone can still be collected; empty until one is found.
     */
    private WeakReference<Activity> topActivity = new WeakReference<>(null);

    private FYAPP() {
    }

    public static FYAPP getInstance() {
        if (instance == null) {
            instance = new FYAPP();
        }
        // currentApplication is a hidden ActivityThread method, reached by reflection; any failure
        // leaves the instance as it was, so getApplication may be null.
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            // init returns at once for the Application it already has, so calling this on every
            // access registers callbacks only once.
            instance.init((Application) app);
        } catch (Exception ignored) {
        }
        return instance;
    }

    /**
     * Registers for activity events of this Application and looks up the Activity already in
     * front. Only a new Application (a new process, or a new test under a host) starts over.
     */
    synchronized void init(Application app) {
        // The same Application again would otherwise get the callbacks twice and see every event
        // twice.
        if (app == null || app == application) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(this);
        // Callbacks report only Activities created or resumed after registration, so the one
        // already showing is looked up by reflection.
        topActivity = new WeakReference<>(findCurrentActivity());
    }

    /** The activity records of the running ActivityThread; the one not paused is in front. */
    private static Activity findCurrentActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Activity found = null;
            for (Object record : ((ArrayMap<?, ?>) activitiesField.get(thread)).values()) {
                Field activityField = record.getClass().getDeclaredField("activity");
                Field pausedField = record.getClass().getDeclaredField("paused");
                activityField.setAccessible(true);
                pausedField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                // The first Activity seen is kept as a fallback, and one not paused replaces it;
                // among several not paused, the last in map order wins.
                if (activity != null && (found == null || !pausedField.getBoolean(record))) {
                    found = activity;
                }
            }
            return found;
        } catch (Exception e) {
            // Any change in the hidden fields gives null, and the top stays empty until the next
            // lifecycle event.
            return null;
        }
    }

    public Application getApplication() {
        return application;
    }

    public Activity getTopActivity() {
        return topActivity.get();
    }

    private void setTop(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        // Set as early as pre-create, so an Activity counts as in front during its own onCreate.
        setTop(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setTop(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming sets it again when the user returns to an Activity that was behind another.
        setTop(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the tracked Activity goes; the one behind becomes top again only when
        // it resumes.
        if (topActivity.get() == activity) {
            topActivity = new WeakReference<>(null);
        }
    }
}
