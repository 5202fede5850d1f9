package com.norrebex.cloudvideo.i10;

import android.content.Intent;

import com.norrebex.cloudvideo.common.activity.monitor.LiveVideoPlayerActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMIpcStartPlayResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.CloudServer;

import static com.norrebex.cloudvideo.i10.LiveVideoPlayerActivityTest.SN;
import static com.norrebex.cloudvideo.i10.LiveVideoPlayerActivityTest.STB;
import static com.norrebex.cloudvideo.i10.LiveVideoPlayerActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

    private CloudServer server;
    private final CSMInteractive csm = CSMInteractive.getInstance();
    private String user;

    @Before
    public void setUp() {
        server = LiveVideoPlayerActivityTest.startServer();
        user = AppConfig.getInstance(RuntimeEnvironment.getApplication()).getUserGUID();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void offlineCameraIsToldOnScreen() throws Exception {
        server.store.play.cameras.get(SN).online = false;
        Robolectric.buildActivity(LiveVideoPlayerActivity.class,
                new Intent().putExtra("playUrl", SN).putExtra("stbid", STB)).setup();
        waitFor(() -> "摄像头不在线，请查看连接".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void busyCameraLapsedSessionAndEmptyReplayAreRefused() {
        String first = null;
        for (int i = 0; i < 4; i++) {
            CSMIpcStartPlayResult r = csm.ipcStartPlay(SN, user, STB, null, null);
            assertEquals(0, r.getResult());
            first = first == null ? r.getSessionId() : first;
        }
        assertTrue(csm.ipcStartPlay(SN, user, STB, null, null).isErrorDeviceBusy());
        assertTrue(csm.ipcStartPlay(SN, user, "other-stb", null, null).isErrorDeviceOffLine());

        server.store.play.sessions.get(first).lastKeep -= 31000;
        assertEquals(1, csm.ipcKeepPlay(first).getResult());
        assertEquals(0, csm.ipcStartPlay(SN, user, STB, null, null).getResult());

        assertEquals(1, csm.ipcStartPlay(SN, user, STB, "2020-01-01T00:00:00", "2020-01-01T00:01:00").getResult());
        assertEquals(2, csm.ipcGetReviewRange(SN, "other-stb", "2020-01-01T00:00:00", "2020-01-01T00:01:00").getErrorCode());
    }
}
