package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply to UMS changePassword: result 0 when the old password matched and the new one is stored.
 */
public class ChangePasswordResult extends BaseResult {

    public static final Creator<ChangePasswordResult> CREATOR = new Creator<ChangePasswordResult>() {
        @Override
        public ChangePasswordResult createFromParcel(Parcel in) {
            return new ChangePasswordResult(in);
        }

        @Override
        public ChangePasswordResult[] newArray(int size) {
            return new ChangePasswordResult[size];
        }
    };

    public ChangePasswordResult() {
    }

    protected ChangePasswordResult(Parcel in) {
        super(in);
    }
}
