/*
 * Wraps an upload reply that adds no fields of its own, so its Parcel round trip is only
 * BaseResult's part.
 */
package com.norrebex.cloudvideo.csInteractive.csm.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply of an album upload; only the result code is read.
 */
public class UploadResult extends BaseResult {
    public static final Creator<UploadResult> CREATOR = new Creator<UploadResult>() {
        @Override
        public UploadResult createFromParcel(Parcel in) {
            return new UploadResult(in);
        }

        @Override
        public UploadResult[] newArray(int size) {
            return new UploadResult[size];
        }
    };

    public UploadResult() {
    }

    protected UploadResult(Parcel in) {
        // Reads nothing past the base part, which matches the inherited writeToParcel.
        super(in);
    }
}
