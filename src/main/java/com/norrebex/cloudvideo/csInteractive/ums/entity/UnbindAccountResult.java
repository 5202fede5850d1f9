/*
 * Adds no fields to the base result; its Parcel form is only the base fields, written by the
 * inherited writeToParcel and read by super(in).
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply to UMS unbindAccount: result 0 when the user's binding is removed.
 */
public class UnbindAccountResult extends BaseResult {

    /**
     * Rebuilds this subclass from a Parcel via the protected constructor.
     */
    public static final Creator<UnbindAccountResult> CREATOR = new Creator<UnbindAccountResult>() {
        @Override
        public UnbindAccountResult createFromParcel(Parcel in) {
            return new UnbindAccountResult(in);
        }

        @Override
        public UnbindAccountResult[] newArray(int size) {
            return new UnbindAccountResult[size];
        }
    };

    public UnbindAccountResult() {
    }

    protected UnbindAccountResult(Parcel in) {
        super(in);
    }
}
