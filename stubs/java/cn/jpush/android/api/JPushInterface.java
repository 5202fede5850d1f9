/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface). There is no push
 * registration here: each installation gets a registration id of its own, made on the first ask and
 * kept in the app's preferences, and the lifecycle calls do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    public static String getRegistrationID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        if (!sp.contains("registrationID")) {
            sp.edit().putString("registrationID", UUID.randomUUID().toString()).apply();
        }
        return sp.getString("registrationID", "");
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
