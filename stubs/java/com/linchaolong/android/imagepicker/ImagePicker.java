/*
 * Stand-in for the image-picker library (com.linchaolong.android.imagepicker), which no registry
 * serves: picks an image from the gallery (ACTION_GET_CONTENT) or the camera (ACTION_IMAGE_CAPTURE),
 * crops it with CropImage.ActivityBuilder and hands the cropped file to the callback. The host
 * activity forwards onActivityResult and onRequestPermissionsResult.
 */
package com.linchaolong.android.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.linchaolong.android.imagepicker.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Cropping here happens at once inside onActivityResult, with no crop screen: the builder cuts the
 * centred area and onCropImage gets the saved file straight away, whereas the library's
 * ActivityBuilder opens a crop activity where the user adjusts the area before the result comes
 * back.
 */
public class ImagePicker {

    private static final int PICK_IMAGE_REQUEST = 200;
    private static final int CAMERA_REQUEST = 201;
    private static final int CAMERA_PERMISSION_REQUEST = 202;

    private String title;
    private boolean cropImage;
    private Callback callback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCropImage(boolean cropImage) {
        this.cropImage = cropImage;
    }

    public void startChooser(Activity activity, Callback callback) {
        this.callback = callback;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(pick, title), PICK_IMAGE_REQUEST);
    }

    public void startCamera(Activity activity, Callback callback) {
        this.callback = callback;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            return;
        }
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != CAMERA_PERMISSION_REQUEST || callback == null) {
            return;
        }
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionDenied(requestCode, permissions, grantResults);
                return;
            }
        }
        startCamera(activity, callback);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || callback == null) {
            return;
        }
        Bitmap picked = null;
        if (requestCode == PICK_IMAGE_REQUEST && data.getData() != null) {
            Uri uri = data.getData();
            callback.onPickImage(uri);
            try {
                InputStream in = activity.getContentResolver().openInputStream(uri);
                picked = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == CAMERA_REQUEST && data.getExtras() != null) {
            picked = (Bitmap) data.getExtras().get("data");
            if (picked != null) {
                callback.onPickImage(save(activity, picked, "shot"));
            }
        } else {
            return;
        }
        if (picked == null) {
            callback.onCropImage(null);
        } else if (cropImage) {
            // The multi-touch, guideline and shape settings given in cropConfig have no effect in
            // this stub; only the aspect ratio and requested size shape the result, while the
            // library applies them to its crop screen.
            CropImage.ActivityBuilder builder = new CropImage.ActivityBuilder();
            callback.cropConfig(builder);
            callback.onCropImage(save(activity, builder.crop(picked), "crop"));
        }
    }

    private static Uri save(Activity activity, Bitmap bitmap, String prefix) {
        File file = new File(activity.getCacheDir(), prefix + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }

    public abstract static class Callback {

        public abstract void onPickImage(Uri imageUri);

        public abstract void onCropImage(Uri imageUri);

        public abstract void cropConfig(CropImage.ActivityBuilder builder);

        public abstract void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults);
    }
}
