/*
 * Carries a base result plus a list of FriendItemEntity entries through a Parcel: the base fields
 * are written and read first, then the list, so the constructor and writeToParcel must keep that
 * order.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to a search by number: the users with that number (none when it has no account).
 */
public class GetFriendListToken extends BaseResult {

    public static final Creator<GetFriendListToken> CREATOR = new Creator<GetFriendListToken>() {
        @Override
        public GetFriendListToken createFromParcel(Parcel in) {
            return new GetFriendListToken(in);
        }

        @Override
        public GetFriendListToken[] newArray(int size) {
            return new GetFriendListToken[size];
        }
    };

    /**
     * Starts as an empty list, so a default instance parcels as an empty list rather than a null
     * one.
     */
    private List<FriendItemEntity> items = new ArrayList<>();

    public GetFriendListToken() {
    }

    protected GetFriendListToken(Parcel in) {
        super(in);
        items = in.createTypedArrayList(FriendItemEntity.CREATOR);
    }

    public List<FriendItemEntity> getItems() {
        return items;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(items);
    }
}
