/*
 * Holds the uuid from a queryIdentifyCode reply, filled by Gson from the key of that name, and
 * carries it through a Parcel after the base fields.
 */
package com.norrebex.cloudvideo.csInteractive.cpns.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply of cpns/queryIdentifyCode: the uuid that registerUser or resetPassword sends with the code.
 */
public class QueryIdentifyCodeResult extends BaseResult {

    public static final Creator<QueryIdentifyCodeResult> CREATOR = new Creator<QueryIdentifyCodeResult>() {
        @Override
        public QueryIdentifyCodeResult createFromParcel(Parcel in) {
            return new QueryIdentifyCodeResult(in);
        }

        @Override
        public QueryIdentifyCodeResult[] newArray(int size) {
            return new QueryIdentifyCodeResult[size];
        }
    };

    /**
     * Null when the reply lacks the key, as in the error result CsHttpClient builds on a failed
     * call, which sets only the code and message.
     */
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public QueryIdentifyCodeResult() {
    }

    protected QueryIdentifyCodeResult(Parcel in) {
        super(in);
        // Must stay after super(in) to match the order in writeToParcel.
        uuid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(uuid);
    }
}
