/*
 * Tests the page for calling a bound box account and the dialer's route into it, against the
 * server and accounts inherited from TwoAccountsBase. Tests set the callee's online state or bind
 * a box on the server, then open the page with the callee's GUID. They run the main looper forward
 * so the page's online check finishes, then click its buttons and check toasts and the calls and
 * pushes the server recorded. The last test follows one call from the dialer to the page and on to
 * the box's answer. That answer reaches the app as a broadcast carrying a polled notification and
 * opens the video call screen.
 */
package com.norrebex.cloudvideo.common.activity.info;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norrebex.cloudvideo.TwoAccountsBase;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.info.CallTVMainActivity;
import com.norrebex.cloudvideo.common.activity.info.StartCallActivity;
import com.norrebex.cloudvideo.common.activity.monitor.VideoCallsActivity;
import com.norrebex.cloudvideo.csInteractive.cpns.CPNSInteractive;
import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.Store;

import static com.norrebex.cloudvideo.Wait.toast;
import static com.norrebex.cloudvideo.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CallTVTest extends TwoAccountsBase {

    @Test
    public void aChecksBOnlineThenCallsAgain() throws Exception {
        CPNSInteractive.getInstance().getNotification(b.guid, false, ""); // B's app is polling
        // strCurrId carries the GUID of the account being called.
        CallTVMainActivity page = Robolectric.buildActivity(CallTVMainActivity.class, new Intent().putExtra("strCurrId", b.guid)).setup().get();
        final TextView tip = (TextView) page.findViewById(R.id.text_tip);
        // Moving the looper clock on ten seconds lets delayed work on the page, such as its online
        // check, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        until(() -> tip.getText().toString().equals("您呼叫的用户当前已在线,您可以选择以下操作:"));

        // Continue places a new call; the server's first recorded call must have b as its guest.
        page.findViewById(R.id.btn_continue).performClick();
        toast("正在h呼叫中，请稍后...");
        assertEquals(b, server.store.calls.get(0).guest);
        // The notice button pushes a notification to the bound account, which the success toast
        // confirms.
        page.findViewById(R.id.btn_notice_main).performClick();
        toast("通知关联账户成功");
    }

    @Test
    public void theBoundAccountsArrivingAfterBackOpenNoPicker() throws Exception {
        Store.Account box = server.store.addAccount("8000001", "客厅电视", "box123");
        box.stb = true;
        // Binds the box to b, so the page's request for bound accounts has something to return.
        UMSInteractive.getInstance().bindAccount(b.guid, "pw2", box.guid);
        ActivityController<CallTVMainActivity> page = Robolectric.buildActivity(CallTVMainActivity.class,
                new Intent().putExtra("strCurrId", box.guid)).setup();
        page.get().findViewById(R.id.btn_call_main).performClick(); // 呼叫关联账户
        // Leaving at once and then destroying the page means the reply to the click arrives after
        // the page is gone.
        page.get().findViewById(R.id.iv_back).performClick();
        page.pause().stop().destroy();
        Thread.sleep(500); // the server's reply
        // Runs whatever the reply posted; a destroyed page must not have shown a dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tvCallWaitsOnThePageAndTheBoxsAnswerOpensTheCall() throws Exception {
        Store.Account box = server.store.addAccount("8000001", "客厅电视", "box123");
        box.stb = true;
        UMSInteractive.getInstance().bindAccount(b.guid, "pw2", box.guid);
        // The dialer dialling b is expected to show a choice dialog, since b now has a bound box.
        StartCallActivity dialer = aDialsB();
        until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.refuse).performClick(); // 呼叫电视
        // A one-element array lets the lambda below store the intent it finds.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(dialer).getNextStartedActivity()) != null);
        assertEquals(CallTVMainActivity.class.getName(), next[0].getComponent().getClassName());
        // The call is placed to the box, not to b.
        assertEquals(box, server.store.calls.get(0).guest);

        CallTVMainActivity page = Robolectric.buildActivity(CallTVMainActivity.class, next[0]).setup().get();
        final TextView tip = (TextView) page.findViewById(R.id.text_tip);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Nothing polls for the box in this test, so the page must report it offline.
        until(() -> tip.getText().toString().equals("您呼叫的用户当前不在线,您可以选择以下操作:"));
        page.findViewById(R.id.btn_notice_main).performClick();
        toast("通知关联账户成功");
        // The push sent to the box names a's phone and the box's display name.
        assertEquals(box.guid + ": 用户" + a.phone + "正在呼叫客厅电视,请接听.", server.store.pushes.get(0));
        page.findViewById(R.id.btn_continue).performClick(); // the box is called anew
        toast("正在h呼叫中，请稍后...");
        // The second recorded call is the one just placed.
        assertEquals(box, server.store.calls.get(1).guest);

        // the box answers; the notification A's app polls opens the call screen
        CSMInteractive.getInstance().acceptVideoCall(box.guid, server.store.calls.get(1).serial);
        // The box accepts the second call by its serial, so a's next polled notification carries
        // that answer.
        Application app = RuntimeEnvironment.getApplication();
        // The polled notification goes out as a broadcast limited to the app's own package, as the
        // app receives pushed data.
        app.sendBroadcast(new Intent("com.norrebex.cloudvideo.PNS_NOTIFICATION").setPackage(app.getPackageName())
                .putExtra("data", CPNSInteractive.getInstance().getNotification(a.guid, true, "")));
        // The receiver is expected to start the video call screen from the application context.
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(VideoCallsActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
