/*
 * Adds no fields to the base result: the inherited writeToParcel writes the whole Parcel form and
 * the constructor's super(in) reads it all back in the same order.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply to changing the user's nickname inside a group.
 */
public class UpdateNickNameInCustomGroupResult extends BaseResult {
    public static final Creator<UpdateNickNameInCustomGroupResult> CREATOR = new Creator<UpdateNickNameInCustomGroupResult>() {
        @Override
        public UpdateNickNameInCustomGroupResult createFromParcel(Parcel in) {
            return new UpdateNickNameInCustomGroupResult(in);
        }

        @Override
        public UpdateNickNameInCustomGroupResult[] newArray(int size) {
            return new UpdateNickNameInCustomGroupResult[size];
        }
    };

    public UpdateNickNameInCustomGroupResult() {
    }

    /**
     * If a field is ever added, it must be read here after super(in) and written in a
     * writeToParcel override after the base fields.
     */
    protected UpdateNickNameInCustomGroupResult(Parcel in) {
        super(in);
    }
}
