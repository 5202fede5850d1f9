/*
 * Calls the JavaScript bridge methods directly, in place of the page scripts that Robolectric
 * never runs, and follows each intent the host starts. next() checks the target class of that
 * intent and builds the target activity from it. page() opens SCSecWebActivity at a route under
 * the default H5 address, and Pages.data fetches the same JSON a page would. Storage and audio
 * permissions are granted before each test. The kindergarten test swaps the static package name
 * and restores it in a finally block.
 */
package com.norrebex.cloudvideo.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.google.gson.JsonObject;
import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.TopMainActivity;
import com.norrebex.cloudvideo.common.activity.alarm.AlarmActivity;
import com.norrebex.cloudvideo.common.activity.info.PlayVideoActivity;
import com.norrebex.cloudvideo.common.activity.info.StartCallActivity;
import com.norrebex.cloudvideo.common.activity.monitor.VideoTopMainActivity;
import com.norrebex.cloudvideo.common.activity.my.KindergartenMyActivity;
import com.norrebex.cloudvideo.common.sc.ManagerCenterActivity;
import com.norrebex.cloudvideo.common.sc.SCMainActivity;
import com.norrebex.cloudvideo.common.sc.SCSecWebActivity;
import com.norrebex.cloudvideo.TwoAccountsBase;
import com.norrebex.cloudvideo.util.CloudVideoJavascriptInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.ShortVideoOps;

import static com.norrebex.cloudvideo.Wait.fragment;
import static com.norrebex.cloudvideo.Wait.toast;
import static com.norrebex.cloudvideo.util.Pages.bridge;
import static com.norrebex.cloudvideo.util.Pages.data;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The screens that only a page starts, each opened through its page's bridge call. */
public class PageBridgeTest extends TwoAccountsBase {

    /**
     * Runs before every test and grants the permissions on the application shadow.
     */
    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Takes the next intent the activity started, asserts that its target class is the expected
     * one, then builds and sets up that class from the same intent so that its extras arrive. It
     * fails with an exception if no activity was started.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private Activity page(String route) {
        // The route follows "#/", so "live" gives the default address plus "#/live", passed as the
        // securl extra.
        return Robolectric.buildActivity(SCSecWebActivity.class, new Intent().putExtra("securl", MainApp.mDEFAULT_H5URL_ADDRESS + "#/" + route)).setup().get();
    }

    @Test
    public void xingcunHomeOpensTheCallsScansLinksAndHidesItsTabBar() throws Exception {
        SCMainActivity home = Robolectric.buildActivity(SCMainActivity.class).setup().get();
        // Waits for SCMainFragment before reading the bridge from the home's eWebView.
        fragment(home, com.norrebex.cloudvideo.common.sc.SCMainFragment.class);
        CloudVideoJavascriptInterface page = bridge(home);
        page.openVideoCall();
        VideoTopMainActivity calls = next(home, VideoTopMainActivity.class);
        // Pressing back on the calls screen is expected to start StartCallActivity.
        calls.findViewById(R.id.iv_back).performClick();
        assertEquals(StartCallActivity.class.getName(), shadowOf(calls).getNextStartedActivity().getComponent().getClassName());

        page.hideBottomTab();
        // hideBottomTab and showBottomTab toggle main_layout between GONE and VISIBLE.
        assertEquals(View.GONE, home.findViewById(R.id.main_layout).getVisibility());
        page.showBottomTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_layout).getVisibility());

        page.scanQRCode();
        // The scan is started for a result, so its request intent is needed to feed the result
        // back.
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        String link = MainApp.mDEFAULT_H5URL_ADDRESS + "#/live";
        // A scanned H5 link is expected to open SCSecWebActivity with that link as securl.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", link));
        assertEquals(link, next(home, SCSecWebActivity.class).getIntent().getStringExtra("securl"));
    }

    @Test
    public void managerCentreOpensTheAlarmDesk() throws Exception {
        Activity centre = Robolectric.buildActivity(ManagerCenterActivity.class).setup().get();
        bridge(centre).openAlarm();
        TabLayout tabs = (TabLayout) next(centre, AlarmActivity.class).findViewById(R.id.tab_address);
        // The second tab, index 1, of the alarm desk must read 已处理.
        assertEquals("已处理", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void livePagePlaysAClipTheServerHolds() throws Exception {
        // The landscape detail drives the orientation checked at the end, and the bytes are the
        // video the server serves at /video/<id>.
        ShortVideoOps.Clip clip = new ShortVideoOps.Clip();
        clip.details.put("title", "春游");
        clip.details.put("landscape", "true");
        clip.details.put("videoUseType", "1");
        clip.mobileVideo = new byte[]{1, 2, 3};
        server.store.shortVideos.add(clip);
        Activity live = page("live");
        // Posts the account's GUID to web/pageData as the page would, then takes url, screen and
        // useType from the first clip, exactly as given to playVideo.
        JsonObject shown = data(server, bridge(live)).getAsJsonArray("clips").get(0).getAsJsonObject();
        bridge(live).playVideo(shown.get("url").getAsString(), shown.get("screen").getAsInt(), shown.get("useType").getAsString());
        PlayVideoActivity player = next(live, PlayVideoActivity.class);
        // The player's VideoView must point at the server's /video/<clip id> URL.
        assertEquals(server.getBaseUrl() + "/video/" + clip.id, shadowOf((android.widget.VideoView) player.findViewById(R.id.myvideo)).getVideoURIString());
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void youeryuanHomeOpensItsMyPage() throws Exception {
        // The package name is static and selects the kindergarten home, so the original is
        // restored in finally even if the test fails.
        String pkg = MainApp.mPackageNanme;
        MainApp.mPackageNanme = "com.norrebex.cloudvideo.youeryuan";
        try {
            TopMainActivity home = Robolectric.buildActivity(TopMainActivity.class).setup().get();
            fragment(home, com.norrebex.cloudvideo.common.sc.SCMainFragment.class);
            bridge(home).openMyPage();
            KindergartenMyActivity my = next(home, KindergartenMyActivity.class);
            fragment(my, com.norrebex.cloudvideo.common.sc.SCMyFragment.class);
            // Clicking rel_bbxx is expected to toast that the version is the latest.
            my.findViewById(R.id.rel_bbxx).performClick();
            toast("已经是最新的版本了");
        } finally {
            MainApp.mPackageNanme = pkg;
        }
    }
}
