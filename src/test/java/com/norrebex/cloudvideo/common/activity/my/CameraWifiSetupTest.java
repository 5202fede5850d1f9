/*
 * Tests NetworkMatchingCameraActivity's Wi-Fi setup against simulated LAN cameras, with a freshly
 * created BridgeService bound for the screen. The first test steps through the screen with
 * optionNext and enters an SSID and password. It then checks the QR code, the credentials the
 * waiting camera received, and the result 201 carrying the camera id and the name typed last. The
 * second empties LanCamera so nothing answers. It checks that UDP port 8601 is held while the step
 * listens and is released after the activity is destroyed.
 */
package com.norrebex.cloudvideo.common.activity.my;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.norrebex.cloudvideo.Wait;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.my.NetworkMatchingCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.concurrent.Callable;

import fenzhi.nativecaller.LanCamera;
import ipcam.demo.client.BridgeService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraWifiSetupTest {
    /**
     * Id of the simulated camera waiting for Wi-Fi, looked up in LanCamera after the step.
     */
    private static final String WAITING = "FZ000002FGHIJ";

    @Before
    public void setUp() {
        // Resets the simulation so the clearing done by one test does not reach the other.
        LanCamera.reset();
    }

    @Test
    public void networkMatchingSendsWifiAndTakesTheCameraThatAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BridgeService service = Robolectric.buildService(BridgeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class), service.onBind(null));
        Intent intent = new Intent(app, NetworkMatchingCameraActivity.class).putExtra("option camera", "option add");
        ActivityController<NetworkMatchingCameraActivity> c = Robolectric.buildActivity(NetworkMatchingCameraActivity.class, intent).setup();
        final NetworkMatchingCameraActivity a = c.get();
        // Four presses reach the step with the Wi-Fi fields; two more after filling them start the
        // sending step.
        for (int i = 0; i < 4; i++) {
            a.findViewById(R.id.optionNext).performClick();
        }
        ((EditText) a.findViewById(R.id.optionInputWifiUserViewID)).setText("home");
        ((EditText) a.findViewById(R.id.optionInputWifiPasswordViewID)).setText("secret12");
        a.findViewById(R.id.optionNext).performClick();
        a.findViewById(R.id.optionNext).performClick();
        // Polls until the step item view is shown before the QR code and the camera's received
        // credentials are checked.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(R.id.optionStepItem).isShown();
            }
        });
        assertNotNull(((ImageView) a.findViewById(R.id.optionQRcodeImageViewId)).getDrawable());
        assertEquals("home", LanCamera.find(WAITING).wifiSsid);
        assertEquals("secret12", LanCamera.find(WAITING).wifiPwd);
        ((EditText) a.findViewById(R.id.optionInputWifiUserViewID)).setText("门口");
        a.findViewById(R.id.optionNext).performClick();
        ShadowActivity sa = shadowOf(a);
        assertEquals(201, sa.getResultCode());
        assertEquals(WAITING, sa.getResultIntent().getStringExtra("cameraid"));
        assertEquals("门口", sa.getResultIntent().getStringExtra("camera_name"));
        c.destroy();
    }

    @Test
    public void leavingDuringTheWifiStepFreesItsPort() throws Exception {
        LanCamera.all().clear(); // no camera waits for Wi-Fi, so none answers
        Application app = RuntimeEnvironment.getApplication();
        BridgeService service = Robolectric.buildService(BridgeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class), service.onBind(null));
        Intent intent = new Intent(app, NetworkMatchingCameraActivity.class).putExtra("option camera", "option add");
        ActivityController<NetworkMatchingCameraActivity> c = Robolectric.buildActivity(NetworkMatchingCameraActivity.class, intent).setup();
        // Six presses with empty fields reach the same listening step.
        for (int i = 0; i < 6; i++) {
            c.get().findViewById(R.id.optionNext).performClick();
        }
        Wait.until(() -> !portFree()); // the step listens for the camera's answer
        // Runs the full teardown path, then polls until the port can be bound again.
        c.pause().stop().destroy();
        Wait.until(CameraWifiSetupTest::portFree);
    }

    /**
     * Binds a new UDP socket to 8601 and closes it at once, so the check itself never keeps the
     * port. A SocketException means another socket still holds it.
     */
    private static boolean portFree() {
        try {
            new DatagramSocket(8601).close();
            return true;
        } catch (SocketException e) {
            return false;
        }
    }
}
