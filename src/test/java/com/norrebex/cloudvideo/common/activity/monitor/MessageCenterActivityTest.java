/*
 * Robolectric tests drive the message centre against a stub cloud server. Setup binds a
 * set-top-box account to the logged-in user and registers the camera SN under it. It then reports
 * three alarms of different ages and opens the centre through the 看家 tab's messages entry. Each
 * test acts on rows through the shared list and title views, then checks the screen and the stub
 * store's alarm records, whose read flags and alarm map change through the server. tapRow idles
 * the main looper before clicking, and confirm presses the sure button of the newest dialog. The
 * server started for each test is stopped in tearDown.
 */
package com.norrebex.cloudvideo.common.activity.monitor;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.info.MessageCenterActivity;
import com.norrebex.cloudvideo.common.activity.monitor.BackSowingActivity;
import com.norrebex.cloudvideo.common.activity.monitor.LiveVideoPlayerActivity;
import com.norrebex.cloudvideo.common.fragment.monitor.LookHouseFamily;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.CsHttpClient;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.CloudServer;
import stubserver.PlayOps;
import stubserver.Store;

import static com.norrebex.cloudvideo.Wait.until;
import static com.norrebex.cloudvideo.common.activity.monitor.LiveVideoPlayerActivityTest.SN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    private CloudServer server;
    /**
     * Alarm records held by the stub store, read after each action. onCamera is three hours old,
     * onServer two and latest one, so newest first the rows are latest, onServer, onCamera, and
     * the row indexes in every test rely on that order.
     */
    private PlayOps.Alarm onCamera, onServer, latest;
    /**
     * Kept so a test can replay the pause-to-resume lifecycle on the same activity instance.
     */
    private org.robolectric.android.controller.ActivityController<MessageCenterActivity> controller;
    private MessageCenterActivity activity;
    private RecyclerView list;
    private TextView title;

    @Before
    public void openMessageCentre() throws Exception {
        // Uses the live player test's server start-up, so the SN imported from that test is the
        // camera these alarms belong to.
        server = LiveVideoPlayerActivityTest.startServer();
        // the user's box, bound to the account, with the camera SN as the box registers it
        Store.Account box = server.store.addAccount("0571000001", "客厅机顶盒", "box123");
        // The account is flagged as a box before the user binds to it below.
        box.stb = true;
        String address = "127.0.0.1:" + server.getPort();
        // The app's DMS client is pointed at the stub server on loopback; the port is whatever the
        // stub server reports.
        AppConfig.getInstance(null).setDmsAddress(address);
        AppConfig.getInstance(null).setUserLoginPassword("abc123");
        // Binds the current user, taken from AppConfig's GUID, to the box with the password just
        // stored; the tab opened below waits for exactly one entry in its list.
        UMSInteractive.getInstance().bindAccount(AppConfig.getInstance(null).getUserGUID(), "abc123", box.guid);
        // Registers the camera under the box with the name 客厅, which row 0 later shows as its
        // camera name.
        CsHttpClient.post(address, "dms", "addDMSCamera", BaseResult.class, "stbId", box.guid, "password", "box123", "sn", SN, "name", "客厅", "type", "1");
        // Ages are in milliseconds: 3 * 3600000 = 10 800 000, three hours before now, then two
        // hours and one hour.
        long now = System.currentTimeMillis();
        onCamera = server.store.play.reportAlarm(SN, null, now - 3 * 3600000, false);
        onServer = server.store.play.reportAlarm(SN, "1", now - 2 * 3600000, true);
        latest = server.store.play.reportAlarm(SN, null, now - 3600000, false);
        // the 看家 tab's messages entry opens the message centre with the box and its cameras
        FragmentActivity tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist before the wait below
        // polls them.
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LookHouseFamily()).commitNow();
        until(() -> ((ListView) tab.findViewById(R.id.lookHouseListView)).getCount() == 1);
        tab.findViewById(R.id.lookHouseMessages).performClick();
        // The click only records the started intent; the test builds the message centre itself
        // from that intent so the extras the tab passes are used.
        Intent messages = shadowOf(tab).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), messages.getComponent().getClassName());
        controller = Robolectric.buildActivity(MessageCenterActivity.class, messages).setup();
        activity = controller.get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        title = (TextView) activity.findViewById(R.id.title_imv);
        // Alarms load asynchronously, so setup waits for both the title count and three child
        // rows; every test starts from this state.
        until(() -> "报警消息（3）".equals(title.getText().toString()) && list.getChildCount() == 3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper first so pending layout runs and getChildAt returns the row currently
     * bound to that position.
     */
    private void tapRow(int position) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.getChildAt(position).performClick();
    }

    private void confirm() {
        // Throws a NullPointerException if no dialog has been shown yet, so a call here must
        // follow the action that opens the confirm dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_sure).performClick();
    }

    @Test
    public void listsCameraAlarmsNewestFirst() {
        assertEquals("客厅", ((TextView) list.getChildAt(0).findViewById(R.id.alarm_camera_name)).getText().toString());
        assertEquals("火灾报警", ((TextView) list.getChildAt(1).findViewById(R.id.alarm_kind)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.alarm_unread).getVisibility());
    }

    @Test
    public void marksOneRead() throws Exception {
        // Enters edit mode, chooses row 0 (latest), marks it read and confirms. The test then
        // waits until both the server record and the row's marker have changed.
        activity.findViewById(R.id.btn_editor).performClick();
        tapRow(0);
        activity.findViewById(R.id.select_read).performClick();
        confirm();
        until(() -> latest.read && list.getChildAt(0).findViewById(R.id.alarm_unread).getVisibility() == View.INVISIBLE);
        // Only the chosen alarm changes; the editor button returning to 编辑 shows the screen left
        // edit mode after the action.
        assertFalse(onCamera.read);
        assertEquals("编辑", ((TextView) activity.findViewById(R.id.btn_editor)).getText().toString());
    }

    @Test
    public void leavingEditModeClearsTheChoice() {
        // Enters edit mode, chooses row 0, leaves and re-enters; the idle lets the rows rebind
        // before the checkbox and the selected count are read.
        activity.findViewById(R.id.btn_editor).performClick();
        tapRow(0);
        activity.findViewById(R.id.btn_editor).performClick();
        activity.findViewById(R.id.btn_editor).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(((android.widget.CheckBox) list.getChildAt(0).findViewById(R.id.alarm_check)).isChecked());
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_select_num)).getText().toString());
    }

    @Test
    public void aRowTappedBeforeTheLastTapIsLaidOutIsDropped() {
        // tapRow idles only before the row 0 click, so the row 1 click arrives before the relayout
        // that the first choice queued; it is dropped and the count stays 1.
        activity.findViewById(R.id.btn_editor).performClick();
        tapRow(0);
        list.getChildAt(1).performClick();
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_select_num)).getText().toString());
    }

    @Test
    public void deletesChosenOnes() throws Exception {
        activity.findViewById(R.id.btn_editor).performClick();
        tapRow(0);
        // Chooses row 1 (onServer) as well, so the delete prompt counts 2 entries.
        tapRow(1);
        activity.findViewById(R.id.btn_delete).performClick();
        assertEquals("删除后不可恢复，是否删除这2个条目？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        confirm();
        // After the delete only one alarm remains on screen, and the store's map holds just
        // onCamera.
        until(() -> "报警消息（1）".equals(title.getText().toString()));
        assertEquals(1, server.store.play.alarms.size());
        assertTrue(server.store.play.alarms.containsValue(onCamera));
    }

    @Test
    public void aChoiceMadeBeforeTheListReloadsIsNotCounted() throws Exception {
        activity.findViewById(R.id.btn_editor).performClick();
        tapRow(0);
        controller.pause().stop().restart().start().resume(); // back on the screen: the list reloads
        // The progress view going away marks the end of the reload started by the lifecycle
        // replay.
        until(() -> activity.findViewById(R.id.MessageCenTerProgress).getVisibility() == View.GONE);
        // Row 1 is chosen after the reload; the single-entry prompt below shows the earlier choice
        // of row 0 was discarded.
        tapRow(1);
        activity.findViewById(R.id.btn_delete).performClick();
        assertEquals("删除后不可恢复，是否删除该条目？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        confirm();
        // Three minus the one deleted leaves two, and the store no longer holds onServer.
        until(() -> "报警消息（2）".equals(title.getText().toString()));
        assertFalse(server.store.play.alarms.containsValue(onServer));
    }

    @Test
    public void opensClipReplay() throws Exception {
        // Outside edit mode a tap opens the alarm: row 1 marks onServer read and starts the live
        // player, which plays until it finishes with its end toast.
        tapRow(1);
        until(() -> onServer.read);
        Intent clip = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveVideoPlayerActivity.class.getName(), clip.getComponent().getClassName());
        LiveVideoPlayerActivity player = Robolectric.buildActivity(LiveVideoPlayerActivity.class, clip).setup().get();
        until(player::isFinishing);
        assertEquals("视频播放结束", ShadowToast.getTextOfLatestToast());

        // Row 0 opens BackSowingActivity with the camera SN as playUrl instead of the live player.
        tapRow(0);
        until(() -> latest.read);
        Intent replay = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackSowingActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(SN, replay.getStringExtra("playUrl"));
        BackSowingActivity back = Robolectric.buildActivity(BackSowingActivity.class, replay).setup().get();
        until(back::isFinishing);
        assertEquals("回放结束", ShadowToast.getTextOfLatestToast());
        // Waits until the store's play sessions are empty after the replay finishes.
        until(() -> server.store.play.sessions.isEmpty());
    }

    @Test
    public void alarmPlatformShowsBothTabs() {
        // AlarmActivity is built directly with no intent; its TabLayout is expected to show the
        // unhandled tab first and the handled tab second.
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) Robolectric
                .buildActivity(com.norrebex.cloudvideo.common.activity.alarm.AlarmActivity.class).setup().get()
                .findViewById(R.id.tab_address);
        assertEquals("未处理", tabs.getTabAt(0).getText().toString());
        assertEquals("已处理", tabs.getTabAt(1).getText().toString());
    }
}
