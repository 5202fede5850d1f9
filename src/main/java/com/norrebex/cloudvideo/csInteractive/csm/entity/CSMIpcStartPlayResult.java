package com.norrebex.cloudvideo.csInteractive.csm.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply of csm/ipcStartPlay: the URL to play and the session that keep, stop and talk calls name.
 * A refusal carries errorCode 1 (the camera is busy) or 2 (the camera is offline).
 */
public class CSMIpcStartPlayResult extends BaseResult {

    public static final Creator<CSMIpcStartPlayResult> CREATOR = new Creator<CSMIpcStartPlayResult>() {
        @Override
        public CSMIpcStartPlayResult createFromParcel(Parcel in) {
            return new CSMIpcStartPlayResult(in);
        }

        @Override
        public CSMIpcStartPlayResult[] newArray(int size) {
            return new CSMIpcStartPlayResult[size];
        }
    };

    private String playUrl;
    private String sessionId;
    private int errorCode;

    public String getPlayUrl() {
        return playUrl;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isErrorDeviceBusy() {
        return errorCode == 1;
    }

    public boolean isErrorDeviceOffLine() {
        return errorCode == 2;
    }

    public CSMIpcStartPlayResult() {
    }

    protected CSMIpcStartPlayResult(Parcel in) {
        super(in);
        playUrl = in.readString();
        sessionId = in.readString();
        errorCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(playUrl);
        dest.writeString(sessionId);
        dest.writeInt(errorCode);
    }
}
