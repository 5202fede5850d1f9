// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): the SDK's receiver base. It turns
// the SDK broadcasts into the callbacks: PUSH_MESSAGE (extras title, content, custom_content) gives
// onTextMessage; FEEDBACK with extra "type" = "clicked" / "showed" / "register" gives the others.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Only text messages and the clicked, showed and register feedbacks raise a callback here; this
 * stub never calls the tag, account or unregister callbacks, which the SDK uses to report those
 * operations.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = str(intent, "title"), content = str(intent, "content"), custom = str(intent, "custom_content");
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            XGPushTextMessage m = new XGPushTextMessage();
            m.title = title;
            m.content = content;
            m.customContent = custom;
            onTextMessage(context, m);
        } else if (ACTION_FEEDBACK.equals(intent.getAction())) {
            String type = str(intent, "type");
            if (type.equals("clicked")) {
                XGPushClickedResult r = new XGPushClickedResult();
                r.title = title;
                r.content = content;
                r.customContent = custom;
                onNotifactionClickedResult(context, r);
            } else if (type.equals("showed")) {
                XGPushShowedResult r = new XGPushShowedResult();
                r.title = title;
                r.content = content;
                r.customContent = custom;
                onNotificationShowedResult(context, r);
            } else if (type.equals("register")) {
                XGPushRegisterResult r = new XGPushRegisterResult();
                r.token = str(intent, "token");
                // The error code is always 0 in this stub, whereas the SDK passes a failure code
                // when registration fails.
                onRegisterResult(context, 0, r);
            }
        }
    }

    private static String str(Intent i, String key) {
        String s = i.getStringExtra(key);
        return s == null ? "" : s;
    }

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);
    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
    public abstract void onSetAccountResult(Context context, int errorCode, String account);
    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);
    public abstract void onTextMessage(Context context, XGPushTextMessage message);
    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);
    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);
    public abstract void onUnregisterResult(Context context, int errorCode);
    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);
}
