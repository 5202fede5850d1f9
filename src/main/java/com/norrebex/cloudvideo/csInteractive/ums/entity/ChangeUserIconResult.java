/*
 * Wraps the reply to an icon change. It has no fields of its own, so Parcel reading and writing
 * are left entirely to BaseResult.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply to UMS changeUserIcon: result 0 when the new icon is stored.
 */
public class ChangeUserIconResult extends BaseResult {

    public static final Creator<ChangeUserIconResult> CREATOR = new Creator<ChangeUserIconResult>() {
        @Override
        public ChangeUserIconResult createFromParcel(Parcel in) {
            return new ChangeUserIconResult(in);
        }

        @Override
        public ChangeUserIconResult[] newArray(int size) {
            return new ChangeUserIconResult[size];
        }
    };

    public ChangeUserIconResult() {
    }

    protected ChangeUserIconResult(Parcel in) {
        // Only the base part is read; a field added later needs a matching writeToParcel override
        // that writes it in the same order.
        super(in);
    }
}
