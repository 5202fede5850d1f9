/*
 * Passes a context and preference file names unchanged to the platform
 * SharedPreferencesBackupHelper, adding nothing else.
 */
package ipcam.demo.utils;

import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

public class MyShareferences extends SharedPreferencesBackupHelper{
	public MyShareferences(Context context, String[] spNames) {
		super(context, spNames);
	}
}
