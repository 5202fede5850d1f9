package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply to UMS getBindedAccount: whether the user is bound to a set-top-box account, and that
 * account ("bindedAccount"). The client returns the subclass GetUmsBindedAccountResult, which
 * also carries the box's details and the caller's own client entry.
 */
public class GetBindedAccountResult extends BaseResult {

    public static final Creator<GetBindedAccountResult> CREATOR = new Creator<GetBindedAccountResult>() {
        @Override
        public GetBindedAccountResult createFromParcel(Parcel in) {
            return new GetBindedAccountResult(in);
        }

        @Override
        public GetBindedAccountResult[] newArray(int size) {
            return new GetBindedAccountResult[size];
        }
    };

    private boolean hasBindedAccount;
    private UMSUser bindedAccount;

    public GetBindedAccountResult() {
    }

    protected GetBindedAccountResult(Parcel in) {
        super(in);
        hasBindedAccount = in.readByte() != 0;
        bindedAccount = in.readParcelable(UMSUser.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (hasBindedAccount ? 1 : 0));
        dest.writeParcelable(bindedAccount, flags);
    }

    public boolean isHasBindedAccount() {
        return hasBindedAccount;
    }

    public UMSUser getBindedAccount() {
        return bindedAccount;
    }
}
