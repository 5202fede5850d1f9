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

    /** done is called once per pass, after the looper has run, so it may take what it checks. */
    public static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.call()) return;
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }
}
