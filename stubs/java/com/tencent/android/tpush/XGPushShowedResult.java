// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a notification the SDK has shown.
package com.tencent.android.tpush;

public class XGPushShowedResult {
    String title = "";
    String content = "";
    String customContent = "";
    int pushChannel;
    long msgId;
    int notificationActionType;
    int notifactionId;

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getCustomContent() { return customContent; }
    public int getPushChannel() { return pushChannel; }
    public long getMsgId() { return msgId; }
    public int getNotificationActionType() { return notificationActionType; }
    public int getNotifactionId() { return notifactionId; }
}
