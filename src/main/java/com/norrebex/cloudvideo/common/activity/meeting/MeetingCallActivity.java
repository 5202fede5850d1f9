/*
 * Shows a running meeting and streams this device's camera and microphone into it. While started,
 * the activity receives StateMachine's meeting status updates. The first update fixes which
 * meeting it follows, later ones refresh the title and attendee list, and an end time or a status
 * other than accept/joined closes the screen. The upload starts at the first status that carries
 * an upload URL and stops in onDestroy. In-call mode is set in onCreate and cleared in onDestroy.
 */
package com.norrebex.cloudvideo.common.activity.meeting;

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
import com.norrebex.media.AvStreamMeetingMux;

/**
 * The meeting screen, opened by BaseNotificationReceiver once this user is in a meeting. It follows
 * StateMachine's MeetingCallStatus: title, attendees and who speaks; it pushes camera and mic to the
 * meeting's uploadUrl, leaves through CSM and closes when the meeting ends for this user.
 */
public class MeetingCallActivity extends BaseActivity {
    /**
     * Set from the first status received and never changed afterwards, so statuses of other
     * meetings are skipped.
     */
    private String serialNumber;
    private TextView titleText;
    private TextView usersText;
    private SurfaceView preview;
    /**
     * Created by startUpload; once it is non-null, no second upload can start.
     */
    private AvStreamMeetingMux avMux;

    @SuppressLint("HandlerLeak")
    private final Handler monitor = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GetNotificationResult.MeetingCallStatus s = msg.getData().getParcelable("data");
            if (s == null) {
                return;
            }
            if (serialNumber == null) {
                serialNumber = s.getMeetingSerialNumber();
            }
            if (!serialNumber.equals(s.getMeetingSerialNumber())) {
                return;
            }
            // Closes when an end time is present or the main status is anything but "accept" or
            // "joined", e.g. a null status.
            if ((s.getEndTime() != null && !s.getEndTime().isEmpty())
                    || !("accept".equals(s.getMainStatus()) || "joined".equals(s.getMainStatus()))) {
                Toast.makeText(MeetingCallActivity.this, "会议已结束", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            titleText.setText(s.getMeetingTitle() + " (" + s.getHostName() + ")");
            StringBuilder users = new StringBuilder();
            if (s.getUserStatusArr() != null) {
                for (GetNotificationResult.UserStatus u : s.getUserStatusArr()) {
                    // Boolean.TRUE.equals treats a null speaking flag as not speaking.
                    users.append(u.getUserName()).append(Boolean.TRUE.equals(u.getSpeeching()) ? " 发言中" : "")
                            .append(" ").append(u.getAttendanceStatus()).append('\n');
                }
            }
            usersText.setText(users.toString());
            // Called on every update; only the first one with a non-empty URL starts streaming.
            startUpload(s.getUploadUrl());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_call);
        StateMachine.getInstance().setInCallMode(true);
        titleText = (TextView) findViewById(R.id.mc_title);
        usersText = (TextView) findViewById(R.id.mc_users);
        preview = (SurfaceView) findViewById(R.id.mc_preview);
        findViewById(R.id.mc_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userGUID = AppConfig.getInstance(MeetingCallActivity.this).getUserGUID();
                // The serial is captured before finish; if no status has arrived yet, no leave
                // request is sent.
                final String serial = serialNumber;
                if (serial != null) {
                    AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                        @Override
                        public BaseResult run() {
                            return CSMInteractive.getInstance().leaveMeeting(userGUID, serial);
                        }
                    }, "leaveMeeting", new Handler());
                }
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so updates arrive only while the screen is
        // started; 0 and false are passed as they stand.
        StateMachine.getInstance().addMonitorOfMeetingCallStatus(monitor, 0, false);
    }

    @Override
    protected void onStop() {
        StateMachine.getInstance().removeMonitorOfMeetingCallStatus(monitor);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (avMux != null) {
            // The stream stops before in-call mode is cleared.
            avMux.stop();
        }
        StateMachine.getInstance().setInCallMode(false);
        super.onDestroy();
    }

    private void startUpload(String uploadUrl) {
        if (avMux != null || uploadUrl == null || uploadUrl.isEmpty()) {
            return;
        }
        avMux = new AvStreamMeetingMux(this, preview.getHolder());
        avMux.setMuxUrl(uploadUrl);
        // The muxer gets its URL before init(true, true) and start.
        avMux.init(true, true);
        avMux.start();
    }
}
