/*
 * Drives the app's push receivers under Robolectric by broadcasting the intents that the XG push
 * SDK, JPush and the PNS poller deliver. It then checks what was posted, reading notifications
 * from the shadow NotificationManager and started activities from the application shadow.
 * Wait.until polls a condition before each check. MainApp.isGetNotification is static, so a test
 * that changes it sets it back to true.
 */
package com.norrebex.cloudvideo.receiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norrebex.cloudvideo.TwoAccountsBase;
import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.GetNotificationResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.norrebex.cloudvideo.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushReceiversTest extends TwoAccountsBase {
    /**
     * This is a call invite from host 甲 with serial 7, and the JPush test later hides the
     * notification by that serial.
     */
    private static final String INVITE = "{\"majorType\":\"call\",\"minorType\":\"invite\",\"hostName\":\"甲\",\"serialNumber\":\"7\"}";

    private List<Notification> shown() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void xgInviteShowsCallReminderOnlyWhenNotPolling() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName())
                .putExtra("content", INVITE);
        // While polling is on, the XG invite is expected to post nothing.
        MainApp.isGetNotification = true;
        app.sendBroadcast(push);
        // The condition is true at once, so Wait.until makes a single pass and the zero count is
        // checked after the broadcast.
        until(() -> true);
        assertEquals(0, shown().size());

        // With polling off, the same broadcast must post exactly one reminder naming the host.
        MainApp.isGetNotification = false;
        app.sendBroadcast(push);
        until(() -> shown().size() == 1);
        assertEquals("用户【甲】,邀请您进行视频通话.", shown().get(0).extras.getString(Notification.EXTRA_TEXT));
        // The flag is static, so it is set back to true for the tests that follow.
        MainApp.isGetNotification = true;
    }

    @Test
    public void jpushCustomMessageShowsNotificationUntilAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The JPush custom-message action carries the app package as a category and the payload
        // under cn.jpush.android.MESSAGE.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("cn.jpush.android.MESSAGE", INVITE));
        until(() -> shown().size() == 1);
        assertEquals("通话提醒", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
        // Hiding by the invite's serial "7" removes the notification at once, with no wait before
        // the count.
        com.norrebex.cloudvideo.jpush.JPushNotificationManager.hideVideoCallInviteNotification(app, "7");
        assertEquals(0, shown().size());
    }

    @Test
    public void polledStatusesWithoutAStatusOpenNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both statuses are present but empty, so the PNS notification broadcast must start no
        // activity.
        GetNotificationResult n = new GetNotificationResult();
        n.setVideoCallStatus(new GetNotificationResult.VideoCallStatus());
        n.setMeetingCallStatus(new GetNotificationResult.MeetingCallStatus());
        app.sendBroadcast(new Intent("com.norrebex.cloudvideo.PNS_NOTIFICATION").setPackage(app.getPackageName()).putExtra("data", n));
        until(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
