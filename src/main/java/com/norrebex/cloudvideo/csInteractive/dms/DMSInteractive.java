package com.norrebex.cloudvideo.csInteractive.dms;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.CsHttpClient;
import com.norrebex.cloudvideo.csInteractive.dms.entity.GetDMSCamerasResult;
import com.norrebex.cloudvideo.csInteractive.dms.entity.GetMainBindedDMSAccountResult;
import com.norrebex.cloudvideo.csInteractive.dms.entity.UnBindDMSAccountResult;

/**
 * Blocking client of the device management server DMS (service "dms") at AppConfig's dms address.
 * Call it off the main thread (AsyncInvokeAdapter). Operations are added as methods over call().
 */
public class DMSInteractive {

    private static final DMSInteractive INSTANCE = new DMSInteractive();

    public static DMSInteractive getInstance() {
        return INSTANCE;
    }

    // cameras of a set-top box
    public GetDMSCamerasResult getDMSCameras(String stbId, String type) {
        return call(GetDMSCamerasResult.class, "getDMSCameras", "stbId", stbId, "type", type);
    }

    // the main client of a set-top box (stbGUID; "" = the user's own box) passes the role on or unbinds an account
    public GetMainBindedDMSAccountResult bindDMSAccount(String userGUID, String password, String stbGUID, String mainGUID) {
        return call(GetMainBindedDMSAccountResult.class, "bindDMSAccount", "userGUID", userGUID, "password", password, "stbGUID", stbGUID, "mainGUID", mainGUID);
    }

    public UnBindDMSAccountResult unBindDMSAccount(String userGUID, String password, String stbGUID, String unbindGUID) {
        return call(UnBindDMSAccountResult.class, "unBindDMSAccount", "userGUID", userGUID, "password", password, "stbGUID", stbGUID, "unbindGUID", unbindGUID);
    }

    private <T extends BaseResult> T call(Class<T> type, String operation, Object... params) {
        String address = AppConfig.getInstance(MainApp.getContext()).getDmsAddress();
        return CsHttpClient.post(address, "dms", operation, type, params);
    }
}
