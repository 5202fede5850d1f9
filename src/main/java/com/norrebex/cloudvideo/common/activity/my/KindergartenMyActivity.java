/*
 * Shows SCMyFragment below a transparent title bar whose spacer matches the status bar height.
 * PgyUpdateManager checks for a new version through the pgyer SDK and passes any offer to
 * UpdateDialog. That dialog either downloads the new version or saves it as skipped. A skipped
 * version is not offered again by a quiet check.
 */
package com.norrebex.cloudvideo.common.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseFragmentActivity;
import com.norrebex.cloudvideo.common.sc.SCMyFragment;
import com.norrebex.cloudvideo.config.AppConfig;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

public class KindergartenMyActivity extends BaseFragmentActivity {
    /**
     * A true isMessage marks a manual check: a skipped version is still offered and a "latest
     * version" message appears when there is no update. A false isMessage checks quietly and
     * honours the skipped version.
     */
    public void PgyUpdateManager(final boolean isMessage) {
        PgyUpdateManager.setIsForced(false);
        PgyUpdateManager.register(KindergartenMyActivity.this, new UpdateManagerListener() {
            @Override
            public void onUpdateAvailable(final String result) {
                // 将新版本信息封装到AppBean中
                final AppBean appBean = getAppBeanFromString(result);
                if (!isMessage) {
                    // Example: if the stored skipped version name equals the offered version name,
                    // a quiet check returns here and no dialog appears.
                    if (AppConfig.getInstance(KindergartenMyActivity.this).getSkippedUpdateVersion() != null)
                        if (appBean.getVersionName().equals(AppConfig.getInstance(KindergartenMyActivity.this).getSkippedUpdateVersion())) {
                            return;
                        }
                }
                UpdateDialog(appBean);
            }

            @Override
            public void onNoUpdateAvailable() {
                if (isMessage) {
                    Toast.makeText(KindergartenMyActivity.this,
                            "已经是最新的版本了", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    public void UpdateDialog(final AppBean appBean) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("更新到" + appBean.getVersionName() + "版本？");
        final String[] items = {"不再提示"};
        // A one-element final array lets the checkbox listener and the confirm button, both
        // anonymous classes, share the "don't ask again" state.
        final boolean[] checked = {false};
        builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the box is checked, confirming only records the version as skipped; otherwise
                // it downloads from the offered URL.
                if (checked[0]) {
                    AppConfig.getInstance(KindergartenMyActivity.this).setSkippedUpdateVersion(appBean.getVersionName());
                } else {
                    UpdateManagerListener.startDownloadTask(KindergartenMyActivity.this, appBean.getDownloadURL());

                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kindergarten_my);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("");
        // Sizes the title spacer to the status bar height across the full width, and the title row
        // is made transparent.
        findViewById(R.id.titleImagViewID).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        findViewById(R.id.titleLLViewID).setBackgroundResource(R.color.my_transparent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FragmentManager mFragmentManager = getSupportFragmentManager();
        // onStart runs each time the page becomes visible, and after a recreation the manager
        // restores the fragment under the same tag, so the tag check keeps a second SCMyFragment
        // from being added.
        if (mFragmentManager.findFragmentByTag("mySetting") != null) {
            return;
        }
        SCMyFragment newFragment = new SCMyFragment();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(R.id.kindergartenFragmentViewID, newFragment, "mySetting");
        transaction.commit();
    }
}
