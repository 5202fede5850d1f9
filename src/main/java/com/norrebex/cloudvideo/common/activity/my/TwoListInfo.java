package com.norrebex.cloudvideo.common.activity.my;

/**
 * A second-level entry of optionListInfo.
 */
public class TwoListInfo {
}
