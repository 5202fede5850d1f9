// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a delivered text (pass-through) message.
package com.tencent.android.tpush;

public class XGPushTextMessage {
    String title = "";
    String content = "";
    String customContent = "";
    int pushChannel;

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getCustomContent() { return customContent; }
    public int getPushChannel() { return pushChannel; }
}
