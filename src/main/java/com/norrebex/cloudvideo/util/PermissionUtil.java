package com.norrebex.cloudvideo.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks and the phone's ROM family.
 */
public class PermissionUtil {
    /** Needed to read the phone's contacts (adding family and friends from them). */
    public static String[] mDynamicPermissions = {Manifest.permission.READ_CONTACTS};
    private static PermissionUtil instance;

    public static synchronized PermissionUtil getInstance() {
        if (instance == null) {
            instance = new PermissionUtil();
        }
        return instance;
    }

    /** True if any of the permissions is not granted yet, so the caller has to request them. */
    public boolean getRequestPermissions(String[] permissions, Activity activity) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /** "sys_miui" on Xiaomi phones, "sys_other" elsewhere. */
    public static String getSystem() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) ? "sys_miui" : "sys_other";
    }
}
