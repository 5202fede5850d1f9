/*
 * Static wrappers that fetch MainApp.getContext() on every call and pass it to PrefUtils, so code
 * without a Context can save and read preferences.
 */
package com.norrebex.cloudvideo.util;

import com.norrebex.cloudvideo.app.MainApp;

import ipcam.demo.utils.PrefUtils;

/**
 * Context-free access to the app's "config" preferences (PrefUtils) through the application context.
 */
public class SPUtils {
    public static void saveString(String key, String value) {
        PrefUtils.setString(MainApp.getContext(), key, value);
    }

    public static void saveBoolean(String key, boolean value) {
        PrefUtils.setBoolean(MainApp.getContext(), key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return PrefUtils.getBoolean(MainApp.getContext(), key, defValue);
    }
}
