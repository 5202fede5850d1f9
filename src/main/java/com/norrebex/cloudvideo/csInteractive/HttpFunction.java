/*
 * Wraps the blocking CSMInteractive calls so each runs on AsyncInvokeAdapter's pool, and its
 * BaseResult reaches the given Handler as a Message tagged with a fixed invokeType string. Every
 * method returns the serial from invoke at once, before the server has answered. A Handler tells
 * replies apart by invokeType. For the two calls that keep their serial in a static field, it also
 * compares the Message's serial with that field. Those static fields are shared by all callers, so
 * only the most recent request of that kind counts as current.
 */
package com.norrebex.cloudvideo.csInteractive;

import android.os.Handler;

import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;

/**
 * Server calls that deliver their reply to the caller's Handler themselves (through
 * AsyncInvokeAdapter), each under its own invokeType.
 */
public class HttpFunction {

    /**
     * One shared instance; the class keeps no per-instance state, only the two static serial
     * fields.
     */
    private static final HttpFunction INSTANCE = new HttpFunction();

    public static HttpFunction getInstance() {
        return INSTANCE;
    }

    // album and family circle
    /** Serial of the latest delFamilyCircleInfo; its reply comes as "ASYNC_INVOKE_TYPE_DEL_FAMILY_CIRCLE". */
    public static int asyncdelFamilyCircleInfoSerial;

    /** Deletes an album entry (the uploader's own, or any as the group's owner). */
    public int delFamilyCircleInfo(Handler handler, final String userGUID, final String groupGUID, final String id,
                                   final String password) {
        // The field is overwritten on each call, so a reply whose serial differs from it belongs
        // to an earlier delete and can be treated as stale.
        asyncdelFamilyCircleInfoSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                // Runs on a pool thread; an exception thrown here reaches the Handler as a
                // BaseResult with CS_INTERACTIVE_ERROR instead of reaching the caller.
                return CSMInteractive.getInstance().delFamilyCircleInfo(userGUID, groupGUID, id, password);
            }
        }, "ASYNC_INVOKE_TYPE_DEL_FAMILY_CIRCLE", handler);
        return asyncdelFamilyCircleInfoSerial;
    }

    // meeting guests and new meetings (NewMeetingActivity)
    public int getGuests(Handler handler, final String areaId, final String type) {
        return AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance().getGuests(areaId, type);
            }
        }, "getGuests", handler);
    }

    /**
     * Same server call as getMultipleUserInfoBySTBNum but with the flag false; the two differ only
     * in that flag and their invokeType, so a Handler serving both must check invokeType to know
     * how the ids were read.
     */
    public int getMultipleUserInfo(Handler handler, final String uids) {
        return AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance().getMultipleUserInfo(uids, false);
            }
        }, "getMultipleUserInfo", handler);
    }

    public int getMultipleUserInfoBySTBNum(Handler handler, final String stbNums) {
        return AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance().getMultipleUserInfo(stbNums, true);
            }
        }, "getMultipleUserInfoBySTBNum", handler);
    }

    /**
     * All thirteen strings pass unchanged and in this order to CSMInteractive.newMeeting; the
     * Handler sees the reply under the tag "new Meeting", space included.
     */
    public int newMeeting(Handler handler, final String recordGUID, final String hostGUID, final String mode,
                          final String opt1, final String opt2, final String opt3, final String title, final String guests,
                          final String guestOrder, final String watchPassword, final String interactPassword,
                          final String extra1, final String extra2) {
        return AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance().newMeeting(recordGUID, hostGUID, mode, opt1, opt2, opt3, title,
                        guests, guestOrder, watchPassword, interactPassword, extra1, extra2);
            }
        }, "new Meeting", handler);
    }

    // alarm messages and their recordings
    /** Serial of the latest ipcGetReviewRange; MessageCenterActivity acts only on its reply. */
    public static int asyncReportSerial;

    public int getAlarmList(Handler handler, final String sn, final String stbUserId, final String page, final String pageSize) {
        return AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance().getAlarmList(sn, stbUserId, page, pageSize);
            }
        }, "ASYNC_INVOKE_TYPE_GET_ALARM_LIST", handler);
    }

    /**
     * The invokeType starts with a space; a Handler comparing tags must use the string exactly as
     * written here.
     */
    public int setAlarmInfoReaded(Handler handler, final String ids) {
        return AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance().setAlarmInfoReaded(ids);
            }
        }, " alarm list readed", handler);
    }

    public int delAlarm(Handler handler, final String ids) {
        return AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance().delAlarm(ids);
            }
        }, "delete alarm list", handler);
    }

    public int getReviewPlayUrl(Handler handler, final String serverId, final String rawFilePath, final int type) {
        return AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance().getReviewPlayUrl(serverId, rawFilePath, type);
            }
        }, "ASYNC_INVOKE_TYPE_ReviewPlayUrl", handler);
    }

    public int ipcGetReviewRange(Handler handler, final String sn, final String stbUserId, final String startTime,
                                 final String endTime) {
        // The tag "ASYNC_INVOKE_TYPE_ReviewPlay" differs from getReviewPlayUrl's
        // "ASYNC_INVOKE_TYPE_ReviewPlayUrl" only by a suffix, so compare whole strings, not
        // prefixes.
        asyncReportSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance().ipcGetReviewRange(sn, stbUserId, startTime, endTime);
            }
        }, "ASYNC_INVOKE_TYPE_ReviewPlay", handler);
        return asyncReportSerial;
    }
}
