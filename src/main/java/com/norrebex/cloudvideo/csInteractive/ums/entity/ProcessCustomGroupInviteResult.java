/*
 * Holds only the base result fields; it adds none, so the inherited writeToParcel and this
 * constructor's super(in) cover the whole Parcel layout.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply to accepting or refusing an invitation or a join request.
 */
public class ProcessCustomGroupInviteResult extends BaseResult {
    public static final Creator<ProcessCustomGroupInviteResult> CREATOR = new Creator<ProcessCustomGroupInviteResult>() {
        @Override
        public ProcessCustomGroupInviteResult createFromParcel(Parcel in) {
            return new ProcessCustomGroupInviteResult(in);
        }

        @Override
        public ProcessCustomGroupInviteResult[] newArray(int size) {
            return new ProcessCustomGroupInviteResult[size];
        }
    };

    public ProcessCustomGroupInviteResult() {
    }

    /**
     * Reads exactly what the base writeToParcel wrote, since there is no override of writeToParcel
     * here.
     */
    protected ProcessCustomGroupInviteResult(Parcel in) {
        super(in);
    }
}
