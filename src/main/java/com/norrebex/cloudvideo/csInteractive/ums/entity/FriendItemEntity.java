/*
 * Holds one user record of four strings and carries it through a Parcel. The Parcel constructor
 * reads guid, name, tel and iconUrl in exactly the order writeToParcel writes them. There is no
 * BaseResult part, so nothing comes before these four strings.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user found by number.
 */
public class FriendItemEntity implements Parcelable {

    public static final Creator<FriendItemEntity> CREATOR = new Creator<FriendItemEntity>() {
        @Override
        public FriendItemEntity createFromParcel(Parcel in) {
            return new FriendItemEntity(in);
        }

        @Override
        public FriendItemEntity[] newArray(int size) {
            return new FriendItemEntity[size];
        }
    };

    /**
     * There are no setters, so outside the Parcel constructor these fields stay null unless
     * something fills them by reflection.
     */
    private String guid;
    private String name;
    private String tel;
    private String iconUrl;

    public FriendItemEntity() {
    }

    protected FriendItemEntity(Parcel in) {
        guid = in.readString();
        name = in.readString();
        tel = in.readString();
        iconUrl = in.readString();
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(name);
        dest.writeString(tel);
        dest.writeString(iconUrl);
    }
}
