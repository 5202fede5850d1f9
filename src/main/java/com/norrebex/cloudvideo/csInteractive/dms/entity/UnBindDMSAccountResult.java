package com.norrebex.cloudvideo.csInteractive.dms.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply to DMS unBindDMSAccount: result 0 when the account is no longer bound to the set-top box.
 */
public class UnBindDMSAccountResult extends BaseResult {

    public static final Creator<UnBindDMSAccountResult> CREATOR = new Creator<UnBindDMSAccountResult>() {
        @Override
        public UnBindDMSAccountResult createFromParcel(Parcel in) {
            return new UnBindDMSAccountResult(in);
        }

        @Override
        public UnBindDMSAccountResult[] newArray(int size) {
            return new UnBindDMSAccountResult[size];
        }
    };

    public UnBindDMSAccountResult() {
    }

    protected UnBindDMSAccountResult(Parcel in) {
        super(in);
    }
}
