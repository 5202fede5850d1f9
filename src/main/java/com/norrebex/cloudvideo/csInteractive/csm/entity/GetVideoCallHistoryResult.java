/*
 * Carries a list of call records and writes it into a Parcel after BaseResult's fields. Each
 * Record writes its four fields itself, and the list is rebuilt through Record.CREATOR, so the
 * nested class's write and read orders must agree.
 */
package com.norrebex.cloudvideo.csInteractive.csm.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to CSM getVideoCallHistory: my video calls, newest first.
 */
public class GetVideoCallHistoryResult extends BaseResult {

    public static final Creator<GetVideoCallHistoryResult> CREATOR = new Creator<GetVideoCallHistoryResult>() {
        @Override
        public GetVideoCallHistoryResult createFromParcel(Parcel in) {
            return new GetVideoCallHistoryResult(in);
        }

        @Override
        public GetVideoCallHistoryResult[] newArray(int size) {
            return new GetVideoCallHistoryResult[size];
        }
    };

    /**
     * Starts as an empty list with the no-argument constructor, so a freshly built reply reads as
     * having no calls.
     */
    private List<Record> list = new ArrayList<>();

    public GetVideoCallHistoryResult() {
    }

    protected GetVideoCallHistoryResult(Parcel in) {
        super(in);
        // Record.CREATOR rebuilds each entry, mirroring writeTypedList, which writes them through
        // Record.writeToParcel.
        list = in.createTypedArrayList(Record.CREATOR);
    }

    public List<Record> getList() {
        return list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(list);
    }

    /** One call: the other side, whether I called, when, and the callee's answer (calling, accept, reject...). */
    public static class Record implements Parcelable {
        public static final Creator<Record> CREATOR = new Creator<Record>() {
            @Override
            public Record createFromParcel(Parcel in) {
                return new Record(in);
            }

            @Override
            public Record[] newArray(int size) {
                return new Record[size];
            }
        };

        private String peerName;
        private boolean outgoing;
        /**
         * Kept as the text the server sent; nothing here parses it into a time.
         */
        private String startTime;
        /**
         * Kept as a string, so its values are not checked here.
         */
        private String guestStatus;

        public Record() {
        }

        /**
         * Reads peerName, outgoing, startTime and guestStatus in the order writeToParcel below
         * writes them.
         */
        protected Record(Parcel in) {
            peerName = in.readString();
            // The boolean travels as one byte, 1 for outgoing and 0 otherwise; any non-zero byte
            // reads back as true.
            outgoing = in.readByte() != 0;
            startTime = in.readString();
            guestStatus = in.readString();
        }

        public String getPeerName() {
            return peerName;
        }

        public boolean isOutgoing() {
            return outgoing;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getGuestStatus() {
            return guestStatus;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(peerName);
            dest.writeByte((byte) (outgoing ? 1 : 0));
            dest.writeString(startTime);
            dest.writeString(guestStatus);
        }
    }
}
