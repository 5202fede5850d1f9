/*
 * Base for FragmentActivity screens, following the plain base activity. It draws a strip over the
 * translucent status bar, counts started activities, installs the forced-logout monitor while
 * resumed, and routes activity results to web view file choosers and the JavaScript bridge. It
 * also reports pause and resume to the JPush SDK. The strip's background is chosen from the
 * package configuration.
 */
package com.norrebex.cloudvideo.common.activity.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.util.AppManager;
import com.norrebex.cloudvideo.util.CloudVideoJavascriptInterface;
import com.norrebex.cloudvideo.util.PackageConfig;
import com.norrebex.util.EWebView;
import com.norrebex.util.eWebView.FileChooserWrapper;
import com.norrebex.util.eWebView.IFileChooserListener;

public class BaseFragmentActivity extends FragmentActivity implements IFileChooserListener {
    private static Object TAG_MARGIN_ADDED;
    private View statusBarView;
    private Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            // 2: account logged in on another device
            if (bundle.getInt("data") == 2) {
                BaseActivity.showAccountLoginOtherPlaceDialog(BaseFragmentActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // (2)--设置状态栏透明
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // (4)--添加透明view,遮住状态栏，放在内容view下面
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        statusBarView = new View(window.getContext());
        // The height is read fresh through getStatusBarHeight; it is -1 when the platform resource
        // is missing, which is the value of MATCH_PARENT.
        int statusBarHeight = getStatusBarHeight();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        layoutParams.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(layoutParams);
        // When PackageConfig's getPackageInVersion is true, one package name gets its colour and
        // all others the title image. When it is false, a separate title image is used.
        if (new PackageConfig(MainApp.mPackageNanme).getPackageInVersion()) {
            if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.youeryuan")) {
                statusBarView.setBackground(getResources().getDrawable(R.color.youeryuanBg));//修改状态栏的背景
            } else {
                statusBarView.setBackground(getResources().getDrawable(R.drawable.sc_title_imag));//修改状态栏的背景
            }
        } else {
            statusBarView.setBackground(getResources().getDrawable(R.drawable.title_image1));//修改状态栏的背景
        }

        decorView.addView(statusBarView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape clears the strip with the app's transparent colour. Portrait restores a
        // drawable chosen by package name only, without the PackageConfig check that onCreate
        // applies.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            statusBarView.setBackgroundColor(getResources().getColor(R.color.my_transparent));
        } else {
            if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.youeryuan")) {
                statusBarView.setBackground(getResources().getDrawable(R.color.youeryuanBg));//修改状态栏的背景
            } else {
                statusBarView.setBackground(getResources().getDrawable(R.drawable.sc_title_imag));//修改状态栏的背景
            }
        }
    }

    /**
     * Looks up the platform dimension on every call rather than caching it. getIdentifier returns
     * 0 when the name is unknown, so the result then stays -1.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = -1;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    protected void onStart() {
        // Counted on start and removed in onStop, so the state machine's count of active
        // activities stays balanced.
        StateMachine.getInstance().addActiveActivity();
        AppManager.getAppManager().addActivity(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        StateMachine.getInstance().removeActiveActivity();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // JPush is told of the pause after super.onPause, and the monitor is cleared so a paused
        // activity gets no state messages.
        JPushInterface.onPause(this);
        StateMachine.getInstance().setGlobalMonitor(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause: JPush is told of the resume, and this activity's handler becomes the
        // global monitor.
        JPushInterface.onResume(this);
        StateMachine.getInstance().setGlobalMonitor(stateHandler);
    }

    private FileChooserWrapper fcw = new FileChooserWrapper();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file chooser sees each result first, then the JavaScript bridge gets the same result
        // whether or not the chooser handled it.
        onFileChooseActivityResult(requestCode, resultCode, data);
        CloudVideoJavascriptInterface.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onFileChooseActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true only when the request code maps to a web view, after that view has received
        // the result.
        EWebView view = fcw.getEWebView(requestCode, this);
        if (view != null) {
            view.onFileChoose(requestCode, resultCode, data);
            return true;
        }
        return false;
    }

    @Override
    public int onStartChooseFile(EWebView view) {
        return fcw.onStartChooseFile(this, view);
    }

    @Override
    public boolean onFinishChooseFile(int fileChooserParamsHashCode, EWebView view) {
        return fcw.onFinishChooseFile(fileChooserParamsHashCode, this, view);
    }
}
