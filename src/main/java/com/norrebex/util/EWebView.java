package com.norrebex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrebex.util.eWebView.IFileChooserListener;

/**
 * The WebView of the app's H5 pages: JavaScript and DOM storage on, links open inside it, page
 * history for the back key, pause/resume with its page, and file inputs served through the
 * host activity (an IFileChooserListener such as BaseActivity).
 */
public class EWebView extends WebView {
    private Activity activity;
    private ValueCallback<Uri[]> filePathCallback;
    private WebChromeClient.FileChooserParams fileChooserParams;

    public EWebView(Context context) {
        super(context);
        init();
    }

    public EWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (!(activity instanceof IFileChooserListener)) {
                    return false;
                }
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                fileChooserParams = params;
                if (((IFileChooserListener) activity).onStartChooseFile(EWebView.this) < 0) {
                    finishChooseFile(null);
                }
                return true;
            }
        });
    }

    /** The activity that hosts the page (starts file pickers, gets their results). */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Loads the page; the title names it in the log. */
    public void loadPage(String url, String title) {
        ELog.i("EWebView", "load " + title + " " + url);
        loadUrl(url);
    }

    /** The page is hidden: its timers and media pause. */
    public void hidePage() {
        onPause();
    }

    public void showPage() {
        onResume();
    }

    /** Re-enters the current page (after a screen it opened returns). */
    public void pageEnter() {
        reload();
    }

    public boolean canBack() {
        return canGoBack();
    }

    public void onBackKey() {
        if (canGoBack()) {
            goBack();
        }
    }

    /** The picker intent for the page's pending file input. */
    public Intent getFileChooserIntent() {
        return fileChooserParams.createIntent();
    }

    /** The picker returned: hands the picked files (or none) to the page. */
    public void onFileChoose(int requestCode, int resultCode, Intent data) {
        finishChooseFile(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
    }

    private void finishChooseFile(Uri[] result) {
        if (filePathCallback == null) {
            return;
        }
        filePathCallback.onReceiveValue(result);
        filePathCallback = null;
        int paramsHash = fileChooserParams.hashCode();
        fileChooserParams = null;
        ((IFileChooserListener) activity).onFinishChooseFile(paramsHash, this);
    }
}
