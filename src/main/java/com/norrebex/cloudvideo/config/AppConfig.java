package com.norrebex.cloudvideo.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrebex.cloudvideo.app.MainApp;

import ipcam.demo.utils.PrefUtils;

/**
 * The user's settings and session, kept in SharedPreferences so they survive a restart.
 * String getters return "" for a value never saved (callers call isEmpty/equals on them),
 * except getSkippedUpdateVersion, whose callers test for null.
 */
public class AppConfig {
    /** The "my" tab shows a red dot while this is set. */
    public static boolean APP_IS_RED = false;

    private static AppConfig sInstance;
    private final Context appContext;
    private final SharedPreferences sp;

    private AppConfig(Context appContext) {
        this.appContext = appContext;
        sp = appContext.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
    }

    /**
     * The context may be null once the instance exists (or after MainApp has started). The
     * instance belongs to the application it was made for; a new application gets its own.
     */
    public static synchronized AppConfig getInstance(Context context) {
        Context app = context != null ? context.getApplicationContext() : null;
        if (sInstance == null || (app != null && app != sInstance.appContext)) {
            sInstance = new AppConfig(app != null ? app : MainApp.getContext());
        }
        return sInstance;
    }

    private String get(String key) {
        return sp.getString(key, "");
    }

    private void put(String key, String value) {
        sp.edit().putString(key, value == null ? "" : value).apply();
    }

    /**
     * The H5 pages' base address: the saved host address, else the PNS server, both served under
     * "/h5/". "" until an address is known.
     */
    public String getH5Address() {
        String host = get("hostAddress").isEmpty() ? getPnsAddress() : get("hostAddress");
        return host.isEmpty() ? "" : "http://" + host + "/h5/";
    }

    public String getPnsAddress() { return get("pnsAddress"); }

    public void setPnsAddress(String address) {
        put("pnsAddress", address);
        MainApp.mDEFAULT_H5URL_ADDRESS = getH5Address();
    }

    public String getDmsAddress() { return get("dmsAddress"); }

    public void setDmsAddress(String address) { put("dmsAddress", address); }

    public void setHostAddress(String address) {
        put("hostAddress", address);
        MainApp.mDEFAULT_H5URL_ADDRESS = getH5Address();
    }

    public String getUserLoginName() { return get("userLoginName"); }

    public void setUserLoginName(String name) { put("userLoginName", name); }

    public String getUserLoginPassword() { return get("userLoginPassword"); }

    public void setUserLoginPassword(String password) { put("userLoginPassword", password); }

    /** The account's phone number, which is its login name. */
    public String getUserTel() { return getUserLoginName(); }

    /** The account's user name, which it logs in with. */
    public String getUserName() { return getUserLoginName(); }

    /** Forgets when an SMS code was last asked for (on logout). */
    public void cleanLastCheckCodeTime() { sp.edit().remove("lastCheckCodeTime").apply(); }

    public String getUserGUID() { return get("userGUID"); }

    public void setUserGUID(String guid) { put("userGUID", guid); }

    public String getDeviceToken() { return get("deviceToken"); }

    public void setDeviceToken(String token) { put("deviceToken", token); }

    /** null while no version was skipped. */
    public String getSkippedUpdateVersion() { return sp.getString("skippedUpdateVersion", null); }

    public void setSkippedUpdateVersion(String version) { sp.edit().putString("skippedUpdateVersion", version).apply(); }

    public void setLongitude(String longitude) { put("longitude", longitude); }

    public void setLatitude(String latitude) { put("latitude", latitude); }

    public void setUserIcon(String url) { put("userIcon", url); }

    public String getGrpGUID() { return get("grpGUID"); }

    public void setGrpGUID(String guid) { put("grpGUID", guid); }

    public String getGroupType() { return get("groupType"); }

    public void setGroupType(String type) { put("groupType", type); }

    /** The area chosen on the area page (CloudVideoJavascriptInterface.setUserArea), cleared at logout. */
    public String getAreaId() { return PrefUtils.getString(appContext, "storage_current_user_area", ""); }

    public String getAumsUser() { return get("aumsUser"); }

    // the user's AUMS account, which the meeting screens need
    public void setAumsUser(String aumsUser) { put("aumsUser", aumsUser); }

    public void setMeetingTitle(String title) { put("meetingTitle", title); }

    public void setMeetingPass(String pass) { put("meetingPass", pass); }

    public void setMeetingStartTime(long time) { sp.edit().putLong("meetingStartTime", time).apply(); }

    /** The local screenshot path saved for a device. */
    public String getVideoDeviceID(Context context, String deviceID) { return get("videoDevice_" + deviceID); }

    public void setVideoDeviceID(Context context, String deviceID, String path) { put("videoDevice_" + deviceID, path); }
}
