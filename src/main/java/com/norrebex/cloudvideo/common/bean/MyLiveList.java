package com.norrebex.cloudvideo.common.bean;

/**
 * A row of the message centre's list as first designed; MessageCenterActivity only declares a list
 * of it, the rows themselves are CSMAlarmInfoEntity.
 */
public class MyLiveList {
}
