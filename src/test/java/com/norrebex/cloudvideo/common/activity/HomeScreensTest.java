/*
 * Robolectric tests that build the home-screen activities against a CloudServer on a local port.
 * They check which route each EWebView loads, which tab fragment is visible after tab clicks, and
 * how back presses step through web history before the activity finishes. setUp points AppConfig
 * at the server and grants storage and audio permissions, and tearDown stops the server. The
 * static helpers web, shown and untilLoaded are shared with HostTabsTest.
 */
package com.norrebex.cloudvideo.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.fragment.monitor.LookHouseFamily;
import com.norrebex.cloudvideo.common.sc.SCMainFragment;
import com.norrebex.cloudvideo.common.sc.ManagerCenterActivity;
import com.norrebex.cloudvideo.common.sc.SCMainActivity;
import com.norrebex.cloudvideo.common.sc.SCMyAreaActivity;
import com.norrebex.cloudvideo.common.sc.SCSecWebActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.util.EWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;


import stubserver.CloudServer;

import static com.norrebex.cloudvideo.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no test sees another test's data.
     */
    private CloudServer server;
    private String h5;

    @Before
    public void setUp() throws Exception {
        // The config address below is built from getPort rather than from the 0 passed here, so it
        // follows whatever port the started server reports.
        server = new CloudServer(0).start();
        // Set before any activity is built, so the screens created in each test see this server's
        // address.
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setPnsAddress("127.0.0.1:" + server.getPort());
        // Base of every expected URL; each screen's route is appended to it as a fragment such as
        // #/home.
        h5 = MainApp.mDEFAULT_H5URL_ADDRESS;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static ShadowWebView web(Activity a) {
        // Returns the Robolectric shadow of the eWebView, which records the last loaded URL and
        // lets a test push history entries.
        return shadowOf((EWebView) a.findViewById(R.id.eWebView));
    }

    /** The one tab fragment not hidden. */
    static Fragment shown(FragmentActivity a) {
        Fragment shown = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f != null && !f.isHidden()) {
                // Fails the test if a second fragment is visible, so a non-null result means
                // exactly one tab is showing; null entries are skipped, and null is returned when
                // none is visible.
                assertNull(shown);
                shown = f;
            }
        }
        return shown;
    }

    static void untilLoaded(final Activity a, final String url) throws Exception {
        // Polls through Wait.until; calling equals on the expected url keeps the check false
        // rather than throwing while nothing has loaded yet.
        until(() -> url.equals(web(a).getLastLoadedUrl()));
    }

    @Test
    public void xingcunHomeShowsTheHomePageAndBackGoesBackInsideIt() throws Exception {
        SCMainActivity home = Robolectric.buildActivity(SCMainActivity.class).setup().get();
        untilLoaded(home, h5 + "#/home");
        assertNotNull(web(home).getJavascriptInterface("cloudVideo"));
        home.findViewById(R.id.tab_camera).performClick();
        // Runs the fragment transaction posted by the click before the test checks which tab is
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof LookHouseFamily);
        home.findViewById(R.id.tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof SCMainFragment);

        web(home).pushEntryToHistory(h5 + "#/home");
        web(home).pushEntryToHistory(h5 + "#/circle");
        // With #/circle current and #/home one step back, the first back press stays inside the
        // web view.
        home.onBackPressed();
        assertEquals(h5 + "#/home", ((EWebView) home.findViewById(R.id.eWebView)).getUrl());
        assertFalse(home.isFinishing());
        // No earlier entry is left, so this back press finishes the activity instead.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void webScreensLoadTheirRoutesFromTheConfiguredAddress() throws Exception {
        ManagerCenterActivity manager = Robolectric.buildActivity(ManagerCenterActivity.class).setup().get();
        untilLoaded(manager, h5 + "#/manager-center");
        GridView tabs = (GridView) manager.findViewById(R.id.gv_navigation);
        // Position 1 maps to #/circle and position 0 to #/home, each checked right after the click
        // without waiting.
        tabs.performItemClick(null, 1, 1);
        assertEquals(h5 + "#/circle", web(manager).getLastLoadedUrl());
        tabs.performItemClick(null, 0, 0);
        assertEquals(h5 + "#/home", web(manager).getLastLoadedUrl());

        String pkg = MainApp.mPackageNanme;
        // Swapping the static package name makes the manager screen load the bundled asset page;
        // the finally block restores it so later tests are unaffected even when an assertion
        // fails.
        MainApp.mPackageNanme = "com.norrebex.cloudvideo.shanxi";
        try {
            ManagerCenterActivity shanxi = Robolectric.buildActivity(ManagerCenterActivity.class).setup().get();
            untilLoaded(shanxi, "file:///android_asset/medium/index.html");
            // Opening the asset throws if the page is not packaged, so this proves the loaded URL
            // points at a real file.
            shanxi.getAssets().open("medium/index.html").close();
        } finally {
            MainApp.mPackageNanme = pkg;
        }

        SCMyAreaActivity area = Robolectric.buildActivity(SCMyAreaActivity.class).setup().get();
        untilLoaded(area, h5 + "#/area-tree/init/0");
        // The URL arrives in the securl extra and is already loaded when setup returns, so no
        // polling is needed here.
        SCSecWebActivity second = Robolectric.buildActivity(SCSecWebActivity.class,
                new Intent().putExtra("securl", h5 + "#/message")).setup().get();
        assertEquals(h5 + "#/message", web(second).getLastLoadedUrl());
    }
}
