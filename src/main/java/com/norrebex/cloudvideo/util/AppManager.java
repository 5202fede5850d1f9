/*
 * Keeps one process-wide list of the app's activities behind a lazily created singleton, plus a
 * lookup of the app's version name.
 */
package com.norrebex.cloudvideo.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The stack of the app's activities (each once, finished ones dropped) and the version lookup.
 */
public class AppManager {
    private static AppManager instance;
    /**
     * Weak references let a destroyed activity be garbage-collected even while it is still listed.
     */
    private final List<WeakReference<Activity>> activityStack = new ArrayList<>();

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // Iterates over a copy so entries can be removed from the real list without a
        // ConcurrentModificationException; passing an already listed activity moves it to the end,
        // e.g. [A, B finishing] plus A gives [A].
        for (WeakReference<Activity> ref : new ArrayList<>(activityStack)) {
            Activity a = ref.get();
            if (a == null || a.isFinishing() || a == activity) {
                activityStack.remove(ref);
            }
        }
        activityStack.add(new WeakReference<>(activity));
    }

    /** versionName of this app, "" if it cannot be read. */
    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
