/*
 * Runs the screen for one video call. onCreate turns StateMachine's in-call mode on and takes the
 * serial from the intent. onStart and onStop attach and detach the monitor Handler for
 * VideoCallStatus updates, and onDestroy stops any stream and turns in-call mode off. Each status
 * that matches the serial either closes the screen with a toast, shows the calling text, or shows
 * the in-call text and starts the upload. The hang-up button sends stopVideoCall through
 * AsyncInvokeAdapter and closes without waiting for the reply.
 */
package com.norrebex.cloudvideo.common.activity.monitor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.GetNotificationResult;
import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;
import com.norrebex.media.AVStreamMux2TS;

/**
 * The video call screen of both sides. The caller opens it after dialing (extra "serialNumber",
 * while the callee rings); BaseNotificationReceiver opens it without extras once a call is
 * established. It follows StateMachine's VideoCallStatus of that call, pushes the camera to the
 * call's uploadUrl once both sides are in, hangs up through CSM and closes when the call ends.
 */
public class VideoCallsActivity extends BaseActivity {
    public static final String SERIAL_NUMBER_KEY = "serialNumber";

    /**
     * Null until the extra or the first status supplies it. Once set, it filters out statuses of
     * any other call and is the serial that hang-up sends.
     */
    private String serialNumber;
    private TextView peerText;
    private TextView statusText;
    private SurfaceView preview;
    /**
     * Created on the first live status that has a non-empty uploadUrl, and non-null from then on,
     * which keeps later statuses from starting a second stream.
     */
    private AVStreamMux2TS avMux;

    @SuppressLint("HandlerLeak")
    private final Handler monitor = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Statuses arrive under the "data" key, and a message without one is ignored.
            GetNotificationResult.VideoCallStatus s = msg.getData().getParcelable("data");
            if (s == null) {
                return;
            }
            // Opened without the extra, the screen follows whichever call the first status belongs
            // to.
            if (serialNumber == null) {
                serialNumber = s.getVideoCallSerialNumber();
            }
            if (!serialNumber.equals(s.getVideoCallSerialNumber())) {
                return; // an earlier call, or the notification has not caught up yet
            }
            // The side shown is always the other party: for the host, the guest's status and name;
            // for the guest, the host's. For example, a host whose guest status is "busy" and
            // whose end time is set gets the busy toast.
            String other = s.isHost() ? s.getGuestStatus() : s.getHostStatus();
            peerText.setText(s.isHost() ? s.getGuestName() : s.getHostName());
            // A non-empty end time closes the screen whatever the other status is. "reject" and
            // "busy" pick their own toasts, and anything else gets the call-ended one.
            if (s.getEndTime() != null && !s.getEndTime().isEmpty()) {
                Toast.makeText(VideoCallsActivity.this, "reject".equals(other) ? "对方已拒绝"
                        : "busy".equals(other) ? "对方正在通话中，请稍后再拨" : "通话已结束", Toast.LENGTH_LONG).show();
                finish();
            } else if ("calling".equals(other)) {
                statusText.setText("正在呼叫，等待对方接听...");
            } else {
                statusText.setText("通话中");
                startUpload(s.getUploadUrl());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_calls);
        // Turned off again in onDestroy, so in-call mode spans this activity's lifetime.
        StateMachine.getInstance().setInCallMode(true);
        serialNumber = getIntent().getStringExtra(SERIAL_NUMBER_KEY);
        peerText = (TextView) findViewById(R.id.vc_peer);
        statusText = (TextView) findViewById(R.id.vc_status);
        preview = (SurfaceView) findViewById(R.id.vc_preview);
        findViewById(R.id.vc_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userGUID = AppConfig.getInstance(VideoCallsActivity.this).getUserGUID();
                // Copied at the tap, so the request carries the serial as it stood then.
                final String serial = serialNumber;
                if (serial != null) {
                    // The reply goes to a new Handler with no handleMessage override, so its
                    // result is not acted on, and finish runs at once without waiting.
                    AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                        @Override
                        public BaseResult run() {
                            return CSMInteractive.getInstance().stopVideoCall(userGUID, serial);
                        }
                    }, "stopVideoCall", new Handler());
                }
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The monitor gets statuses only between onStart and onStop.
        StateMachine.getInstance().addMonitorOfVideoCallStatus(monitor, 0, false);
    }

    @Override
    protected void onStop() {
        StateMachine.getInstance().removeMonitorOfVideoCallStatus(monitor);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A stream exists only if the call got past "calling" with an upload URL.
        if (avMux != null) {
            avMux.stop();
        }
        StateMachine.getInstance().setInCallMode(false);
        super.onDestroy();
    }

    private void startUpload(String uploadUrl) {
        // Only the first usable URL is pushed: a running stream, a null URL or an empty URL each
        // return without action.
        if (avMux != null || uploadUrl == null || uploadUrl.isEmpty()) {
            return;
        }
        // The mux is built on this activity and the preview surface, then given the URL,
        // initialised and started, in that order.
        avMux = new AVStreamMux2TS(this, preview);
        avMux.setMuxUrl(uploadUrl);
        avMux.init(true, true);
        avMux.start();
    }
}
