/*
 * Wraps the reply to a name change. It has no fields of its own, so Parcel reading and writing are
 * left entirely to BaseResult.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply to UMS changeUserName: result 0 when the new name is stored.
 */
public class ChangeUserNameResult extends BaseResult {

    public static final Creator<ChangeUserNameResult> CREATOR = new Creator<ChangeUserNameResult>() {
        @Override
        public ChangeUserNameResult createFromParcel(Parcel in) {
            return new ChangeUserNameResult(in);
        }

        @Override
        public ChangeUserNameResult[] newArray(int size) {
            return new ChangeUserNameResult[size];
        }
    };

    public ChangeUserNameResult() {
    }

    protected ChangeUserNameResult(Parcel in) {
        // Only the base part is read; a field added later needs a matching writeToParcel override
        // that writes it in the same order.
        super(in);
    }
}
