/*
 * Wraps the reply to a voice call request as a Parcelable with nothing beyond BaseResult's fields.
 */
package com.norrebex.cloudvideo.csInteractive.cpns.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply to a voice call request.
 */
public class VoiceCallResult extends BaseResult {

    /**
     * newArray only allocates the empty array that Android fills when a Parcel holds several of
     * these.
     */
    public static final Creator<VoiceCallResult> CREATOR = new Creator<VoiceCallResult>() {
        @Override
        public VoiceCallResult createFromParcel(Parcel in) {
            return new VoiceCallResult(in);
        }

        @Override
        public VoiceCallResult[] newArray(int size) {
            return new VoiceCallResult[size];
        }
    };

    public VoiceCallResult() {
    }

    protected VoiceCallResult(Parcel in) {
        super(in);
    }
}
