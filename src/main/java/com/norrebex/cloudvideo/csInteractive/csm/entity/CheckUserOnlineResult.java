/*
 * Carries the online flag of a status check and writes it into a Parcel as one string after
 * BaseResult's fields.
 */
package com.norrebex.cloudvideo.csInteractive.csm.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/** Reply of CSM CheckUserOnlineByArray: online is "0" when the user is online. */
public class CheckUserOnlineResult extends BaseResult {
    /**
     * Defaults to "1", so a reply that omits the field reads as offline rather than online.
     */
    private String online = "1";

    public CheckUserOnlineResult() {
    }

    protected CheckUserOnlineResult(Parcel in) {
        super(in);
        // Read right after super(in), the same place where writeToParcel puts it.
        online = in.readString();
    }

    public String getOnline() {
        return online;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(online);
    }

    public static final Creator<CheckUserOnlineResult> CREATOR = new Creator<CheckUserOnlineResult>() {
        @Override
        public CheckUserOnlineResult createFromParcel(Parcel in) {
            return new CheckUserOnlineResult(in);
        }

        @Override
        public CheckUserOnlineResult[] newArray(int size) {
            return new CheckUserOnlineResult[size];
        }
    };
}
