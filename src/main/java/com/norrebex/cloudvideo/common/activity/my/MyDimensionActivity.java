/*
 * Shows a QR code that encodes the device extras passed in the starting intent and lets the user
 * share it as an image. onCreate sets the layout and an allow-all StrictMode thread policy. It
 * then calls inCreateView, which reads the type, GUID, name and iconurl extras, turns the first
 * three into JSON with Gson and hands that to writeQRCode. writeQRCode picks an icon, either
 * loaded by Glide from iconurl or the bundled one, and QRCode joins it with a frame, encodes the
 * JSON, shows the result and keeps it in cBitmap. The title button shares cBitmap through onClick
 * and myshare, and sharing is refused until a code exists. createArtwork and setQRCode each build
 * a code from a string in their own way.
 */
package com.norrebex.cloudvideo.common.activity.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zxing.RxQRCode;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.util.CodeUtils;
import com.norrebex.cloudvideo.util.PhotoFormatTools;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class MyDimensionActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private ImageView iv_back;
    private Button btn_title;
    private ImageView cImageView;
    /**
     * Image URL from the iconurl extra. writeQRCode and setQRCode treat null and empty alike and
     * fall back to a bundled icon; createArtwork checks only for null.
     */
    private String iconUrl;
    /**
     * The three extras that go into the code, keyed type, GUID and name; getJsonCold is their Gson
     * JSON and is the exact text that gets encoded.
     */
    private Map<String, String> mapCold;
    private String getJsonCold;
    /**
     * Written only by createArtwork, with the image fetched from iconUrl; QRCode declares a local
     * of the same name, which hides this field inside it.
     */
    Bitmap bitmap2 = null;
    /**
     * Last code built by QRCode. It stays null until an encode succeeds, and onClick uses that
     * null to refuse sharing.
     */
    private Bitmap cBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dimension_code_activity);

        // On any API level above 9 this replaces the thread policy with one that permits
        // everything, so disk and network calls made on the main thread, such as the MediaStore
        // insert in myshare, raise no StrictMode penalty.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
                    .build();
            StrictMode.setThreadPolicy(policy);
        }
        inCreateView();
    }

    private void inCreateView() {
        cImageView = (ImageView) findViewById(R.id.cImageView);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_title = (Button) findViewById(R.id.btn_title);

        btn_title.setText("分享");
        tv_title.setText("分享我的二维码");
        btn_title.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        // getExtras() is used without a null check, so the starting intent must carry extras; a
        // missing key only yields a null string.
        Bundle bundle = getIntent().getExtras();
        String type = bundle.getString("type");
        String devID = bundle.getString("GUID");
        String devName = bundle.getString("name");
        iconUrl = bundle.getString("iconurl");

        mapCold = new HashMap<String, String>();
        mapCold.put("type", type);
        mapCold.put("GUID", devID);
        mapCold.put("name", devName);
        // Gson writes the map as one JSON object; with type 1, GUID A1 and name Cam the result is
        // {"type":"1","GUID":"A1","name":"Cam"}, with the keys in whatever order the HashMap
        // iterates.
        Gson gson = new Gson();//Gson转换成json字串
        getJsonCold = gson.toJson(mapCold);
        Log.d("DDDD", "getJsonCold=" + getJsonCold);
        // The return value is ignored, because with an icon URL the code is only ready after Glide
        // answers.
        writeQRCode(getJsonCold);

    }

    /**
     * Always returns null. With an icon URL the code is built later, when Glide delivers the
     * image or fails to (then with the bundled icon), so cBitmap stays null until then and
     * sharing is refused. With no URL the bundled ic_video_ icon is used at once.
     */
    private Bitmap writeQRCode(final String content) {
        if (iconUrl != null && iconUrl.length() > 0) {
            // Glide loads asynchronously and calls the target back on the main thread, so QRCode
            // may update cImageView directly from either callback.
            Glide.with(this).load(iconUrl).placeholder(R.drawable.ic_video_).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    CodeUtils codeUtils = CodeUtils.getInstance();

                    // getCurrent() takes the drawable now being shown, and CodeUtils turns it into
                    // the bitmap used as the icon.
                    Bitmap bitmap = codeUtils.drawableToBitmap(resource.getCurrent());
                    QRCode(bitmap, content);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // An icon that cannot be loaded gives the code the bundled icon instead.
                    QRCode(BitmapFactory.decodeResource(getResources(), R.drawable.ic_video_), content);
                }
            });
        } else {
            // Decoded synchronously, so with no URL the code is shown before onCreate returns.
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_video_);
            QRCode(bitmap, content);
        }
        return null;
    }

    /**
     * Builds and shows a code for content with bitmap as its icon. It returns null in every case
     * and reports its result only through cBitmap and cImageView. A WriterException leaves cBitmap
     * as it was, which on the first call keeps sharing refused.
     */
    private Bitmap QRCode(Bitmap bitmap, String content) {
        // The setting_code_fillet resource is decoded on each call and passed with the icon to
        // CodeUtils.modifyLogo, whose result createCode takes as the logo for the code.
        Bitmap icBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.setting_code_fillet);

        CodeUtils codeUtils = CodeUtils.getInstance();
        Bitmap bitmap2 = codeUtils.modifyLogo(icBitmap, bitmap);

        Bitmap codeBitmap = null;
        try {
            codeBitmap = codeUtils.createCode(content, bitmap2);//生成二维码
        } catch (WriterException e) {
            Log.e("error", e.getMessage());
            Toast.makeText(MyDimensionActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
        }
        // A null from createCode without an exception also leaves the previous code in place.
        if (codeBitmap != null) {
            cBitmap = codeBitmap;
            cImageView.setImageBitmap(codeBitmap);
        }
        return null;
    }

    /**
     * Needs cBitmap to be non-null, which onClick ensures. insertImage writes a new MediaStore
     * entry on every share and returns its content URI as a string, or null when the write fails.
     */
    private void myshare(String mysubject) {
        String imagePath = MediaStore.Images.Media.insertImage(this.getContentResolver(), cBitmap, null, null);
        // 图片保存失败时改为分享文字
        Uri uri = imagePath != null ? Uri.parse(imagePath) : null;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);//设置Action
        if (uri != null) {
            shareIntent.setType("image/*");//设置数据类型
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);//添加数据(uri)
        } else {
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, mysubject);

        }
        // The title and subject extras are added to both the image and the text variant.
        shareIntent.putExtra(Intent.EXTRA_TITLE, "图片标题");
        shareIntent.putExtra(Intent.EXTRA_ASSIST_CONTEXT, "图片标题");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mysubject);
        // The intent is sent directly rather than through Intent.createChooser, so the system
        // resolver chooses the receiving app.
        startActivity(shareIntent);

    }

    /**
     * Encodes url as a 300 by 300 QR code with a UTF-8 hint, paints it black on white into b2,
     * then draws an icon at half opacity at the top-left corner. The icon is the bitmap fetched
     * from iconUrl into the bitmap2 field, or the bundled ic_video_ when iconUrl is null. Throws
     * WriterException when ZXing cannot encode the text.
     */
    public Bitmap createArtwork(String url) throws WriterException {
        Hashtable<EncodeHintType, String> hashtable = new Hashtable<EncodeHintType, String>();
        hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
        Bitmap b2 = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        BitMatrix matrix = new MultiFormatWriter().encode(url
                , BarcodeFormat.QR_CODE
                , 300
                , 300, hashtable);
        final int width2 = matrix.getWidth();
        final int height = matrix.getHeight();
        int pixels[] = new int[width2 * height];
        // Pixels are stored row by row at index y * width + x; with width 300, the module at x 10,
        // y 2 lands at 610.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width2; x++) {
                if (matrix.get(x, y)) {
                    // Whichever of the three branches matches, a set module is painted opaque
                    // black, so the picture is plain black on white.
                    if ((x > 60 && x < 120 && y > 73 && y < 77)
                            || (x > 58 && x < 62 && y >= 75 && y <= 225)
                            || (x > 60 && x < 120 && y > 223 && y < 227)) {
                        pixels[y * width2 + x] = 0xff000000;
                    } else if ((x > 180 && x < 240 && y > 73 && y < 77)
                            || (x > 178 && x < 182 && y >= 75 && y <= 225)
                            || (x > 180 && x < 240 && y > 148 && y < 152)) {
                        pixels[y * width2 + x] = 0xff000000;
                    } else {
                        pixels[y * width2 + x] = 0xff000000;
                    }
                } else {
                    pixels[y * width2 + x] = 0xffffffff;
                }
            }
        }

        // The pixel array goes into its own bitmap, which is then drawn onto b2 through a canvas
        // with anti-alias and bitmap filtering flags.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, 0xffffffff);
        bitmap.setPixels(pixels, 0, width2, 0, 0, width2, height);

        Canvas canvas = new Canvas(b2);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (iconUrl != null) {
            Paint paint = new Paint();
            // Only the alpha of 128 affects a full-color bitmap drawn with this paint, so the icon
            // comes out half transparent; the red RGB values are not applied to it.
            paint.setARGB(128, 128, 0, 0);
            try {
                bitmap2 = PhotoFormatTools.getImage(iconUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            canvas.drawBitmap(bitmap2, 0f, 0f, paint);
        } else {
            Paint paint = new Paint();
            paint.setARGB(128, 128, 0, 0);
            Bitmap bitmap3 = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_video_);
            canvas.drawBitmap(bitmap3, 0f, 0f, paint);
        }
        return b2;
    }

    /**
     * 生成带图标的二维码并显示到 cImageView
     */
    private Bitmap setQRCode(String dimension) {
        if (iconUrl != null && iconUrl.length() != 0) {
            try {
                Bitmap qRCodeBitmap = PhotoFormatTools.getImage(iconUrl);

                return RxQRCode.builder(dimension)
                        .backColor(this.getResources().getColor(R.color.sys_background_color))
                        .codeColor(this.getResources().getColor(R.color.black000))
                        .codeSide(1000)   //二维码尺寸
                        .into(cImageView, qRCodeBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return RxQRCode.builder(dimension)
                    .backColor(this.getResources().getColor(R.color.sys_background_color))
                    .codeColor(this.getResources().getColor(R.color.black000))
                    .codeSide(1000)   //二维码尺寸
                    .into(cImageView, BitmapFactory.decodeResource(MyDimensionActivity.this.getResources(), R.mipmap.ic_launcher1));
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_title) {
            if (cBitmap == null) {
                Toast.makeText(this, "请先生成二维码!", Toast.LENGTH_SHORT).show();
            } else {
                myshare("分享一下我的二维码!");
            }
        }
    }
}
