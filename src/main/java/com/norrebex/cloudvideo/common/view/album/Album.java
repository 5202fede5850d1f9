/*
 * Pairs with AlbumActivity through three intent extra keys. The pick limit and the already chosen
 * paths go in, and the chosen paths come back under KEY_RESULT.
 */
package com.norrebex.cloudvideo.common.view.album;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the photo picker (AlbumActivity) and reads its answer: the file paths of the chosen
 * pictures.
 */
public class Album {
    static final String KEY_LIMIT = "limit";
    static final String KEY_CHECKED = "checked";
    static final String KEY_RESULT = "paths";

    public static void startAlbum(Activity activity, int requestCode, int limit, ArrayList<String> checked) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra(KEY_LIMIT, limit);
        intent.putStringArrayListExtra(KEY_CHECKED, checked);
        activity.startActivityForResult(intent, requestCode);
    }

    public static List<String> parseResult(Intent data) {
        // Null when there is no result intent, as when the picker is closed with its back button.
        return data == null ? null : data.getStringArrayListExtra(KEY_RESULT);
    }
}
