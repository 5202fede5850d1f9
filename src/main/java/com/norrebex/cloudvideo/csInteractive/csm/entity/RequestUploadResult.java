/*
 * Carries the two values a granted upload needs and writes them after BaseResult's fields,
 * serverIp then uuid.
 */
package com.norrebex.cloudvideo.csInteractive.csm.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Grant of an album upload: the address of the server that takes the photos and the id of the
 * upload there.
 */
public class RequestUploadResult extends BaseResult {
    public static final Creator<RequestUploadResult> CREATOR = new Creator<RequestUploadResult>() {
        @Override
        public RequestUploadResult createFromParcel(Parcel in) {
            return new RequestUploadResult(in);
        }

        @Override
        public RequestUploadResult[] newArray(int size) {
            return new RequestUploadResult[size];
        }
    };

    /**
     * Passed to UploadPhoto as its target, in place of the pns address that the other CSM calls
     * use.
     */
    private String serverIp;
    /**
     * Upload id that UploadPhoto sends back as its uuid parameter.
     */
    private String uuid;

    public RequestUploadResult() {
    }

    protected RequestUploadResult(Parcel in) {
        super(in);
        // Same order as writeToParcel: serverIp first, then uuid.
        serverIp = in.readString();
        uuid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(serverIp);
        dest.writeString(uuid);
    }

    public String getServerIp() {
        return serverIp;
    }

    public String getUuid() {
        return uuid;
    }
}
