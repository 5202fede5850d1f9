/*
 * Turns the results of background calls, posted as Messages, into UI callbacks. handleMessage
 * reads a call type, a serial and a parcelable BaseResult from the message bundle, then dispatches
 * on the result code to one overridable method per outcome. Messages without a result are dropped.
 * By default, success, format, integration and password outcomes show a short toast, while unknown
 * errors and other codes do nothing, so subclasses override what they need. The implicit
 * no-argument Handler constructor binds this handler to the looper of the thread that creates it.
 */
package com.norrebex.cloudvideo.common.sc.handler;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

public class AsyncInvokeHandler extends Handler {

    /**
     * Used only as the Context for toasts.
     */
    private Activity mActivity;

    public AsyncInvokeHandler(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);

        // Senders put the keys invokeType, serial and result in the bundle; a missing serial reads
        // as 0, and a missing result skips dispatch.
        Bundle data = msg.getData();
        String invokeType = data.getString("invokeType");
        int serial = data.getInt("serial");
        BaseResult result = data.getParcelable("result");

        if (result != null) {
            // Every case passes the same three values through unchanged, so overrides can tell
            // calls apart by invokeType and serial.
            switch (result.getResult()) {
                case BaseResult.SUCCESS:
                    Success(invokeType, serial, result);
                    break;

                case BaseResult.UNKNOWN_ERROR:
                    UnknownError(invokeType, serial, result);
                    break;

                case BaseResult.SERVER_RESPONSE_FORMAT_ERROR:
                    ServerResponseFormatError(invokeType, serial, result);
                    break;

                case BaseResult.PASSWORD_ERROR:
                    PassWordError(invokeType, serial, result);
                    break;

                case BaseResult.BUTT_ERROR:
                    ButtError(invokeType, serial, result);
                    break;
                default:
                    DefaultType(invokeType, serial, result);
                    break;
            }
        }

    }

    /**
     * 成功
     *
     * @param invokeType
     * @param serial
     * @param result
     */
    public void Success(String invokeType, int serial, BaseResult result) {
        Toast.makeText(mActivity, "成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * 未知错误
     *
     * @param invokeType
     * @param serial     唯一标志
     * @param result
     */
    public void UnknownError(String invokeType, int serial, BaseResult result) {
    }

    /**
     * 服务端返回数据格式错误
     *
     * @param invokeType
     * @param serial
     * @param result
     */
    public void ServerResponseFormatError(String invokeType, int serial, BaseResult result) {
        Toast.makeText(mActivity, "服务端返回数据格式错误", Toast.LENGTH_SHORT).show();
    }


    /**
     * 对接错误
     *
     * @param invokeType
     * @param serial
     * @param result
     */
    public void ButtError(String invokeType, int serial, BaseResult result) {
        Toast.makeText(mActivity, "对接错误", Toast.LENGTH_SHORT).show();
    }

    /**
     * 密码错误
     *
     * @param invokeType
     * @param serial
     * @param result
     */
    public void PassWordError(String invokeType, int serial, BaseResult result) {
        Toast.makeText(mActivity, "用户名不存在或密码错误", Toast.LENGTH_SHORT).show();
    }

    /**
     * 默认类型
     *
     * @param invokeType
     * @param serial
     * @param result
     */
    public void DefaultType(String invokeType, int serial, BaseResult result) {

    }


}
