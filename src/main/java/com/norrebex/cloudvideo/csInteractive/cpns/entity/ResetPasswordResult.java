/*
 * Holds the server's reply to a password reset and lets it pass through a Parcel. It declares no
 * fields, so its whole state is BaseResult's.
 */
package com.norrebex.cloudvideo.csInteractive.cpns.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply of cpns/resetPassword.
 */
public class ResetPasswordResult extends BaseResult {

    public static final Creator<ResetPasswordResult> CREATOR = new Creator<ResetPasswordResult>() {
        @Override
        public ResetPasswordResult createFromParcel(Parcel in) {
            return new ResetPasswordResult(in);
        }

        @Override
        public ResetPasswordResult[] newArray(int size) {
            return new ResetPasswordResult[size];
        }
    };

    public ResetPasswordResult() {
    }

    /**
     * Reads only BaseResult's part, because this class writes nothing after it.
     */
    protected ResetPasswordResult(Parcel in) {
        super(in);
    }
}
