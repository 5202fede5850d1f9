/*
 * Robolectric tests drive the short-video publishing flow against a local stub server. The live
 * tab's web bridge asks to record, the pick result starts the cover and transcode screen, and the
 * commit screen posts to the server; each screen's result is then handed back by hand to the
 * screen below it. setUp writes a seeded random clip and registers its duration and frames with
 * the shadow retriever, and await pumps the main looper until a condition holds. pick must run
 * before publish, since publish expects the cover screen that pick returns. Other tests cover a
 * missing or unreadable clip, leaving mid-transcode, a wrong password and releasing a bare
 * transcoder.
 */
package com.norrebex.cloudvideo.common.activity.shortVideo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.shortVideo.ShortVideoCommitActivity;
import com.norrebex.cloudvideo.common.activity.shortVideo.ShortVideoDealActivity;
import com.norrebex.cloudvideo.common.activity.TopMainActivity;
import com.norrebex.cloudvideo.common.fragment.showplatform.SHOWVideoFragment;
import com.norrebex.cloudvideo.Wait;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.util.Pages;
import com.norrebex.cloudvideo.util.CloudVideoJavascriptInterface;
import com.norrebex.media.AVTranscoder;
import com.norrebex.media.NativeMediaTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.CloudServer;
import stubserver.ShortVideoOps;
import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(NativeMediaTestRunner.class)
public class ShortVideoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private Store.Account user;
    private File video;
    /**
     * Filled from Random(11) in setUp, so the content is the same on every run; tests expect the
     * transcoded set-top-box file and both uploaded videos to equal exactly these bytes.
     */
    private byte[] videoBytes = new byte[300000];

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0).start();
        // The address is built from getPort() after start, so every request the app makes in these
        // tests reaches this stub server.
        AppConfig.getInstance(app).setPnsAddress("127.0.0.1:" + server.getPort());
        // Its login name and "pw1234" are what the main test stores in AppConfig;
        // wrongPasswordKeepsNothing sends "wrong1" for the same guid instead.
        user = server.store.addAccount("13800000011", "小华", "pw1234");
        // A recorded clip on the device; Robolectric has no decoder, so its duration and frames are given.
        new Random(11).nextBytes(videoBytes);
        video = new File(app.getExternalFilesDir(null), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(videoBytes);
        }
        // The duration is in milliseconds, and the commit test later expects the server to have
        // received exactly "10000" as the clip's duration.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        // Ten frames one second apart (the time argument is in microseconds), matching the ten
        // thumbnails publish expects in the strip.
        for (int i = 0; i < 10; i++) {
            Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            // Each frame is a distinct opaque gray: i = 9 gives 0xffd8d8d8, and no channel passes
            // 0xff, so nothing carries into the next channel.
            frame.eraseColor(0xff000000 | i * 0x181818);
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), i * 1000000L, frame);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 15 seconds, idling the main looper before each check so callbacks posted
     * from background threads run first; it fails the test with "timed out" if the condition never
     * holds.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /** As the system shows it after its setRequestedOrientation: already in the requested orientation. */
    private ShortVideoDealActivity startDeal(String path) {
        return startDeal(new Intent(app, ShortVideoDealActivity.class).putExtra("videoPath", path));
    }

    private ShortVideoDealActivity startDeal(Intent intent) {
        ActivityController<ShortVideoDealActivity> c = Robolectric.buildActivity(ShortVideoDealActivity.class, intent);
        // Orientation is requested on the uncreated activity before setup() runs create, start and
        // resume, as the one-argument overload's comment describes.
        c.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return c.setup().get();
    }

    /** 发布短视频 on the live tab: the system's pick returns the clip, and ShortVideoDealActivity starts with the page's settings. */
    private ShortVideoDealActivity pick(TopMainActivity top, CloudVideoJavascriptInterface bridge) throws Exception {
        // The page's shortVideo settings, taken from the stub server's data, are passed to the
        // bridge as their JSON text, as the page itself would send them.
        bridge.recordShortVideo(Pages.data(server, bridge).get("shortVideo").toString());
        ShadowActivity.IntentForResult pick = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The clip comes back as a file Uri with RESULT_OK; the tab must then start the cover
        // screen for request code 1100, which the next lines check.
        shadowOf(top).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        ShadowActivity.IntentForResult deal = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(1100, deal.requestCode);
        return startDeal(deal.intent);
    }

    /** Chooses the fourth frame as cover, transcodes, commits with the title and hands the result back to the tab. */
    private void publish(TopMainActivity top, final ShortVideoDealActivity deal, String title) throws Exception {
        // The cover prompt toast is taken as the sign that the thumbnail strip has been filled.
        await(() -> "请选择视频封面".equals(ShadowToast.getTextOfLatestToast()));
        LinearLayout strip = deal.findViewById(R.id.shortVideoDealVideoCutLinearLayout);
        assertEquals(10, strip.getChildCount());
        // Checking the last thumbnail's drawable shows that every registered frame was loaded, not
        // only the first.
        assertNotNull(((ImageView) strip.getChildAt(9)).getDrawable());
        // Child 3 is the fourth frame, registered at three seconds.
        strip.getChildAt(3).performClick();

        deal.findViewById(R.id.shortVideoDealNextImageButton).performClick();
        final TextView progress = deal.findViewById(R.id.shortVideoDealLoadingTextView);
        // A one-element array lets the lambda set the flag; it ORs in any percentage seen strictly
        // between 0 and 100, proving progress is shown mid-way and not only at the start or the
        // end.
        final boolean[] between = new boolean[1];
        await(() -> {
            Matcher m = Pattern.compile("正在处理(\\d+)%").matcher(progress.getText());
            between[0] |= m.matches() && Integer.parseInt(m.group(1)) > 0 && Integer.parseInt(m.group(1)) < 100;
            // Polling stops once the cover screen has started the commit screen for a result.
            return shadowOf(deal).peekNextStartedActivityForResult() != null;
        });
        assertTrue(between[0]);
        // The transcoded set-top-box file in the app's files directory must match the input clip
        // byte for byte.
        assertArrayEquals(videoBytes, Files.readAllBytes(new File(deal.getFilesDir(), "evmShortVideoRecord_stb.ts").toPath()));

        ShadowActivity.IntentForResult next = shadowOf(deal).getNextStartedActivityForResult();
        assertEquals(ShortVideoDealActivity.ACTIVITY_REQUEST_CODE_RETURN_FROM_COMMIT, next.requestCode);
        final ShortVideoCommitActivity commit = Robolectric.buildActivity(ShortVideoCommitActivity.class, next.intent).setup().get();
        ((EditText) commit.findViewById(R.id.shortVideoCommitTitleEditText)).setText(title);
        commit.findViewById(R.id.shortVideoCommitButton).performClick();
        await(commit::isFinishing);
        // Robolectric does not deliver results between activities, so the commit screen's result
        // code and intent are passed back to the cover screen by hand.
        shadowOf(deal).receiveResult(next.intent, shadowOf(commit).getResultCode(), shadowOf(commit).getResultIntent());
        assertTrue(deal.isFinishing());
        // The cover screen finishes only after it reports result=true, which the tab receives
        // next.
        assertTrue(shadowOf(deal).getResultIntent().getBooleanExtra("result", false));
        // The tab's handling of this result is what reloads the live WebView, which the caller
        // counts.
        shadowOf(top).receiveResult(deal.getIntent(), shadowOf(deal).getResultCode(), shadowOf(deal).getResultIntent());
    }

    @Test
    public void coverTranscodeAndCommitReloadsTheLiveTab() throws Exception {
        AppConfig config = AppConfig.getInstance(app);
        config.setUserGUID(user.guid);
        config.setUserLoginName("13800000011");
        config.setUserLoginPassword("pw1234");
        TopMainActivity top = Robolectric.buildActivity(TopMainActivity.class).setup().get();
        // Taking this request off the queue lets pick read the ACTION_PICK intent as the next one
        // started.
        shadowOf(top).getNextStartedActivityForResult(); // the start's permission request, left unanswered
        // Opening the fourth tab shows the fragment whose WebView loads the live page.
        top.findViewById(R.id.four_layout).performClick();
        WebView live = Wait.fragment(top, SHOWVideoFragment.class).eWebView;
        assertEquals(MainApp.mDEFAULT_H5URL_ADDRESS + "#/live", shadowOf(live).getLastLoadedUrl());
        // The bridge object is whatever the fragment registered under "cloudVideo"; pick calls it
        // as the page would.
        CloudVideoJavascriptInterface bridge = (CloudVideoJavascriptInterface) shadowOf(live).getJavascriptInterface("cloudVideo");

        ShortVideoDealActivity deal = pick(top, bridge);
        publish(top, deal, "春游");
        // One publish gives exactly one reload.
        assertEquals(1, shadowOf(live).getReloadInvocations());
        ShortVideoOps.Clip clip = server.store.shortVideos.get(0);
        assertEquals(user.guid, clip.uploader);
        assertArrayEquals(videoBytes, clip.mobileVideo);
        assertArrayEquals(videoBytes, clip.stbVideo);
        // The uploaded cover must equal the cut image the cover screen wrote to its files
        // directory.
        assertArrayEquals(Files.readAllBytes(new File(deal.getFilesDir(), "evmShortVideoCut.jpg").toPath()), clip.cover);
        assertEquals("春游", clip.details.get("title"));
        assertEquals("10000", clip.details.get("duration"));
        assertEquals("2", clip.details.get("userType"));
        assertEquals("春游", Pages.data(server, bridge).getAsJsonArray("clips").get(0).getAsJsonObject().get("title").getAsString());

        // A second round through the same helpers must add a second clip and a second reload.
        publish(top, pick(top, bridge), "秋游");
        assertEquals(2, shadowOf(live).getReloadInvocations());
        assertEquals(2, Pages.data(server, bridge).getAsJsonArray("clips").size());

        // backing out of the cover screen without committing leaves the page as it was
        deal = pick(top, bridge);
        Wait.toast("请选择视频封面");
        deal.onBackPressed();
        assertTrue(deal.isFinishing());
        // Backing out still returns a result to the tab, but the reload count and the stored clips
        // stay at two.
        shadowOf(top).receiveResult(deal.getIntent(), shadowOf(deal).getResultCode(), shadowOf(deal).getResultIntent());
        assertEquals(2, shadowOf(live).getReloadInvocations());
        assertEquals(2, server.store.shortVideos.size());
    }

    @Test
    public void missingFileShowsErrorAndCloses() {
        // A path that does not exist gives the error toast, finishes the screen and leaves the
        // thumbnail strip empty.
        ShortVideoDealActivity deal = startDeal(new File(app.getFilesDir(), "none.mp4").getPath());
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(deal.isFinishing());
        assertEquals(0, ((LinearLayout) deal.findViewById(R.id.shortVideoDealVideoCutLinearLayout)).getChildCount());

        // An intent with no videoPath extra at all gives the same toast and closes the screen.
        deal = startDeal(new Intent(app, ShortVideoDealActivity.class));
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(deal.isFinishing());
    }

    @Test
    public void unreadableClipShowsLoadFailure() throws Exception {
        // Registers an exception for this path, so loading the clip through the retriever fails as
        // if the file were not a video.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video.getPath()), new IllegalArgumentException("not a video"));
        startDeal(video.getPath());
        Wait.toast("加载视频文件失败");
    }

    @Test
    public void leavingWhileTranscodingStopsIt() throws Exception {
        // Built like startDeal, but the controller is kept so the test can drive the rest of the
        // lifecycle.
        ActivityController<ShortVideoDealActivity> c = Robolectric.buildActivity(ShortVideoDealActivity.class,
                new Intent(app, ShortVideoDealActivity.class).putExtra("videoPath", video.getPath()));
        c.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ShortVideoDealActivity deal = c.setup().get();
        Wait.toast("请选择视频封面");
        deal.findViewById(R.id.shortVideoDealNextImageButton).performClick();
        // Transcoding has just been started by the click, and the screen is left and destroyed
        // while it runs.
        deal.onBackPressed();
        c.pause().stop().destroy();
        // Idles for a fixed 1.5 seconds instead of using await, since the test checks that nothing
        // happens later.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(deal).peekNextStartedActivityForResult());
        // No commit screen was started and no set-top-box output file was left behind.
        assertFalse(new File(deal.getFilesDir(), "evmShortVideoRecord_stb.ts").exists());
    }

    @Test
    public void wrongPasswordKeepsNothing() throws Exception {
        // The commit screen is started directly; the same clip file stands in for both videos and
        // the cover.
        Intent intent = new Intent(app, ShortVideoCommitActivity.class).putExtra("userId", user.guid)
                .putExtra("userPassword", "wrong1").putExtra("mobileVideoPath", video.getPath())
                .putExtra("stbVideoPath", video.getPath()).putExtra("videoCutPath", video.getPath());
        ShortVideoCommitActivity commit = Robolectric.buildActivity(ShortVideoCommitActivity.class, intent).setup().get();
        commit.findViewById(R.id.shortVideoCommitButton).performClick();
        // The commit button being enabled again is taken as the end of the failed request.
        await(() -> commit.findViewById(R.id.shortVideoCommitButton).isEnabled());
        assertEquals("发布失败:用户名不存在或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!commit.isFinishing() && server.store.shortVideos.isEmpty());
        // The screen keeps RESULT_CANCELED, so a caller would see no publish.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(commit).getResultCode());
    }

    @Test
    public void releasedTranscoderWithoutListenerEndsItsEventThread() throws Exception {
        // Created with no listener set, then started and released at once.
        AVTranscoder transcoder = AVTranscoder.create();
        transcoder.setOutputInfo(AVTranscoder.OUTPUT_FORMAT_TS, new File(app.getFilesDir(), "out.ts").getPath());
        transcoder.startTranscode(video.getPath());
        // Reads the private transcodeThread field, which delivers the transcoder's events, so the
        // test can watch it end.
        Thread events = ReflectionHelpers.getField(transcoder, "transcodeThread");
        transcoder.release();
        // Waits at most three seconds; the thread must have ended by then.
        events.join(3000);
        assertFalse(events.isAlive());
    }
}
