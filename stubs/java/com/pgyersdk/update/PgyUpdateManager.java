/*
 * Stand-in for the Pgyer update SDK (com.pgyer:sdk 2.x): the update check asks the server
 * replacement (service "app", operation checkUpdate, at AppConfig's PNS address) whether a release
 * of this package newer than the installed versionCode exists, and answers the registered listener
 * on the main thread.
 */
package com.pgyersdk.update;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.CsHttpClient;
import com.pgyersdk.javabean.AppBean;

public class PgyUpdateManager {
    private static boolean forced;
    private static UpdateManagerListener current;

    /** A forced update may not be declined; the app's own dialogs decide that. */
    public static void setIsForced(boolean isForced) {
        forced = isForced;
    }

    public static void register(final Activity activity, final UpdateManagerListener listener) {
        current = listener;
        final String address = AppConfig.getInstance(activity).getPnsAddress();
        final String packageName = activity.getPackageName();
        long code;
        try {
            code = activity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            code = 0;
        }
        final long versionCode = code;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AppBean bean = CsHttpClient.post(address, "app", "checkUpdate", AppBean.class,
                        "packageName", packageName, "versionCode", versionCode);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (current != listener) {
                            return;
                        }
                        if (bean.getResult() == 0 && bean.getVersionName() != null) {
                            listener.onUpdateAvailable(new Gson().toJson(bean));
                        } else {
                            listener.onNoUpdateAvailable();
                        }
                    }
                });
            }
        }, "PgyUpdateManager").start();
    }

    /** Drops the listener; an answer still on its way is not delivered. */
    public static void unregister() {
        current = null;
    }
}
