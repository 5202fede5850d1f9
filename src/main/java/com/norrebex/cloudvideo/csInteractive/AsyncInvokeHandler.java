/*
 * Receives finished background calls as Messages and routes each one, by its BaseResult code, to
 * one public callback per outcome. The sender packs a Bundle with "invokeType", "serial" and a
 * parcelled "result", and handleMessage unpacks it and switches on getResult. Most callbacks are
 * empty hooks that a subclass can override, while the password and docking errors show a short
 * Toast through the stored Activity.
 */
package com.norrebex.cloudvideo.csInteractive;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class AsyncInvokeHandler extends Handler {

    private Activity mActivity;

    /**
     * Uses Handler's no-argument constructor, so it binds to the Looper of the thread that creates
     * it; create it on a thread that has one, such as the main thread the Toasts need.
     */
    public AsyncInvokeHandler(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);
        Bundle bundle = msg.getData();
        String invokeType = bundle.getString("invokeType");
        // getInt returns 0 when the key is absent, so a missing serial reaches the callbacks as 0.
        int serial = bundle.getInt("serial");
        BaseResult baseResult = bundle.getParcelable("result");
        // Without a parcelled "result" the message is dropped and no callback runs.
        if (baseResult != null) {

            switch (baseResult.getResult()) {
                case BaseResult.SUCCESS:
                    //操作成功
                    Success(invokeType,serial,baseResult);
                    break;
                case BaseResult.UNKNOWN_ERROR:
                    //未知错误
                    UnknownError(invokeType,serial,baseResult);
                    break;
                case BaseResult.CS_INTERACTIVE_ERROR:
                    //CSInteractive异常
                    CsInteractiveError(invokeType,serial,baseResult);
                    break;
                case BaseResult.SERVER_RESPONSE_FORMAT_ERROR:
                    //调用接口后收到服务器返回消息格式错误
                    ServerResponseFormatError(invokeType,serial,baseResult);
                    break;
                case BaseResult.PASSWORD_ERROR:
                    //用户名不存在或密码错误
                    PassWordError(invokeType,serial,baseResult);
                    break;
                case BaseResult.BUTT_ERROR:
                    //对接错误
                    ButtError(invokeType,serial,baseResult);
                    break;
                // Codes with no case of their own, such as PARAMETER_ERROR (4) or SUCCESS_JOINED
                // (9), land here.
                default:
                    DefaultType(invokeType,serial,baseResult);
                    break;
            }
        }
    }

    public void Success(String type, int serial, BaseResult baseResult){

    }
    public void UnknownError(String type, int serial, BaseResult baseResult){

    }
    public void CsInteractiveError(String invokeType,int serial,BaseResult baseResult){
        if (invokeType.equals("get Notification")) {

        } else if (invokeType.equals("AllRunningMeeting")) {

        }else{

        }
    }

    public void ServerResponseFormatError(String type, int serial, BaseResult baseResult){

    }
    public void PassWordError(String type, int serial, BaseResult baseResult){
        Toast.makeText(mActivity, "用户名不存在或密码错误", Toast.LENGTH_SHORT).show();

    }
    public void ButtError(String type, int serial, BaseResult baseResult){
        Toast.makeText(mActivity, "对接错误", Toast.LENGTH_SHORT).show();

    }
    public void DefaultType(String type, int serial, BaseResult baseResult){

    }


}
