package com.norrebex.cloudvideo.util;

import android.net.TrafficStats;

import java.util.Locale;

/**
 * Download speed of one app (by uid) since the previous reading, from TrafficStats.
 */
public class NetSpeed {

    private long lastRxBytes = -1;
    private long lastTime;

    /** The speed as "12.3 kb/s"; the first reading gives "0.0 kb/s". */
    public String getNetSpeed(int uid) {
        long rx = TrafficStats.getUidRxBytes(uid);
        if (rx == TrafficStats.UNSUPPORTED) {
            rx = TrafficStats.getTotalRxBytes();
        }
        rx = Math.max(rx, 0);
        long now = System.currentTimeMillis();
        double kbPerSecond = 0;
        if (lastRxBytes >= 0 && now > lastTime) {
            kbPerSecond = Math.max(rx - lastRxBytes, 0) * 1000.0 / 1024 / (now - lastTime);
        }
        lastRxBytes = rx;
        lastTime = now;
        return String.format(Locale.US, "%.1f kb/s", kbPerSecond);
    }
}
