/*
 * Holds one user's details, moves them through a Parcel and orders users for sorting. The
 * protected constructor reads the ten fields in the same order writeToParcel writes them, and
 * subclasses such as MultiTELSearchResult.User append their own fields after these, so any change
 * here shifts their layout too.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user as the UMS server describes it. The server's JSON keys are the field names below:
 * userGUID, userName, iconUrl, nickName (name inside a custom group), pinYin, firstPinYin,
 * invitationState, friend, STBUser (a set-top-box account) and isMainClient (1 for the main client
 * bound to a set-top box). Sorted by first letter, then by pinyin.
 */
public class UMSUser implements Parcelable, Comparable<UMSUser> {

    public static final Creator<UMSUser> CREATOR = new Creator<UMSUser>() {
        @Override
        public UMSUser createFromParcel(Parcel in) {
            return new UMSUser(in);
        }

        @Override
        public UMSUser[] newArray(int size) {
            return new UMSUser[size];
        }
    };

    private String userGUID;
    private String userName;
    private String iconUrl;
    private String nickName;
    private String pinYin;
    private String firstPinYin;
    private String invitationState;
    private boolean friend;
    /**
     * friend and STBUser are each stored as one byte, 1 for true and 0 for false.
     */
    private boolean STBUser;
    private int isMainClient;

    public UMSUser() {
    }

    protected UMSUser(Parcel in) {
        userGUID = in.readString();
        userName = in.readString();
        iconUrl = in.readString();
        nickName = in.readString();
        pinYin = in.readString();
        firstPinYin = in.readString();
        invitationState = in.readString();
        friend = in.readByte() != 0;
        STBUser = in.readByte() != 0;
        isMainClient = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userGUID);
        dest.writeString(userName);
        dest.writeString(iconUrl);
        dest.writeString(nickName);
        dest.writeString(pinYin);
        dest.writeString(firstPinYin);
        dest.writeString(invitationState);
        dest.writeByte((byte) (friend ? 1 : 0));
        dest.writeByte((byte) (STBUser ? 1 : 0));
        dest.writeInt(isMainClient);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUserGUID() {
        return userGUID;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * userName, pinYin, firstPinYin and invitationState are the only fields with setters; the
     * others come only through the Parcel constructor in this class.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getFirstPinYin() {
        return firstPinYin;
    }

    public void setFirstPinYin(String firstPinYin) {
        this.firstPinYin = firstPinYin;
    }

    public String getInvitationState() {
        return invitationState;
    }

    public void setInvitationState(String invitationState) {
        this.invitationState = invitationState;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isSTBUser() {
        return STBUser;
    }

    public int getIsMainClient() {
        return isMainClient;
    }

    @Override
    public int compareTo(UMSUser o) {
        // Orders by firstPinYin, then by pinYin when the first letters tie; String.compareTo is
        // case-sensitive, so "a" against "B" gives 97 - 66 = 31 and the lower-case one sorts
        // after. Example: both "Z", then "zhang" against "zhao" differ at 'n' (110) and 'o' (111),
        // giving -1, so zhang comes first. Both keys must be non-null on each user compared, or a
        // NullPointerException is thrown.
        int c = getFirstPinYin().compareTo(o.getFirstPinYin());
        return c != 0 ? c : getPinYin().compareTo(o.getPinYin());
    }
}
