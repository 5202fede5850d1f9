/*
 * Wraps the reply to a group invitation. It adds no fields, so passing it through a Parcel carries
 * only what BaseResult reads and writes.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply to inviting users into a group.
 */
public class CustomGroupInviteMemberResult extends BaseResult {
    public static final Creator<CustomGroupInviteMemberResult> CREATOR = new Creator<CustomGroupInviteMemberResult>() {
        @Override
        public CustomGroupInviteMemberResult createFromParcel(Parcel in) {
            return new CustomGroupInviteMemberResult(in);
        }

        @Override
        public CustomGroupInviteMemberResult[] newArray(int size) {
            return new CustomGroupInviteMemberResult[size];
        }
    };

    public CustomGroupInviteMemberResult() {
    }

    protected CustomGroupInviteMemberResult(Parcel in) {
        // Reads just the base part, which matches the inherited writeToParcel; a new field would
        // need both sides changed in the same order.
        super(in);
    }
}
