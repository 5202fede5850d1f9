/*
 * Adds no fields to BaseResult; it gives notifyRelativeUser a distinct Parcelable reply type whose
 * CREATOR rebuilds it from a Parcel.
 */
package com.norrebex.cloudvideo.csInteractive.cpns.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/** Reply of CPNS notifyRelativeUser. */
public class NotifyRelativeUserResult extends BaseResult {

    /**
     * CsHttpClient needs this public no-arg constructor to build an error reply when the call
     * fails.
     */
    public NotifyRelativeUserResult() {
    }

    protected NotifyRelativeUserResult(Parcel in) {
        super(in);
    }

    public static final Creator<NotifyRelativeUserResult> CREATOR = new Creator<NotifyRelativeUserResult>() {
        @Override
        public NotifyRelativeUserResult createFromParcel(Parcel in) {
            return new NotifyRelativeUserResult(in);
        }

        @Override
        public NotifyRelativeUserResult[] newArray(int size) {
            return new NotifyRelativeUserResult[size];
        }
    };
}
