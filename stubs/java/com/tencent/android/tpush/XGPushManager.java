// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): local notifications are posted
// straight to the system NotificationManager.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class XGPushManager {
    private static int nextId = 1;

    public static synchronized long addLocalNotification(Context context, XGLocalMessage msg) {
        Notification n = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(msg.getTitle())
                .setContentText(msg.getContent())
                .setAutoCancel(true)
                .build();
        int id = nextId++;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
        return id;
    }
}
