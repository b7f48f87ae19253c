/*
 * init, called from FenvabexApplication at app start, stores the Context and registers lifecycle
 * callbacks. These add each created activity to the list and remove it when it is destroyed.
 * exitApp uses that list to finish every live activity, then kills the app's own process.
 * getContext returns null until init has run, and every utility built on it depends on that.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the application Context and the app's live activities, so the app can be closed from
 * anywhere.
 */
public class AppHelper {
    private static Context sContext;
    private static final List<Activity> sActivities = new ArrayList<>();

    static void init(Application application) {
        sContext = application;
        // Clearing first stops a repeated init from keeping stale activities.
        sActivities.clear();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                sActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) { }

            @Override
            public void onActivityResumed(Activity activity) { }

            @Override
            public void onActivityPaused(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        });
    }

    public static Context getContext() {
        return sContext;
    }

    public static void exitApp() {
        LogUtils.D("exit app");
        // The loop walks a copy, so removals made by onActivityDestroyed cannot disturb it.
        for (Activity activity : new ArrayList<>(sActivities)) {
            activity.finish();
        }
        // Killing the process ends the app even if finishing the activities left something
        // running.
        Process.killProcess(Process.myPid());
    }
}
