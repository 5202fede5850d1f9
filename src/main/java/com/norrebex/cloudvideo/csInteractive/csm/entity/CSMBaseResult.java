/*
 * Shared success-or-failure reply of the alarm update calls. It adds no fields, so parcelling is
 * left entirely to BaseResult.
 */
package com.norrebex.cloudvideo.csInteractive.csm.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply of the CSM alarm calls that only succeed or fail (csm/setAlarmInfoReaded, csm/delAlarm).
 */
public class CSMBaseResult extends BaseResult {

    public static final Creator<CSMBaseResult> CREATOR = new Creator<CSMBaseResult>() {
        @Override
        public CSMBaseResult createFromParcel(Parcel in) {
            return new CSMBaseResult(in);
        }

        @Override
        public CSMBaseResult[] newArray(int size) {
            return new CSMBaseResult[size];
        }
    };

    public CSMBaseResult() {
    }

    /**
     * Reads only BaseResult's fields, matching the inherited writeToParcel.
     */
    protected CSMBaseResult(Parcel in) {
        super(in);
    }
}
