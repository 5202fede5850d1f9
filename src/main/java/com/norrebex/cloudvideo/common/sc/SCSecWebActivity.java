/*
 * Loads one web page into an EWebView that carries the app's JavaScript bridge and registers
 * itself with AppManager. It answers its caller with RESULT_PAGE_CLOSED.
 */
package com.norrebex.cloudvideo.common.sc;

import android.os.Bundle;
import android.view.KeyEvent;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.util.AppManager;
import com.norrebex.cloudvideo.util.CloudVideoJavascriptInterface;
import com.norrebex.util.EWebView;

/**
 * A second-level web page: the URL in extra "securl" (a scanned link, or a page a page opened).
 * Back walks its history before leaving.
 */
public class SCSecWebActivity extends BaseActivity {
    public EWebView eWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_fragment_webview);
        AppManager.getAppManager().addActivity(this);
        eWebView = (EWebView) findViewById(R.id.eWebView);
        eWebView.setActivity(this);
        // The page's script reaches the bridge under the name "cloudVideo". Android injects such
        // objects on the next page load, so the bridge is added before loadPage.
        eWebView.addJavascriptInterface(new CloudVideoJavascriptInterface(this), "cloudVideo");
        eWebView.loadPage(getIntent().getStringExtra("securl"), "");
        // The result is set up front, so the caller's onActivityResult gets RESULT_PAGE_CLOSED
        // however the activity ends, unless a later setResult replaces it.
        setResult(CloudVideoJavascriptInterface.RESULT_PAGE_CLOSED);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key is consumed only while the web view has history; otherwise it goes to
        // BaseActivity's handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && eWebView.canBack()) {
            eWebView.onBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
