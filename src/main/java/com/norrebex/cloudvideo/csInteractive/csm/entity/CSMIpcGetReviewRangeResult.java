/*
 * Carries the slice count of a replay range plus an error code, and writes them after BaseResult's
 * fields in a fixed order.
 */
package com.norrebex.cloudvideo.csInteractive.csm.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply of csm/ipcGetReviewRange: how many recorded slices of the camera fall in the asked range.
 * Result 1 carries errorCode 1 (busy), 2 (offline) or 3 (connection failed).
 */
public class CSMIpcGetReviewRangeResult extends BaseResult {

    public static final Creator<CSMIpcGetReviewRangeResult> CREATOR = new Creator<CSMIpcGetReviewRangeResult>() {
        @Override
        public CSMIpcGetReviewRangeResult createFromParcel(Parcel in) {
            return new CSMIpcGetReviewRangeResult(in);
        }

        @Override
        public CSMIpcGetReviewRangeResult[] newArray(int size) {
            return new CSMIpcGetReviewRangeResult[size];
        }
    };

    /**
     * Number of recorded slices in the range; 0 when the range holds no recordings.
     */
    private int sliceCount;
    /**
     * Left at the int default 0 when the reply does not set it.
     */
    private int errorCode;

    public int getSliceCount() {
        return sliceCount;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public CSMIpcGetReviewRangeResult() {
    }

    protected CSMIpcGetReviewRangeResult(Parcel in) {
        // super(in) must come first because writeToParcel writes BaseResult's fields before
        // sliceCount and errorCode.
        super(in);
        sliceCount = in.readInt();
        errorCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(sliceCount);
        dest.writeInt(errorCode);
    }
}
