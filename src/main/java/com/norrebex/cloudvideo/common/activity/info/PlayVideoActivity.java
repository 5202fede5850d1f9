/*
 * Takes the stream address from "playurl", the orientation from "screen" and a loading-background
 * choice from "useType". A NetSpeedTimer posts speed strings through a Handler whose callback is
 * this activity, and handleMessage writes them to textspeed. initPlayer wires the video view so
 * that preparing starts playback and hides the loading views. Buffering notices toggle the
 * spinner, and completion or error posts a delayed message to the field handler, which finishes
 * the activity.
 */
package com.norrebex.cloudvideo.common.activity.info;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.common.view.MyVideoView;
import com.norrebex.cloudvideo.util.NetSpeed;
import com.norrebex.cloudvideo.util.NetSpeedTimer;

/**
 * Plays the "playurl" extra full screen and finishes one second after playback completes or fails. A
 * network-speed readout updates while the activity lives.
 */
public class PlayVideoActivity extends BaseActivity implements Handler.Callback {
    private MyVideoView mMyVideoView;
    String mUrlStr;
    private ProgressBar mLoadingLayout;
    /**
     * Message code for the delayed close. The field handler ignores the code and finishes on any
     * message.
     */
    private final int endVideoCode = 100000;
    /**
     * Any message sent to this handler closes the activity. Only the completion and error listeners
     * use it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finish();
        }
    };
    private TextView texttip;
    private ImageView loadingBackground;
    private ImageView switchCameraImage;
    /**
     * 0 means portrait with the portrait background. Any other value means landscape with the
     * landscape background.
     */
    private int mScreen;
    private TextView textspeed;
    /**
     * A null or empty value forces a transparent loading background, overriding the choice made
     * from the screen mode and package.
     */
    private String useType;
    private NetSpeedTimer mNetSpeedTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startvideo);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mMyVideoView = (MyVideoView) findViewById(R.id.myvideo);
        mLoadingLayout = (ProgressBar) findViewById(R.id.progressBar);
        texttip = (TextView) findViewById(R.id.texttip);
        loadingBackground = (ImageView) findViewById(R.id.loadingBackground);
        switchCameraImage = (ImageView) findViewById(R.id.switchCameraImage);
        textspeed = (TextView) findViewById(R.id.textspeed);
        mUrlStr = getIntent().getStringExtra("playurl");
        mScreen = getIntent().getIntExtra("screen", 0);
        useType = getIntent().getStringExtra("useType");
        if (mScreen == 0) {
            // That package uses a transparent loading background in either orientation. Every
            // other package gets the image for its orientation.
            if (!MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.youeryuan")) {
                loadingBackground.setBackgroundResource(R.mipmap.short_video_deal_preview_background_portrait1);
            } else {
                loadingBackground.setBackgroundResource(android.R.color.transparent);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (!MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.youeryuan")) {
                loadingBackground.setBackgroundResource(R.mipmap.short_video_deal_preview_background_landscape1);
            } else {
                loadingBackground.setBackgroundResource(android.R.color.transparent);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // For this package the loading image is removed entirely and the video view gets standard
        // playback controls.
        if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.jilin")) {
            loadingBackground.setVisibility(View.GONE);
            if (mMyVideoView != null) {
                mMyVideoView.setMediaController(new MediaController(this));
            }
        }
        // Runs after the package checks so that an absent useType always wins.
        if (useType == null || useType.length() <= 0) {
            loadingBackground.setBackgroundResource(android.R.color.transparent);
        }
        // A separate local handler whose callback is this activity, so speed messages reach
        // handleMessage rather than the closing field handler.
        Handler handler = new Handler(this);
        // The first reading comes after a 1000 delay and later readings every 2000, as passed to
        // NetSpeedTimer.
        mNetSpeedTimer = new NetSpeedTimer(this, new NetSpeed(), handler).setDelayTime(1000).setPeriodTime(2000);
        mNetSpeedTimer.startSpeedTimer();
        // Called after every view is looked up, because the player listeners change those views.
        initPlayer();

        // Tapping this image simply closes the player.
        switchCameraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initPlayer() {
        mMyVideoView.setVideoURI(Uri.parse(mUrlStr));
        mMyVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback begins only once the stream is prepared. The spinner, tip and loading
                // image stay visible until then.
                mediaPlayer.start();
                mLoadingLayout.setVisibility(View.GONE);
                texttip.setVisibility(View.GONE);
                loadingBackground.setVisibility(View.GONE);
            }
        });
        mMyVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true marks the error as handled. VideoView then shows no error dialog
                // and does not call the completion listener, so the activity says so and closes
                // itself as it does at the end.
                Toast.makeText(PlayVideoActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(endVideoCode, 1000);
                return true;
            }
        });
        mMyVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                // Buffering start shows the spinner and tip, and buffering end or video-track lag
                // hides them. Other info codes change nothing, and returning false reports the
                // notice as not handled.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        texttip.setVisibility(View.VISIBLE);

                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        mLoadingLayout.setVisibility(View.GONE);
                        texttip.setVisibility(View.GONE);
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:

                        mLoadingLayout.setVisibility(View.GONE);
                        texttip.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });
        mMyVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Toast.makeText(PlayVideoActivity.this, "播放结束", Toast.LENGTH_SHORT).show();
                // Same one-second close as the error path, so the toast is visible before the
                // activity ends.
                handler.sendEmptyMessageDelayed(endVideoCode, 1000);
            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();
        // Playback is stopped only if it is running. No code here resumes it, so leaving the
        // screen ends the video.
        if (mMyVideoView.isPlaying()) {
            mMyVideoView.stopPlayback();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDestroy() {
        // Stops the timer before the activity is destroyed so it stops posting speed readings to
        // this activity.
        if (mNetSpeedTimer != null)
            mNetSpeedTimer.stopSpeedTimer();
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // These messages carry the speed text as a String in obj.
            case NetSpeedTimer.NET_SPEED_TIMER_DEFAULT:
                String netSpeed = (String) msg.obj;
                Log.i("speed", "current net speed  = " + netSpeed);
                textspeed.setText(netSpeed);
                break;
        }
        return false;
    }

}
