/*
 * Wraps the reply to a friend request. It adds no fields, so its Parcel round trip covers only
 * BaseResult's part.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply to a friend request (or to accepting one).
 */
public class AddFriendResult extends BaseResult {

    public static final Creator<AddFriendResult> CREATOR = new Creator<AddFriendResult>() {
        @Override
        public AddFriendResult createFromParcel(Parcel in) {
            return new AddFriendResult(in);
        }

        @Override
        public AddFriendResult[] newArray(int size) {
            return new AddFriendResult[size];
        }
    };

    public AddFriendResult() {
    }

    protected AddFriendResult(Parcel in) {
        // Reads nothing past the base part, matching the inherited writeToParcel; a new field
        // would need a read here and a write there, in the same order.
        super(in);
    }
}
