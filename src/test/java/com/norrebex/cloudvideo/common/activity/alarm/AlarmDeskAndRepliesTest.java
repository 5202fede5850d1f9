/*
 * Drives the alarm desk, the dialer, the account-binding screen and the notification poller under
 * Robolectric. It runs them against the server, accounts a and b and config() that this class
 * inherits from TwoAccountsBase. Each test first seeds state on the server or through the
 * interactive singletons, then builds a screen and clicks its views. It then polls with Wait.until
 * until the app's asynchronous replies reach the views, toasts or dialogs it checks.
 */
package com.norrebex.cloudvideo.common.activity.alarm;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.norrebex.cloudvideo.Wait;
import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.GuideActivity;
import com.norrebex.cloudvideo.common.activity.SplashScreen;
import com.norrebex.cloudvideo.common.activity.alarm.AlarmActivity;
import com.norrebex.cloudvideo.common.activity.alarm.OperationFragment;
import com.norrebex.cloudvideo.common.activity.alarm.OperationMainFragment;
import com.norrebex.cloudvideo.common.activity.info.StartCallActivity;
import com.norrebex.cloudvideo.common.activity.my.AccountRelationActivity;
import com.norrebex.cloudvideo.csInteractive.cpns.CPNSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.TwoAccountsBase;
import com.norrebex.cloudvideo.services.GetNotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubserver.PlayOps;

import static com.norrebex.cloudvideo.Wait.toast;
import static com.norrebex.cloudvideo.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The alarm desk's tabs, and the replies of the stand-ins that the app reads. A is logged in. */
public class AlarmDeskAndRepliesTest extends TwoAccountsBase {

