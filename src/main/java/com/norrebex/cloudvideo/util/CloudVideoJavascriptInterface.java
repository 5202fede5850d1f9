package com.norrebex.cloudvideo.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import com.norrebex.cloudvideo.common.activity.alarm.AlarmActivity;
import com.norrebex.cloudvideo.common.activity.info.PlayVideoActivity;
import com.norrebex.cloudvideo.common.activity.live.LiveHostActivity;
import com.norrebex.cloudvideo.common.activity.meeting.MeetingMainActivity;
import com.norrebex.cloudvideo.common.activity.monitor.VideoTopMainActivity;
import com.norrebex.cloudvideo.common.activity.my.KindergartenMyActivity;
import com.norrebex.cloudvideo.common.activity.shortVideo.ShortVideoDealActivity;
import com.norrebex.cloudvideo.common.activity.utils.ScanersActivity;
import com.norrebex.cloudvideo.common.bean.Message;
import com.norrebex.cloudvideo.common.sc.SCSecWebActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.util.ELog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The calls the H5 pages make into the app, exposed to them as "cloudVideo": who is logged in, the
 * user's areas, the bottom tab bar, the management red dot, scanning, and opening or closing a
 * page, and the screens that only a page can start, with the values the page holds.
 * They arrive on the WebView's JavaScript thread.
 */
public class CloudVideoJavascriptInterface {
    /** Request code of a page opened from a page; its host reloads the page when it closes. */
    public static final int REQUEST_OPEN_PAGE = 0x121;
    public static final int RESULT_PAGE_CLOSED = 0x122;
    /** Request code of the clip pick for a short video; the page's publishing settings wait here meanwhile. */
    public static final int REQUEST_PICK_VIDEO = 0x123;
    private static String shortVideoSettings;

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

    /** 视频通话: call history, friends, friend applications and favourites. */
    @JavascriptInterface
    public void openVideoCall() {
        activity.startActivity(new Intent(activity, VideoTopMainActivity.class));
    }

    /** The meetings; aumsUser is the page's AUMS user as {"user":…}, {"user":"empty"} when there is none. */
    @JavascriptInterface
    public void openMeeting(String title, String aumsUser) {
        AppConfig.getInstance(activity).setAumsUser(aumsUser);
        activity.startActivity(new Intent(activity, MeetingMainActivity.class).putExtra(MeetingMainActivity.INTENT_TITLE_KEY, title));
    }

    /** 接警平台. */
    @JavascriptInterface
    public void openAlarm() {
        activity.startActivity(new Intent(activity, AlarmActivity.class));
    }

    /** youeryuan's my page. */
    @JavascriptInterface
    public void openMyPage() {
        activity.startActivity(new Intent(activity, KindergartenMyActivity.class));
    }

    /** Goes live in the page's live room. */
    @JavascriptInterface
    public void openLive(String uploadUrl, String roomId, String userId, String password, String ip) {
        activity.startActivity(new Intent(activity, LiveHostActivity.class).putExtra(LiveHostActivity.INTENT_KEY_UPLOAD_URL, uploadUrl)
                .putExtra(LiveHostActivity.INTENT_KEY_ROOM_ID, roomId).putExtra(LiveHostActivity.INTENT_KEY_USER_ID, userId)
                .putExtra(LiveHostActivity.INTENT_KEY_PASSWORD, password).putExtra(LiveHostActivity.INTENT_KEY_IP, ip));
    }

    /** Plays a clip; screen 0 is portrait, useType picks the loading background. */
    @JavascriptInterface
    public void playVideo(String url, int screen, String useType) {
        activity.startActivity(new Intent(activity, PlayVideoActivity.class).putExtra("playurl", url)
                .putExtra("screen", screen).putExtra("useType", useType));
    }

    /**
     * Publishes a short video: settings is a JSON object of ShortVideoDealActivity's extras but the
     * path. The clip is picked with the system's video pick; onActivityResult then starts the screen.
     */
    @JavascriptInterface
    public void recordShortVideo(String settings) {
        shortVideoSettings = settings;
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_VIDEO);
    }

    /** The page hosts hand on each result: a picked clip goes to ShortVideoDealActivity with the page's settings. */
    public static void onActivityResult(Activity host, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_VIDEO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String path = uri.getPath();
        Cursor cursor = host.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        Intent intent = new Intent(host, ShortVideoDealActivity.class).putExtra(ShortVideoDealActivity.INTENT_VIDEO_PATH_KEY, path);
        try {
            JSONObject json = new JSONObject(shortVideoSettings);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (json.get(key) instanceof Boolean) {
                    intent.putExtra(key, json.getBoolean(key));
                } else {
                    intent.putExtra(key, json.getString(key));
                }
            }
        } catch (JSONException e) {
            ELog.w("CloudVideoJavascriptInterface", "short video settings: " + e);
        }
        host.startActivityForResult(intent, 1100);
    }
}
