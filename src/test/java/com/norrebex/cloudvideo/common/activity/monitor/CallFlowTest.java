/*
 * Plays one-to-one video calls between A and B against the stub server. A dials from the base
 * class's dialer and gets a call screen. B's notification service polls until a screen opens. B's
 * answer then reaches A when A's own notification is fed to the state machine. The fields carry
 * the poller and foreground flag across helper calls so the cleanup after each test can undo them.
 * A busy callee is reported on the dialer without a call screen opening.
 */
package com.norrebex.cloudvideo.common.activity.monitor;

import android.content.Intent;
import android.widget.TextView;

import com.norrebex.cloudvideo.TwoAccountsBase;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.info.StartCallActivity;
import com.norrebex.cloudvideo.common.activity.monitor.CallTipActivity;
import com.norrebex.cloudvideo.common.activity.monitor.VideoCallsActivity;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.csInteractive.cpns.CPNSInteractive;
import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;
import com.norrebex.cloudvideo.services.GetNotificationService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import static com.norrebex.cloudvideo.Wait.toast;
import static com.norrebex.cloudvideo.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallFlowTest extends TwoAccountsBase {
    /**
     * Non-null only while B is polling; later calls to bPollsUntilAScreenOpens reuse it.
     */
    private ServiceController<GetNotificationService> poller;
    private Intent started;
    /**
     * Records that addActiveActivity was called, so stopPolling removes it once and only when it
     * was added.
     */
    private boolean polled;

    @After
    public void stopPolling() {
        if (poller != null) poller.destroy();
        // Balances the addActiveActivity call, so later tests do not start with the app marked
        // active.
        if (polled) StateMachine.getInstance().removeActiveActivity();
    }

    /** A dials B, which opens the call screen for that call. */
    private VideoCallsActivity aDials() throws Exception {
        StartCallActivity dialer = aDialsB();
        // The dialer starts the call screen only after the server accepts the call.
        until(() -> (started = shadowOf(dialer).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(VideoCallsActivity.class, started).setup().get();
    }

    /** B's app, in the foreground, polls; returns the next screen the notifications open. */
    private Intent bPollsUntilAScreenOpens() throws Exception {
        if (poller == null) {
            actAs(b);
            // Marking an activity active makes the service treat B's app as in the foreground.
            if (!polled) StateMachine.getInstance().addActiveActivity();
            polled = true;
            // startCommand(0, 0) passes no flags and start id 0, which begins the polling.
            poller = Robolectric.buildService(GetNotificationService.class).create().startCommand(0, 0);
        }
        // Each call waits for the next started activity, so a second call returns the screen
        // opened after the first.
        until(() -> (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started;
    }

    private void aSeesItsNotification() throws Exception {
        // B's poller stops before the app switches to A, so it no longer polls as B.
        poller.destroy();
        poller = null;
        actAs(a);
        // A's notification is handed to the state machine directly instead of through a second
        // poller.
        StateMachine.getInstance().updateNotification(CPNSInteractive.getInstance().getNotification(a.guid, true, ""));
        until(() -> true);
    }

    @Test
    public void bRejectsAndAIsTold() throws Exception {
        VideoCallsActivity aScreen = aDials();
        Intent tip = bPollsUntilAScreenOpens();
        assertEquals(CallTipActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals("甲", tip.getStringExtra("host"));
        ActivityController<CallTipActivity> tipScreen = Robolectric.buildActivity(CallTipActivity.class, tip).setup();
        CallTipActivity ringing = tipScreen.get();
        assertEquals("甲邀请你进行视频通话", ((TextView) ringing.findViewById(R.id.callTitle)).getText().toString());

        ringing.findViewById(R.id.rejectButton).performClick();
        // The reject reaches the server asynchronously, so the test waits for the call's
        // guestStatus.
        until(() -> server.store.calls.get(0).guestStatus.equals("reject"));
        tipScreen.pause().stop(); // as the finished prompt is, so its one-minute auto-reject does not fire in a later test
        aSeesItsNotification();
        // A learns of the rejection only through its notification, which shows this toast and
        // closes A's call screen.
        assertEquals("对方已拒绝", ShadowToast.getTextOfLatestToast());
        assertTrue(aScreen.isFinishing());
    }

    @Test
    public void bAcceptsAndBothAreInTheCall() throws Exception {
        VideoCallsActivity aScreen = aDials();
        ActivityController<CallTipActivity> tipScreen = Robolectric.buildActivity(CallTipActivity.class, bPollsUntilAScreenOpens()).setup();
        CallTipActivity ringing = tipScreen.get();
        ringing.findViewById(R.id.acceptButton).performClick();
        until(ringing::isFinishing);
        tipScreen.pause().stop();
        // With the poller still running, the next screen B opens is the call screen itself.
        assertEquals(VideoCallsActivity.class.getName(), bPollsUntilAScreenOpens().getComponent().getClassName());

        aSeesItsNotification();
        // After B accepts, A's notification switches its screen to in-call and shows B's name as
        // the peer.
        assertEquals("通话中", ((TextView) aScreen.findViewById(R.id.vc_status)).getText().toString());
        assertEquals("乙", ((TextView) aScreen.findViewById(R.id.vc_peer)).getText().toString());
    }

    @Test
    public void busyCalleeIsToldOnTheDialer() throws Exception {
        // A third account calls B first, so B is already in a call when A dials.
        CSMInteractive.getInstance().startVideoCall(server.store.addAccount("13800000003", "丙", "x").guid, b.guid, "1", null);
        StartCallActivity dialer = aDialsB();
        toast("对方正在通话中，请稍后再拨");
        // A busy callee gives only a toast, and no call screen is started.
        assertEquals(null, shadowOf(dialer).getNextStartedActivity());
    }
}
