/*
 * Describes IP cameras through the nested Ipc type, whose fields are exposed by getters only.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * UMS reply about IP cameras; SCMonitorAdapter shows its Ipc entries.
 */
public class UMSGetIpcInfoResult extends BaseResult {

    /**
     * Nothing in this file assigns its fields, so an Ipc built with its default constructor
     * returns null strings and false.
     */
    public static class Ipc {
        private String deviceGUID;
        private String deviceName;
        private String sn;
        private boolean reviewPower;

        public String getDeviceGUID() {
            return deviceGUID;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getSn() {
            return sn;
        }

        public boolean isReviewPower() {
            return reviewPower;
        }
    }
}
