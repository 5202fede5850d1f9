/*
 * Holds a list of users from one of the friend-list replies and carries it through a Parcel after
 * BaseResult's part. Each UMSUser is written with writeTypedList and read back with
 * UMSUser.CREATOR.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to the friend list calls: friends, requests sent, requests received, or contacts to invite.
 */
public class GetFriendListResult extends BaseResult {

    public static final Creator<GetFriendListResult> CREATOR = new Creator<GetFriendListResult>() {
        @Override
        public GetFriendListResult createFromParcel(Parcel in) {
            return new GetFriendListResult(in);
        }

        @Override
        public GetFriendListResult[] newArray(int size) {
            return new GetFriendListResult[size];
        }
    };

    /**
     * Starts as an empty list, so a result built with the no-argument constructor has a non-null
     * list. The Parcel constructor replaces it.
     */
    private List<UMSUser> list = new ArrayList<>();

    public GetFriendListResult() {
    }

    protected GetFriendListResult(Parcel in) {
        super(in);
        // Replaces the starting list with the one read from the Parcel, so a null list written by
        // writeToParcel comes back as null, not as an empty list.
        list = in.createTypedArrayList(UMSUser.CREATOR);
    }

    public List<UMSUser> getList() {
        return list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(list);
    }
}
