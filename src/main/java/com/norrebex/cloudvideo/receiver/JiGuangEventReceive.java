/*
 * Receives JPush SDK broadcasts. A registration event only logs the registration ID, and a custom
 * message is handed as a string to JPushNotificationManager.processCustomMessage; any other action
 * is only logged.
 */
package com.norrebex.cloudvideo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norrebex.cloudvideo.jpush.JPushNotificationManager;

/**
 * 自己定义一个广播接收器，来接收极光推送消息，这样就可以拦截极光推送处理消息内容
 */
public class JiGuangEventReceive extends BroadcastReceiver {
    private static final String TAG = "JiGuangEventReceive";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any Exception, including a NullPointerException when the intent carries no extras, is
        // caught and printed, so none leaves onReceive.
        try {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "onReceive - " + intent.getAction());
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                Log.i(TAG, "接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                String userDefineMessage = bundle.getString("cn.jpush.android.MESSAGE");
                Log.i(TAG, "userDefineMessage: " + userDefineMessage);
                JPushNotificationManager.getInstance().processCustomMessage(context, userDefineMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
