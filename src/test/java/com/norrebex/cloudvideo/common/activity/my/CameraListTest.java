/*
 * Tests the camera list screen against the simulated LAN cameras of LanCamera and a real
 * BridgeService instance. Setup resets LanCamera, creates the service, registers its binder for
 * bindService, then opens the list from the 看家 tab's empty placeholder. Cameras are added by
 * handing the list the result the add screen would return. Rows are read by forcing a measure and
 * layout of the RecyclerView, and Wait.until polls until a row shows the expected status text.
 * tearDown destroys the list before the service; a test that restarts both stores the new
 * controllers in the same fields, so they are still destroyed.
 */
package com.norrebex.cloudvideo.common.activity.my;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrebex.cloudvideo.Wait;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.my.OptionCameraListEntity;
import com.norrebex.cloudvideo.common.adapter.OptionCameraShowListAdapter;
import com.norrebex.cloudvideo.common.activity.my.NetworkMatchingCameraActivity;
import com.norrebex.cloudvideo.common.bean.CameraVideoOptionOneLevelListItemEntity;
import com.norrebex.cloudvideo.common.activity.my.OptionCameraListActivity;
import com.norrebex.cloudvideo.common.fragment.monitor.LookHouseFamily;
import com.norrebex.cloudvideo.util.OptionCameraStatusBroadCast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import fenzhi.nativecaller.LanCamera;
import ipcam.demo.client.BridgeService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
    /**
     * Camera id used in the add results and status calls; the LAN search test expects the
     * simulation to report a camera with this id.
     */
    private static final String DID = "FZ000001ABCDE";
    private ServiceController<BridgeService> service;
    private ActivityController<OptionCameraListActivity> list;

    @Before
    public void setUp() {
        // Clears simulated camera state left by an earlier test before the service and screen
        // start.
        LanCamera.reset();
        startService();
        // the 看家 tab's empty placeholder opens the camera list
        FragmentActivity tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LookHouseFamily()).commitNow();
        tab.findViewById(R.id.lookHouseNoList).performClick();
        Intent cameras = shadowOf(tab).getNextStartedActivity();
        assertEquals(OptionCameraListActivity.class.getName(), cameras.getComponent().getClassName());
        list = Robolectric.buildActivity(OptionCameraListActivity.class, cameras).setup();
        Wait.idle();
    }

    @After
    public void tearDown() {
        list.destroy();
        service.destroy();
    }

    private void startService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(BridgeService.class).create();
        // Any bindService to BridgeService in the app receives this service's binder; it is
        // registered before the screen is built, so the screen's bind reaches it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class), service.get().onBind(null));
    }

    /**
     * Measures and lays the list out at 1000 by 2000 so the holder for position i exists without a
     * window. No holder gives "", so a polling wait keeps going instead of failing; a row's text
     * is the name, a space and the status, as in "客厅 在线".
     */
    private String row(int i) {
        RecyclerView rv = (RecyclerView) list.get().findViewById(R.id.recyclerview);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
        return h == null ? "" : ((TextView) h.itemView.findViewById(R.id.optionMainCameraNameViewId)).getText().toString();
    }

    /**
     * Counts adapter items, which does not depend on layout.
     */
    private int rows() {
        return ((RecyclerView) list.get().findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    /** What the add screen returns: the list adds the camera and logs in with it. */
    private void added(String name, String pwd) {
        // Password "admin" is what the online tests use, while "123456" leads to the
        // wrong-password status.
        Intent data = new Intent().putExtra("Flag", "aaa").putExtra("camera_name", name).putExtra("cameraid", DID)
                .putExtra("camera_user", "admin").putExtra("camera_pwd", pwd).putExtra("device_type", 0);
        // Sheet item 1 starts a screen for result; its intent is answered with code 201, the same
        // code the Wi-Fi setup screen returns when a camera is found.
        addSheetItem(1);
        shadowOf(list.get()).receiveResult(shadowOf(list.get()).getNextStartedActivityForResult().intent, 201, data);
    }

    /** Taps "add", then an item of the bottom sheet. */
    private void addSheetItem(int i) {
        list.get().findViewById(R.id.optionMainCameraAddViewId).performClick();
        // The sheet's items are the children of the first child of its content view, in order;
        // index 0 starts the LAN search and index 1 the add screen.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i).performClick();
    }

    @Test
    public void rowReusedForACameraWithoutSnapshotShowsTheDefaultPicture() throws Exception {
        // A separate RecyclerView and adapter are built so the test controls which single row is
        // bound and then reused.
        RecyclerView rv = new RecyclerView(list.get());
        rv.setLayoutManager(new LinearLayoutManager(list.get()));
        OptionCameraShowListAdapter adapter = new OptionCameraShowListAdapter(list.get(), new View(list.get()));
        rv.setAdapter(adapter);
        OptionCameraListEntity shot = new OptionCameraListEntity();
        shot.setOptionMainCameraName("客厅");
        shot.setSnapshoot(new ColorDrawable(Color.RED));
        adapter.notifyAdapter(new ArrayList<>(Collections.singletonList(shot)), false);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        ImageView picture = (ImageView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.optionMainCameraImageViewId);
        // assertSame shows the row displays the entity's own drawable object.
        assertSame(shot.getSnapshoot(), picture.getDrawable());

        OptionCameraListEntity none = new OptionCameraListEntity();
        none.setOptionMainCameraName("卧室");
        // The one-item list is replaced by a camera without a snapshot; after relayout the same
        // ImageView is reused and must no longer hold the red drawable.
        adapter.notifyAdapter(new ArrayList<>(Collections.singletonList(none)), false);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        View shown = rv.findViewHolderForAdapterPosition(0).itemView;
        // Checked with startsWith because a status follows the name.
        assertTrue(((TextView) shown.findViewById(R.id.optionMainCameraNameViewId)).getText().toString().startsWith("卧室"));
        assertSame(picture, shown.findViewById(R.id.optionMainCameraImageViewId));
        assertNotSame(shot.getSnapshoot(), picture.getDrawable());
        // notifyDataSetChanged without a following layout leaves the holder without an adapter
        // position when it is clicked.
        adapter.notifyDataSetChanged();
        shown.performClick(); // a tap before the next layout has no row and is dropped
    }

    @Test
    public void searchListsLanCamerasAndPicksOne() throws Exception {
        // Item 0 starts the LAN search; the sleep gives the search time off the main thread, and
        // idleFor advances main-looper time three seconds so its timed result is shown.
        addSheetItem(0);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
        // The reset simulation is expected to answer with exactly one camera.
        assertEquals(1, found.getListView().getAdapter().getCount());
        // Picking it starts the add screen for result, carrying the camera's id and name and the
        // create option.
        shadowOf(found).clickOnItem(0);
        Intent next = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        assertEquals("option create", next.getStringExtra("option camera"));
        assertEquals(DID, next.getStringExtra("cameraid"));
        assertEquals("IPCAM-1", next.getStringExtra("camera_name"));
    }

    @Test
    public void addedCameraGoesOnlineAndStaysAfterRestart() throws Exception {
        added("客厅", "admin");
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return row(0).equals("客厅 在线");
            }
        });
        // Both the screen and the service are destroyed and rebuilt, and the list is opened
        // without the tab's intent. The camera showing online again means it was kept and logged
        // in anew.
        list.destroy();
        service.destroy();
        startService();
        list = Robolectric.buildActivity(OptionCameraListActivity.class).setup();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return row(0).equals("客厅 在线");
            }
        });
    }

    @Test
    public void gearOpensTheCameraSettingsFromTheCamera() throws Exception {
        added("客厅", "admin");
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return row(0).equals("客厅 在线");
            }
        });
        ((RecyclerView) list.get().findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.optionGBSetUpViewID).performClick();
        Intent info = shadowOf(list.get()).getNextStartedActivity();
        final NetworkMatchingCameraActivity a = Robolectric.buildActivity(NetworkMatchingCameraActivity.class, info).setup().get();
        final ExpandableListView settings = (ExpandableListView) a.findViewById(R.id.optionListInfoViewID);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return settings.getExpandableListAdapter().getGroupCount() == 5;
            }
        });
        // Group 4 starts at 2048; choosing that group's first child should make it read 512 once
        // the change comes back.
        assertEquals("2048", ((CameraVideoOptionOneLevelListItemEntity) settings.getExpandableListAdapter().getGroup(4)).getSelectContent());
        settings.expandGroup(4);
        settings.performItemClick(null, settings.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 0)), 0);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return "512".equals(((CameraVideoOptionOneLevelListItemEntity) settings.getExpandableListAdapter().getGroup(4)).getSelectContent());
            }
        });
    }

    @Test
    public void wrongPasswordShowsIt() throws Exception {
        // The wrong password gives the password-error status instead of online.
        added("客厅", "123456");
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return row(0).equals("客厅 密码错误");
            }
        });
    }

    @Test
    public void deleteRemovesTheCamera() throws Exception {
        added("客厅", "admin");
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return row(0).equals("客厅 在线");
            }
        });
        // Edit mode; the first row(0) lays out so a holder exists to capture.
        list.get().findViewById(R.id.btn_editor).performClick();
        row(0);
        RecyclerView rv = (RecyclerView) list.get().findViewById(R.id.recyclerview);
        // a tap that lands after the rows changed and before the next layout is dropped
        RecyclerView.ViewHolder shown = rv.findViewHolderForAdapterPosition(0);
        rv.getAdapter().notifyDataSetChanged();
        // The captured holder is clicked after notifyDataSetChanged and before relayout, so this
        // tap chooses nothing.
        shown.itemView.performClick();
        row(0);
        // After relayout the fresh holder for position 0 is chosen, and delete with confirm
        // empties both the adapter and the service's camera list.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.get().findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        assertEquals(0, rows());
        assertEquals(0, BridgeService.mSelf.getCameraList().size());
        // the deleted camera's last P2P type and mode messages find no camera and are dropped
        service.get().onStatus(DID, 4, 2);
        // Wait.idle delivers these messages with no camera left to match.
        service.get().onStatus(DID, 1, 0);
        Wait.idle();
    }

    @Test
    public void deviceTypeOfACameraNotInTheServiceIsIgnored() throws Exception {
        // The handler is built directly with the live service and screen and sent a message with
        // what 4 for an id the service does not hold. After handling, the service's camera list
        // must still be empty.
        OptionCameraStatusBroadCast status = new OptionCameraStatusBroadCast(null, service.get(), list.get());
        Bundle data = new Bundle();
        data.putString("did", "FZ000009ZZZZZ");
        data.putInt("msgparam", 2);
        Message msg = status.StatusMsgHandler.obtainMessage(4);
        msg.setData(data);
        msg.sendToTarget();
        Wait.idle();
        assertEquals(0, BridgeService.mSelf.getCameraList().size());
    }
}
