package com.norrebex.cloudvideo.util;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.norrebex.cloudvideo.common.activity.utils.ScanersActivity;
import com.norrebex.cloudvideo.common.bean.Message;
import com.norrebex.cloudvideo.common.sc.SCSecWebActivity;
import com.norrebex.cloudvideo.config.AppConfig;

import org.greenrobot.eventbus.EventBus;

/**
 * The calls the H5 pages make into the app, exposed to them as "cloudVideo": who is logged in, the
 * user's areas, the bottom tab bar, the management red dot, scanning, and opening or closing a
 * page.
 * They arrive on the WebView's JavaScript thread.
 */
public class CloudVideoJavascriptInterface {
    /** Request code of a page opened from a page; its host reloads the page when it closes. */
    public static final int REQUEST_OPEN_PAGE = 0x121;
    public static final int RESULT_PAGE_CLOSED = 0x122;

    private final Activity activity;

    public CloudVideoJavascriptInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getUserGUID() {
        return AppConfig.getInstance(activity).getUserGUID();
    }

    @JavascriptInterface
    public String getUserName() {
        return AppConfig.getInstance(activity).getUserLoginName();
    }

    /** The area page saves the user's area list and the chosen area (cleared at logout). */
    @JavascriptInterface
    public void setUserArea(String areaListJson, String currentArea) {
        SPUtils.saveString("storage_user_area_list", areaListJson);
        SPUtils.saveString("storage_current_user_area", currentArea);
    }

    @JavascriptInterface
    public void hideBottomTab() {
        EventBus.getDefault().post(new Message<>().setMsg_id(Message.MsgId.HIDE_BOTTOM_TAB));
    }

    @JavascriptInterface
    public void showBottomTab() {
        EventBus.getDefault().post(new Message<>().setMsg_id(Message.MsgId.SHOW_BOTTOM_TAB));
    }

    /** The management centre has news: "我的管理" gets its red dot. */
    @JavascriptInterface
    public void showRedPoint() {
        AppConfig.APP_IS_RED = true;
        EventBus.getDefault().post(new Message<>().setMsg_id(Message.MsgId.RED_POINT));
    }

    /** Scans a QR code; a scanned link opens as a page (the tab hosts' request 1001). */
    @JavascriptInterface
    public void scanQRCode() {
        activity.startActivityForResult(new Intent(activity, ScanersActivity.class), 1001);
    }

    @JavascriptInterface
    public void openPage(String url) {
        activity.startActivityForResult(new Intent(activity, SCSecWebActivity.class).putExtra("securl", url), REQUEST_OPEN_PAGE);
    }

    @JavascriptInterface
    public void closePage() {
        activity.finish();
    }
}
