package ipcam.demo.client;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import ipcam.demo.bean.CameraParamsBean;

/**
 * The page of a Wi-Fi controller (device type 3) given by "cameraid": its name, id and status.
 */
public class WifiControllerTestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String did = getIntent().getStringExtra("cameraid");
        CameraParamsBean camera = BridgeService.mSelf != null ? BridgeService.mSelf.getCamera(did) : null;
        TextView tv = new TextView(this);
        tv.setText(camera != null ? camera.name + " " + did + " " + camera.mDevVer : did);
        setContentView(tv);
    }
}
