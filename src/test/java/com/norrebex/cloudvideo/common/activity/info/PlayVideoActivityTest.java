/*
 * Checks the video player screen with Robolectric's shadow VideoView and MediaPlayer, so nothing
 * is decoded. The test fires the view's prepared, completion and error listeners itself. It then
 * advances the main looper to run the screen's delayed work: hiding the progress bar, showing a
 * speed, and finishing after a toast.
 */
package com.norrebex.cloudvideo.common.activity.info;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.info.PlayVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

    @Test
    public void playsFileShowsSpeedAndClosesAfterTheEnd() throws Exception {
        // setup() runs create, start and resume, so the VideoView already holds the path from the
        // "playurl" extra.
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent().putExtra("playurl", "/sdcard/clip.mp4")).setup().get();
        ShadowVideoView video = shadowOf((android.widget.VideoView) activity.findViewById(R.id.myvideo));
        assertEquals("/sdcard/clip.mp4", video.getVideoURIString());

        // Without registered media info the shadow player cannot prepare this path;
        // MediaInfo(3000, 0) gives a 3000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/clip.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A player prepared by hand is passed to the prepared listener, because the test has to
        // drive that listener itself.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getVideoURIString());
        player.prepare();
        video.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying());
        // Advancing 1100 ms of main-looper time lets delayed work due at about one second run
        // before the progress bar and speed text are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.textspeed)).getText().toString().endsWith(" kb/s"));

        // A null player is passed, so the completion path must not need one.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("播放结束", ShadowToast.getTextOfLatestToast());
        // The screen must finish no later than 1000 ms after the end toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStreamThatFailsSaysSoAndCloses() {
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent().putExtra("playurl", "http://127.0.0.1:1/none.mp4")).setup().get();
        // MEDIA_ERROR_UNKNOWN with extra MEDIA_ERROR_IO stands for a failed stream; the error path
        // is handed a null player.
        shadowOf((android.widget.VideoView) activity.findViewById(R.id.myvideo)).getOnErrorListener()
                .onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(activity.isFinishing());
    }
}
