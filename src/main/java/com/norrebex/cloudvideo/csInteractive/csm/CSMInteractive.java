package com.norrebex.cloudvideo.csInteractive.csm;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.CsHttpClient;

/**
 * Blocking client of the CSM server (service "csm") at AppConfig's pns address.
 * Call it off the main thread (AsyncInvokeAdapter). Operations are added as methods over call().
 */
public class CSMInteractive {

    private static final CSMInteractive INSTANCE = new CSMInteractive();

    public static CSMInteractive getInstance() {
        return INSTANCE;
    }

    private <T extends BaseResult> T call(Class<T> type, String operation, Object... params) {
        String address = AppConfig.getInstance(MainApp.getContext()).getPnsAddress();
        return CsHttpClient.post(address, "csm", operation, type, params);
    }
}
