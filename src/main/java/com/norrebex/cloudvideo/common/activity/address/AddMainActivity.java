/*
 * Shows the add-friend menu and routes each choice to its screen: the phone-contacts entry opens
 * AddFriendsActivity, the search entry opens SearchTelActivity, and back closes this screen. The
 * layout variant comes from the same PackageConfig check that AddFriendsActivity uses, so both
 * layouts must hold the tv_title, search_rel, phone_rel and iv_back views.
 */
package com.norrebex.cloudvideo.common.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.common.activity.my.SearchTelActivity;
import com.norrebex.cloudvideo.util.PackageConfig;

public class AddMainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(new PackageConfig(MainApp.mPackageNanme).getPackageInVersion()){
            setContentView(R.layout.sc_activity_add_main);
        }
        else{
            setContentView(R.layout.activity_add_main);
        }
        ((TextView) findViewById(R.id.tv_title)).setText("添加好友");
        findViewById(R.id.search_rel).setOnClickListener(this);
        findViewById(R.id.phone_rel).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.phone_rel:
                Intent intent = new Intent();
                intent.setClass(this, AddFriendsActivity.class);
                startActivity(intent);
                break;
            case R.id.search_rel:
                Intent intent1 = new Intent();
                intent1.setClass(this, SearchTelActivity.class);
                startActivity(intent1);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
