/* Stand-in for the image-picker library's crop view options (com.linchaolong.android.imagepicker), which no registry serves. */
package com.linchaolong.android.imagepicker.cropper;

public class CropImageView {

    /** Guide lines over the crop window; the stand-in crops without showing a window. */
    public enum Guidelines {
        OFF
    }

    public enum CropShape {
        RECTANGLE
    }
}
