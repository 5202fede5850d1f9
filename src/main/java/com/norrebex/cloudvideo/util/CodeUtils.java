/*
 * Builds square QR code bitmaps with zxing and can overlay a logo in the centre. It also turns a
 * Drawable into a bitmap and frames a logo inside a background bitmap, so either can produce the
 * bitmap passed as createCode's logo. createCode copies the BitMatrix pixel by pixel into an
 * ARGB_8888 bitmap, then draws the logo scaled into the middle fifth. One shared instance comes
 * from getInstance, and the class keeps no state between calls.
 */
package com.norrebex.cloudvideo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Makes QR codes with a logo in the middle (zxing).
 */
public class CodeUtils {

    /**
     * This is the requested width and height in pixels. zxing scales the modules to fill it, so
     * the matrix and bitmap come out at this size unless the code needs more modules than that.
     */
    private static final int CODE_SIDE = 500;
    private static CodeUtils instance;

    /**
     * The instance is created lazily, and the method is synchronized so concurrent first calls
     * still share one instance.
     */
    public static synchronized CodeUtils getInstance() {
        if (instance == null) {
            instance = new CodeUtils();
        }
        return instance;
    }

    /** Draws logo inside bg (a frame), leaving a tenth of bg's side free around it. */
    public Bitmap modifyLogo(Bitmap bg, Bitmap logo) {
        // A mutable copy is needed because a Canvas can only draw on a mutable bitmap, and bg
        // itself stays untouched.
        Bitmap result = bg.copy(Bitmap.Config.ARGB_8888, true);
        int w = result.getWidth();
        int h = result.getHeight();
        // For a 200x200 bg the logo is stretched into (20,20)-(180,180), a 160 px square. The
        // source rect is null and the destination is fixed, so the logo's aspect ratio is not
        // kept.
        new Canvas(result).drawBitmap(logo, null, new Rect(w / 10, h / 10, w - w / 10, h - h / 10), null);
        return result;
    }

    /** Encodes content (UTF-8, high error correction so the logo can cover the middle fifth). */
    public Bitmap createCode(String content, Bitmap logo) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        // This throws WriterException if the content cannot be encoded at level H, for example
        // when it is too long.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, CODE_SIDE, CODE_SIDE, hints);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are stored row-major, so (x,y) sits at y*w+x, which matches the stride w
                // given to setPixels.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap code = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        code.setPixels(pixels, 0, w, 0, 0, w, h);
        if (logo != null) {
            // For w=500 the side is 100 and the logo goes into (200,200)-(300,300). Level H
            // tolerates about 30% damage, so hiding the centre still leaves the code readable.
            int side = w / 5;
            new Canvas(code).drawBitmap(logo, null, new Rect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2), null);
        }
        return code;
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, which would give an invalid bitmap size, so
        // each side is clamped to at least 1 px.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
