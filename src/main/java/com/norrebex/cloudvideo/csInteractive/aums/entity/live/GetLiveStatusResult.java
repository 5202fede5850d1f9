/*
 * Holds the guest count that Gson fills from the reply's guestCount key, and carries it through a
 * Parcel after BaseResult's own fields.
 */
package com.norrebex.cloudvideo.csInteractive.aums.entity.live;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/** Reply of AUMS live getLiveStatus: how many guests watch the room. */
public class GetLiveStatusResult extends BaseResult {
    private int guestCount;

    /**
     * CsHttpClient needs this public no-arg constructor to build an error result when the call
     * fails.
     */
    public GetLiveStatusResult() {
    }

    /**
     * Reads guestCount after super(in) has consumed the base fields; the order must mirror
     * writeToParcel or the values shift.
     */
    protected GetLiveStatusResult(Parcel in) {
        super(in);
        guestCount = in.readInt();
    }

    public int getGuestCount() {
        return guestCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(guestCount);
    }

    public static final Creator<GetLiveStatusResult> CREATOR = new Creator<GetLiveStatusResult>() {
        @Override
        public GetLiveStatusResult createFromParcel(Parcel in) {
            return new GetLiveStatusResult(in);
        }

        @Override
        public GetLiveStatusResult[] newArray(int size) {
            return new GetLiveStatusResult[size];
        }
    };
}
