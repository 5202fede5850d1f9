/*
 * Checks that LiveVideoPlayerActivity tells the user when the stub server refuses a play. Each
 * test sets server state first, then builds the player with the SN and STB extras, and Wait.toast
 * waits for the expected message.
 */
package com.norrebex.cloudvideo.common.activity.monitor;

import android.content.Intent;

import com.norrebex.cloudvideo.common.activity.monitor.LiveVideoPlayerActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CloudServer;

import static com.norrebex.cloudvideo.Wait.toast;
import static com.norrebex.cloudvideo.common.activity.monitor.LiveVideoPlayerActivityTest.SN;
import static com.norrebex.cloudvideo.common.activity.monitor.LiveVideoPlayerActivityTest.STB;

@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

    private CloudServer server;
    /**
     * Client used to open play sessions directly, outside any screen.
     */
    private final CSMInteractive csm = CSMInteractive.getInstance();
    private String user;

    @Before
    public void setUp() {
        server = LiveVideoPlayerActivityTest.startServer();
        // The same user GUID the player plays as, so the sessions opened below count against that
        // user.
        user = AppConfig.getInstance(RuntimeEnvironment.getApplication()).getUserGUID();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void offlineCameraIsToldOnScreen() throws Exception {
        // The camera is marked offline in the store before the player starts, so its play request
        // meets that state.
        server.store.play.cameras.get(SN).online = false;
        Robolectric.buildActivity(LiveVideoPlayerActivity.class,
                new Intent().putExtra("playUrl", SN).putExtra("stbid", STB)).setup();
        toast("摄像头不在线，请查看连接");
    }

    @Test
    public void fifthViewerIsToldTheCameraIsBusy() throws Exception {
        // Four sessions are opened on the same camera first, so the player's own start is the
        // fifth and is expected to meet the busy reply.
        for (int i = 0; i < 4; i++) {
            csm.ipcStartPlay(SN, user, STB, null, null);
        }
        Robolectric.buildActivity(LiveVideoPlayerActivity.class,
                new Intent().putExtra("playUrl", SN).putExtra("stbid", STB)).setup();
        toast("设备繁忙，请稍后再试");
    }
}
