package com.norrebex.cloudvideo.csInteractive.easynav;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.CsHttpClient;
import com.norrebex.cloudvideo.csInteractive.dms.entity.UnBindDMSAccountResult;

/**
 * Blocking client of the ENAV server (service "enav") at AppConfig's pns address.
 * Call it off the main thread (AsyncInvokeAdapter). Operations are added as methods over call().
 */
public class ENAVInteractive {

    private static final ENAVInteractive INSTANCE = new ENAVInteractive();

    public static ENAVInteractive getInstance() {
        return INSTANCE;
    }

    private <T extends BaseResult> T call(Class<T> type, String operation, Object... params) {
        String address = AppConfig.getInstance(MainApp.getContext()).getPnsAddress();
        return CsHttpClient.post(address, "enav", operation, type, params);
    }

    // a user's alarm about the camera of a set-top box they are watching
    /** alarmType: 1 fire, 2 robbery, 3 car accident, 6 first aid, 8 broadcast service. */
    public UnBindDMSAccountResult CreateAlarmDetail(String userGUID, String alarmType, String deviceGUID) {
        return call(UnBindDMSAccountResult.class, "CreateAlarmDetail", "userGUID", userGUID, "alarmType", alarmType,
                "deviceGUID", deviceGUID);
    }
}
