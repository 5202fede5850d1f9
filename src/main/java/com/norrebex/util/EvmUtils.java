/*
 * One static connectivity check based on the active network reported by ConnectivityManager.
 */
package com.norrebex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class EvmUtils {
    /** True if a network connection is up. */
    public static boolean isNetworkAvailables(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and having no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
