package com.norrebex.cloudvideo.csInteractive.ums;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.CsHttpClient;
import com.norrebex.cloudvideo.csInteractive.ums.entity.AddFriendResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetFriendListResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetFriendListToken;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetUserInfoResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.MultiTELSearchResult;

/**
 * Blocking client of the user management server UMS (service "ums") at AppConfig's pns address.
 * Call it off the main thread (AsyncInvokeAdapter). Operations are added as methods over call().
 */
public class UMSInteractive {

    private static final UMSInteractive INSTANCE = new UMSInteractive();

    public static UMSInteractive getInstance() {
        return INSTANCE;
    }

    private <T extends BaseResult> T call(Class<T> type, String operation, Object... params) {
        String address = AppConfig.getInstance(MainApp.getContext()).getPnsAddress();
        return CsHttpClient.post(address, "ums", operation, type, params);
    }

    // issue 6: friends
    public AddFriendResult addFriend(String userGUID, String friendGUID, String password) {
        return call(AddFriendResult.class, "addFriend", "userGUID", userGUID, "friendGUID", friendGUID, "password", password);
    }

    public MultiTELSearchResult multiTELSearch(String userGUID, String password, String[] TELs, String groupGUID) {
        return call(MultiTELSearchResult.class, "multiTELSearch", "userGUID", userGUID, "password", password, "TELs", TELs, "groupGUID", groupGUID);
    }

    public GetFriendListToken searchUser(String tel) {
        return call(GetFriendListToken.class, "searchUser", "tel", tel);
    }

    public GetFriendListResult getFriendList(String userGUID, String password) {
        return call(GetFriendListResult.class, "getFriendList", "userGUID", userGUID, "password", password);
    }

    public GetFriendListResult getRequestedFriendList(String userGUID, String password) {
        return call(GetFriendListResult.class, "getRequestedFriendList", "userGUID", userGUID, "password", password);
    }

    public GetFriendListResult getNewFriendList(String userGUID, String password) {
        return call(GetFriendListResult.class, "getNewFriendList", "userGUID", userGUID, "password", password);
    }

    public GetFriendListResult getUmFriendList(String userGUID, String password) {
        return call(GetFriendListResult.class, "getUmFriendList", "userGUID", userGUID, "password", password);
    }

    public GetUserInfoResult getCallUserInfo(String number) {
        return call(GetUserInfoResult.class, "getCallUserInfo", "number", number);
    }
}
