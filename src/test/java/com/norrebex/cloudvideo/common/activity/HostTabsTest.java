/*
 * Robolectric tests of the tab-hosting activities: tab clicks show the expected fragment, back
 * inside a web tab moves through its history, a logged-out user is asked to log in, and destroyed
 * hosts release their receivers and EventBus registration. They also cover the version check,
 * where publishing a newer version turns a toast into an update dialog. setUp stores a login in
 * AppConfig and points it at a local CloudServer. Each web tab is checked through webTab, which
 * clicks the tab, waits past the back-key delay and returns the tab's WebTabFragment.
 */
package com.norrebex.cloudvideo.common.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.AppMainActivity;
import com.norrebex.cloudvideo.common.activity.TopMainActivity;
import com.norrebex.cloudvideo.common.activity.my.KindergartenMyActivity;
import com.norrebex.cloudvideo.common.fragment.WebTabFragment;
import com.norrebex.cloudvideo.common.fragment.info.FimalyCallFragment;
import com.norrebex.cloudvideo.common.sc.SCMainActivity;
import com.norrebex.cloudvideo.common.sc.SCMyFragment;
import com.norrebex.cloudvideo.common.view.album.widget.ConfirmDialog2;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.CloudServer;

import static com.norrebex.cloudvideo.Wait.toast;
import static com.norrebex.cloudvideo.Wait.until;
import static com.norrebex.cloudvideo.common.activity.HomeScreensTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostTabsTest {
    private CloudServer server;
    private String h5;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0).start();
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        config.setPnsAddress("127.0.0.1:" + server.getPort());
        // A stored name and password make the hosts treat the user as logged in; one test clears
        // the password to reach the other branch.
        config.setUserLoginName("13800138000");
        config.setUserLoginPassword("abc123");
        h5 = MainApp.mDEFAULT_H5URL_ADDRESS;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens a tab, checks its page, and presses back once inside it (hosts act 250 ms later). */
    private WebTabFragment webTab(android.support.v4.app.FragmentActivity host, int tab, String route) throws Exception {
        Thread.sleep(210); // two presses within 200 ms mean "go to the home screen"
        host.findViewById(tab).performClick();
        // Runs the tab switch posted by the click before reading the visible fragment.
        shadowOf(Looper.getMainLooper()).idle();
        WebTabFragment page = (WebTabFragment) shown(host);
        // The tab's web view has already loaded its route once the click has been processed.
        assertEquals(h5 + route, shadowOf(page.eWebView).getLastLoadedUrl());
        // After these two pushes the current entry is #/home, with the tab's route one step back.
        shadowOf(page.eWebView).pushEntryToHistory(h5 + route);
        shadowOf(page.eWebView).pushEntryToHistory(h5 + "#/home");
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Idles past the host's delayed back handling; the view must then be on the tab's route
        // again, showing that back moved through web history rather than leaving the host.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(h5 + route, page.eWebView.getUrl());
        return page;
    }

    @Test
    public void topMainTabsSwitchAndBackGoesBackInsideTheWebTab() throws Exception {
        TopMainActivity top = Robolectric.buildActivity(TopMainActivity.class).setup().get();
        webTab(top, R.id.third_layout, "#/voice");
        webTab(top, R.id.five_layout, "#/my-home");
        top.findViewById(R.id.six_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(top) instanceof SCMyFragment);
    }

    @Test
    public void topMainAsksToLogInBeforeOtherTabs() {
        // getInstance with null relies on the instance already created in setUp; an empty password
        // makes the host ask for a login.
        AppConfig.getInstance(null).setUserLoginPassword("");
        TopMainActivity top = Robolectric.buildActivity(TopMainActivity.class).setup().get();
        top.findViewById(R.id.second_layout).performClick();
        // Instead of switching tabs, the host shows ConfirmDialog2.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog2);
    }

    @Test
    public void homesLetGoOfTheirReceiversWhenDestroyed() {
        // AppMainActivity is destroyed first, so the receiver loop below covers both hosts: once
        // both are destroyed, no registered receiver may be a Receivers.
        Robolectric.buildActivity(AppMainActivity.class).setup().destroy();
        TopMainActivity top = Robolectric.buildActivity(TopMainActivity.class).setup().destroy().get();
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(top));
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.getBroadcastReceiver() instanceof com.norrebex.cloudvideo.services.Receivers);
        }
    }

    @Test
    public void appMainTabsSwitchAndBackGoesBackInsideTheWebTab() throws Exception {
        AppMainActivity app = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        // Lets the first tab's transaction run; this host opens on FimalyCallFragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(app) instanceof FimalyCallFragment);
        webTab(app, R.id.third_layout, "#/health-walk");
        app.findViewById(R.id.five_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(app) instanceof SCMyFragment);
    }

    @Test
    public void versionCheckFromTheMyTabPromptsOnlyForANewerVersion() throws Exception {
        SCMainActivity home = Robolectric.buildActivity(SCMainActivity.class).setup().get();
        home.findViewById(R.id.tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.rel_bbxx).performClick();
        // No newer version has been published yet, so the check only toasts and no alert dialog
        // appears.
        toast("已经是最新的版本了");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Publishes version 57 for this package, with the server's /h5/ path as the download URL;
        // a result of 0 is required before checking again.
        assertEquals(0, CsHttpClient.post("127.0.0.1:" + server.getPort(), "app", "publish", BaseResult.class,
                "packageName", home.getPackageName(), "versionCode", 57, "versionName", "1.0.57",
                "downloadURL", server.getBaseUrl() + "/h5/").getResult());
        home.findViewById(R.id.rel_bbxx).performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog title carries the published versionName.
        assertEquals("更新到1.0.57版本？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming starts an activity whose data is the published download URL.
        assertEquals(server.getBaseUrl() + "/h5/", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void kindergartenShowsTheMyPage() {
        // Stepping through pause, stop, restart, start and resume must not add a second fragment:
        // exactly one remains, found under the mySetting tag.
        KindergartenMyActivity my = Robolectric.buildActivity(KindergartenMyActivity.class).setup()
                .pause().stop().restart().start().resume().get();
        assertTrue(my.getSupportFragmentManager().findFragmentByTag("mySetting") instanceof SCMyFragment);
        assertEquals(1, my.getSupportFragmentManager().getFragments().size());
    }
}
