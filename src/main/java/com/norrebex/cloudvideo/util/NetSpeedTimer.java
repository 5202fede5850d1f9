/*
 * Polls NetSpeed through the handler. startSpeedTimer first takes a throwaway reading as a
 * baseline, then posts task after delayTime. task sends one message and re-posts itself every
 * periodTime while running is true. stopSpeedTimer clears the flag and removes pending posts.
 * delayTime is read only at start, and periodTime is read at each re-post.
 */
package com.norrebex.cloudvideo.util;

import android.content.Context;
import android.os.Handler;

/**
 * Reads NetSpeed periodically and sends each reading to the handler as a Message with
 * what=NET_SPEED_TIMER_DEFAULT (101010) and obj = the speed text. The readings are taken on the
 * handler's own thread.
 */
public class NetSpeedTimer {

    public static final int NET_SPEED_TIMER_DEFAULT = 101010;

    private final NetSpeed netSpeed;
    private final Handler handler;
    private final int uid;
    private long delayTime;
    private long periodTime = 1000;
    private boolean running;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            // This stops a run that was already executing when stopSpeedTimer was called, so it
            // does not post again.
            if (!running) {
                return;
            }
            handler.obtainMessage(NET_SPEED_TIMER_DEFAULT, netSpeed.getNetSpeed(uid)).sendToTarget();
            // Re-posting only after the send makes the interval periodTime plus the time of the
            // reading, not a fixed rate.
            handler.postDelayed(this, periodTime);
        }
    };

    public NetSpeedTimer(Context context, NetSpeed netSpeed, Handler handler) {
        this.netSpeed = netSpeed;
        this.handler = handler;
        this.uid = context.getApplicationInfo().uid;
    }

    public NetSpeedTimer setDelayTime(long delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public NetSpeedTimer setPeriodTime(long periodTime) {
        this.periodTime = periodTime;
        return this;
    }

    public void startSpeedTimer() {
        // This guard keeps a second start from creating a second chain of posts.
        if (!running) {
            running = true;
            // Priming the baseline makes the first message show the speed over delayTime instead
            // of 0.0 kb/s.
            netSpeed.getNetSpeed(uid);
            handler.postDelayed(task, delayTime);
        }
    }

    public void stopSpeedTimer() {
        running = false;
        handler.removeCallbacks(task);
    }
}
