/*
 * Static pass-throughs to android.util.Log at info, warning and debug level, with the tag and
 * message unchanged.
 */
package com.norrebex.util;

import android.util.Log;

/** The app's log, over android.util.Log. */
public class ELog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
