/*
 * Holds one group's details and its member list and moves them through a Parcel. The protected
 * constructor reads the ten fields in exactly the order writeToParcel writes them, so adding or
 * reordering a field means changing both together.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A custom group (groupType "1" is a family group). admin tells whether the asking user owns it.
 * In the list of join requests, members holds the users who asked to join.
 */
public class UMSCustomGroup implements Parcelable {
    public static final Creator<UMSCustomGroup> CREATOR = new Creator<UMSCustomGroup>() {
        @Override
        public UMSCustomGroup createFromParcel(Parcel in) {
            return new UMSCustomGroup(in);
        }

        @Override
        public UMSCustomGroup[] newArray(int size) {
            return new UMSCustomGroup[size];
        }
    };

    private String groupGUID;
    private String groupName;
    private String iconUrl;
    private long updateTime;
    /**
     * Kept as a String, so it is written with writeString and may be null.
     */
    private String groupType;
    private String groupDescription;
    private long memberRequestTime;
    private boolean admin;
    private String adminGUID;
    /**
     * Written and read as a typed list of UMSUser; a null list round-trips as null, so getMembers
     * may return null.
     */
    private List<UMSUser> members;

    public UMSCustomGroup() {
    }

    protected UMSCustomGroup(Parcel in) {
        groupGUID = in.readString();
        groupName = in.readString();
        iconUrl = in.readString();
        // Longs are written with writeLong and must be read with readLong at the same position;
        // mixing up updateTime and memberRequestTime would swap them silently.
        updateTime = in.readLong();
        groupType = in.readString();
        groupDescription = in.readString();
        memberRequestTime = in.readLong();
        // admin is stored as one byte, 1 for true and 0 for false; any non-zero byte reads as
        // true.
        admin = in.readByte() != 0;
        adminGUID = in.readString();
        members = in.createTypedArrayList(UMSUser.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupGUID);
        dest.writeString(groupName);
        dest.writeString(iconUrl);
        dest.writeLong(updateTime);
        dest.writeString(groupType);
        dest.writeString(groupDescription);
        dest.writeLong(memberRequestTime);
        dest.writeByte((byte) (admin ? 1 : 0));
        dest.writeString(adminGUID);
        dest.writeTypedList(members);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGroupGUID() {
        return groupGUID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getGroupDescription() {
        return groupDescription;
    }

    public long getMemberRequestTime() {
        return memberRequestTime;
    }

    public boolean isAdmin() {
        return admin;
    }

    public String getAdminGUID() {
        return adminGUID;
    }

    public List<UMSUser> getMembers() {
        return members;
    }
}
