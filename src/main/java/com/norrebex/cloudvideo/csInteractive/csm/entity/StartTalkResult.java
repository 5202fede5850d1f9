/*
 * Carries the two strings of a talk-start reply through a Parcel. The Parcel constructor first
 * lets BaseResult read its own part, then reads the URL and the session id in the order
 * writeToParcel wrote them, so the two methods must change together.
 */
package com.norrebex.cloudvideo.csInteractive.csm.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply of csm/startTalk: the talk relay as "scheme://host:port" and the session id CameraTalk
 * sends in its header.
 */
public class StartTalkResult extends BaseResult {

    public static final Creator<StartTalkResult> CREATOR = new Creator<StartTalkResult>() {
        @Override
        public StartTalkResult createFromParcel(Parcel in) {
            return new StartTalkResult(in);
        }

        @Override
        public StartTalkResult[] newArray(int size) {
            return new StartTalkResult[size];
        }
    };

    private String uploadUrl;
    private String uploadSessionId;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getUploadSessionId() {
        return uploadSessionId;
    }

    public StartTalkResult() {
    }

    protected StartTalkResult(Parcel in) {
        super(in);
        // Reads must follow writeToParcel exactly: base part, then uploadUrl, then
        // uploadSessionId. Swapping the two reads would silently exchange the URL and the session
        // id.
        uploadUrl = in.readString();
        uploadSessionId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(uploadUrl);
        dest.writeString(uploadSessionId);
    }
}
