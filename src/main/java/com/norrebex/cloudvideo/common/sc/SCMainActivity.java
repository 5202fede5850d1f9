/*
 * Hosts the xingcun home screen, where four text tabs switch between fragments kept in parallel
 * arrays: TABS gives each index's class and fragments holds the live instance. setChioceItem
 * switches in one transaction, hiding every existing tab and adding or showing the chosen one, so
 * each fragment keeps its state while hidden. The activity also starts the Pgyer update check,
 * first asking for storage and audio permission when needed. It listens on EventBus for messages
 * that hide or show the tab bar and the red dot of 我的. onCreate registers with EventBus and
 * AppManager; onDestroy unregisters EventBus and the update manager.
 */
package com.norrebex.cloudvideo.common.sc;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseFragmentActivity;
import com.norrebex.cloudvideo.common.bean.Message;
import com.norrebex.cloudvideo.common.fragment.info.FimalyCallFragment;
import com.norrebex.cloudvideo.common.fragment.monitor.LookHouseFamily;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.util.AppManager;
import com.norrebex.cloudvideo.util.BuildUtils;
import com.norrebex.cloudvideo.util.CloudVideoJavascriptInterface;
import com.norrebex.cloudvideo.util.PermissionUtil;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The xingcun home: tabs for the H5 home page (SCMainFragment), the family groups
 * (FimalyCallFragment), the cameras (LookHouseFamily) and "我的" (SCMyFragment). Each tab is
 * created on first choice and then only hidden or shown. Back goes back inside the home page
 * before leaving. The version check runs at start and from SCMyFragment.
 */
