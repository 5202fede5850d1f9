/*
 * Turns each CSM operation into one HTTP post. A public method names the operation, lays its
 * arguments out as alternating name and value, and hands them with the reply class to call(),
 * which looks up the pns address and posts to service "csm". UploadPhoto differs: it posts
 * straight to the server that a previous RequestUpload granted, so the two must run in that order.
 * The class keeps no fields besides its single instance. Byte payloads are Base64-encoded without
 * line breaks before they are sent.
 */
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
import com.norrebex.cloudvideo.common.bean.ReviewPlayUrlBean;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMAlarmListResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMBaseResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMIpcGetReviewRangeResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMIpcStartPlayResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.StartTalkResult;
import com.norrebex.cloudvideo.common.bean.StartVideoCallToken;
import com.norrebex.cloudvideo.common.activity.meeting.bean.GuestsResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CheckUserOnlineResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.MeetingListResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.GetVideoCallHistoryResult;

/**
 * Blocking client of the CSM server (service "csm") at AppConfig's pns address.
 * Call it off the main thread (AsyncInvokeAdapter). Operations are added as methods over call().
 */
public class CSMInteractive {

    /**
     * Created eagerly when the class loads; getInstance hands back this same object every time.
     */
    private static final CSMInteractive INSTANCE = new CSMInteractive();

    public static CSMInteractive getInstance() {
        return INSTANCE;
    }

    /**
     * params must come in pairs, a parameter name then its value, e.g. ("sessionId", id), and the
     * reply is parsed into type. The address is read anew on each call, so a changed pns address
     * applies from the next request on.
     */
    private <T extends BaseResult> T call(Class<T> type, String operation, Object... params) {
        String address = AppConfig.getInstance(MainApp.getContext()).getPnsAddress();
        return CsHttpClient.post(address, "csm", operation, type, params);
    }

    // family album
    /** pageIndex counts from 1. */
    public GetFamilyAlbumResult getFamilyAlbum(String userGUID, String groupGUID, String groupType, String pageSize, int pageIndex) {
        // pageSize goes as text while pageIndex goes as an int; neither is checked before sending.
        return call(GetFamilyAlbumResult.class, "getFamilyAlbum", "userGUID", userGUID, "groupGUID", groupGUID,
                "groupType", groupType, "pageSize", pageSize, "pageIndex", pageIndex);
    }

    /** Asks to upload totalSize bytes of photos; the reply names the server and the upload id. */
    public RequestUploadResult RequestUpload(String userGUID, String groupGUID, int groupType, long totalSize) {
        // groupType is an int here, unlike the String groupType of getFamilyAlbum and UploadPhoto.
        // The reply's serverIp and uuid are the first two arguments UploadPhoto needs next.
        return call(RequestUploadResult.class, "requestUpload", "userGUID", userGUID, "groupGUID", groupGUID,
                "groupType", groupType, "totalSize", totalSize);
    }

    /** Sends the photos of a granted upload to the server RequestUpload named. */
    public UploadResult UploadPhoto(String serverIp, String uuid, String userGUID, String groupGUID, String groupType,
                                    String description, String type, List<byte[]> photos) {
        // Each photo becomes one Base64 string without line breaks, in the same order as photos.
        // Every 3 bytes grow to 4 characters, so a 300000-byte photo is sent as 400000 characters.
        List<String> encoded = new ArrayList<>();
        for (byte[] photo : photos) {
            encoded.add(Base64.encodeToString(photo, Base64.NO_WRAP));
        }
        // Bypasses call(): the target is the granted serverIp rather than the pns address, while
        // the service name stays "csm".
        return CsHttpClient.post(serverIp, "csm", "uploadPhoto", UploadResult.class, "uuid", uuid, "userGUID", userGUID,
                "groupGUID", groupGUID, "groupType", groupType, "description", description, "type", type, "photos", encoded);
    }

    public BaseResult delFamilyCircleInfo(String userGUID, String groupGUID, String id, String password) {
        // The password is sent with the entry id as one more named parameter.
        return call(BaseResult.class, "delFamilyCircleInfo", "userGUID", userGUID, "groupGUID", groupGUID, "id", id,
                "password", password);
    }

