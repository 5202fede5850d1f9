/*
 * The base for home tabs that are backed by one page of the H5 site. onCreateView inflates the web
 * view, attaches the "cloudVideo" JavaScript bridge, loads the route and then hands the view to
 * initWebView. Hiding or showing the tab calls hidePage or showPage on EWebView. A subclass
 * supplies only the route and the title; for example, "health-walk" loads the base address +
 * "#/health-walk".
 */
package com.norrebex.cloudvideo.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseWebViewFragment;
import com.norrebex.cloudvideo.util.CloudVideoJavascriptInterface;
import com.norrebex.util.EWebView;

/**
 * A home tab that shows one route of the H5 site (MainApp.mDEFAULT_H5URL_ADDRESS + "#/" + route)
 * with the "cloudVideo" bridge; the host forwards the back key to onBackKey.
 */
public class WebTabFragment extends BaseWebViewFragment {
    public EWebView eWebView;
    private final String route, title;

    protected WebTabFragment(String route, String title) {
        this.route = route;
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sc_fragment_webview, container, false);
        eWebView = (EWebView) view.findViewById(R.id.eWebView);
        eWebView.setActivity(getActivity());
        // This is added before loadPage because a WebView exposes an added interface only to pages
        // loaded after it.
        eWebView.addJavascriptInterface(new CloudVideoJavascriptInterface(getActivity()), "cloudVideo");
        eWebView.loadPage(MainApp.mDEFAULT_H5URL_ADDRESS + "#/" + route, title);
        initWebView(eWebView, title);
        return view;
    }

    /**
     * A fragment hidden or shown inside its host gets this callback instead of pause and resume,
     * so this is where the page learns of the change.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            eWebView.hidePage();
        } else {
            eWebView.showPage();
        }
    }

    /**
     * Only valid once onCreateView has run, because eWebView is assigned there.
     */
    public void onBackKey() {
        eWebView.onBackKey();
    }
}
