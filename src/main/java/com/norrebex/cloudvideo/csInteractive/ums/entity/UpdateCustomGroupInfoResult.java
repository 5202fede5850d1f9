/*
 * Holds nothing beyond the base result, so the Parcel carries just the base fields, written by the
 * inherited writeToParcel and read back by super(in) below.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply to changing a group's name, description or icon.
 */
public class UpdateCustomGroupInfoResult extends BaseResult {
    /**
     * Android calls this to recreate the subclass from a Parcel and to allocate typed arrays of
     * it.
     */
    public static final Creator<UpdateCustomGroupInfoResult> CREATOR = new Creator<UpdateCustomGroupInfoResult>() {
        @Override
        public UpdateCustomGroupInfoResult createFromParcel(Parcel in) {
            return new UpdateCustomGroupInfoResult(in);
        }

        @Override
        public UpdateCustomGroupInfoResult[] newArray(int size) {
            return new UpdateCustomGroupInfoResult[size];
        }
    };

    public UpdateCustomGroupInfoResult() {
    }

    protected UpdateCustomGroupInfoResult(Parcel in) {
        super(in);
    }
}
