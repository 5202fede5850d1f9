package com.norrebex.cloudvideo.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Turns a JPush custom message into a notification. The message is JSON like the XG one:
 * {"majorType":..,"minorType":"invite","hostName":..,"serialNumber":..}; an "invite" becomes a call
 * reminder tagged with its serial number (hidden again once the call is answered or rejected), any
 * other message is shown as its text.
 */
public class JPushNotificationManager {
    private static final int INVITE_ID = 1001;
    private static final int MESSAGE_ID = 1002;
    private static final JPushNotificationManager INSTANCE = new JPushNotificationManager();

    public static JPushNotificationManager getInstance() {
        return INSTANCE;
    }

    public void processCustomMessage(Context context, String message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(message);
        } catch (Exception e) {
            // plain text message
        }
        if (json != null && "invite".equals(json.optString("minorType"))) {
            show(context, json.optString("serialNumber"), INVITE_ID, "通话提醒",
                    "用户【" + json.optString("hostName") + "】,邀请您进行视频通话.");
        } else {
            show(context, null, MESSAGE_ID, "消息", message);
        }
    }

    public static void hideVideoCallInviteNotification(Context context, String serialNumber) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(serialNumber, INVITE_ID);
    }

    private static void show(Context context, String tag, int id, String title, String text) {
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification.Builder b = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.sym_action_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        if (open != null) {
            b.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(tag, id, b.build());
    }
}
