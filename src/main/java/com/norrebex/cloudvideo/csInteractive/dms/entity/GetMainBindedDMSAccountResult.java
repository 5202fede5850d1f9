package com.norrebex.cloudvideo.csInteractive.dms.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply to DMS bindDMSAccount (make an account the set-top box's main client): result 0 on success, else errorMessage says why.
 */
public class GetMainBindedDMSAccountResult extends BaseResult {

    public static final Creator<GetMainBindedDMSAccountResult> CREATOR = new Creator<GetMainBindedDMSAccountResult>() {
        @Override
        public GetMainBindedDMSAccountResult createFromParcel(Parcel in) {
            return new GetMainBindedDMSAccountResult(in);
        }

        @Override
        public GetMainBindedDMSAccountResult[] newArray(int size) {
            return new GetMainBindedDMSAccountResult[size];
        }
    };

    public GetMainBindedDMSAccountResult() {
    }

    protected GetMainBindedDMSAccountResult(Parcel in) {
        super(in);
    }
}
