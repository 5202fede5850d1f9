/*
 * Shows the user's area page in an EWebView as a standalone activity. onCreate sizes a status-bar
 * spacer, registers the activity with AppManager, and wires the WebView and its "cloudVideo"
 * JavaScript bridge. It then starts a thread that only posts a message, and the handler loads the
 * area-tree route. onConfigurationChanged hides the spacer in landscape and shows it otherwise.
 */
package com.norrebex.cloudvideo.common.sc;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.util.AppManager;
import com.norrebex.cloudvideo.util.CloudVideoJavascriptInterface;
import com.norrebex.util.EWebView;

public class SCMyAreaActivity extends BaseActivity {
    private static final int FILECHOOSER_RESULTCODE = 1;
    public EWebView eWebView;
    private ImageView ivStatusHeight;
    private Uri imageUri;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_fragment_webview);
        ivStatusHeight = (ImageView) findViewById(R.id.iv_status_height);
        // The spacer spans the full width and is half the status bar height; for example, a 48 px
        // status bar gives a 24 px strip.
        ivStatusHeight.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight() / 2));
        ivStatusHeight.setVisibility(View.VISIBLE);
        statusBarBackground();
        AppManager.getAppManager().addActivity(this);
        eWebView = (EWebView) findViewById(R.id.eWebView);
        eWebView.setActivity(this);
        eWebView.addJavascriptInterface(new CloudVideoJavascriptInterface(this), "cloudVideo");
        // The thread exists only to post one message, so loadPage runs afterwards on the handler's
        // looper rather than inside onCreate.
        new Thread(new MyThread()).start();//线程
    }

    /*使用线程加载归属地页面*/
    public class MyThread implements Runnable {

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            msg.obj = 0;
            handler.sendMessage(msg);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int t = (int) msg.obj;
            // The route "#/area-tree/init/0" is appended to the configured base URL and loaded
            // with the label "我的归属地".
            eWebView.loadPage(MainApp.mDEFAULT_H5URL_ADDRESS + "#/area-tree/init/0", "我的归属地");
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape, including undefined, counts as portrait here and
        // restores the spacer.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivStatusHeight.setVisibility(View.GONE);

        } else {
            ivStatusHeight.setVisibility(View.VISIBLE);
        }
    }
}
