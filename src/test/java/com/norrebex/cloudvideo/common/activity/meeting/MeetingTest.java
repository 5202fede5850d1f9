/*
 * Drives a meeting invite between accounts A and B. A chooses an area, opens the meetings from the
 * management centre and picks B from the offered contacts. A then names the meeting in a dialog. B
 * receives the server notification as a broadcast and accepts from the ringing prompt, and its
 * next notification opens the meeting call. A second test checks that the meeting upload stream
 * keeps camera buffers before init and opens the camera when its surface is created.
 */
package com.norrebex.cloudvideo.common.activity.meeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.norrebex.cloudvideo.TwoAccountsBase;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.meeting.MeetingCallActivity;
import com.norrebex.cloudvideo.common.activity.meeting.MeetingMainActivity;
import com.norrebex.cloudvideo.common.activity.meeting.NewMeetingActivity;
import com.norrebex.cloudvideo.common.activity.monitor.CallTipActivity;
import com.norrebex.cloudvideo.common.sc.ManagerCenterActivity;
import com.norrebex.cloudvideo.common.sc.SCMyAreaActivity;
import com.norrebex.cloudvideo.csInteractive.cpns.CPNSInteractive;
import com.norrebex.cloudvideo.util.Pages;
import com.norrebex.media.AvStreamMeetingMux;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.norrebex.cloudvideo.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeetingTest extends TwoAccountsBase {
    /**
     * The result is a field because the lambda passed to until assigns it, and lambdas cannot
     * assign local variables.
     */
    private Intent started;

    /** B's app gets B's notification as the polling service would broadcast it. */
    private Intent bGetsNotification() throws Exception {
        // The app must act as B, so the fetched notification and the screens it opens belong to B.
        actAs(b);
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is limited to the app's own package, and its "data" extra is B's
        // notification fetched from the server.
        app.sendBroadcast(new Intent("com.norrebex.cloudvideo.PNS_NOTIFICATION").setPackage(app.getPackageName())
                .putExtra("data", CPNSInteractive.getInstance().getNotification(b.guid, true, "")));
        // Each round of until reads the next started activity, and the wait ends once one has been
        // started.
        until(() -> (started = shadowOf(app).getNextStartedActivity()) != null);
        return started;
    }

    @Test
    public void aCreatesMeetingWithBAndBJoins() throws Exception {
        // A and B share area1; a third account in area2 shows that contacts from another area are
        // filtered out.
        server.store.areaOf.put(a.guid, "area1");
        server.store.areaOf.put(b.guid, "area1");
        server.store.areaOf.put(server.store.addAccount("13800000009", "丁", "x").guid, "area2");
        // A chooses the area on the area page; the management centre's page opens the meetings with its AUMS user
        Activity areaPage = Robolectric.buildActivity(SCMyAreaActivity.class).setup().get();
        JsonObject page = Pages.data(server, Pages.bridge(areaPage));
        // The first area from the page data is chosen as A's area.
        Pages.bridge(areaPage).setUserArea(page.get("areas").toString(), page.getAsJsonArray("areas").get(0).getAsJsonObject().get("id").getAsString());
        Activity centre = Robolectric.buildActivity(ManagerCenterActivity.class).setup().get();
        // The AUMS user from the area page's data is what the centre passes on to the meetings
        // screen.
        Pages.bridge(centre).openMeeting("视频会议", page.get("aumsUser").getAsString());
        MeetingMainActivity meetings = Robolectric.buildActivity(MeetingMainActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        meetings.findViewById(R.id.ib_right).performClick();
        // The meetings screen's right button started this screen, so its intent is reused.
        NewMeetingActivity screen = Robolectric.buildActivity(NewMeetingActivity.class, shadowOf(meetings).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_info);
        until(() -> list.getAdapter().getCount() == 1); // A itself and 丁 of another area are not offered
        // Checking row 0 selects B, the only contact offered.
        list.setItemChecked(0, true);
        screen.findViewById(R.id.ib_right).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editMeetingName)).setText("周会");
        ((EditText) dialog.findViewById(R.id.editMeetPassword1)).setText("111");
        ((EditText) dialog.findViewById(R.id.editMeetPassword2)).setText("222");
        dialog.findViewById(R.id.btn_submit).performClick();
        until(() -> server.store.meetings.size() == 1);
        // B is stored as the meeting's second member.
        assertEquals(b, server.store.meetings.get(0).members.get(1));

        // The invite arrives through B's notification as the ringing prompt's intent, carrying the
        // call type and meeting title.
        Intent invite = bGetsNotification();
        assertEquals("meetingCall", invite.getStringExtra(CallTipActivity.CALL_TYPE_KEY));
        assertEquals("周会", invite.getStringExtra(CallTipActivity.MEETING_TITLE_KEY));
        ActivityController<CallTipActivity> tipScreen = Robolectric.buildActivity(CallTipActivity.class, invite).setup();
        CallTipActivity ringing = tipScreen.get();
        ringing.findViewById(R.id.acceptButton).performClick();
        // Accepting finishes the prompt once the server has answered.
        until(ringing::isFinishing);
        tipScreen.pause().stop(); // as the finished prompt is, so its one-minute auto-reject does not fire in a later test
        // After the accept, B's next notification opens the meeting call screen.
        assertEquals(MeetingCallActivity.class.getName(), bGetsNotification().getComponent().getClassName());
    }

    @Test
    public void meetingUploadCameraTakesFramesBeforeInitAndOpensOnItsSurface() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SurfaceView view = new SurfaceView(screen);
        // Built with a holder, the mux opens its camera at construction, so preview frames can
        // arrive before init.
        AvStreamMeetingMux held = new AvStreamMeetingMux(screen, view.getHolder());
        // 640 × 480 × 3 / 2 = 460800 bytes, the size of one 640×480 YUV 4:2:0 frame at 12 bits per
        // pixel.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        shadowOf((Camera) ReflectionHelpers.getField(held, "camera")).invokePreviewCallback(frame);
        // The frame is returned as a callback buffer, so the camera can reuse it for the next
        // preview.
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(held, "camera")).getAddedCallbackBuffers().contains(frame));
        held.init(true, false);
        held.stop();

        // Built from the view instead, the mux opens its camera only when the surface is created.
        AvStreamMeetingMux onView = new AvStreamMeetingMux(screen, view);
        // The fake holder has no real surface, so its callbacks are fired by hand.
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(view.getHolder());
        assertNotNull(ReflectionHelpers.getField(onView, "camera"));
        onView.init(true, false);
        onView.start();
        // The surface is destroyed before stop, to check that stop still works once the surface is
        // gone.
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) c.surfaceDestroyed(view.getHolder());
        onView.stop();
    }
}
