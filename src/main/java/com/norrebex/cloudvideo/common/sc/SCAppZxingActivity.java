/*
 * Shows the app's download QR code and picks the image from the running package name. The first
 * branch that matches wins: xingcun, then any package whose PackageConfig reports the Zhongyuan
 * version (youeryuan also gets its own panel background colour), then jiyuan. Any other package
 * keeps the image set by the layout. The back icon finishes the activity.
 */
package com.norrebex.cloudvideo.common.sc;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.util.AppManager;
import com.norrebex.cloudvideo.util.PackageConfig;

public class SCAppZxingActivity extends BaseActivity{

    ImageView img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_appzxing);
        AppManager.getAppManager().addActivity(this);// 将Activity加入
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        img=findViewById(R.id.img);
        // The xingcun check comes first, so that package gets its own image whatever PackageConfig
        // reports for it.
        if(MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.xingcun")){
            img.setBackgroundResource(R.drawable.sc_download_icon);
        }
        else if(new PackageConfig(MainApp.mPackageNanme).getZhongYuanVersion()){
            if(MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.youeryuan")){
                img.setBackgroundResource(R.drawable.youeryuan_download);
                findViewById(R.id.youeryuanLLviewID).setBackgroundResource(R.color.youeryuanBg);

            }
            else{
                img.setBackgroundResource(R.drawable.icon_scan_zhongyuan);
            }

        } else if(MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.jiyuan")){
            img.setBackgroundResource(R.drawable.zaxing_jiyuan);
        }
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title is set in code, not in the layout.
        tvTitle.setText("APP二维码");
    }
}
