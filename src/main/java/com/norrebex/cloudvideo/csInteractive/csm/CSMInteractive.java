package com.norrebex.cloudvideo.csInteractive.csm;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.CsHttpClient;
import android.util.Base64;
import com.norrebex.cloudvideo.csInteractive.csm.entity.GetFamilyAlbumResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.RequestUploadResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.UploadResult;
import java.util.ArrayList;
import java.util.List;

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

    // issue 7: family album
    /** pageIndex counts from 1. */
    public GetFamilyAlbumResult getFamilyAlbum(String userGUID, String groupGUID, String groupType, String pageSize, int pageIndex) {
        return call(GetFamilyAlbumResult.class, "getFamilyAlbum", "userGUID", userGUID, "groupGUID", groupGUID,
                "groupType", groupType, "pageSize", pageSize, "pageIndex", pageIndex);
    }

    /** Asks to upload totalSize bytes of photos; the reply names the server and the upload id. */
    public RequestUploadResult RequestUpload(String userGUID, String groupGUID, int groupType, long totalSize) {
        return call(RequestUploadResult.class, "requestUpload", "userGUID", userGUID, "groupGUID", groupGUID,
                "groupType", groupType, "totalSize", totalSize);
    }

    /** Sends the photos of a granted upload to the server RequestUpload named. */
    public UploadResult UploadPhoto(String serverIp, String uuid, String userGUID, String groupGUID, String groupType,
                                    String description, String type, List<byte[]> photos) {
        List<String> encoded = new ArrayList<>();
        for (byte[] photo : photos) {
            encoded.add(Base64.encodeToString(photo, Base64.NO_WRAP));
        }
        return CsHttpClient.post(serverIp, "csm", "uploadPhoto", UploadResult.class, "uuid", uuid, "userGUID", userGUID,
                "groupGUID", groupGUID, "groupType", groupType, "description", description, "type", type, "photos", encoded);
    }

    public BaseResult delFamilyCircleInfo(String userGUID, String groupGUID, String id, String password) {
        return call(BaseResult.class, "delFamilyCircleInfo", "userGUID", userGUID, "groupGUID", groupGUID, "id", id,
                "password", password);
    }

    // issue 8: video calls and meetings
    public com.norrebex.cloudvideo.common.bean.StartVideoCallToken startVideoCall(String userGUID, String calleeId, String callType, String extra) {
        return call(com.norrebex.cloudvideo.common.bean.StartVideoCallToken.class, "startVideoCall",
                "userGUID", userGUID, "calleeId", calleeId, "callType", callType, "extra", extra);
    }

    /** The same operation as startVideoCall, in CallTVMainActivity's argument order. */
    public com.norrebex.cloudvideo.common.bean.StartVideoCallToken StartVideoCall(String userGUID, String callType, String calleeId, String extra) {
        return startVideoCall(userGUID, calleeId, callType, extra);
    }

    public BaseResult acceptVideoCall(String userGUID, String serialNumber) {
        return call(BaseResult.class, "acceptVideoCall", "userGUID", userGUID, "serialNumber", serialNumber);
    }

    public BaseResult rejectVideoCall(String userGUID, String serialNumber) {
        return call(BaseResult.class, "rejectVideoCall", "userGUID", userGUID, "serialNumber", serialNumber);
    }

    /** Hangs up (or, for the caller, cancels) a call. */
    public BaseResult stopVideoCall(String userGUID, String serialNumber) {
        return call(BaseResult.class, "stopVideoCall", "userGUID", userGUID, "serialNumber", serialNumber);
    }

    /** userIds: comma-separated; the reply's online is "0" when all are online. */
    public com.norrebex.cloudvideo.csInteractive.csm.entity.CheckUserOnlineResult CheckUserOnlineByArray(String userIds, String extra) {
        return call(com.norrebex.cloudvideo.csInteractive.csm.entity.CheckUserOnlineResult.class, "CheckUserOnlineByArray",
                "userIds", userIds, "extra", extra);
    }

    public BaseResult acceptMeeting(String userGUID, String serialNumber) {
        return call(BaseResult.class, "acceptMeeting", "userGUID", userGUID, "serialNumber", serialNumber);
    }

    public BaseResult rejectMeeting(String userGUID, String serialNumber) {
        return call(BaseResult.class, "rejectMeeting", "userGUID", userGUID, "serialNumber", serialNumber);
    }

    public BaseResult leaveMeeting(String userGUID, String serialNumber) {
        return call(BaseResult.class, "leaveMeeting", "userGUID", userGUID, "serialNumber", serialNumber);
    }

    /** history: the ended meetings, else the running ones. */
    public com.norrebex.cloudvideo.csInteractive.csm.entity.MeetingListResult getMeetingList(String userGUID, boolean history) {
        return call(com.norrebex.cloudvideo.csInteractive.csm.entity.MeetingListResult.class, "getMeetingList",
                "userGUID", userGUID, "history", history);
    }
}
