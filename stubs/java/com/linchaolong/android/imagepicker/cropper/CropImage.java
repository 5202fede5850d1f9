/*
 * Stand-in for the image-picker library's cropper (com.linchaolong.android.imagepicker), which no
 * registry serves. It crops without a screen of its own: the largest centred area of the asked
 * aspect ratio, scaled to the asked size.
 */
package com.linchaolong.android.imagepicker.cropper;

import android.graphics.Bitmap;

public class CropImage {

    public static class ActivityBuilder {
        private int aspectX;
        private int aspectY;
        private int requestedWidth;
        private int requestedHeight;

        public ActivityBuilder setMultiTouchEnabled(boolean enabled) {
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape shape) {
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            requestedWidth = width;
            requestedHeight = height;
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            aspectX = x;
            aspectY = y;
            return this;
        }

        /** Crops source as configured. */
        public Bitmap crop(Bitmap source) {
            int w = source.getWidth();
            int h = source.getHeight();
            if (aspectX > 0 && aspectY > 0) {
                if (w * aspectY > h * aspectX) {
                    w = h * aspectX / aspectY;
                } else {
                    h = w * aspectY / aspectX;
                }
            }
            Bitmap out = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            if (requestedWidth > 0 && requestedHeight > 0) {
                out = Bitmap.createScaledBitmap(out, requestedWidth, requestedHeight, true);
            }
            return out;
        }
    }
}
