/*
 * Carries a base result plus a list of UMSCustomGroup entries through a Parcel, base fields first
 * and the list after, in the same order on both sides.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

import java.util.List;

/**
 * The groups that invited the user and wait for an answer.
 */
public class GetInvitedCustomGroupListResult extends BaseResult {
    public static final Creator<GetInvitedCustomGroupListResult> CREATOR = new Creator<GetInvitedCustomGroupListResult>() {
        @Override
        public GetInvitedCustomGroupListResult createFromParcel(Parcel in) {
            return new GetInvitedCustomGroupListResult(in);
        }

        @Override
        public GetInvitedCustomGroupListResult[] newArray(int size) {
            return new GetInvitedCustomGroupListResult[size];
        }
    };

    /**
     * Not initialised, so a default instance writes a null list, which Android's
     * createTypedArrayList reads back as null; getGroupList can therefore return null.
     */
    private List<UMSCustomGroup> groupList;

    public GetInvitedCustomGroupListResult() {
    }

    protected GetInvitedCustomGroupListResult(Parcel in) {
        super(in);
        // Each group is rebuilt with UMSCustomGroup.CREATOR, including its own members list.
        groupList = in.createTypedArrayList(UMSCustomGroup.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(groupList);
    }

    public List<UMSCustomGroup> getGroupList() {
        return groupList;
    }
}
