package com.norrebex.cloudvideo.i8;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.meeting.MeetingCallActivity;
import com.norrebex.cloudvideo.common.activity.meeting.NewMeetingActivity;
import com.norrebex.cloudvideo.common.activity.monitor.CallTipActivity;
import com.norrebex.cloudvideo.csInteractive.cpns.CPNSInteractive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.norrebex.cloudvideo.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MeetingTest extends I8Base {
    private Intent started;

    /** B's app gets B's notification as the polling service would broadcast it. */
    private Intent bGetsNotification() throws Exception {
        actAs(b);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.norrebex.cloudvideo.PNS_NOTIFICATION").setPackage(app.getPackageName())
                .putExtra("data", CPNSInteractive.getInstance().getNotification(b.guid, true, "")));
        until(() -> (started = shadowOf(app).getNextStartedActivity()) != null);
        return started;
    }

    @Test
    public void aCreatesMeetingWithBAndBJoins() throws Exception {
        server.store.areaOf.put(a.guid, "area1");
        server.store.areaOf.put(b.guid, "area1");
        server.store.areaOf.put(server.store.addAccount("13800000009", "丁", "x").guid, "area2");
        config().setAreaId("area1");
        NewMeetingActivity.isDialogTheme = false;
        NewMeetingActivity screen = Robolectric.buildActivity(NewMeetingActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_info);
        until(() -> list.getAdapter().getCount() == 1); // A itself and 丁 of another area are not offered
        list.setItemChecked(0, true);
        screen.findViewById(R.id.ib_right).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editMeetingName)).setText("周会");
        ((EditText) dialog.findViewById(R.id.editMeetPassword1)).setText("111");
        ((EditText) dialog.findViewById(R.id.editMeetPassword2)).setText("222");
        dialog.findViewById(R.id.btn_submit).performClick();
        until(() -> server.store.meetings.size() == 1);
        assertEquals(b, server.store.meetings.get(0).members.get(1));

        Intent invite = bGetsNotification();
        assertEquals("meetingCall", invite.getStringExtra(CallTipActivity.CALL_TYPE_KEY));
        assertEquals("周会", invite.getStringExtra(CallTipActivity.MEETING_TITLE_KEY));
        CallTipActivity ringing = Robolectric.buildActivity(CallTipActivity.class, invite).setup().get();
        ringing.findViewById(R.id.acceptButton).performClick();
        until(ringing::isFinishing);
        assertEquals(MeetingCallActivity.class.getName(), bGetsNotification().getComponent().getClassName());
    }
}
