/*
 * Carries a typed list of meeting guests as a Parcelable BaseResult, so it can travel in a Handler
 * bundle like other results. The object writes base fields first, then type, then the guest list,
 * and the Parcel constructor reads them back in that same order. GuestsItem does the same with
 * uid, name and type.
 */
package com.norrebex.cloudvideo.common.activity.meeting.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Meeting guests of one type ("2" phone users, "6" set-top box users): the reply of getGuests
 * (uids only) and of getMultipleUserInfo / getMultipleUserInfoBySTBNum (with names).
 */
public class GuestsResult extends BaseResult {
    private String type;
    /**
     * Starts empty, so a result made with the no-argument constructor never returns null from
     * getGuestsItems.
     */
    private List<GuestsItem> guestsItems = new ArrayList<>();

    public GuestsResult() {
    }

    protected GuestsResult(Parcel in) {
        // Base fields are read first, to match super.writeToParcel at the start of writeToParcel.
        super(in);
        type = in.readString();
        guestsItems = in.createTypedArrayList(GuestsItem.CREATOR);
    }

    public String getType() {
        return type;
    }

    public List<GuestsItem> getGuestsItems() {
        return guestsItems;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(type);
        // writeTypedList writes each item with GuestsItem.writeToParcel; createTypedArrayList in
        // the constructor reads them back with GuestsItem.CREATOR.
        dest.writeTypedList(guestsItems);
    }

    public static final Creator<GuestsResult> CREATOR = new Creator<GuestsResult>() {
        @Override
        public GuestsResult createFromParcel(Parcel in) {
            return new GuestsResult(in);
        }

        @Override
        public GuestsResult[] newArray(int size) {
            return new GuestsResult[size];
        }
    };

    public static class GuestsItem implements Parcelable {
        private String uid;
        private String uName;
        private String type;

        public GuestsItem() {
        }

        /**
         * The read order uid, uName, type must match the write order in writeToParcel.
         */
        protected GuestsItem(Parcel in) {
            uid = in.readString();
            uName = in.readString();
            type = in.readString();
        }

        public String getUid() {
            return uid;
        }

        public String getuName() {
            return uName;
        }

        public String getType() {
            return type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uid);
            dest.writeString(uName);
            dest.writeString(type);
        }

        public static final Creator<GuestsItem> CREATOR = new Creator<GuestsItem>() {
            @Override
            public GuestsItem createFromParcel(Parcel in) {
                return new GuestsItem(in);
            }

            @Override
            public GuestsItem[] newArray(int size) {
                return new GuestsItem[size];
            }
        };
    }
}
