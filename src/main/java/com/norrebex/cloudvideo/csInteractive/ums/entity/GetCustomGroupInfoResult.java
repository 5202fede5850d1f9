/*
 * Holds one group of a UMS reply and carries it through a Parcel after BaseResult's part.
 * writeParcelable puts the group's class name in front of its data, and the Parcel constructor
 * uses that name to rebuild the group.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * One group with its members (members are left out when they were not asked for).
 */
public class GetCustomGroupInfoResult extends BaseResult {
    public static final Creator<GetCustomGroupInfoResult> CREATOR = new Creator<GetCustomGroupInfoResult>() {
        @Override
        public GetCustomGroupInfoResult createFromParcel(Parcel in) {
            return new GetCustomGroupInfoResult(in);
        }

        @Override
        public GetCustomGroupInfoResult[] newArray(int size) {
            return new GetCustomGroupInfoResult[size];
        }
    };

    private UMSCustomGroup group;

    public GetCustomGroupInfoResult() {
    }

    protected GetCustomGroupInfoResult(Parcel in) {
        super(in);
        // UMSCustomGroup's class loader is passed so the class named in the Parcel can be found; a
        // null group is written as null and read back as null.
        group = in.readParcelable(UMSCustomGroup.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(group, flags);
    }

    public UMSCustomGroup getGroup() {
        return group;
    }
}
