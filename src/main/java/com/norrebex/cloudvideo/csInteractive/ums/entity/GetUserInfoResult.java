/*
 * Carries a base result plus one UMSUser through a Parcel, base fields first and the user after.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply to UMS getUserInfo: the user's name, icon and GUID under "user".
 */
public class GetUserInfoResult extends BaseResult {

    public static final Creator<GetUserInfoResult> CREATOR = new Creator<GetUserInfoResult>() {
        @Override
        public GetUserInfoResult createFromParcel(Parcel in) {
            return new GetUserInfoResult(in);
        }

        @Override
        public GetUserInfoResult[] newArray(int size) {
            return new GetUserInfoResult[size];
        }
    };

    private UMSUser user;

    public GetUserInfoResult() {
    }

    protected GetUserInfoResult(Parcel in) {
        super(in);
        // readParcelable needs a class loader that can find UMSUser; it pairs with writeParcelable
        // below, which also records the class name, and a null user round-trips as null.
        user = in.readParcelable(UMSUser.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(user, flags);
    }

    public UMSUser getUser() {
        return user;
    }
}
