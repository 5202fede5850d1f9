package com.norrebex.cloudvideo;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until the server or a stand-in has answered (replies come on other threads). */
public class Wait {
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.call());
    }
}
