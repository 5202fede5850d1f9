/*
 * Maps each account and notification operation of the "cpns" service onto one CsHttpClient POST.
 * The arguments go as name/value pairs whose names become the JSON keys the server reads. The
 * result class passed to call() decides which entity the reply is parsed into. A failed call
 * therefore still returns that type, with its error code and message set and its own fields left
 * at their defaults.
 */
package com.norrebex.cloudvideo.csInteractive.cpns;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.CsHttpClient;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.CheckUserExistResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.GetNotificationResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.LoginResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.QueryIdentifyCodeResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.RegisterUserResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.ResetPasswordResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.NotifyRelativeUserResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.CheckMonitorCodeResult;

/**
 * Blocking client of the PNS server (service "cpns") at AppConfig's pns address: accounts and
 * the notification poll. Call it off the main thread (AsyncInvokeAdapter).
 */
public class CPNSInteractive {

    private static final CPNSInteractive INSTANCE = new CPNSInteractive();

    public static CPNSInteractive getInstance() {
        return INSTANCE;
    }

    private <T extends BaseResult> T call(Class<T> type, String operation, Object... params) {
        // Looked up on each call, so a pns address changed in AppConfig applies to the next
        // request; AUMSInteractive reads the same setting.
        String address = AppConfig.getInstance(MainApp.getContext()).getPnsAddress();
        return CsHttpClient.post(address, "cpns", operation, type, params);
    }

    /**
     * A wrong user or password still yields a LoginResult, so check its result code before reading
     * userGUID.
     */
    public LoginResult login(String userName, String password, String deviceToken) {
        return call(LoginResult.class, "login", "userName", userName, "password", password, "deviceToken", deviceToken);
    }

    public CheckUserExistResult checkUserExist(String phone) {
        return call(CheckUserExistResult.class, "checkUserExist", "phone", phone);
    }

    /** type: "reg" (register) or "pass" (password reset). */
    public QueryIdentifyCodeResult queryIdentifyCode(String phone, String type) {
        return call(QueryIdentifyCodeResult.class, "queryIdentifyCode", "phone", phone, "type", type);
    }

    /**
     * uuid is the one from the preceding queryIdentifyCode with type "reg"; regId travels as
     * another plain string.
     */
    public RegisterUserResult registerUser(String userName, String phone, String password, String uuid,
                                           String identifyCode, String regId) {
        return call(RegisterUserResult.class, "registerUser", "userName", userName, "phone", phone,
                "password", password, "uuid", uuid, "identifyCode", identifyCode, "regId", regId);
    }

    public ResetPasswordResult resetPassword(String phone, String newPassword, String uuid, String identifyCode) {
        return call(ResetPasswordResult.class, "resetPassword", "phone", phone, "newPassword", newPassword,
                "uuid", uuid, "identifyCode", identifyCode);
    }

    /**
     * hasPrevious goes into the JSON body as a boolean, not a string, because Gson writes the
     * Boolean value as is.
     */
    public GetNotificationResult getNotification(String userGUID, boolean hasPrevious, String deviceToken) {
        return call(GetNotificationResult.class, "getNotification", "userGUID", userGUID,
                "hasPrevious", hasPrevious, "deviceToken", deviceToken);
    }

    // notify the accounts linked to a set-top box user; invitation SMS
    public NotifyRelativeUserResult notifyRelativeUser(String userName, String stbUserId) {
        return call(NotifyRelativeUserResult.class, "notifyRelativeUser",
                "userName", userName, "stbUserId", stbUserId);
    }

    /**
     * The reply is parsed into CheckMonitorCodeResult, which adds no fields, so only the base
     * result code and message carry information.
     */
    public CheckMonitorCodeResult sendSMS(String phone, String content) {
        return call(CheckMonitorCodeResult.class, "sendSMS",
                "phone", phone, "content", content);
    }
}
