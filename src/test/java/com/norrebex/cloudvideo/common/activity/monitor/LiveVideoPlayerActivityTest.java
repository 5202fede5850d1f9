/*
 * Tests the camera live-view screen against a stub server started fresh for each test. The server
 * holds one logged-in user and one camera on a set-top box. Each test opens the screen on that
 * camera and waits for the progress view to hide. It then reads the play state the server
 * recorded: sessions, keep-alive times, PTZ commands, talk frames and alarms. Looper time is
 * advanced by hand, and until waits for work done on server threads.
 */
package com.norrebex.cloudvideo.common.activity.monitor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.monitor.LiveVideoPlayerActivity;
import com.norrebex.cloudvideo.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.Arrays;

import stubserver.CloudServer;
import stubserver.PlayOps;

import static com.norrebex.cloudvideo.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoPlayerActivityTest {

    /**
     * SN is the camera id sent as "playUrl", and STB is the box the camera is added under.
     */
    static final String SN = "IPC0001", STB = "stb-guid-1";
    private CloudServer server;
    private PlayOps.State play;
    private ActivityController<LiveVideoPlayerActivity> controller;
    private LiveVideoPlayerActivity activity;

    /** A server with a user logged in on the app and the set-top box STB's camera SN. */
    static CloudServer startServer() {
        CloudServer server;
        try {
            server = new CloudServer(0).start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        AppConfig config = AppConfig.getInstance(app);
        config.setPnsAddress("127.0.0.1:" + server.getPort());
        config.setUserGUID(server.store.addAccount("13800138000", "小明", "abc123").guid);
        server.store.play.addCamera(STB, SN);
        // Storage and microphone permissions are granted up front, so the screen shows no
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        return server;
    }

    @Before
    public void openCamera() throws Exception {
        server = startServer();
        play = server.store.play;
        controller = Robolectric.buildActivity(LiveVideoPlayerActivity.class, new Intent()
                .putExtra("playUrl", SN).putExtra("stbid", STB).putExtra("deviceID", "d1").putExtra("controlPower", true))
                .setup();
        activity = controller.get();
        // The screen is ready once the progress view hides, which follows the server's answer to
        // play.
        until(() -> activity.findViewById(R.id.my_progress).getVisibility() == View.GONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Synchronized on the store because server threads change the sessions; it returns the first
     * session and throws if there is none.
     */
    private PlayOps.Session session() {
        synchronized (server.store) {
            return play.sessions.values().iterator().next();
        }
    }

    @Test
    public void openingCameraStartsPlayAndPlayerReportsPlaying() {
        assertEquals(View.GONE, activity.findViewById(R.id.loadingBackground).getVisibility());
        assertEquals(SN, session().sn);
    }

    @Test
    public void keepAliveEveryTenSeconds() throws Exception {
        PlayOps.Session s = session();
        // Two rounds check that the keep-alive repeats, not just fires once.
        for (int round = 0; round < 2; round++) {
            long before = s.lastKeep, t0 = SystemClock.uptimeMillis();
            // Each step sleeps 5 ms of real time so the server thread can record the request, then
            // advances the looper 100 ms; a round gives up after 15 s of uptime.
            while (s.lastKeep == before && SystemClock.uptimeMillis() - t0 < 15000) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertTrue(s.lastKeep > before);
            assertTrue(SystemClock.uptimeMillis() - t0 >= 9900); // armed at most one 100 ms step before t0
        }
    }

    @Test
    public void ptzDirectionReachesServer() throws Exception {
        long t0 = SystemClock.uptimeMillis();
        // A tap on the activity itself comes first, and idle runs what it posts before the
        // joystick is used.
        activity.onTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View joystick = activity.findViewById(R.id.joystick_view);
        long t = SystemClock.uptimeMillis();
        // A press at the horizontal centre and 2 px from the top points straight up, which the
        // server records as "up".
        float cx = joystick.getWidth() / 2f;
        final java.util.List<String> ptz = play.cameras.get(SN).ptz;
        joystick.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, 2, 0));
        until(() -> ptz.size() == 1); // the press lasts until the camera has turned
        // Releasing the stick sends "stop", the second recorded command.
        joystick.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cx, 2, 0));
        until(() -> ptz.size() == 2);
        assertEquals(Arrays.asList("up", "stop"), ptz);
    }

    @Test
    public void talkSendsMicrophoneFramesToRelay() throws Exception {
        // Each read sleeps 20 ms and reports a full buffer, so the microphone yields frames at a
        // steady pace.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                SystemClock.sleep(20);
                return size;
            }
        });
        activity.findViewById(R.id.iv_talk_back).performClick();
        until(() -> activity.findViewById(R.id.ll_talk_back_down).getVisibility() == View.VISIBLE);
        // The talk is looked up by the session's talkId, which the server sets when talk-back
        // opens.
        final PlayOps.Talk talk = play.talks.get(session().talkId);
        until(() -> talk.frames > 3);

        activity.findViewById(R.id.talk_back_close).performClick();
        // Closing talk-back clears the session's talkId on the server.
        until(() -> session().talkId == null);
    }

    @Test
    public void alarmPanelReportsTheWatchedCamera() throws Exception {
        // This button opens a popup window, and one of its buttons reports an alarm for the camera
        // being watched.
        activity.findViewById(R.id.iv_yjbj).performClick();
        android.widget.PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        panel.getContentView().findViewById(R.id.iv_hz).performClick();
        until(() -> "报警成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        PlayOps.Alarm alarm = play.alarms.values().iterator().next();
        assertEquals(SN, alarm.sn);
        // The alarm carries the watched camera's SN and type "1".
        assertEquals("1", alarm.alarmType);
    }

    @Test
    public void screenshotWithoutCaptureConsentSaysSo() {
        activity.findViewById(R.id.screenshot).performClick();
        // No screen-capture consent is granted in the test, so within 300 ms the screen must toast
        // that it cannot take a screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("不能截屏", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void retriedPlayLeavesNoSpeedTimerAfterClose() {
        activity.findViewById(R.id.retryImage).performClick();
        // The screen is closed right after a retry, while the retried play may still be starting.
        controller.pause().stop().destroy();
        TextView speed = activity.findViewById(R.id.textspeed);
        speed.setText("");
        // Five seconds of looper time would let any leftover speed timer write the text; it must
        // stay empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("", speed.getText().toString());
    }

    @Test
    public void exitStopsPlay() throws Exception {
        activity.findViewById(R.id.exitImage).performClick();
        assertTrue(activity.isFinishing());
        // Exit finishes at once, but the play session is removed asynchronously, so the test waits
        // for it.
        until(() -> play.sessions.isEmpty());
    }
}
