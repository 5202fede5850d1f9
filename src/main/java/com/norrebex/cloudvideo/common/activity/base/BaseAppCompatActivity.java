/*
 * Gives AppCompat screens the same base behaviour as the plain base activity. That covers a status
 * bar strip, active-activity tracking, the forced-logout monitor while resumed, and file chooser
 * results routed back to web views. The strip here always gets the title image, with no choice by
 * package name. Results are not forwarded to the JavaScript bridge.
 */
package com.norrebex.cloudvideo.common.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.util.AppManager;
import com.norrebex.util.EWebView;
import com.norrebex.util.eWebView.FileChooserWrapper;
import com.norrebex.util.eWebView.IFileChooserListener;

public class BaseAppCompatActivity extends AppCompatActivity implements IFileChooserListener {
    private View statusBarView;
    private int statusBarHeight = -1;
    private Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            // 2: account logged in on another device
            if (bundle.getInt("data") == 2) {
                // Reuses the shared static dialog with this activity as host, so confirming
                // finishes this activity.
                BaseActivity.showAccountLoginOtherPlaceDialog(BaseAppCompatActivity.this);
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
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the platform resource id is 0 (not found), the height stays -1.
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        layoutParams.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(layoutParams);

        // The background is set before the view is added to the decor view, so the strip first
        // appears already painted.
        statusBarView.setBackground(getResources().getDrawable(R.drawable.sc_title_imag));
        decorView.addView(statusBarView);
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    @Override
    protected void onStart() {
        // Counted on start and removed on stop, so the state machine's count covers only started
        // activities; the two calls must stay paired.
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
        // Paired with onResume, so the monitor handler belongs only to the resumed activity and a
        // paused one stops receiving messages.
        StateMachine.getInstance().setGlobalMonitor(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StateMachine.getInstance().setGlobalMonitor(stateHandler);
    }

    private FileChooserWrapper fcw = new FileChooserWrapper();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The boolean result is not used; a result whose request code matches no web view is
        // simply ignored.
        onFileChooseActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onFileChooseActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true only after a web view matching the request code has been handed the result.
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
