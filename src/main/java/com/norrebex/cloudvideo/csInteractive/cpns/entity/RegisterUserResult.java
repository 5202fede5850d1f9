/*
 * Holds the server's reply to user registration and lets it travel in a Parcel. It declares no
 * fields, so everything it carries belongs to BaseResult.
 */
package com.norrebex.cloudvideo.csInteractive.cpns.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply of cpns/registerUser.
 */
public class RegisterUserResult extends BaseResult {

    /**
     * Android looks up this public static CREATOR by name to rebuild the object from a Parcel.
     */
    public static final Creator<RegisterUserResult> CREATOR = new Creator<RegisterUserResult>() {
        @Override
        public RegisterUserResult createFromParcel(Parcel in) {
            return new RegisterUserResult(in);
        }

        @Override
        public RegisterUserResult[] newArray(int size) {
            return new RegisterUserResult[size];
        }
    };

    public RegisterUserResult() {
    }

    protected RegisterUserResult(Parcel in) {
        super(in);
    }
}
