/*
 * Base for plain activities. It lays a view over the translucent status bar and tracks started
 * activities with the app's state machine. While the activity is resumed, stateHandler is
 * registered as the global monitor. When the monitor reports the account in use elsewhere, a
 * dialog clears the stored login and returns to the main activity. Activity results go to the web
 * view file chooser and then to the JavaScript bridge.
 */
package com.norrebex.cloudvideo.common.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.MainActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.core.CachedData;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.util.AppManager;
import com.norrebex.cloudvideo.util.CloudVideoJavascriptInterface;
import com.norrebex.cloudvideo.util.SPUtils;
import com.norrebex.util.EWebView;
import com.norrebex.util.eWebView.FileChooserWrapper;
import com.norrebex.util.eWebView.IFileChooserListener;

public class BaseActivity extends Activity implements IFileChooserListener {
    private View statusBarView;
    /**
     * Stays -1 when the platform dimension is not found, and -1 is the value of MATCH_PARENT when
     * it is used as the strip's height.
     */
    private int statusBarHeight = -1;
    /**
     * Receives state machine messages only while this activity is resumed, because onResume
     * registers it and onPause clears it.
     */
    private Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            // 2: account logged in on another device
            if (bundle.getInt("data") == 2) {
                showAccountLoginOtherPlaceDialog(BaseActivity.this);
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
        // Looks up the platform's own status bar height resource by name, since the height is not
        // exposed as a public constant.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        layoutParams.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(layoutParams);
        // The view is added straight to the decor view with TOP gravity, so it sits over the strip
        // that the translucent flag frees; statusBarBackground paints it later.
        decorView.addView(statusBarView);
    }

    /**
     * 设置状态栏背景
     */
    public void statusBarBackground(){
        // Must run after onCreate, which creates statusBarView. The package name picks the
        // background: two package names get their own drawable or colour, and all others share the
        // title image.
        if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.jilin")) {
            statusBarView.setBackground(getResources().getDrawable(R.drawable.jilin_status_bar));//修改状态栏的背景
        } else if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.youeryuan")) {
            statusBarView.setBackground(getResources().getDrawable(R.color.youeryuanBg));//修改状态栏的背景
        } else {
            statusBarView.setBackground(getResources().getDrawable(R.drawable.sc_title_imag));//修改状态栏的背景
        }
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    @Override
    protected void onStart() {
        // Runs before super.onStart; onStop removes the active-activity count, so the two calls
        // must stay paired.
        AppManager.getAppManager().addActivity(this);
        StateMachine.getInstance().addActiveActivity();

        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (statusBarView != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the strip is cleared to transparent; returning to portrait restores
                // a drawable chosen by package name.
                statusBarView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            } else {
                if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.jilin")) {
                    statusBarView.setBackground(getResources().getDrawable(R.drawable.jilin_status_bar));//修改状态栏的背景
                } else {
                    statusBarView.setBackground(getResources().getDrawable(R.drawable.sc_title_imag));//修改状态栏的背景
                }
            }
        }
    }

    @Override
    protected void onStop() {
        StateMachine.getInstance().removeActiveActivity();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause and set again on resume, so only the foreground activity receives state
        // messages.
        StateMachine.getInstance().setGlobalMonitor(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StateMachine.getInstance().setGlobalMonitor(stateHandler);
    }

    /**
     * Static so the other base activities can reuse it, passing themselves as host. The dialog
     * cannot be cancelled, so the confirm button, which logs the user out, is the only way to
     * close it.
     */
    public static void showAccountLoginOtherPlaceDialog(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("您的账号已在其他设备登录，请重新登录！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Blanks the saved name, password and GUID and the stored area entries. It then
                // stops notification monitoring and resets the state machine and cached data
                // before leaving.
                AppConfig.getInstance(activity).setUserLoginName("");
                AppConfig.getInstance(activity).setUserLoginPassword("");
                AppConfig.getInstance(activity).setUserGUID("");
                SPUtils.saveString("storage_user_area_list", "");
                SPUtils.saveString("storage_current_user_area", "");
                StateMachine.getInstance().stopNotificationMonitor(activity);
                StateMachine.getInstance().reset();
                CachedData.getInstance().reset();

                Intent i = new Intent(activity, MainActivity.class);

                // CLEAR_TOP finishes the activities above an existing MainActivity in the task,
                // and the host activity then finishes itself.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(i);
                activity.finish();

            }
        });
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        // Any exception from setting up or showing the dialog is caught and ignored, so the caller
        // carries on.
        try {
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
            alertDialog.getWindow().setAttributes(lp);
            alertDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            alertDialog.getWindow().setGravity(Gravity.CENTER);
            alertDialog.show();
        } catch (Exception e) {

        }

    }

    /**
     * Maps a request code back to the web view that started a file picker, as getEWebView does
     * below.
     */
    private FileChooserWrapper fcw = new FileChooserWrapper();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to the file chooser first and then to the JavaScript bridge, whether or
        // not the chooser claimed it.
        onFileChooseActivityResult(requestCode, resultCode, data);
        CloudVideoJavascriptInterface.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onFileChooseActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true only when the request code belongs to a web view file chooser, after that
        // view has been handed the result.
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
