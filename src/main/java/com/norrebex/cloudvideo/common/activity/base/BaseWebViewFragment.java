package com.norrebex.cloudvideo.common.activity.base;

import android.support.v4.app.Fragment;

import com.norrebex.util.ELog;
import com.norrebex.util.EWebView;

/**
 * Base of the H5 tab fragments: once its page is set up (initWebView), the page pauses while the
 * host is paused and resumes with it, unless the tab is hidden.
 */
public class BaseWebViewFragment extends Fragment {
    private EWebView webView;

    public void initWebView(EWebView eWebView, String name) {
        webView = eWebView;
        ELog.i("BaseWebViewFragment", "page " + name);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null && !isHidden()) {
            webView.showPage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.hidePage();
        }
    }
}
