/*
 * Carries the userGUID from the login reply and passes it through a Parcel after the base fields.
 */
package com.norrebex.cloudvideo.csInteractive.cpns.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply of cpns/login: the account's GUID on success, PASSWORD_ERROR for a wrong user or password.
 */
public class LoginResult extends BaseResult {

    public static final Creator<LoginResult> CREATOR = new Creator<LoginResult>() {
        @Override
        public LoginResult createFromParcel(Parcel in) {
            return new LoginResult(in);
        }

        @Override
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    };

    /**
     * Stays null if the reply has no userGUID key, so check the result code before using it.
     */
    private String userGUID;

    public String getUserGUID() {
        return userGUID;
    }

    public LoginResult() {
    }

    protected LoginResult(Parcel in) {
        super(in);
        // Read right after the base fields, in the same order that writeToParcel uses.
        userGUID = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(userGUID);
    }
}
