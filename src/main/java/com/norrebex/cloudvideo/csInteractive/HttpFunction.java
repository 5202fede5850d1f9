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

    // issue 7: album and family circle
    /** Serial of the latest delFamilyCircleInfo; its reply comes as "ASYNC_INVOKE_TYPE_DEL_FAMILY_CIRCLE". */
    public static int asyncdelFamilyCircleInfoSerial;

    /** Deletes an album entry (the uploader's own, or any as the group's owner). */
    public int delFamilyCircleInfo(Handler handler, final String userGUID, final String groupGUID, final String id,
                                   final String password) {
        asyncdelFamilyCircleInfoSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance().delFamilyCircleInfo(userGUID, groupGUID, id, password);
            }
        }, "ASYNC_INVOKE_TYPE_DEL_FAMILY_CIRCLE", handler);
        return asyncdelFamilyCircleInfoSerial;
    }
}
