/*
 * Builds a QR code image from the type, GUID and name passed in the intent extras and shows it
 * with the user's avatar in the centre. The payload is a Gson JSON map; the avatar comes from the
 * iconurl extra through Glide, or from a bundled default image when that URL is empty. The share
 * button writes the current QR bitmap to MediaStore and sends it with ACTION_SEND, or sends only
 * text when no image URI comes back.
 */
package com.norrebex.cloudvideo.common.sc;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.util.AppManager;
import com.norrebex.cloudvideo.util.CodeUtils;
import com.google.gson.Gson;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

public class SCMyScanActivity extends BaseActivity {
    private ImageView cImageView;
    private Bitmap cBitmap;
    /**
     * Holds the keys type, GUID and name only; the icon URL is not put into the QR payload.
     */
    private Map<String, String> mapCold;
    private String getJsonCold,iconUrl;
    private Button btn_title;
    private TextView tv_title,tv_name,tv_card;
    private ImageView iv_back;
    Bitmap qrBitmap = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_my_scan);
        // Only the kindergarten package changes the title background colour.
        if("com.norrebex.cloudvideo.youeryuan".equals(MainApp.mPackageNanme)){
            findViewById(R.id.title_image).setBackgroundResource(R.color.youeryuanBg);
        }
        cImageView = (ImageView) findViewById(R.id.cImageView);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_card = (TextView) findViewById(R.id.tv_card);
        tv_title.setText("我的二维码");
        btn_title=(Button)findViewById(R.id.btn_title);
        btn_title.setText("分享");
        iv_back=(ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AppManager.getAppManager().addActivity(this);
        //接收传过来的用户信息，并生成二维码展示。
        Bundle bundle=getIntent().getExtras();
        String type=bundle.getString("type");String GUID=bundle.getString("GUID");String name=bundle.getString("name");iconUrl=bundle.getString("iconurl");
        mapCold = new HashMap<>();
        mapCold.put("type", type);
        mapCold.put("GUID", GUID);
        mapCold.put("name", name);
        tv_name.setText(name);tv_card.setText(GUID);
        Gson gsonc = new Gson();
        // Gson omits map entries with null values by default, so a null GUID gives something like
        // {"type":"account","name":"n"}; key order follows HashMap iteration and is not fixed.
        getJsonCold = gsonc.toJson(mapCold);
        Log.d("DDDD","getJsonCold="+getJsonCold);
        writeQRCode(getJsonCold);
        btn_title.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myshare("分享一下我的二维码!");
                    }
                }
        );
    }
    //生成二维码

    private Bitmap writeQRCode(final String putData) {
        // With a URL, the QR code is drawn only when Glide delivers the image, after onCreate
        // returns; if the load fails, onResourceReady is never called and no QR code is shown.
        if(iconUrl!=null&&iconUrl.length()>0) {
            Glide.with(this).load(iconUrl).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    Bitmap iconBitmap = CodeUtils.getInstance().drawableToBitmap(resource.getCurrent());
                    QRCode(iconBitmap, putData);
                }
            });
        }else{
            // With no URL, the bundled header image is decoded and the QR code is drawn at once.
            Bitmap bm= BitmapFactory.decodeResource(getResources(), R.drawable.sc_img_header);
            QRCode(bm, putData);
        }
        return null;
    }


    //生成中间带头像的二维码
    private Bitmap QRCode(Bitmap icon,String putDataCold ) {
        // The rounded frame resource is combined with the avatar by modifyLogo, and the result is
        // drawn into the QR code by createCode.
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.setting_code_fillet);
        logo = CodeUtils.getInstance().modifyLogo(logo,icon);
        Bitmap code;
        try {
            //创建二维码图片
            code = CodeUtils.getInstance().createCode(putDataCold, logo);
        } catch (WriterException e) {
            Log.e("error", e.getMessage());
            Toast.makeText(this,"图片加载失败",Toast.LENGTH_SHORT).show();
            code = null;
        }
        if (code != null) {
            cBitmap = code;
            cImageView.setImageBitmap(code);
        }
        return null;
    }
    //分享二维码
    private void myshare(String info ){

        ContentResolver cr = getContentResolver();
        // cBitmap is null until a QR code has been built, so sharing early depends on how
        // insertImage treats a null bitmap.
        String url= MediaStore.Images.Media.insertImage(cr, cBitmap, null, null);
        Uri uri = url != null ? Uri.parse(url) : null;
        Intent share = new Intent(Intent.ACTION_SEND);

        // A null URL from insertImage falls back to a text/plain share carrying only the info
        // text.
        if (uri != null) {
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, info);
        }
        // Title, assist context and subject extras are added to either kind of share.
        share.putExtra(Intent.EXTRA_TITLE, "图片标题");
        share.putExtra(Intent.EXTRA_ASSIST_CONTEXT, "图片标题");
        share.putExtra(Intent.EXTRA_SUBJECT, info);
        startActivity(share);
    }
}
