/*
 * Turns each user-management operation into one blocking POST and returns the typed reply. Every
 * public method names the operation, the reply class and its arguments as alternating name/value
 * pairs, and hands them to the private call(). call() reads the pns address from AppConfig and
 * passes everything to CsHttpClient.post under service "ums". The class holds no state beyond its
 * single instance, so no call must come first; most methods carry userGUID and password in the
 * request itself.
 */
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
import com.norrebex.cloudvideo.csInteractive.ums.entity.CustomGroupInviteMemberResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetCustomGroupInfoResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetCustomGroupListResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetInvitedCustomGroupListResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetRequestedCustomGroupListResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.ProcessCustomGroupInviteResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.RequestJoinCustomGroupResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UpdateCustomGroupInfoResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UpdateNickNameInCustomGroupResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.AddFriendResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetFriendListResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetFriendListToken;
import com.norrebex.cloudvideo.csInteractive.ums.entity.MultiTELSearchResult;

/**
 * Blocking client of the user management server UMS (service "ums") at AppConfig's pns address.
 * Call it off the main thread (AsyncInvokeAdapter). Operations are added as methods over call().
 */
public class UMSInteractive {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final UMSInteractive INSTANCE = new UMSInteractive();

    public static UMSInteractive getInstance() {
        return INSTANCE;
    }

    // profile (info, name, icon, password, push token) and set-top-box binding
    public GetUserInfoResult getUserInfo(String userGUID, String password) {
        // The reply parses into GetUserInfoResult, the same type getCallUserInfo uses for a lookup
        // by number.
        return call(GetUserInfoResult.class, "getUserInfo", "userGUID", userGUID, "password", password);
    }

    public ChangeUserNameResult changeUserName(String userGUID, String password, String userName) {
        return call(ChangeUserNameResult.class, "changeUserName", "userGUID", userGUID, "password", password, "userName", userName);
    }

    /** icon: the picture's bytes, sent as Base64. */
    public ChangeUserIconResult changeUserIcon(String userGUID, String password, String format, byte[] icon) {
        // NO_WRAP keeps the Base64 text on one line, so it goes out as a single parameter value.
        // icon must not be null, since encodeToString reads its length.
        return call(ChangeUserIconResult.class, "changeUserIcon", "userGUID", userGUID, "password", password,
                "format", format, "icon", Base64.encodeToString(icon, Base64.NO_WRAP));
    }

    public ChangePasswordResult changePassword(String userGUID, String oldPassword, String newPassword) {
        // The current password goes out under the name oldPassword, not password as in the other
        // calls.
        return call(ChangePasswordResult.class, "changePassword", "userGUID", userGUID, "oldPassword", oldPassword, "newPassword", newPassword);
    }

    public BaseResult saveDeviceToken(String userGUID, String password, String deviceToken) {
        // Parses into plain BaseResult, so the caller gets only the common reply fields.
        return call(BaseResult.class, "saveDeviceToken", "userGUID", userGUID, "password", password, "deviceToken", deviceToken);
    }

    /** Binds the user to the set-top box bindGUID. */
    public BindAccountResult bindAccount(String userGUID, String password, String bindGUID) {
        return call(BindAccountResult.class, "bindAccount", "userGUID", userGUID, "password", password, "bindGUID", bindGUID);
    }

    public UnbindAccountResult unbindAccount(String userGUID, String password) {
        // Names no box: the request carries only the user's credentials.
        return call(UnbindAccountResult.class, "unbindAccount", "userGUID", userGUID, "password", password);
    }

    /** With password "" only the box is told (a callee's box), without the user's own entry. */
    public GetUmsBindedAccountResult getBindedAccount(String userGUID, String password) {
        // Parses into GetUmsBindedAccountResult from the common bean package, not into the
        // ums.entity class.
        return call(GetUmsBindedAccountResult.class, "getBindedAccount", "userGUID", userGUID, "password", password);
    }

    public GetBindedAccountResultTV getBindedAccountByTV(String userGUID, String stbUserGUID) {
        // Sends no password: only the user's GUID and the box user's GUID go out.
        return call(GetBindedAccountResultTV.class, "getBindedAccountByTV", "userGUID", userGUID, "stbUserGUID", stbUserGUID);
    }

    public SetReceiveBindedUserMessageResult setReceiveBindedUserMessage(String userGUID, String password, Boolean receive) {
        return call(SetReceiveBindedUserMessageResult.class, "setReceiveBindedUserMessage", "userGUID", userGUID, "password", password, "receive", receive);
    }

    private <T extends BaseResult> T call(Class<T> type, String operation, Object... params) {
        // The address is read again on every call, so a changed pns setting takes effect with the
        // next request.
        String address = AppConfig.getInstance(MainApp.getContext()).getPnsAddress();
        // CsHttpClient gets the service name, the operation and the reply class that the answer is
        // parsed into; params keep the name/value order the caller chose.
        return CsHttpClient.post(address, "ums", operation, type, params);
    }

