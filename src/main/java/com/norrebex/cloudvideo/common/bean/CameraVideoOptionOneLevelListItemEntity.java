/*
 * Holds one group row of the video settings list: the title, the current value shown under it, and
 * the child values OptionVideoExpandableListAdapter lists beneath. Every field starts null and is
 * filled through setters.
 */
package com.norrebex.cloudvideo.common.bean;

import java.util.List;

/**
 * A video setting (group row): its name, the current value and the values to pick from.
 */
public class CameraVideoOptionOneLevelListItemEntity {
    private String oneInfoName;
    private String enOneInfoName;
    private String selectContent;
    /**
     * If this stays null, the adapter shows the group with no children.
     */
    private List<CameraVideoOptionTwoLevelListItemEntity> twoListInfos;

    public String getOneInfoName() {
        return oneInfoName;
    }

    public void setOneInfoName(String oneInfoName) {
        this.oneInfoName = oneInfoName;
    }

    public void setEnOneInfoName(String enOneInfoName) {
        this.enOneInfoName = enOneInfoName;
    }

    public String getSelectContent() {
        return selectContent;
    }

    public void setSelectContent(String selectContent) {
        this.selectContent = selectContent;
    }

    public List<CameraVideoOptionTwoLevelListItemEntity> getTwoListInfos() {
        return twoListInfos;
    }

    public void setTwoListInfos(List<CameraVideoOptionTwoLevelListItemEntity> twoListInfos) {
        this.twoListInfos = twoListInfos;
    }
}
