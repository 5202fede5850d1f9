/*
 * Adds no fields to the base result, so its Parcel form is just the base fields, written by the
 * inherited writeToParcel and read back by super(in).
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply to a request to join a group: 0 sent, 9 already a member.
 */
public class RequestJoinCustomGroupResult extends BaseResult {
    /**
     * Lets Android rebuild an instance of this subclass from a Parcel by calling the protected
     * constructor.
     */
    public static final Creator<RequestJoinCustomGroupResult> CREATOR = new Creator<RequestJoinCustomGroupResult>() {
        @Override
        public RequestJoinCustomGroupResult createFromParcel(Parcel in) {
            return new RequestJoinCustomGroupResult(in);
        }

        @Override
        public RequestJoinCustomGroupResult[] newArray(int size) {
            return new RequestJoinCustomGroupResult[size];
        }
    };

    public RequestJoinCustomGroupResult() {
    }

    protected RequestJoinCustomGroupResult(Parcel in) {
        super(in);
    }
}
