package com.norrebex.cloudvideo.common.activity.base;

import android.content.Intent;

import ipcam.demo.client.BridgeService;

/**
 * Base of the camera screens: makes sure the camera service runs before they bind to it.
 */
public class CameraBaseActivity extends BaseActivity {

    public void BridgeServiceRunning() {
        if (BridgeService.mSelf == null) {
            startService(new Intent(this, BridgeService.class));
        }
    }
}
