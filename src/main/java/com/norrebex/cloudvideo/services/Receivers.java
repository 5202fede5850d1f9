package com.norrebex.cloudvideo.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrebex.util.ELog;

/**
 * The home screens' receiver for screen on/off, unlock and package broadcasts; it records them in
 * the log.
 */
public class Receivers extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ELog.i("Receivers", intent.getAction() + (intent.getData() != null ? " " + intent.getData() : ""));
    }
}
