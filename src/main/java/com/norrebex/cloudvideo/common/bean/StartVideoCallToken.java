/*
 * A Parcelable reply that carries the serial number of a started call after the base result
 * fields. WeFriendsFragment's handler recognises a call reply by this type.
 */
package com.norrebex.cloudvideo.common.bean;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/** Reply of CSM startVideoCall / StartVideoCall: the new call's serial number. */
public class StartVideoCallToken extends BaseResult {
    private String videoCallSerialNumber;

    public StartVideoCallToken() {
    }

    /**
     * Reads the parent's fields first and then the serial, mirroring the order writeToParcel uses.
     */
    protected StartVideoCallToken(Parcel in) {
        super(in);
        videoCallSerialNumber = in.readString();
    }

    public String getVideoCallSerialNumber() {
        return videoCallSerialNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(videoCallSerialNumber);
    }

    /**
     * Android uses this to rebuild the token when a Bundle delivers it, as happens with the
     * "result" entry the friends screen reads.
     */
    public static final Creator<StartVideoCallToken> CREATOR = new Creator<StartVideoCallToken>() {
        @Override
        public StartVideoCallToken createFromParcel(Parcel in) {
            return new StartVideoCallToken(in);
        }

        @Override
        public StartVideoCallToken[] newArray(int size) {
            return new StartVideoCallToken[size];
        }
    };
}
