package com.norrebex.cloudvideo.csInteractive.csm;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.CsHttpClient;
// issue 10
import com.norrebex.cloudvideo.common.bean.ReviewPlayUrlBean;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMAlarmListResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMBaseResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMIpcGetReviewRangeResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMIpcStartPlayResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.StartTalkResult;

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

    // issue 10: live and replay sessions of a camera, PTZ, talk, alarms
    /** startTime/endTime (yyyy-MM-dd'T'HH:mm:ss) ask for a replay of that range; null for live. */
    public CSMIpcStartPlayResult ipcStartPlay(String sn, String userGUID, String deviceGUID, String startTime, String endTime) {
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
        return call(BaseResult.class, "ptzCtrl", "sn", sn, "action", action);
    }

    public StartTalkResult startTalk(String sessionId) {
        return call(StartTalkResult.class, "startTalk", "sessionId", sessionId);
    }

    public BaseResult stopTalk(String sessionId) {
        return call(BaseResult.class, "stopTalk", "sessionId", sessionId);
    }

    /** sn "" lists the alarms of all the set-top user's cameras. */
    public CSMAlarmListResult getAlarmList(String sn, String stbUserId, String page, String pageSize) {
        return call(CSMAlarmListResult.class, "getAlarmList", "sn", sn, "stbUserId", stbUserId, "page", page, "pageSize", pageSize);
    }

    /** ids: alarm ids joined with ",". */
    public CSMBaseResult setAlarmInfoReaded(String ids) {
        return call(CSMBaseResult.class, "setAlarmInfoReaded", "ids", ids);
    }

    public CSMBaseResult delAlarm(String ids) {
        return call(CSMBaseResult.class, "delAlarm", "ids", ids);
    }

    public ReviewPlayUrlBean getReviewPlayUrl(String serverId, String rawFilePath, int type) {
        return call(ReviewPlayUrlBean.class, "getReviewPlayUrl", "serverId", serverId, "rawFilePath", rawFilePath, "type", type);
    }

    public CSMIpcGetReviewRangeResult ipcGetReviewRange(String sn, String stbUserId, String startTime, String endTime) {
        return call(CSMIpcGetReviewRangeResult.class, "ipcGetReviewRange", "sn", sn, "stbUserId", stbUserId,
                "startTime", startTime, "endTime", endTime);
    }
}
