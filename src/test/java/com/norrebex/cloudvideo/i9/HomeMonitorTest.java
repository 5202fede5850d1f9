package com.norrebex.cloudvideo.i9;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.fragment.monitor.LookHouseFamily;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.CsHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.CloudServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeMonitorTest {
    private CloudServer server;
    private String dms;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0).start();
        dms = "127.0.0.1:" + server.getPort();
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        config.setDmsAddress(dms);
        config.setUserGUID("stb-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the set-top box does when a camera is attached to it. */
    private int boxAdds(String stb, String sn, String name) {
        return CsHttpClient.post(dms, "dms", "addDMSCamera", BaseResult.class, "stbId", stb, "sn", sn, "name", name, "type", "1").getResult();
    }

    @Test
    public void tabListsTheBoxCameras() throws Exception {
        assertEquals(0, boxAdds("stb-1", "SN1", "客厅摄像头"));
        assertEquals(0, boxAdds("stb-2", "SN2", "别人家的"));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LookHouseFamily()).commitNow();
        final ListView list = (ListView) host.findViewById(R.id.lookHouseListView);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("客厅摄像头", ((TextView) list.getChildAt(0).findViewById(R.id.tv_community_info)).getText().toString());
    }

    @Test
    public void boxCameraNeedsBoxAndSerial() {
        assertEquals(BaseResult.PARAMETER_ERROR, boxAdds("", "SN1", "x"));
        assertEquals(BaseResult.PARAMETER_ERROR, boxAdds("stb-1", "", "x"));
    }
}
