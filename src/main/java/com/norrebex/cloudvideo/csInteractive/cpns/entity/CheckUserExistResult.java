/*
 * Gson sets exist from the reply's key of that name, and the flag crosses a Parcel as one byte
 * after BaseResult's fields.
 */
package com.norrebex.cloudvideo.csInteractive.cpns.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply of cpns/checkUserExist: whether an account has this phone number.
 */
public class CheckUserExistResult extends BaseResult {

    public static final Creator<CheckUserExistResult> CREATOR = new Creator<CheckUserExistResult>() {
        @Override
        public CheckUserExistResult createFromParcel(Parcel in) {
            return new CheckUserExistResult(in);
        }

        @Override
        public CheckUserExistResult[] newArray(int size) {
            return new CheckUserExistResult[size];
        }
    };

    /**
     * Stays false when the reply lacks the key, the same value as for a phone with no account.
     */
    private boolean exist;

    public boolean isExist() {
        return exist;
    }

    public CheckUserExistResult() {
    }

    protected CheckUserExistResult(Parcel in) {
        super(in);
        // Any nonzero byte reads as true; writeToParcel writes 1 or 0 in this same position after
        // the base fields.
        exist = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (exist ? 1 : 0));
    }
}
