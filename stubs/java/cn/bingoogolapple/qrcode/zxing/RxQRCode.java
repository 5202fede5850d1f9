/*
 * Stand-in for RxQRCode (imported from cn.bingoogolapple.qrcode.zxing; the bga-zxing artifact does
 * not hold it): builds a QR code bitmap with zxing through bga-zxing's QRCodeEncoder, with a logo in
 * the middle, and shows it in an ImageView.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

public class RxQRCode {

    public static Builder builder(String content) {
        return new Builder(content);
    }

    public static class Builder {
        private final String content;
        private int backColor = Color.WHITE;
        private int codeColor = Color.BLACK;
        private int codeSide = 800;

        Builder(String content) {
            this.content = content;
        }

        public Builder backColor(int color) {
            backColor = color;
            return this;
        }

        public Builder codeColor(int color) {
            codeColor = color;
            return this;
        }

        public Builder codeSide(int side) {
            codeSide = side;
            return this;
        }

        /** Returns the code (null when encoding fails) after setting it on imageView. */
        public Bitmap into(ImageView imageView, Bitmap logo) {
            Bitmap code = QRCodeEncoder.syncEncodeQRCode(content, codeSide, codeColor, backColor, logo);
            imageView.setImageBitmap(code);
            return code;
        }
    }
}
