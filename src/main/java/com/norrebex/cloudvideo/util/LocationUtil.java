/*
 * Delivers one position through LocationCallBack. It first checks every enabled provider's
 * last-known fix and passes the newest one synchronously. Otherwise it asks for a single fresh
 * update from network, or else GPS, delivered on the main looper. If neither provider is enabled
 * it fails at once. Callbacks can therefore run before getCurrentLocation returns, or later on the
 * main thread.
 */
package com.norrebex.cloudvideo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device's current position: the newest last-known fix, else one fresh fix from an enabled
 * provider. Callers hold a location permission.
 */
public class LocationUtil {

    public interface LocationCallBack {
        void onSuccess(Location location);

        void onFail(String message);
    }

    @SuppressLint("MissingPermission")
    public static void getCurrentLocation(Context context, final LocationCallBack callBack) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only enabled providers, and getLastKnownLocation may still
        // return null for any of them.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // The newest fix by getTime wins; accuracy is not compared.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            callBack.onSuccess(best);
            return;
        }
        // Network is tried before GPS, and no other provider is used for the fresh fix.
        String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            callBack.onFail("定位服务未开启");
            return;
        }
        // Using the main looper means the listener's callbacks arrive on the UI thread, whichever
        // thread called this method.
        manager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callBack.onSuccess(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                // This fires when the chosen provider is switched off while the request is
                // waiting.
                callBack.onFail("定位服务已关闭");
            }
        }, Looper.getMainLooper());
    }
}
