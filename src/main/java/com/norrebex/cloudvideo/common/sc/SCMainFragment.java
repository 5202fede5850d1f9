/*
 * Hosts the app's home page in an EWebView inside a fragment. onAttach keeps the host Activity.
 * onCreateView inflates the layout, wires the WebView to that Activity and a JavaScript bridge,
 * then starts a short thread whose only job is to post one message. The handler then loads the
 * home route and passes the view to initWebView. onHiddenChanged and onBackKey forward visibility
 * and back-key events to the WebView.
 */
package com.norrebex.cloudvideo.common.sc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseWebViewFragment;
import com.norrebex.cloudvideo.util.CloudVideoJavascriptInterface;
import com.norrebex.util.ELog;
import com.norrebex.util.EWebView;

import org.greenrobot.eventbus.EventBus;

public class SCMainFragment extends BaseWebViewFragment {
    private View view;
    private Activity mActivity;
    public EWebView eWebView;
    public final int SCANNIN_GREQUEST_CODE = 0xf001;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the fragment is attached to an Activity context; setActivity and the
        // JavaScript bridge both receive this reference.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.sc_fragment_webview, container, false);
        eWebView = (EWebView) view.findViewById(R.id.eWebView);
        eWebView.setActivity(mActivity);
        // Page scripts reach the bridge object under the global name "cloudVideo".
        eWebView.addJavascriptInterface(new CloudVideoJavascriptInterface(mActivity), "cloudVideo");
        // The thread only posts a message, so loadPage runs later on the handler's looper instead
        // of inside onCreateView.
        new Thread(new MyThread()).start();//线程
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ELog.i("test", "hide " + hidden);
        // eWebView is set in onCreateView, so the view must already exist when the fragment is
        // hidden or shown.
        if (hidden) {
            eWebView.hidePage();
        } else {
            eWebView.showPage();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onBackKey() {
        eWebView.onBackKey();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*使用线程加载首页*/
    public class MyThread implements Runnable {

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            msg.obj = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment, so
     * handleMessage runs there and not on the MyThread thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int t = (int) msg.obj;
            // The route "#/home" is appended to the configured base URL and loaded with the label
            // "主页".
            eWebView.loadPage(MainApp.mDEFAULT_H5URL_ADDRESS + "#/home","主页");
            initWebView(eWebView,"Main");
        }
    };
}
