package com.tordalia.simpleconfig;

import android.net.wifi.ScanResult;

/**
 * SmartConfig state shared by the Wi-Fi setup screens: the network being added by hand.
 */
public class SCParams {
    public static boolean isHiddenSSID = false;
    public static ScanResult reBuiltScanResult = null;
    public static boolean mConnectQuiet = false;
}
