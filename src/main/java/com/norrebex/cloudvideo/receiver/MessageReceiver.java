/*
 * Handles callbacks from the Tencent tpush SDK. Tag, account and notification-shown callbacks only
 * log their fields, and the register and unregister callbacks do nothing. A text message whose
 * minorType is "invite" becomes a local call reminder, but only while MainApp.isGetNotification is
 * false; GetNotificationService clears that flag on each background pass. Tapping a notification
 * sets MainApp.isXGPushClient, which stops GetNotificationService from polling until the app next
 * goes to the background.
 */
package com.norrebex.cloudvideo.receiver;

import android.content.Context;
import android.util.Log;

import com.norrebex.cloudvideo.app.MainApp;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        Log.i("TPush", "i1=" + errorCode);
        Log.i("TPush", "s1=" + tagName);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        Log.i("TPush", "i11=" + errorCode);
        Log.i("TPush", "s11=" + tagName);
    }

    @Override
    public void onSetAccountResult(Context context, int errorCode, String account) {
        Log.i("TPush", "i111=" + errorCode);
        Log.i("TPush", "s111=" + account);
    }

    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String account) {
        Log.i("TPush", "i1111=" + errorCode);
        Log.i("TPush", "s1111=" + account);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        Log.i("TPush", "xgPushTextMessage1=" + xgPushTextMessage.getTitle());
        Log.i("TPush", "xgPushTextMessage2=" + xgPushTextMessage.getContent());
        Log.i("TPush", "xgPushTextMessage3=" + xgPushTextMessage.getCustomContent());
        Log.i("TPush", "xgPushTextMessage3=" + xgPushTextMessage.getPushChannel());
        String minorType = null;
        String hostName = null;
        try {
            // The content must parse as a JSON object; if it does not, both values stay null and
            // nothing is shown. getString throws when minorType is missing, after hostName has
            // already been read, so minorType stays null and again nothing is shown.
            JSONObject jsonObject = new JSONObject(xgPushTextMessage.getContent());
            String majorType = jsonObject.optString("majorType", "butt");
            // A missing hostName becomes "", which gives the reminder text 用户【】,邀请您进行视频通话.
            hostName = jsonObject.optString("hostName", "");
            minorType = jsonObject.getString("minorType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (minorType != null) {
            if(minorType.equals("invite")){
                // GetNotificationService sets this flag to true before each foreground poll, so a
                // reminder is posted only while that polling is paused or has not yet run.
                if(!MainApp.isGetNotification ) {
                    XGLocalMessage localMessage = new XGLocalMessage();
                    localMessage.setTitle("通话提醒");
                    localMessage.setContent("用户【" + hostName + "】,邀请您进行视频通话.");
                    XGPushManager.addLocalNotification(context, localMessage);
                }
            }
        }
    }


    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        // While this flag is set, GetNotificationService skips polling in its foreground loop; it
        // clears the flag on its next background pass.
        MainApp.isXGPushClient=true;
        Log.i("TPush", "xgPushClickedResult1=" + xgPushClickedResult.getTitle());
        Log.i("TPush", "xgPushClickedResult2=" + xgPushClickedResult.getContent());
        Log.i("TPush", "xgPushClickedResult3=" + xgPushClickedResult.getActivityName());
        Log.i("TPush", "xgPushClickedResult4=" + xgPushClickedResult.getCustomContent());
        Log.i("TPush", "xgPushClickedResult5=" + xgPushClickedResult.getPushChannel());
        Log.i("TPush", "xgPushClickedResult6=" + xgPushClickedResult.getMsgId());
        Log.i("TPush", "xgPushClickedResult7=" + xgPushClickedResult.getActionType());
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {

    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        Log.i("TPush", "xgPushShowedResultt1=" + xgPushShowedResult.getTitle());
        Log.i("TPush", "xgPushShowedResult2=" + xgPushShowedResult.getMsgId());
        Log.i("TPush", "xgPushShowedResult3=" + xgPushShowedResult.getNotificationActionType());
        Log.i("TPush", "xgPushShowedResult4=" + xgPushShowedResult.getCustomContent());
        Log.i("TPush", "xgPushShowedResult5=" + xgPushShowedResult.getPushChannel());
        Log.i("TPush", "xgPushShowedResult6=" + xgPushShowedResult.getMsgId());
        Log.i("TPush", "xgPushShowedResultt6=" + xgPushShowedResult.getContent());
        Log.i("TPush", "xgPushShowedResultt6=" + xgPushShowedResult.getNotifactionId());
    }

}