    @Test
    public void handledAlarmMovesFromUnhandledToHandled() throws Exception {
        // b's stb flag is set before a binds to b, and the bind must return result 0, so a later
        // failure points at the desk rather than at the setup.
        b.stb = true;
        assertEquals(0, UMSInteractive.getInstance().bindAccount(a.guid, a.password, b.guid).getResult());
        PlayOps.State play = server.store.play;
        // The camera is registered under b's GUID, so the alarms reported on it below belong to
        // the account a was just bound to.
        play.addCamera(b.guid, "IPC0001");
        long now = System.currentTimeMillis();
        // Three alarms are reported, at two hours (7200000 ms), one hour and one minute ago, and
        // only the newest is marked read, so the desk should show two unhandled rows and one
        // handled row; the fire alarm is kept so its read flag can be checked later.
        PlayOps.Alarm fire = play.reportAlarm("IPC0001", "1", now - 7200000, false);
        play.reportAlarm("IPC0001", null, now - 3600000, false);
        play.reportAlarm("IPC0001", "6", now - 60000, false).read = true;

        AlarmActivity desk = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        Wait.fragment(desk, OperationFragment.class);
        // The pager's adapter hands back the tab fragments: item 0 is the unhandled list and item
        // 1 the handled list, and each fragment's root view is the RecyclerView itself.
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) desk.findViewById(R.id.viewpager)).getAdapter();
        RecyclerView unhandled = (RecyclerView) pages.getItem(0).getView();
        RecyclerView handled = (RecyclerView) pages.getItem(1).getView();
        // Counts are of laid-out child rows; 2 and 1 match the three seeded alarms with one of
        // them read.
        until(() -> unhandled.getChildCount() == 2 && handled.getChildCount() == 1);
        // The read alarm is the only handled row, so its kind label is checked at row 0.
        assertEquals("急救报警", kind(handled, 0));

        // The fire alarm is the older of the two unhandled ones and sits in row 1, so the list
        // runs newest first.
        assertEquals("火灾报警", kind(unhandled, 1));
        // Clicking the row must mark the alarm read on the server and drop it from the unhandled
        // list; both are awaited together.
        unhandled.getChildAt(1).performClick();
        until(() -> fire.read && unhandled.getChildCount() == 1);
        ((TabLayout) desk.findViewById(R.id.tab_address)).getTabAt(1).select();
        // Once the handled tab is selected, that list is expected to gain the fire alarm as its
        // second row.
        until(() -> handled.getChildCount() == 2);
        assertEquals("火灾报警", kind(handled, 1));
    }

    /**
     * Reads the alarm_kind label of a row by child position, so the row must already be laid out
     * on screen.
     */
    private static String kind(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.alarm_kind)).getText().toString();
    }

    @Test
    public void theDeskFragmentKeepsTwoTabsInItsOwnManager() throws Exception {
        // A bare support FragmentActivity hosts the fragment, so any tabs that appear come from
        // the fragment's own code.
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        OperationMainFragment desk = new OperationMainFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, desk).commitNow();
        // Waits until the desk holds exactly two child fragments; the null check covers the child
        // manager before anything is added.
        until(() -> desk.getChildFragmentManager().getFragments() != null && desk.getChildFragmentManager().getFragments().size() == 2);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new android.support.v4.app.Fragment())
                .addToBackStack(null).commit();
        // Lets the replace transaction run, which takes the desk's view down.
        Wait.idle();
        host.getSupportFragmentManager().popBackStackImmediate(); // back to the desk: its view is made again
        // After its view is rebuilt, the desk must still show two tabs, matching its two child
        // fragments.
        assertEquals(2, ((TabLayout) desk.getView().findViewById(R.id.tab_address)).getTabCount());
    }

    @Test
    public void dialingAnUnknownShortNumberOffersTheInvitation() throws Exception {
        StartCallActivity dialer = Robolectric.buildActivity(StartCallActivity.class).setup().get();
        GridView keypad = (GridView) dialer.findViewById(R.id.input_sms_keybord);
        // Maps each digit to a keypad cell: '0' is cell 10 and every other digit sits at its value
        // minus one, so 8009 clicks cells 7, 10, 10 and 8.
        for (char digit : "8009".toCharArray()) {
            int cell = digit == '0' ? 10 : digit - '1';
            keypad.performItemClick(null, cell, cell);
        }
        keypad.performItemClick(null, 13, 13); // call key
        // The dialled number has no account on the server, so a dialog offering an invitation is
        // expected.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("暂无该用户信息,是否邀请注册！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void bindingAnAccountThatIsNotABoxFails() throws Exception {
        AccountRelationActivity screen = Robolectric.buildActivity(AccountRelationActivity.class).setup().get();
        // The add button starts a scan for a result, which the next line picks up.
        screen.findViewById(R.id.tv_add).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The scan result is an account code carrying b's GUID; this test does not set b's stb
        // flag, so the binding must end in the error toast.
        shadowOf(screen).receiveResult(scan, 2, new Intent().putExtra("result", "{\"type\":\"account\",\"GUID\":" + b.guid + "}"));
        toast("未知错误，关联失败");
    }

    @Test
    public void aSecondLoginOnAnotherPhoneIsToldThroughThePolling() throws Exception {
        // The package name is a static shared by all tests, so it is saved here and restored in
        // the finally block.
        String pkg = MainApp.mPackageNanme;
        MainApp.mPackageNanme = "com.norrebex.cloudvideo.community"; // a package that asks JPush for the device token
        // Stays null until the service is built, so the finally block only destroys a poller that
        // exists.
        ServiceController<GetNotificationService> poller = null;
        try {
            // Makes the app send its DMS requests to the same address as its PNS requests.
            config().setDmsAddress(config().getPnsAddress());
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get(); // auto-login
            // Waits until login has stored a's device token in the config and that token is not
            // empty.
            until(() -> a.deviceToken.equals(config().getDeviceToken()) && !a.deviceToken.isEmpty());
            // Moving the main looper clock on by a second lets the splash screen's delayed work
            // run and start its next activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Runs the activity the splash screen started as a GuideActivity, taking the login
            // flow one step further.
            Robolectric.buildActivity(GuideActivity.class, shadowOf(splash).getNextStartedActivity()).setup();

            // A second login of a's phone under another device id; result 0 means the server
            // accepted it.
            assertEquals(0, CPNSInteractive.getInstance().login(a.phone, a.password, "other-phone").getResult());
            // Builds the notification service from the next service the application started, so
            // the poller runs with the intent the app gave it.
            poller = Robolectric.buildService(GetNotificationService.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 0);
            // The poll reports the login elsewhere, and the app shows it as an alert dialog, whose
            // message is checked next.
            until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("您的账号已在其他设备登录，请重新登录！", shadowOf(dialog).getMessage());
        } finally {
            MainApp.mPackageNanme = pkg;
            if (poller != null) poller.destroy();
        }
    }
}
