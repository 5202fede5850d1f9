/*
 * Carries one page of alarms together with the total count, and writes both into a Parcel after
 * BaseResult's own fields.
 */
package com.norrebex.cloudvideo.csInteractive.csm.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of csm/getAlarmList: one page of a set-top user's alarms, newest first, and how many there
 * are in all.
 */
public class CSMAlarmListResult extends BaseResult {

    public static final Creator<CSMAlarmListResult> CREATOR = new Creator<CSMAlarmListResult>() {
        @Override
        public CSMAlarmListResult createFromParcel(Parcel in) {
            return new CSMAlarmListResult(in);
        }

        @Override
        public CSMAlarmListResult[] newArray(int size) {
            return new CSMAlarmListResult[size];
        }
    };

    /**
     * Total alarms across all pages, not the size of alarmList; e.g. totalSize 45 with a page of
     * 20 entries.
     */
    private int totalSize;
    /**
     * Starts as an empty list when the object is built with the no-argument constructor.
     */
    private List<CSMAlarmInfoEntity> alarmList = new ArrayList<>();

    public int getTotalSize() {
        return totalSize;
    }

    public List<CSMAlarmInfoEntity> getAlarmList() {
        return alarmList;
    }

    public CSMAlarmListResult() {
    }

    protected CSMAlarmListResult(Parcel in) {
        // Reads in write order: BaseResult first, then totalSize, then the list. Changing one side
        // without the other misaligns every later field.
        super(in);
        totalSize = in.readInt();
        alarmList = in.createTypedArrayList(CSMAlarmInfoEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(totalSize);
        dest.writeTypedList(alarmList);
    }
}
