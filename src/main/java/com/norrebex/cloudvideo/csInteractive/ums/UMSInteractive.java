package com.norrebex.cloudvideo.csInteractive.ums;

import android.util.Base64;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.bean.GetUmsBindedAccountResult;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.CsHttpClient;
import com.norrebex.cloudvideo.csInteractive.ums.entity.BindAccountResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.ChangePasswordResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.ChangeUserIconResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.ChangeUserNameResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetBindedAccountResultTV;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetUserInfoResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.SetReceiveBindedUserMessageResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UnbindAccountResult;

/**
 * Blocking client of the user management server UMS (service "ums") at AppConfig's pns address.
 * Call it off the main thread (AsyncInvokeAdapter). Operations are added as methods over call().
 */
public class UMSInteractive {

    private static final UMSInteractive INSTANCE = new UMSInteractive();

    public static UMSInteractive getInstance() {
        return INSTANCE;
    }

    // issue 5: profile (info, name, icon, password, push token) and set-top-box binding
    public GetUserInfoResult getUserInfo(String userGUID, String password) {
        return call(GetUserInfoResult.class, "getUserInfo", "userGUID", userGUID, "password", password);
    }

    public ChangeUserNameResult changeUserName(String userGUID, String password, String userName) {
        return call(ChangeUserNameResult.class, "changeUserName", "userGUID", userGUID, "password", password, "userName", userName);
    }

    /** icon: the picture's bytes, sent as Base64. */
    public ChangeUserIconResult changeUserIcon(String userGUID, String password, String format, byte[] icon) {
        return call(ChangeUserIconResult.class, "changeUserIcon", "userGUID", userGUID, "password", password,
                "format", format, "icon", Base64.encodeToString(icon, Base64.NO_WRAP));
    }

    public ChangePasswordResult changePassword(String userGUID, String oldPassword, String newPassword) {
        return call(ChangePasswordResult.class, "changePassword", "userGUID", userGUID, "oldPassword", oldPassword, "newPassword", newPassword);
    }

    public BaseResult saveDeviceTokenResult(String userGUID, String password, String deviceToken) {
        return call(BaseResult.class, "saveDeviceToken", "userGUID", userGUID, "password", password, "deviceToken", deviceToken);
    }

    /** Binds the user to the set-top box bindGUID. */
    public BindAccountResult bindAccount(String userGUID, String password, String bindGUID) {
        return call(BindAccountResult.class, "bindAccount", "userGUID", userGUID, "password", password, "bindGUID", bindGUID);
    }

    public UnbindAccountResult unbindAccount(String userGUID, String password) {
        return call(UnbindAccountResult.class, "unbindAccount", "userGUID", userGUID, "password", password);
    }

    /** With password "" only the box is told (a callee's box), without the user's own entry. */
    public GetUmsBindedAccountResult getBindedAccount(String userGUID, String password) {
        return call(GetUmsBindedAccountResult.class, "getBindedAccount", "userGUID", userGUID, "password", password);
    }

    public GetBindedAccountResultTV getBindedAccountByTV(String userGUID, String stbUserGUID) {
        return call(GetBindedAccountResultTV.class, "getBindedAccountByTV", "userGUID", userGUID, "stbUserGUID", stbUserGUID);
    }

    public SetReceiveBindedUserMessageResult setReceiveBindedUserMessage(String userGUID, String password, Boolean receive) {
        return call(SetReceiveBindedUserMessageResult.class, "setReceiveBindedUserMessage", "userGUID", userGUID, "password", password, "receive", receive);
    }

    private <T extends BaseResult> T call(Class<T> type, String operation, Object... params) {
        String address = AppConfig.getInstance(MainApp.getContext()).getPnsAddress();
        return CsHttpClient.post(address, "ums", operation, type, params);
    }
}
