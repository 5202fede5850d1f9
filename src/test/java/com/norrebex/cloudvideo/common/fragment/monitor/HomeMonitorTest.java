/*
 * Robolectric tests for the home-monitor tab and its list adapter, run against a local stub
 * server. The first test sets up two set-top-box accounts, each adding its own camera through the
 * dms endpoint, binds a user to one box, then hosts LookHouseFamily and checks that only that
 * box's camera is listed and that clicking it starts live view with the camera's sn and the box
 * id. The second test feeds SCMonitorAdapter directly: the IPC list gives the row count, and the
 * alarm status map sets each row's home-mode checkbox.
 */
package com.norrebex.cloudvideo.common.fragment.monitor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norrebex.cloudvideo.Wait;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.fragment.monitor.LookHouseFamily;
import com.norrebex.cloudvideo.common.sc.adapter.SCMonitorAdapter;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.CsHttpClient;
import com.norrebex.cloudvideo.csInteractive.dms.entity.GetDMSCamerasResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSGetIpcInfoResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Callable;

import stubserver.CloudServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeMonitorTest {
    private CloudServer server;
    private String address;
    private Store.Account box;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0).start();
        address = "127.0.0.1:" + server.getPort();
        box = server.store.addAccount("0571000001", "客厅机顶盒", "box123");
        // Marking the account as a set-top box lets it add cameras and lets a user bind to it.
        box.stb = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What a set-top box does when a camera is attached to it. */
    private int boxAdds(Store.Account stb, String password, String sn, String name) {
        // Posts addDMSCamera with alternating key and value arguments and returns the result code,
        // which the tests expect to be 0 on success.
        return CsHttpClient.post(address, "dms", "addDMSCamera", BaseResult.class, "stbId", stb.guid,
                "password", password, "sn", sn, "name", name, "type", "1").getResult();
    }

    @Test
    public void tabListsTheCamerasOfTheUsersBox() throws Exception {
        Store.Account other = server.store.addAccount("0571000002", "别家", "box456");
        other.stb = true;
        assertEquals(0, boxAdds(box, "box123", "SN1", "客厅摄像头"));
        assertEquals(0, boxAdds(other, "box456", "SN2", "别人家的"));
        Store.Account me = server.store.addAccount("13800000001", "小明", "pw1234");
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        config.setPnsAddress(address);
        config.setDmsAddress(address);
        config.setUserGUID(me.guid);
        config.setUserLoginPassword("pw1234");
        // The user is bound only to the first box, so SN2 must not show in that user's list.
        assertEquals(0, UMSInteractive.getInstance().bindAccount(me.guid, "pw1234", box.guid).getResult());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its list view can be looked up on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LookHouseFamily()).commitNow();
        final ListView list = (ListView) host.findViewById(R.id.lookHouseListView);
        // Exactly one row is expected: the bound box's camera and not the other box's.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // Measure and layout make the ListView create its child views; until then getChildAt(0)
        // has nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("客厅摄像头", ((TextView) list.getChildAt(0).findViewById(R.id.tv_community_info)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent live = shadowOf(host).getNextStartedActivity();
        // The camera's sn is passed as playUrl and the box's guid as stbid.
        assertEquals("SN1", live.getStringExtra("playUrl"));
        assertEquals(box.guid, live.getStringExtra("stbid"));
    }

    @Test
    public void ipcRowsGiveTheCountAndEachRowsOwnHomeModeBox() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        SCMonitorAdapter adapter = new SCMonitorAdapter(host, new RelativeLayout(host), list);
        adapter.setItem(new Gson().fromJson("[{\"deviceName\":\"客厅\",\"sn\":\"SN1\"}]", UMSGetIpcInfoResult.Ipc[].class));
        // The IPC list has one entry while the camera group has two, and the count of 1 shows that
        // the rows follow the IPC list.
        adapter.setItem(new Gson().fromJson("{\"cameras\":[{\"sn\":\"SN1\"},{\"sn\":\"SN2\"}]}",
                GetDMSCamerasResult.DMSCameraGroup.class));
        assertEquals(1, adapter.getCount());
        // A status of 1 for SN1 makes the row's home-mode checkbox checked.
        adapter.setAlarmDeviceStatusMap(new HashMap<>(Collections.singletonMap("SN1", 1)));
        View row = adapter.getView(0, null, list);
        CheckBox box = (CheckBox) row.findViewById(R.id.config);
        assertTrue(box.isChecked());
        adapter.setAlarmDeviceStatusMap(new HashMap<String, Integer>()); // no status for SN1
        // Passing the previous row back as convertView checks that a reused row is unchecked when
        // its sn has no status, and that it shows the start-home-mode label.
        adapter.getView(0, row, list);
        assertFalse(box.isChecked());
        assertEquals("启动看家模式", box.getText().toString());
    }
}
