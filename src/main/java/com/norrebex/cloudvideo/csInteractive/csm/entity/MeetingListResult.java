/*
 * Carries a list of meetings and writes it into a Parcel after BaseResult's fields. It reuses the
 * meeting status type of the cpns notification reply rather than a CSM type of its own.
 */
package com.norrebex.cloudvideo.csInteractive.csm.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.GetNotificationResult;

import java.util.ArrayList;
import java.util.List;

/** Reply of CSM getMeetingList: running or ended meetings of a user, newest first. */
public class MeetingListResult extends BaseResult {
    /**
     * Empty by default, so an object made with the no-argument constructor has no meetings rather
     * than null.
     */
    private List<GetNotificationResult.MeetingCallStatus> meetings = new ArrayList<>();

    public MeetingListResult() {
    }

    protected MeetingListResult(Parcel in) {
        super(in);
        // Entries are rebuilt through MeetingCallStatus.CREATOR, so they must be written with
        // writeTypedList as below.
        meetings = in.createTypedArrayList(GetNotificationResult.MeetingCallStatus.CREATOR);
    }

    public List<GetNotificationResult.MeetingCallStatus> getMeetings() {
        return meetings;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(meetings);
    }

    public static final Creator<MeetingListResult> CREATOR = new Creator<MeetingListResult>() {
        @Override
        public MeetingListResult createFromParcel(Parcel in) {
            return new MeetingListResult(in);
        }

        @Override
        public MeetingListResult[] newArray(int size) {
            return new MeetingListResult[size];
        }
    };
}