    // family groups (custom groups of groupType "1")
    public GetCustomGroupListResult getCustomGroupList(String userGUID, String groupType, boolean withMembers, String password) {
        // withMembers asks for the member lists of each group as well; groupType is a String here.
        return call(GetCustomGroupListResult.class, "getCustomGroupList", "userGUID", userGUID, "groupType", groupType,
                "withMembers", withMembers, "password", password);
    }

    /** The join requests waiting for the user as a group's owner. */
    public GetRequestedCustomGroupListResult getRequestedCustomGroupList(String userGUID, String groupType, String password) {
        return call(GetRequestedCustomGroupListResult.class, "getRequestedCustomGroupList", "userGUID", userGUID,
                "groupType", groupType, "password", password);
    }

    public GetInvitedCustomGroupListResult getInvitedCustomGroupList(String userGUID, String groupType, String password) {
        return call(GetInvitedCustomGroupListResult.class, "getInvitedCustomGroupList", "userGUID", userGUID,
                "groupType", groupType, "password", password);
    }

    public RequestJoinCustomGroupResult requestJoinCustomGroup(String userGUID, String groupGUID, String password, int groupType) {
        // groupType goes out as an int here, while the list calls pass it as a String.
        return call(RequestJoinCustomGroupResult.class, "requestJoinCustomGroup", "userGUID", userGUID, "groupGUID", groupGUID,
                "password", password, "groupType", groupType);
    }

    /** Invites accounts by phone number and/or GUID (either may be null). */
    public CustomGroupInviteMemberResult customGroupInviteMember(String userGUID, String groupGUID, String[] memberTels,
                                                                 String[] memberGUIDs, String password) {
        // Each array is passed as one parameter value; this method does not split it into separate
        // entries.
        return call(CustomGroupInviteMemberResult.class, "customGroupInviteMember", "userGUID", userGUID, "groupGUID", groupGUID,
                "memberTels", memberTels, "memberGUIDs", memberGUIDs, "password", password);
    }

    /** memberGUID == userGUID answers the user's invitation; else the owner answers memberGUID's join request. */
    public ProcessCustomGroupInviteResult processCustomGroupInvite(String userGUID, String groupGUID, String memberGUID,
                                                                   boolean agree, String password) {
        // agree carries the yes or no for whichever case memberGUID selects.
        return call(ProcessCustomGroupInviteResult.class, "processCustomGroupInvite", "userGUID", userGUID,
                "groupGUID", groupGUID, "memberGUID", memberGUID, "agree", agree, "password", password);
    }

    public GetCustomGroupInfoResult getCustomGroupInfo(String userGUID, String groupGUID, boolean withMembers, String password) {
        return call(GetCustomGroupInfoResult.class, "getCustomGroupInfo", "userGUID", userGUID, "groupGUID", groupGUID,
                "withMembers", withMembers, "password", password);
    }

    /** Empty fields stay unchanged; only the owner may change them. */
    public UpdateCustomGroupInfoResult updateCustomGroupInfo(String userGUID, String groupGUID, String groupName,
                                                             String groupDescription, String iconType, byte[] icon, String password) {
        return call(UpdateCustomGroupInfoResult.class, "updateCustomGroupInfo", "userGUID", userGUID, "groupGUID", groupGUID,
                "groupName", groupName, "groupDescription", groupDescription, "password", password);
    }

    public UpdateNickNameInCustomGroupResult updateNickNameInCustomGroup(String userGUID, String groupGUID, String nickName,
                                                                         String password) {
        return call(UpdateNickNameInCustomGroupResult.class, "updateNickNameInCustomGroup", "userGUID", userGUID,
                "groupGUID", groupGUID, "nickName", nickName, "password", password);
    }

    // friends
    public AddFriendResult addFriend(String userGUID, String friendGUID, String password) {
        return call(AddFriendResult.class, "addFriend", "userGUID", userGUID, "friendGUID", friendGUID, "password", password);
    }

    public MultiTELSearchResult multiTELSearch(String userGUID, String password, String[] TELs, String groupGUID) {
        // Looks up several numbers in one request; TELs goes out as one array value, and groupGUID
        // is sent alongside it.
        return call(MultiTELSearchResult.class, "multiTELSearch", "userGUID", userGUID, "password", password, "TELs", TELs, "groupGUID", groupGUID);
    }

    public GetFriendListToken searchUser(String tel) {
        // Needs no credentials: only the number is sent, and the reply parses as
        // GetFriendListToken.
        return call(GetFriendListToken.class, "searchUser", "tel", tel);
    }

    public GetFriendListResult getFriendList(String userGUID, String password) {
        // The four friend-list methods differ only in the operation name. All of them parse into
        // GetFriendListResult, so callers can tell the lists apart only by which method they
        // called.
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
        // Looks up a user by number without credentials and parses into the same type as
        // getUserInfo.
        return call(GetUserInfoResult.class, "getCallUserInfo", "number", number);
    }
}
