/*
 * Drives SmartLinkActivity, which sends the typed Wi-Fi SSID and password to a camera and shows
 * them as a QR code, against LanCamera. LanCamera keeps static per-camera state, looked up by id
 * through find and cleared by reset. A full run ends with result code 2014 and the camera id in
 * the "did" extra. The activity repeats its signal by queuing what-0 messages on its handler
 * field, and the start button also acts as Stop. Each test that clicks start destroys its activity
 * when done.
 */
package com.tordalia.simpleconfig;

import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.norrebex.cloudvideo.Wait;
import com.tordalia.simpleconfig.SmartLinkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import fenzhi.nativecaller.LanCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartLinkTest {
    /**
     * The camera id the activity is expected to report, under which the tests read the camera's
     * state.
     */
    private static final String WAITING = "FZ000002FGHIJ";

    @Test
    public void sendsWifiAndReportsTheCamerasId() throws Exception {
        // reset clears the static camera state so that earlier tests leave nothing behind.
        LanCamera.reset();
        ActivityController<SmartLinkActivity> c = Robolectric.buildActivity(SmartLinkActivity.class).setup();
        final SmartLinkActivity a = c.get();
        ((EditText) a.findViewById(ipcam.demo.client.R.id.wifi_ssid_et)).setText("office");
        ((EditText) a.findViewById(ipcam.demo.client.R.id.wifi_pwd_et)).setText("pa55word");
        a.findViewById(ipcam.demo.client.R.id.start_config).performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the activity sets result code 2014 before reading the result intent.
                return shadowOf(a).getResultCode() == 2014;
            }
        });
        assertNotNull(a.findViewById(ipcam.demo.client.R.id.matrix_code_iv).getBackground());
        assertEquals(WAITING, shadowOf(a).getResultIntent().getStringExtra("did"));
        // The typed SSID and password must have reached the camera's record.
        assertEquals("office", LanCamera.find(WAITING).wifiSsid);
        assertEquals("pa55word", LanCamera.find(WAITING).wifiPwd);
        c.destroy();
    }

    @Test
    public void offWifiTheSsidFieldStartsEmpty() {
        SmartLinkActivity a = Robolectric.buildActivity(SmartLinkActivity.class).setup().get();
        // With no Wi-Fi connection in the test environment, the SSID field must start empty.
        assertEquals("", ((EditText) a.findViewById(ipcam.demo.client.R.id.wifi_ssid_et)).getText().toString());
    }

    @Test
    public void startAfterStopRepeatsTheSignalAgain() throws Exception {
        LanCamera.reset();
        LanCamera.find(WAITING).onLan = true; // no camera answers, so the signal keeps repeating
        ActivityController<SmartLinkActivity> c = Robolectric.buildActivity(SmartLinkActivity.class).setup();
        // The private handler is read by reflection, and a queued what-0 message there means a
        // replay of the signal is pending.
        final Handler replays = ReflectionHelpers.getField(c.get(), "handler");
        ((EditText) c.get().findViewById(ipcam.demo.client.R.id.wifi_ssid_et)).setText("office");
        c.get().findViewById(ipcam.demo.client.R.id.start_config).performClick();
        // A queued replay shows that the signal is repeating before Stop is pressed.
        Wait.until(() -> replays.hasMessages(0));
        c.get().findViewById(ipcam.demo.client.R.id.start_config).performClick(); // Stop
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS); // the replay already due plays its last time
        // The sleep and Wait.idle let that last replay finish, so the next start begins from a
        // stopped state.
        Thread.sleep(500);
        Wait.idle();
        c.get().findViewById(ipcam.demo.client.R.id.start_config).performClick();
        // After the restart, replays must be queued again.
        Wait.until(() -> replays.hasMessages(0));
        c.get().findViewById(ipcam.demo.client.R.id.start_config).performClick();
        c.destroy();
    }

    @Test
    public void qrCodeCarriesTheSsidsByteLength() throws Exception {
        LanCamera.reset();
        LanCamera.find(WAITING).onLan = true;
        ActivityController<SmartLinkActivity> c = Robolectric.buildActivity(SmartLinkActivity.class).setup();
        ((EditText) c.get().findViewById(ipcam.demo.client.R.id.wifi_ssid_et)).setText("我家的无线网络");
        ((EditText) c.get().findViewById(ipcam.demo.client.R.id.wifi_pwd_et)).setText("pa55word");
        c.get().findViewById(ipcam.demo.client.R.id.start_config).performClick();
        // The 15 before the SSID matches its UTF-8 byte length in hex (7 characters × 3 bytes = 21
        // = 0x15), not its 7 characters, and the 08 before the password matches its 8 bytes.
        assertEquals("01115我家的无线网络08pa55word", ReflectionHelpers.getField(c.get(), "QrecodeString"));
        // This second click stops the signal before the activity is destroyed.
        c.get().findViewById(ipcam.demo.client.R.id.start_config).performClick();
        c.destroy();
    }
}
