package com.norrebex.cloudvideo.common.bean;

/**
 * A value of a video setting (child row); enTwoInfoName is set for the stream-channel values.
 */
public class CameraVideoOptionTwoLevelListItemEntity {
    private String twoInfoName;
    private String enTwoInfoName;

    public CameraVideoOptionTwoLevelListItemEntity(String twoInfoName) {
        this.twoInfoName = twoInfoName;
    }

    public CameraVideoOptionTwoLevelListItemEntity(String twoInfoName, String enTwoInfoName) {
        this.twoInfoName = twoInfoName;
        this.enTwoInfoName = enTwoInfoName;
    }

    public String getTwoInfoName() {
        return twoInfoName;
    }

    public String getEnTwoInfoName() {
        return enTwoInfoName;
    }
}