    // video calls and meetings
    public StartVideoCallToken startVideoCall(String userGUID, String calleeId, String callType, String extra) {
        // StartVideoCallToken must be a BaseResult, since call() only accepts such types.
        return call(StartVideoCallToken.class, "startVideoCall",
                "userGUID", userGUID, "calleeId", calleeId, "callType", callType, "extra", extra);
    }

    /** The same operation as startVideoCall, in CallTVMainActivity's argument order. */
    public StartVideoCallToken StartVideoCall(String userGUID, String callType, String calleeId, String extra) {
        // Swaps callType and calleeId back into startVideoCall's order, so both entry points send
        // identical requests.
        return startVideoCall(userGUID, calleeId, callType, extra);
    }

    public BaseResult acceptVideoCall(String userGUID, String serialNumber) {
        // serialNumber names the call being answered. acceptVideoCall, rejectVideoCall and
        // stopVideoCall all post the same two parameters and differ only in the operation name.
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
    public CheckUserOnlineResult CheckUserOnlineByArray(String userIds, String extra) {
        // The operation string is sent as written, so its capitals must stay.
        return call(CheckUserOnlineResult.class, "CheckUserOnlineByArray",
                "userIds", userIds, "extra", extra);
    }

    public BaseResult acceptMeeting(String userGUID, String serialNumber) {
        // The three meeting replies mirror the video-call ones: userGUID plus the meeting's
        // serialNumber, with only the operation changing.
        return call(BaseResult.class, "acceptMeeting", "userGUID", userGUID, "serialNumber", serialNumber);
    }

    public BaseResult rejectMeeting(String userGUID, String serialNumber) {
        return call(BaseResult.class, "rejectMeeting", "userGUID", userGUID, "serialNumber", serialNumber);
    }

    public BaseResult leaveMeeting(String userGUID, String serialNumber) {
        return call(BaseResult.class, "leaveMeeting", "userGUID", userGUID, "serialNumber", serialNumber);
    }

    /** history: the ended meetings, else the running ones. */
    public MeetingListResult getMeetingList(String userGUID, boolean history) {
        // history is sent as a boolean value rather than as text.
        return call(MeetingListResult.class, "getMeetingList",
                "userGUID", userGUID, "history", history);
    }

    /** The uids of an area's meeting guests of one type ("2" phone users, "6" set-top box users). */
    public GuestsResult getGuests(String areaId, String type) {
        return call(GuestsResult.class, "getGuests", "areaId", areaId, "type", type);
    }

    /** Names of users by uid (phone users) or, with bySTBNum, of set-top box users. */
    public GuestsResult getMultipleUserInfo(String uids, boolean bySTBNum) {
        // One reply type serves both lookups; bySTBNum only switches the operation name. For
        // example, true posts getMultipleUserInfoBySTBNum with the same uids parameter.
        return call(GuestsResult.class,
                bySTBNum ? "getMultipleUserInfoBySTBNum" : "getMultipleUserInfo", "uids", uids);
    }

    public BaseResult newMeeting(String recordGUID, String hostGUID, String mode, String opt1, String opt2, String opt3, String title,
                                 String guests, String guestOrder, String watchPassword, String interactPassword, String extra1, String extra2) {
        return call(BaseResult.class, "newMeeting", "recordGUID", recordGUID, "hostGUID", hostGUID, "mode", mode,
                "title", title, "guests", guests, "guestOrder", guestOrder, "watchPassword", watchPassword,
                "interactPassword", interactPassword);
    }

    // live and replay sessions of a camera, PTZ, talk, alarms
    /** startTime/endTime (yyyy-MM-dd'T'HH:mm:ss) ask for a replay of that range; null for live. */
    public CSMIpcStartPlayResult ipcStartPlay(String sn, String userGUID, String deviceGUID, String startTime, String endTime) {
        // The reply's sessionId is what ipcKeepPlay, startTalk, stopTalk and ipcStopPlay take
        // afterwards.
        return call(CSMIpcStartPlayResult.class, "ipcStartPlay", "sn", sn, "userGUID", userGUID, "deviceGUID", deviceGUID,
                "startTime", startTime, "endTime", endTime);
    }

    public BaseResult ipcKeepPlay(String sessionId) {
        return call(BaseResult.class, "ipcKeepPlay", "sessionId", sessionId);
    }

    public BaseResult ipcStopPlay(String sessionId) {
        return call(BaseResult.class, "ipcStopPlay", "sessionId", sessionId);
    }

    /** action: up, down, left, right or stop. */
    public BaseResult ptzCtrl(String sn, String action) {
        // ptzCtrl addresses the camera by sn, not by a play session id.
        return call(BaseResult.class, "ptzCtrl", "sn", sn, "action", action);
    }

    public StartTalkResult startTalk(String sessionId) {
        // startTalk and stopTalk take the id of a play session returned by ipcStartPlay.
        return call(StartTalkResult.class, "startTalk", "sessionId", sessionId);
    }

    public BaseResult stopTalk(String sessionId) {
        return call(BaseResult.class, "stopTalk", "sessionId", sessionId);
    }

    /** sn "" lists the alarms of all the set-top user's cameras. */
    public CSMAlarmListResult getAlarmList(String sn, String stbUserId, String page, String pageSize) {
        // page and pageSize travel as text. The reply holds one page plus totalSize, from which a
        // caller can work out the page count: 45 alarms at pageSize "20" give 3 pages.
        return call(CSMAlarmListResult.class, "getAlarmList", "sn", sn, "stbUserId", stbUserId, "page", page, "pageSize", pageSize);
    }

    /** ids: alarm ids joined with ",". */
    public CSMBaseResult setAlarmInfoReaded(String ids) {
        // Both alarm updates reply with CSMBaseResult, and one request can cover several alarms,
        // e.g. ids "12,15".
        return call(CSMBaseResult.class, "setAlarmInfoReaded", "ids", ids);
    }

    public CSMBaseResult delAlarm(String ids) {
        return call(CSMBaseResult.class, "delAlarm", "ids", ids);
    }

    public ReviewPlayUrlBean getReviewPlayUrl(String serverId, String rawFilePath, int type) {
        // serverId and rawFilePath come from an alarm whose clip is stored on the server.
        return call(ReviewPlayUrlBean.class, "getReviewPlayUrl", "serverId", serverId, "rawFilePath", rawFilePath, "type", type);
    }

    public CSMIpcGetReviewRangeResult ipcGetReviewRange(String sn, String stbUserId, String startTime, String endTime) {
        // Asks how many recorded slices lie between startTime and endTime; on failure the reply's
        // errorCode gives the reason.
        return call(CSMIpcGetReviewRangeResult.class, "ipcGetReviewRange", "sn", sn, "stbUserId", stbUserId,
                "startTime", startTime, "endTime", endTime);
    }

    // the 通话记录 tab
    public GetVideoCallHistoryResult getVideoCallHistory(String userGUID, String password) {
        // The account password is sent with userGUID as a named parameter.
        return call(GetVideoCallHistoryResult.class, "getVideoCallHistory", "userGUID", userGUID, "password", password);
    }

    // short video
    /** Publishes a short video: its mobile MP4, set-top-box TS and cover JPEG with what the caller knows of it. */
    public BaseResult commitShortVideo(String userGUID, String password, String userType, String title, int duration,
                                       boolean landscape, String videoUseType, String columnId, String websiteid,
                                       String publishpower, String addrConfig, String areaId,
                                       byte[] mobileVideo, byte[] stbVideo, byte[] cover) {
        // All three byte arrays are Base64-encoded in full before the request is built, so the
        // whole payload sits in memory as text at about 4/3 of its raw size. duration and
        // landscape go as int and boolean values.
        return call(BaseResult.class, "commitShortVideo", "userGUID", userGUID, "password", password,
                "userType", userType, "title", title, "duration", duration, "landscape", landscape,
                "videoUseType", videoUseType, "columnId", columnId, "websiteid", websiteid,
                "publishpower", publishpower, "addrConfig", addrConfig, "areaId", areaId,
                "mobileVideo", Base64.encodeToString(mobileVideo, Base64.NO_WRAP),
                "stbVideo", Base64.encodeToString(stbVideo, Base64.NO_WRAP),
                "cover", Base64.encodeToString(cover, Base64.NO_WRAP));
    }
}
