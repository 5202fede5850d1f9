/*
 * A Parcelable reply that holds one URL. The parent writes and reads the base result fields first,
 * and fullURL follows as a single string, so both sides must keep that order.
 */
package com.norrebex.cloudvideo.common.bean;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply of csm/getReviewPlayUrl: the full URL of an alarm clip stored on the server.
 */
public class ReviewPlayUrlBean extends BaseResult {

    /**
     * Android rebuilds the bean from a parcel through this, using the protected constructor.
     */
    public static final Creator<ReviewPlayUrlBean> CREATOR = new Creator<ReviewPlayUrlBean>() {
        @Override
        public ReviewPlayUrlBean createFromParcel(Parcel in) {
            return new ReviewPlayUrlBean(in);
        }

        @Override
        public ReviewPlayUrlBean[] newArray(int size) {
            return new ReviewPlayUrlBean[size];
        }
    };

    private String fullURL;

    public String getFullURL() {
        return fullURL;
    }

    public ReviewPlayUrlBean() {
    }

    protected ReviewPlayUrlBean(Parcel in) {
        super(in);
        fullURL = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(fullURL);
    }
}
