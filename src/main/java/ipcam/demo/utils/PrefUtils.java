/*
 * Static helpers read and write boolean, string and int values by key. Each call fetches the
 * shared preferences file named by PREF_NAME afresh, and setters save with a synchronous commit,
 * so a read straight after a write sees the new value.
 */
package ipcam.demo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * All values live in the one private "config" file.
 */
public class PrefUtils {
	public static final String TAG = "PrefUtils";
	public static final String PREF_NAME = "config";

	public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defaultValue);
	}

	public static void setBoolean(Context ctx, String key, boolean value) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// commit() writes to disk on the calling thread before returning, so avoid calling setters
		// from the UI thread in tight loops.
		prefs.edit().putBoolean(key, value).commit();
	}

	public static String getString(Context ctx, String key, String defaultValue) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getString(key, defaultValue);
	}

	public static void setString(Context ctx, String key, String value) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Every string write logs both key and value.
		Log.d(TAG,"setString key:" + key + " value:" + value);
		prefs.edit().putString(key, value).commit();
	}

	public static int getInt(Context ctx, String key, int defaultValue) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// If the key was stored with another type, the platform throws ClassCastException instead
		// of returning the default.
		return prefs.getInt(key, defaultValue);
	}

	public static void setInt(Context ctx, String key, int value) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		prefs.edit().putInt(key, value).commit();
	}
	
}
