/*
 * Sends AUMS operations through CsHttpClient under service "aums"; each method names its operation
 * and lists its parameters as name/value pairs that become the JSON body keys in that order.
 */
package com.norrebex.cloudvideo.csInteractive.aums;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.CsHttpClient;
import com.norrebex.cloudvideo.csInteractive.aums.entity.live.GetLiveStatusResult;

/**
 * Blocking client of the AUMS server (service "aums") at AppConfig's pns address.
 * Call it off the main thread (AsyncInvokeAdapter). Operations are added as methods over call().
 */
public class AUMSInteractive {

    private static final AUMSInteractive INSTANCE = new AUMSInteractive();

    public static AUMSInteractive getInstance() {
        return INSTANCE;
    }

    private <T extends BaseResult> T call(Class<T> type, String operation, Object... params) {
        // The address is read from AppConfig on every call, so a changed pns address takes effect
        // with the next request.
        String address = AppConfig.getInstance(MainApp.getContext()).getPnsAddress();
        return CsHttpClient.post(address, "aums", operation, type, params);
    }

    // live rooms
    public final Live live = new Live();

    /**
     * An inner, non-static class so its methods reach the outer call(); reach it through
     * AUMSInteractive.getInstance().live.
     */
    public class Live {
        public BaseResult stopLive(String userId, String password, String roomId, String ip) {
            return call(BaseResult.class, "stopLive", "userId", userId, "password", password, "roomId", roomId, "ip", ip);
        }

        public BaseResult hostKeepLive(String userId, String password, String roomId, String ip) {
            return call(BaseResult.class, "hostKeepLive", "userId", userId, "password", password, "roomId", roomId, "ip", ip);
        }

        /**
         * Sends no credentials, only the room and ip; the reply's guestCount comes from a JSON key
         * of that name.
         */
        public GetLiveStatusResult getLiveStatus(String roomId, String ip) {
            return call(GetLiveStatusResult.class, "getLiveStatus",
                    "roomId", roomId, "ip", ip);
        }
    }
}
