/*
 * Carries one page of album entries and lets it travel as a Parcel, with the entry list written
 * after BaseResult's fields.
 */
package com.norrebex.cloudvideo.csInteractive.csm.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

import java.util.List;

/**
 * One page of a group's family album, newest entry first.
 */
public class GetFamilyAlbumResult extends BaseResult {
    public static final Creator<GetFamilyAlbumResult> CREATOR = new Creator<GetFamilyAlbumResult>() {
        @Override
        public GetFamilyAlbumResult createFromParcel(Parcel in) {
            return new GetFamilyAlbumResult(in);
        }

        @Override
        public GetFamilyAlbumResult[] newArray(int size) {
            return new GetFamilyAlbumResult[size];
        }
    };

    /**
     * It has no initializer, so on a freshly built object it is null until the reply or
     * setFamilyCircleInfo fills it.
     */
    private List<CSMFamilyCircleEntity> familyCircleInfo;

    public GetFamilyAlbumResult() {
    }

    protected GetFamilyAlbumResult(Parcel in) {
        super(in);
        // Entries are rebuilt through CSMFamilyCircleEntity.CREATOR, the counterpart of
        // writeTypedList below.
        familyCircleInfo = in.createTypedArrayList(CSMFamilyCircleEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(familyCircleInfo);
    }

    public List<CSMFamilyCircleEntity> getFamilyCircleInfo() {
        return familyCircleInfo;
    }

    /**
     * Stores the reference itself, so later changes to the passed list show through this object.
     */
    public void setFamilyCircleInfo(List<CSMFamilyCircleEntity> familyCircleInfo) {
        this.familyCircleInfo = familyCircleInfo;
    }
}
