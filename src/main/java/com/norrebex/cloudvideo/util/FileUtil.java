package com.norrebex.cloudvideo.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app writes its files.
 */
public class FileUtil {

    /**
     * A new PNG path for a screenshot of a camera: Pictures/Screenshots/&lt;device&gt;_&lt;time&gt;.png
     * in shared storage (the gallery scans it), or the app's own pictures folder when shared
     * storage is not available.
     */
    public static String getScreenShotsName(Context context, String deviceId) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            dir.mkdirs();
        }
        String name = (deviceId == null || deviceId.length() == 0 ? "screenshot" : deviceId) + "_" + System.currentTimeMillis() + ".png";
        return new File(dir, name).getAbsolutePath();
    }
}
