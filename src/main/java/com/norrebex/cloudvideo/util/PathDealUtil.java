/*
 * Builds the intents of the avatar flow: gallery pick, camera capture into a new MediaStore entry,
 * and the system crop activity. The capture Uri is kept on the singleton, so
 * choseHeadImageFromCameraCapture must run before ShootPhoto on the same instance. cropRawPhoto
 * also copies the source picture into the cache file named by CACHE_PATH, and readStream can later
 * load that file as bytes.
 */
package com.norrebex.cloudvideo.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Intents for the avatar flow (gallery pick, camera capture, system crop) and file reading.
 */
public class PathDealUtil {

    /**
     * File holding the picture handed to the cropper; read back when the cropper returns no
     * bitmap in its extras.
     */
    public static String CACHE_PATH;

    private static PathDealUtil instance;
    /**
     * This is set by choseHeadImageFromCameraCapture and stays null until then, or if the
     * MediaStore insert fails.
     */
    private Uri cameraCaptureUri;

    public static synchronized PathDealUtil getInstance() {
        if (instance == null) {
            instance = new PathDealUtil();
        }
        return instance;
    }

    public Intent choseHeadImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /** The camera writes the photo into a new MediaStore entry named fileName. */
    public Intent choseHeadImageFromCameraCapture(Activity activity, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // insert returns null if the entry cannot be created, and that null then goes into
        // EXTRA_OUTPUT and cameraCaptureUri.
        cameraCaptureUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraCaptureUri);
        return intent;
    }

    public Uri getCameraCaptureUri() {
        return cameraCaptureUri;
    }

    /** Crop of the last camera capture. */
    public Intent ShootPhoto(Activity activity, boolean square) {
        // Before any capture intent is built the Uri is null, so no cache copy is made and the
        // crop intent has null data.
        return cropRawPhoto(cameraCaptureUri, activity, square);
    }

    /** System crop of uri, 1:1 when square, else 3:2; the result carries the bitmap as "data". */
    public Intent cropRawPhoto(Uri uri, Activity activity, boolean square) {
        File cache = new File(activity.getCacheDir(), "crop_head.jpg");
        // CACHE_PATH is set before the copy, so it names the file even when the copy fails.
        CACHE_PATH = cache.getPath();
        if (uri != null) {
            try {
                // Any failure while copying is only printed, and the crop intent is still built
                // and returned.
                InputStream in = activity.getContentResolver().openInputStream(uri);
                FileOutputStream out = new FileOutputStream(cache);
                copy(in, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // Non-square crops use 3:2, which matches the 300x200 output; square crops give 300x300.
        intent.putExtra("aspectX", square ? 1 : 3);
        intent.putExtra("aspectY", square ? 1 : 2);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", square ? 300 : 200);
        // The crop activity returns the bitmap in the result extras instead of writing it to a
        // file.
        intent.putExtra("return-data", true);
        return intent;
    }

    public byte[] readStream(String path) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole file is read into memory, and a missing file throws FileNotFoundException to
        // the caller.
        copy(new FileInputStream(path), out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int n;
        // The loop ends when read returns -1 at end of stream. Only the input is closed here, and
        // the caller still owns out.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
    }
}
