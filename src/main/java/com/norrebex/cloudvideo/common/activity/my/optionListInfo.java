/*
 * Holds one first-level entry of a two-level option list: its title text, the selected
 * second-level content, and the list of second-level items, each read and written through plain
 * getters and setters with no checks.
 */
package com.norrebex.cloudvideo.common.activity.my;

import java.util.List;

public class optionListInfo {
    //一级列表标题名称
    private String oneInfoName;
    //二级列表内容
    private String selectContent;
    //二级列表List集合
    private List<TwoListInfo> TwoListInfos;

    public String getOneInfoName() {
        return oneInfoName;
    }

    public void setOneInfoName(String oneInfoName) {
        this.oneInfoName = oneInfoName;
    }

    public String getSelectContent() {
        return selectContent;
    }

    public void setSelectContent(String selectContent) {
        this.selectContent = selectContent;
    }
    public List<TwoListInfo> getTwoListInfos() {
        return TwoListInfos;
    }

    public void setTwoListInfos(List<TwoListInfo> listInfos) {
        this.TwoListInfos = listInfos;
    }
}
