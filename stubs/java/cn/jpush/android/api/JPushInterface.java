/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface). There is no push
 * registration here: the registration id is empty and the lifecycle calls do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
