/*
 * Application subclass that serves as the process-wide entry point. onCreate publishes the
 * instance, runs ThinkiveInitializer, which loads the address config, and then registers itself
 * for activity lifecycle callbacks. From then on, created activities are added to a list and
 * destroyed ones removed. exit() uses that list to finish every tracked activity before killing
 * its own process.
 */
package com.android.thinkive.framework;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;

public class CoreApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Null until onCreate has run.
     */
    private static CoreApplication sInstance;
    // the activities that are open
    private final ArrayList<Activity> mActivities = new ArrayList<>();

    public static CoreApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ThinkiveInitializer.getInstance().initialize(this);
        registerActivityLifecycleCallbacks(this);
    }

    // finishes every open activity, then ends the process
    public void exit() {
        // Loops over a copy so that removals made by onActivityDestroyed cannot upset the
        // iteration.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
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
}
