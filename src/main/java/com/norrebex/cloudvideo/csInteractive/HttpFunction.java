package com.norrebex.cloudvideo.csInteractive;

import android.os.Handler;

import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;

/**
 * Server calls that deliver their reply to the caller's Handler themselves (through
 * AsyncInvokeAdapter), each under its own invokeType.
 */
public class HttpFunction {

    private static final HttpFunction INSTANCE = new HttpFunction();

    public static HttpFunction getInstance() {
        return INSTANCE;
    }

    // issue 10: alarm messages and their recordings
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
        asyncReportSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance().ipcGetReviewRange(sn, stbUserId, startTime, endTime);
            }
        }, "ASYNC_INVOKE_TYPE_ReviewPlay", handler);
        return asyncReportSerial;
    }
}
