/*
 * Same Parcel layout as the invited-group reply: base result fields, then a typed list of
 * UMSCustomGroup, read back in the same order in the protected constructor.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

import java.util.List;

/**
 * Join requests waiting for the user, who owns the group: one entry per request, members holding the asking user.
 */
public class GetRequestedCustomGroupListResult extends BaseResult {
    public static final Creator<GetRequestedCustomGroupListResult> CREATOR = new Creator<GetRequestedCustomGroupListResult>() {
        @Override
        public GetRequestedCustomGroupListResult createFromParcel(Parcel in) {
            return new GetRequestedCustomGroupListResult(in);
        }

        @Override
        public GetRequestedCustomGroupListResult[] newArray(int size) {
            return new GetRequestedCustomGroupListResult[size];
        }
    };

    /**
     * Has no initialiser or setter here; a null list round-trips through the Parcel as null, so
     * getGroupList may return null.
     */
    private List<UMSCustomGroup> groupList;

    public GetRequestedCustomGroupListResult() {
    }

    protected GetRequestedCustomGroupListResult(Parcel in) {
        super(in);
        // Each group's members are rebuilt with UMSUser.CREATOR as part of UMSCustomGroup's own
        // read.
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
