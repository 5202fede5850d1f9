/*
 * Plays a camera's recording for a time range through a session opened on CSM. onCreate reads the
 * extras and sends "starplay". A successful reply supplies a session id and a URL; the shared
 * AVPlayer then plays onto the surface and a keep-alive is scheduled. asyncHandler receives server
 * replies, uiHandler drives the screen and the keep-alive timer, and the player callbacks only
 * post to uiHandler. exit stops the player, sends "stopplay" while a session is open and finishes;
 * the exit button, end of stream and onDestroy all call it.
 */
package com.norrebex.cloudvideo.common.activity.monitor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMIpcStartPlayResult;
import com.norrebex.cloudvideo.util.BuildUtils;
import com.norrebex.media.AVPlayer;

/**
 * Replays what a camera recorded between two times (an alarm's clip kept on the camera). Extras:
 * "playUrl" the camera's sn, "hostUserId" its set-top user, "startTime"/"endTime"
 * (yyyy-MM-dd'T'HH:mm:ss). The server opens a replay session like a live one: its URL is played,
 * kept alive every 10 s and stopped on exit; the end of the recording closes the screen.
 */
public class BackSowingActivity extends BaseActivity implements AVPlayer.StatusListener {

    /**
     * Keep-alive period in milliseconds; each keep-alive is scheduled only after the previous one
     * succeeds, so one failed keepplay ends the cycle.
     */
    private static final int KEEP_PLAY_INTERVAL = 10000;
    private static final int MSG_PLAYING = 1, MSG_FAILED = 2, MSG_END = 3, MSG_KEEP = 4;

    /**
     * sessionId is null before the start reply and after exit; both the keep-alive and the stop
     * request check it.
     */
    private String sn, hostUserId, startTime, endTime, sessionId;
    private AVPlayer player;
    private SurfaceView surface;
    private ProgressBar progress;
    private TextView tip;

    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAYING:
                    progress.setVisibility(View.GONE);
                    tip.setVisibility(View.GONE);
                    break;
                case MSG_FAILED:
                    progress.setVisibility(View.GONE);
                    tip.setText("回放加载失败");
                    tip.setVisibility(View.VISIBLE);
                    break;
                case MSG_END:
                    BuildUtils.setToast(BackSowingActivity.this, "回放结束");
                    exit();
                    break;
                case MSG_KEEP:
                    // A keep-alive that falls due after exit is skipped because sessionId has been
                    // cleared.
                    if (sessionId != null) {
                        invoke("keepplay");
                    }
                    break;
            }
        }
    };

    private final Handler asyncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String type = msg.getData().getString("invokeType");
            BaseResult result = msg.getData().getParcelable("result");
            // Replies are routed by their invokeType string; "stopplay" replies match no branch
            // and are ignored.
            if ("starplay".equals(type) && result instanceof CSMIpcStartPlayResult) {
                CSMIpcStartPlayResult r = (CSMIpcStartPlayResult) result;
                if (r.getResult() == BaseResult.SUCCESS) {
                    sessionId = r.getSessionId();
                    player = AVPlayer.getInstance();
                    player.setPlayUrl(r.getPlayUrl());
                    player.setZeroLatency(0);
                    player.setStatusListener(BackSowingActivity.this);
                    // If the surface is not ready yet, surfaceCreated hands it to the player again
                    // later.
                    player.setVideoSurface(surface.getHolder().getSurface());
                    player.startPlay();
                    // The first keep-alive goes out 10 s after playback starts.
                    uiHandler.sendEmptyMessageDelayed(MSG_KEEP, KEEP_PLAY_INTERVAL);
                } else {
                    uiHandler.sendEmptyMessage(MSG_FAILED);
                    // The error text is chosen by the reply's flags: offline first, then busy,
                    // otherwise no recording for the range.
                    BuildUtils.setToast(BackSowingActivity.this, r.isErrorDeviceOffLine() ? "摄像头不在线，请查看连接"
                            : r.isErrorDeviceBusy() ? "设备繁忙，请稍后再试" : "该时段暂无回看录像");
                }
            } else if ("keepplay".equals(type) && result != null && result.getResult() == BaseResult.SUCCESS && sessionId != null) {
                uiHandler.sendEmptyMessageDelayed(MSG_KEEP, KEEP_PLAY_INTERVAL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_sowing);
        sn = getIntent().getStringExtra("playUrl");
        hostUserId = getIntent().getStringExtra("hostUserId");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        surface = (SurfaceView) findViewById(R.id.back_sowing_surface);
        progress = (ProgressBar) findViewById(R.id.back_sowing_progress);
        tip = (TextView) findViewById(R.id.back_sowing_tip);
        ((TextView) findViewById(R.id.back_sowing_time)).setText(startTime.replace('T', ' ') + " - " + endTime.replace('T', ' '));
        findViewById(R.id.back_sowing_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        // The player keeps running when the surface is recreated: a new surface is handed to it,
        // and it is detached on destroy.
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) {
                    player.setVideoSurface(holder.getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    player.setVideoSurface(null);
                }
            }
        });
        // The only request sent at creation; everything else follows from its reply.
        invoke("starplay");
    }

    private void invoke(final String type) {
        final String user = AppConfig.getInstance(this).getUserGUID();
        // The session id is captured on the main thread at call time, which lets exit clear
        // sessionId right after invoke("stopplay") while the worker still uses the old id.
        final String sid = sessionId;
        AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                switch (type) {
                    case "starplay":
                        return CSMInteractive.getInstance().ipcStartPlay(sn, user, hostUserId, startTime, endTime);
                    case "keepplay":
                        return CSMInteractive.getInstance().ipcKeepPlay(sid);
                    default:
                        // Any type other than starplay or keepplay stops the session; exit passes
                        // "stopplay".
                        return CSMInteractive.getInstance().ipcStopPlay(sid);
                }
            }
        }, type, asyncHandler);
    }

    /**
     * May run twice, e.g. from the button and then onDestroy; player and sessionId are nulled, so
     * the second pass only removes messages and finishes.
     */
    private void exit() {
        if (player != null) {
            player.stopPlay();
            player = null;
        }
        if (sessionId != null) {
            invoke("stopplay");
            sessionId = null;
        }
        // Drops a pending keep-alive, so none is sent for the closed session.
        uiHandler.removeMessages(MSG_KEEP);
        finish();
    }

    @Override
    protected void onDestroy() {
        exit();
        super.onDestroy();
    }

    @Override
    public int onStartSuccess() {
        return 0;
    }

    @Override
    public int onStartFail() {
        // A player start failure shows the same tip as a failed server start.
        uiHandler.sendEmptyMessage(MSG_FAILED);
        return 0;
    }

    @Override
    public int onUpdateVideoView(long downloadFileLength) {
        // Runs on every video update, but MSG_PLAYING is sent only while the spinner is still
        // visible and none is queued.
        if (!uiHandler.hasMessages(MSG_PLAYING) && progress.getVisibility() == View.VISIBLE) {
            uiHandler.sendEmptyMessage(MSG_PLAYING);
        }
        return 0;
    }

    @Override
    public int onCustomMessage(int messageType) {
        // Only end of stream is acted on; it closes the screen through exit.
        if (messageType == AVPlayer.MESSAGE_END_OF_STREAM) {
            uiHandler.sendEmptyMessage(MSG_END);
        }
        return 0;
    }
}
