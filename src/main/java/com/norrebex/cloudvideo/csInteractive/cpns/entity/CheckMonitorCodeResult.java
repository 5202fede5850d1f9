/*
 * Carries only BaseResult's fields, giving sendSMS its own Parcelable type with a CREATOR.
 */
package com.norrebex.cloudvideo.csInteractive.cpns.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/** Reply of CPNS sendSMS. */
public class CheckMonitorCodeResult extends BaseResult {

    public CheckMonitorCodeResult() {
    }

    /**
     * Nothing beyond the base is read, which matches the inherited writeToParcel that this class
     * does not override.
     */
    protected CheckMonitorCodeResult(Parcel in) {
        super(in);
    }

    public static final Creator<CheckMonitorCodeResult> CREATOR = new Creator<CheckMonitorCodeResult>() {
        @Override
        public CheckMonitorCodeResult createFromParcel(Parcel in) {
            return new CheckMonitorCodeResult(in);
        }

        @Override
        public CheckMonitorCodeResult[] newArray(int size) {
            return new CheckMonitorCodeResult[size];
        }
    };
}
