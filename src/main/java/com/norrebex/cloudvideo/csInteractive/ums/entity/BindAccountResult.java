package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply to UMS bindAccount: result 0 when the user is now bound to the other account.
 */
public class BindAccountResult extends BaseResult {

    public static final Creator<BindAccountResult> CREATOR = new Creator<BindAccountResult>() {
        @Override
        public BindAccountResult createFromParcel(Parcel in) {
            return new BindAccountResult(in);
        }

        @Override
        public BindAccountResult[] newArray(int size) {
            return new BindAccountResult[size];
        }
    };

    public BindAccountResult() {
    }

    protected BindAccountResult(Parcel in) {
        super(in);
    }
}
