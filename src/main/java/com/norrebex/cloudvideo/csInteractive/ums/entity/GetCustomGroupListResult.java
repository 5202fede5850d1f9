/*
 * Holds the groups of a UMS list reply and carries them through a Parcel after BaseResult's part.
 * The list is written with writeTypedList and rebuilt with UMSCustomGroup.CREATOR, so no class
 * names go into the Parcel.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

import java.util.List;

/**
 * The groups the user is a member of.
 */
public class GetCustomGroupListResult extends BaseResult {
    public static final Creator<GetCustomGroupListResult> CREATOR = new Creator<GetCustomGroupListResult>() {
        @Override
        public GetCustomGroupListResult createFromParcel(Parcel in) {
            return new GetCustomGroupListResult(in);
        }

        @Override
        public GetCustomGroupListResult[] newArray(int size) {
            return new GetCustomGroupListResult[size];
        }
    };

    private List<UMSCustomGroup> groupList;

    public GetCustomGroupListResult() {
    }

    protected GetCustomGroupListResult(Parcel in) {
        super(in);
        // Must stay after super(in), since the base part comes first in the Parcel. A null list
        // comes back as null, and an empty one as an empty ArrayList.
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
