/*
 * Holds the list of accounts bound to one box and carries it through a Parcel after BaseResult's
 * part. Each UMSUser is written with writeTypedList and rebuilt with UMSUser.CREATOR, so no class
 * names go into the Parcel.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

import java.util.List;

/**
 * Reply to UMS getBindedAccountByTV: the accounts bound to one set-top box ("list"), each with
 * isMainClient set.
 */
public class GetBindedAccountResultTV extends BaseResult {

    public static final Creator<GetBindedAccountResultTV> CREATOR = new Creator<GetBindedAccountResultTV>() {
        @Override
        public GetBindedAccountResultTV createFromParcel(Parcel in) {
            return new GetBindedAccountResultTV(in);
        }

        @Override
        public GetBindedAccountResultTV[] newArray(int size) {
            return new GetBindedAccountResultTV[size];
        }
    };

    private List<UMSUser> list;

    public GetBindedAccountResultTV() {
    }

    protected GetBindedAccountResultTV(Parcel in) {
        super(in);
        // A null list written by writeToParcel comes back as null, and an empty one comes back as
        // an empty ArrayList.
        list = in.createTypedArrayList(UMSUser.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(list);
    }

    public List<UMSUser> getList() {
        return list;
    }
}
