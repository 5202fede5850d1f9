package com.norrebex.util;

import android.content.Context;
import android.webkit.CookieManager;

/** Lets the app's web views keep the H5 server's cookies (the web login session). */
public class ECookieManager {
    public static void init(Context context) {
        CookieManager.getInstance().setAcceptCookie(true);
    }
}