public class SCMainActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Requested before the first update check, which then runs after the user answers.
     */
    static final String[] UPDATA_VERSION_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    /**
     * Request code that onRequestPermissionsResult matches to start the delayed check.
     */
    final int UPDATA_VERSION_PERMISSIONS_CODE = 0xB1;

    /** The tabs' fragments by index, each made on first choice. */
    private static final Class<?>[] TABS = {SCMainFragment.class, FimalyCallFragment.class, LookHouseFamily.class, SCMyFragment.class};
    /**
     * Same index order as TABS and the tab views; a null slot means that tab was never chosen.
     */
    private final Fragment[] fragments = new Fragment[TABS.length];
    private TextView[] tabs;
    /**
     * -1 so the first setChioceItem(0) isn't taken as a repeat and returned early.
     */
    private int currentSelectIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_main);
        AppManager.getAppManager().addActivity(this);
        EventBus.getDefault().register(this);
        // The order must match TABS: 0 home, 1 family, 2 camera, 3 my.
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_home), (TextView) findViewById(R.id.tab_family),
                (TextView) findViewById(R.id.tab_camera), (TextView) findViewById(R.id.tab_my)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        setChioceItem(0);
        // When PermissionUtil returns true, the permissions are requested and the check waits for
        // onRequestPermissionsResult. Otherwise the check runs now, quietly (false).
        if (PermissionUtil.getInstance().getRequestPermissions(UPDATA_VERSION_PERMISSIONS, this)) {
            ActivityCompat.requestPermissions(this, UPDATA_VERSION_PERMISSIONS, UPDATA_VERSION_PERMISSIONS_CODE);
        } else {
            PgyUpdateManager(false);
        }
    }

    /** After a recreation the fragment manager brings the tabs back; keep them instead of adding copies. */
    @Override
    public void onAttachFragment(Fragment fragment) {
        // A restored fragment fills the empty slot whose TABS class equals its own, so
        // setChioceItem hides or shows it instead of adding a second copy. Slots already set are
        // left alone.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] == null && fragment.getClass() == TABS[i]) {
                fragments[i] = fragment;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the four tabs use this listener, so indexOf finds the tapped one.
        setChioceItem(java.util.Arrays.asList(tabs).indexOf(v));
    }

    private void setChioceItem(int index) {
        // Tapping the tab that is already selected does nothing.
        if (index == currentSelectIndex) {
            return;
        }
        currentSelectIndex = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            // The chosen tab gets color_12bd00 and all the others get the fixed color.
            tabs[i].setTextColor(i == index ? getResources().getColor(R.color.color_12bd00) : 0xff7597b3);
            if (fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        // For example, the first tap on the camera tab (index 2), with only home made, hides home,
        // instantiates LookHouseFamily through its no-argument constructor and adds it to
        // R.id.content. A later tap on home hides both and shows home, and showing the camera tab
        // again triggers LookHouseFamily's onHiddenChanged reload.
        if (fragments[index] == null) {
            fragments[index] = Fragment.instantiate(this, TABS[index].getName());
            transaction.add(R.id.content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Back stays inside the H5 page only while the home tab is on screen and its web view can
        // go back; otherwise the default back runs. fragments[0] exists because onCreate chose tab
        // 0.
        if (currentSelectIndex == 0 && ((SCMainFragment) fragments[0]).eWebView.canBack()) {
            ((SCMainFragment) fragments[0]).onBackKey();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a page opened from the H5 home closes while home is selected, the web view reruns
        // pageEnter.
        if (requestCode == CloudVideoJavascriptInterface.REQUEST_OPEN_PAGE && resultCode == CloudVideoJavascriptInterface.RESULT_PAGE_CLOSED
                && currentSelectIndex == 0) {
            ((SCMainFragment) fragments[0]).eWebView.pageEnter();
        } else if (requestCode == 1001 && data != null) {
            // a scanned link opens as a page
            String result = data.getStringExtra("result");
            // The "result" extra of request 1001 opens in SCSecWebActivity only if it matches
            // Patterns.WEB_URL. A null result and non-URL text each get their own toast.
            if (result != null && Patterns.WEB_URL.matcher(result).matches()) {
                startActivity(new Intent(this, SCSecWebActivity.class).putExtra("securl", result));
            } else {
                BuildUtils.setToast(this, result == null ? "无效的二维码1" : "二维码解析有误");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == UPDATA_VERSION_PERMISSIONS_CODE) {
            // The check runs whether or not the permissions were granted.
            PgyUpdateManager(false);
        }
    }

    /**
     * isMessage: the user asked, so the prompt shows even for a skipped version and "no update"
     * is said; otherwise the skipped version stays quiet.
     */
    public void PgyUpdateManager(final boolean isMessage) {
        PgyUpdateManager.setIsForced(false);
        PgyUpdateManager.register(this, new UpdateManagerListener() {
            @Override
            public void onUpdateAvailable(String result) {
                AppBean appBean = getAppBeanFromString(result);
                // For example, with version V stored as skipped, a quiet check (false) shows
                // nothing when the server offers V, while a user-asked check (true) still shows
                // the dialog. Any other version shows the dialog in both cases.
                if (isMessage || !appBean.getVersionName().equals(AppConfig.getInstance(SCMainActivity.this).getSkippedUpdateVersion())) {
                    updateDialog(appBean);
                }
            }

            @Override
            public void onNoUpdateAvailable() {
                if (isMessage) {
                    Toast.makeText(SCMainActivity.this, "已经是最新的版本了", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** "不再提示" ticked: confirming skips this version instead of downloading it. */
    private void updateDialog(final AppBean appBean) {
        // A one-element array, because the anonymous listeners can only capture final variables
        // yet must share the tick state; index 0 is the only choice.
        final boolean[] checked = {false};
        new AlertDialog.Builder(this)
                .setTitle("更新到" + appBean.getVersionName() + "版本？")
                .setMultiChoiceItems(new String[]{"不再提示"}, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ticked stores the version for onUpdateAvailable to compare later, and no
                        // download starts. Unticked starts the download from the bean's URL.
                        // Cancel does nothing, so the prompt returns on the next check.
                        if (checked[0]) {
                            AppConfig.getInstance(SCMainActivity.this).setSkippedUpdateVersion(appBean.getVersionName());
                        } else {
                            UpdateManagerListener.startDownloadTask(SCMainActivity.this, appBean.getDownloadURL());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** The red dot of "我的" follows the management centre's; the pages hide and show the tab bar. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMsg(Message msg) {
        // Each message carries one id, so at most one of the two branches acts; ids other than
        // these four are ignored.
        if (msg.getMsg_id() == Message.MsgId.HIDE_BOTTOM_TAB || msg.getMsg_id() == Message.MsgId.SHOW_BOTTOM_TAB) {
            findViewById(R.id.main_layout).setVisibility(msg.getMsg_id() == Message.MsgId.SHOW_BOTTOM_TAB ? View.VISIBLE : View.GONE);
        }
        if (msg.getMsg_id() == Message.MsgId.RED_POINT_MAIN || msg.getMsg_id() == Message.MsgId.RED_POINT_GONE) {
            findViewById(R.id.tab_my_red).setVisibility(msg.getMsg_id() == Message.MsgId.RED_POINT_MAIN ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so EventBus stops delivering to this activity once
        // it is destroyed; the update manager is unregistered the same way.
        EventBus.getDefault().unregister(this);
        PgyUpdateManager.unregister();
    }
}
