// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a tapped notification.
package com.tencent.android.tpush;

/**
 * This stub's receiver fills only title, content and customContent; the SDK fills every field.
 */
public class XGPushClickedResult {
    String title = "";
    String content = "";
    String activityName = "";
    String customContent = "";
    int pushChannel;
    long msgId;
    long actionType;

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getActivityName() { return activityName; }
    public String getCustomContent() { return customContent; }
    public int getPushChannel() { return pushChannel; }
    public long getMsgId() { return msgId; }
    public long getActionType() { return actionType; }
}
