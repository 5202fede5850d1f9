/*
 * Shows a full-screen invitation for an incoming video call or meeting, with accept and reject
 * buttons, ringing and vibration from resume until stop. Intent extras supply the call type, host,
 * serial and meeting title; bad extras show a toast and close the screen two seconds later. Each
 * button starts a server request through AsyncInvokeAdapter tagged with an invoke type, and
 * asyncInvokeHandler either closes the screen or clears buttonClicked so the user can tap again.
 * While started, a StateMachine monitor closes the screen once the call leaves the "calling"
 * state, and a timer rejects the call and closes the screen after 60 seconds. onDestroy posts an
 * EventBus message.
 */
package com.norrebex.cloudvideo.common.activity.monitor;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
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
import com.norrebex.cloudvideo.jpush.JPushNotificationManager;
import com.norrebex.util.ELog;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class CallTipActivity extends BaseActivity {
    private final String TAG = this.getClass().getName();

    /**
     * Intent action names; of these two, only ACTION_HIDE_CALL_TIP is tested in this class, by
     * doExitCheck.
     */
    public final static String ACTION_SHOW_CALL_TIP = "com.norrebex.cloudvideo.ACTION_SHOW_CALL_TIP";
    public final static String ACTION_HIDE_CALL_TIP = "com.norrebex.cloudvideo.ACTION_HIDE_CALL_TIP";

    public final static String CALL_HOST_KEY = "host";  // 视频请求发起者
    public final static String CALL_SERIAL_NUMBER_KEY = "serialNumber"; // 视频与会议中的serial
    public final static String START_ACTIVITY_FROM_BACKGROUND_KEY = "startActivityFromBackground";  // app是否在后台，如果在后台，接听时需要切换到前台

    /**
     * Value of CALL_TYPE_KEY; only the two types below are accepted by loadIntentExtras.
     */
    public final static String CALL_TYPE_KEY = "callType";
    public final static String CALL_TYPE_VIDEO_CALL = "videoCall";
    public final static String CALL_TYPE_MEETING_CALL = "meetingCall";

    public final static String MEETING_TITLE_KEY = "meetingTitle"; // 会议主题，会议使用

    private TextView callTitleTextView;
    private ImageButton acceptButton;
    private ImageButton rejectButton;

    private String callType;
    private String host;
    private String callSerialNumber;
    private String meetingTitle;
    /**
     * Read from the intent, false when absent; on a successful accept it decides whether
     * bringAppToForeground runs.
     */
    private boolean isStartFromBackground;
    private boolean buttonClicked; // 是否有点击

    private MediaPlayer mMediaPlayer = null;
    /**
     * Runs timerTask on the timer's own background thread, not the UI thread, which is why the
     * task only posts a message.
     */
    Timer timer = new Timer();
    private TimerTask timerTask;  // 一分钟后自动取消

    /**
     * Message 1 comes only from the timer task. It hides the notification, sends the reject for the
     * call type with the current serial, and finishes without waiting for the result.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                hideVideoCallNotification();
                AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                    @Override
                    public BaseResult run() {
                        // Meeting calls are rejected through rejectMeeting and every other type
                        // through rejectVideoCall; the result is tagged as a video-call reject for
                        // either type, so asyncInvokeHandler handles it in that branch.
                        if (CALL_TYPE_MEETING_CALL.equals(callType))
                            return CSMInteractive.getInstance().rejectMeeting(AppConfig.getInstance(CallTipActivity.this).getUserGUID(), callSerialNumber);
                        return CSMInteractive.getInstance().rejectVideoCall(AppConfig.getInstance(CallTipActivity.this).getUserGUID(), callSerialNumber);
                    }
                }, INVOKE_TYPE_REJECT_VIDEO_CALL, asyncInvokeHandler);
                // Runs right after the request is started, so the screen closes whatever the
                // server answers.
                finish();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Tags passed to AsyncInvokeAdapter.invoke and returned under "invokeType" in the result
     * bundle, where asyncInvokeHandler switches on them.
     */
    private final static String INVOKE_TYPE_ACCEPT_VIDEO_CALL = "acceptVideoCall";
    private final static String INVOKE_TYPE_REJECT_VIDEO_CALL = "rejectVideoCall";
    private final static String INVOKE_TYPE_ACCEPT_MEETING_CALL = "acceptMeetingCall";
    private final static String INVOKE_TYPE_REJECT_MEETING_CALL = "rejectMeetingCall";

    /**
     * Receives each AsyncInvokeAdapter result, keyed by invoke type, on the looper of the thread
     * that built the activity. A null result or any code other than BaseResult.SUCCESS counts as
     * failure: buttonClicked is cleared so either button works again, and a toast shows. Success
     * finishes the screen, and for accepts also brings the app's main task forward when the
     * invitation was opened from the background.
     */
    @SuppressLint("HandlerLeak")
    private Handler asyncInvokeHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Bundle b = msg.getData();
            String invokeType = b.getString("invokeType");
            b.getInt("serial");
            BaseResult result = b.getParcelable("result");
            switch (invokeType) {
                case INVOKE_TYPE_ACCEPT_VIDEO_CALL:
                    if (result == null || result.getResult() != BaseResult.SUCCESS) {
                        ELog.w(TAG, "accept video call failed");
                        // Clears the flag under the same lock the click listeners use to test and
                        // set it.
                        synchronized (CallTipActivity.this) {
                            buttonClicked = false;
                        }
                        Toast.makeText(CallTipActivity.this, "接听失败", Toast.LENGTH_SHORT).show();
                    } else {
                        finish();
                        if (isStartFromBackground) {
                            bringAppToForeground();
                        }
                    }
                    break;
                case INVOKE_TYPE_REJECT_VIDEO_CALL:
                    if (result == null || result.getResult() != BaseResult.SUCCESS) {
                        ELog.w(TAG, "reject video call failed");
                        synchronized (CallTipActivity.this) {
                            buttonClicked = false;
                        }
                        Toast.makeText(CallTipActivity.this, "挂断失败", Toast.LENGTH_SHORT).show();
                    } else {
                        finish();
                    }
                    break;
                case INVOKE_TYPE_ACCEPT_MEETING_CALL:
                    if (result == null || result.getResult() != BaseResult.SUCCESS) {
                        ELog.w(TAG, "accept meeting call failed");
                        synchronized (CallTipActivity.this) {
                            buttonClicked = false;
                        }
                        Toast.makeText(CallTipActivity.this, "接听失败", Toast.LENGTH_SHORT).show();
                    } else {
                        finish();
                        if (isStartFromBackground) {
                            bringAppToForeground();
                        }
                    }
                    break;
                case INVOKE_TYPE_REJECT_MEETING_CALL:
                    if (result == null || result.getResult() != BaseResult.SUCCESS) {
                        ELog.w(TAG, "reject meeting call failed");
                        synchronized (CallTipActivity.this) {
                            buttonClicked = false;
                        }
                        Toast.makeText(CallTipActivity.this, "挂断失败", Toast.LENGTH_SHORT).show();
                    } else {
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Gets VideoCallStatus updates under "data" from the monitor registered in onStart. The screen
     * stays open only while the guest status is "calling" and no end time is set; for example
     * "calling" with a non-empty end time still finishes. A null status is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler videoCallMonitorHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Bundle b = msg.getData();
            GetNotificationResult.VideoCallStatus status = b.getParcelable("data");
            if (status != null) {
                if (status.getGuestStatus().equals("calling") && (status.getEndTime() == null || status.getEndTime().isEmpty()))
                    return;  // 仍在呼叫中
                else {
                    ELog.i(TAG, "hide call tip activity  GuestStatus=" + status.getGuestStatus());
                    finish();
                }
            }
        }
    };

    /**
     * Same rule as the video monitor, applied to the meeting's main status instead of the guest
     * status.
     */
    @SuppressLint("HandlerLeak")
    private Handler meetingCallMonitorHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Bundle b = msg.getData();
            GetNotificationResult.MeetingCallStatus status = b.getParcelable("data");
            if (status != null) {
                if (status.getMainStatus().equals("calling") && (status.getEndTime() == null || status.getEndTime().isEmpty()))
                    return;  // 仍在呼叫中
                else {
                    ELog.i(TAG, "hide call tip activity  GuestStatus=" + status.getMainStatus());
                    finish();
                }
            }
        }
    };

    /**
     * initView must run before fillContent, which writes into the title view. When the extras are
     * invalid no click listeners are set, but onStart still schedules the timer and, since
     * callType is not the video type, registers the meeting monitor until the delayed finish.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置状态栏的透明属性
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_call_tip);
        initView();
        // Built here so the first onStart finds a task ready; later starts build their own after
        // onStop clears it.
        timerTask = getTimerTask();
        if (loadIntentExtras()) {
            fillContent();
            setEventListener();
        }
    }

    /**
     * The task first fires 60000 ms after each start and then every 20000 ms, so the countdown
     * restarts whenever the screen comes back. onStop cancels and nulls the task, and a cancelled
     * TimerTask cannot be scheduled again, so a fresh one is made here in that case. The monitor
     * choice uses the same callType test as onStop so the matching handler is removed.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (timerTask != null)
            timer.schedule(timerTask, 60000, 20000);
        else {
            timerTask = getTimerTask();
            timer.scheduleAtFixedRate(timerTask, 60000, 20000);
        }

        if (CALL_TYPE_VIDEO_CALL.equals(callType))
            StateMachine.getInstance().addMonitorOfVideoCallStatus(videoCallMonitorHandler, 0, false);
        else
            StateMachine.getInstance().addMonitorOfMeetingCallStatus(meetingCallMonitorHandler, 0, false);
    }

    /**
     * Undoes onStart and onResume: sound and vibration stop, the monitor chosen by the same
     * callType test is removed, and the task is cancelled and nulled so the next onStart schedules
     * a new one.
     */
    @Override
    protected void onStop() {
        stopAlarm();
        stopVibrate();
        if (CALL_TYPE_VIDEO_CALL.equals(callType))
            StateMachine.getInstance().removeMonitorOfVideoCallStatus(videoCallMonitorHandler);
        else
            StateMachine.getInstance().removeMonitorOfMeetingCallStatus(meetingCallMonitorHandler);

        if (timerTask != null)
            timerTask.cancel();
        timerTask = null;
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Ringing and vibration restart on each resume and only stop in onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startAlarm();
        startVibrate();
    }

    @Override
    protected void onDestroy() {
        // Clearing the serial makes any later hideVideoCallNotification call do nothing.
        super.onDestroy();
        Log.i("litao", "CallTipActivity onDestroy");
        callSerialNumber = null;
        EventBus.getDefault().post(new com.norrebex.cloudvideo.common.bean.Message<>()
                .setMsg_id(com.norrebex.cloudvideo.common.bean.Message.MsgId.CALL_VIDEO));
    }

    /**
     * The task only sends message 1 to handler, so the reject and finish run on the UI thread
     * rather than the timer thread.
     */
    private TimerTask getTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                android.os.Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
    }

    /**
     * Returns true and finishes only for an ACTION_HIDE_CALL_TIP intent whose serial matches the
     * current call, or any such intent when no call serial is held. A null or other action returns
     * false and leaves the screen open.
     */
    private boolean doExitCheck() {
        String action = this.getIntent().getAction();
        ELog.i(TAG, "onStart action " + action);
        if (action == null)
            return false;
        else if (action.equals(ACTION_HIDE_CALL_TIP)) {
            String serialNumber = this.getIntent().getStringExtra(CALL_SERIAL_NUMBER_KEY);
            if (callSerialNumber == null || serialNumber.equals(callSerialNumber)) {
                ELog.i(TAG, "hide video call tip");
                hideVideoCallNotification();
                finish();
                return true;
            }
        }
        return false;
    }


    private void initView() {
        callTitleTextView = (TextView) findViewById(R.id.callTitle);
        acceptButton = (ImageButton) findViewById(R.id.acceptButton);
        rejectButton = (ImageButton) findViewById(R.id.rejectButton);
    }

    /**
     * Returns true only when the type is one of the two known values and both host and serial are
     * present; the meeting title may be null. On false it shows a toast and finishes after a 2000
     * ms delay posted to a new Handler.
     */
    private boolean loadIntentExtras() {
        callType = getIntent().getStringExtra(CALL_TYPE_KEY);
        if (callType != null && callType.equals(CALL_TYPE_VIDEO_CALL)) {
            host = getIntent().getStringExtra(CALL_HOST_KEY);
            callSerialNumber = getIntent().getStringExtra(CALL_SERIAL_NUMBER_KEY);
            isStartFromBackground = getIntent().getBooleanExtra(START_ACTIVITY_FROM_BACKGROUND_KEY, false);
            ELog.i(TAG, "video call " + host + " " + callSerialNumber + " isStartFromBackground " + isStartFromBackground);
            if (host != null && callSerialNumber != null) {
                return true;
            }
        } else if (callType != null && callType.equals(CALL_TYPE_MEETING_CALL)) {
            host = getIntent().getStringExtra(CALL_HOST_KEY);
            callSerialNumber = getIntent().getStringExtra(CALL_SERIAL_NUMBER_KEY);
            meetingTitle = getIntent().getStringExtra(MEETING_TITLE_KEY);
            isStartFromBackground = getIntent().getBooleanExtra(START_ACTIVITY_FROM_BACKGROUND_KEY, false);
            ELog.i(TAG, "meting call " + host + " title " + meetingTitle + " " + callSerialNumber + " isStartFromBackground " + isStartFromBackground);
            if (host != null && callSerialNumber != null) {
                return true;
            }
        }
        Toast.makeText(this, "参数暂不支持", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
        return false;
    }

    /**
     * Called only after loadIntentExtras returned true, so callType is one of the two known values
     * here; the host name is put before a fixed invitation phrase.
     */
    private void fillContent() {
        if (callType.equals(CALL_TYPE_VIDEO_CALL))
            callTitleTextView.setText(host + "邀请你进行视频通话");
        else if (callType.equals(CALL_TYPE_MEETING_CALL))
            callTitleTextView.setText(host + "邀请你进行视频会议");
    }

    /**
     * Replaces the stored intent so later getIntent() reads, such as in doExitCheck, see the new
     * action and extras; the call fields loaded in onCreate are not reloaded, so the shown call
     * stays the same.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ELog.d(TAG, "onNewIntent " + intent);
        if (intent != null) {
            this.setIntent(intent);
        }
    }

    /**
     * Moves forward the first running task of this package whose base activity is not this
     * invitation screen, then stops searching. If no such task exists nothing happens.
     */
    private void bringAppToForeground() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String packageName = getPackageName();

        // 枚举所有运行的Task，将包含当前应用程序（主Activity）的Task切换到前台
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(9999);
        for (ActivityManager.RunningTaskInfo runningTask : runningTasks) {
            if (runningTask.baseActivity != null) {
                if (runningTask.baseActivity.getPackageName().equals(packageName) && !runningTask.baseActivity.getClassName().equals(CallTipActivity.class.getName())) {
                    am.moveTaskToFront(runningTask.id, 0);
                    break;
                }
            }
        }
    }

    /**
     * Used for both call types; the notification is found by serial, so nothing is hidden once the
     * serial is null.
     */
    private void hideVideoCallNotification() {
        if (callSerialNumber != null) {
            JPushNotificationManager.getInstance();
            JPushNotificationManager.hideVideoCallInviteNotification(this, callSerialNumber);
        }
    }


    /**
     * Both listeners test and set buttonClicked under the activity lock, so only the first tap on
     * either button sends a request until a failed result clears the flag. Accept keeps the screen
     * open until its result arrives, while reject finishes at once after starting the request.
     */
    private void setEventListener() {
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (CallTipActivity.this) {
                    if (buttonClicked) // 已经点击过了
                        return;
                    else
                        buttonClicked = true;
                }
                hideVideoCallNotification();
                if (callType != null) {
                    if (callType.equals(CALL_TYPE_VIDEO_CALL)) {
                        AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                            @Override
                            public BaseResult run() {
                                return CSMInteractive.getInstance().acceptVideoCall(AppConfig.getInstance(CallTipActivity.this).getUserGUID(), callSerialNumber);
                            }
                        }, INVOKE_TYPE_ACCEPT_VIDEO_CALL, asyncInvokeHandler);
                    } else if (callType.equals(CALL_TYPE_MEETING_CALL)) {
                        AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                            @Override
                            public BaseResult run() {
                                return CSMInteractive.getInstance().acceptMeeting(AppConfig.getInstance(CallTipActivity.this).getUserGUID(), callSerialNumber);
                            }
                        }, INVOKE_TYPE_ACCEPT_MEETING_CALL, asyncInvokeHandler);
                    }
                }
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (CallTipActivity.this) {
                    if (buttonClicked) // 已经点击过了
                        return;
                    else
                        buttonClicked = true;
                }
                hideVideoCallNotification();
                if (callType != null) {
                    if (callType.equals(CALL_TYPE_VIDEO_CALL)) {
                        AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                            @Override
                            public BaseResult run() {
                                return CSMInteractive.getInstance().rejectVideoCall(AppConfig.getInstance(CallTipActivity.this).getUserGUID(), callSerialNumber);
                            }
                        }, INVOKE_TYPE_REJECT_VIDEO_CALL, asyncInvokeHandler);
                    } else if (callType.equals(CALL_TYPE_MEETING_CALL)) {
                        AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                            @Override
                            public BaseResult run() {
                                return CSMInteractive.getInstance().rejectMeeting(AppConfig.getInstance(CallTipActivity.this).getUserGUID(), callSerialNumber);
                            }
                        }, INVOKE_TYPE_REJECT_MEETING_CALL, asyncInvokeHandler);
                    }
                }
                finish();
            }
        });
    }

    /**
     * Tries the user's default ringtone first and falls back to the bundled call_audio; if neither
     * can be created the screen stays silent. Exceptions from prepare and start are printed rather
     * than thrown, so a sound failure does not stop the invitation from showing. The player loops
     * until stopAlarm.
     */
    private void startAlarm() {
        mMediaPlayer = MediaPlayer.create(this, RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE));
        if (mMediaPlayer == null)
            mMediaPlayer = MediaPlayer.create(this, R.raw.call_audio);
        if (mMediaPlayer == null)
            return;

        mMediaPlayer.setLooping(true);
        try {
            mMediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * With repeat index 0 the pattern loops: wait 600 ms, vibrate 600 ms, again and again until
     * stopVibrate cancels it.
     */
    private void startVibrate() {
        Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        long[] pattern = {600, 600};
        vibrator.vibrate(pattern, 0);
    }

    private void stopVibrate() {
        Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        vibrator.cancel();
    }

    /**
     * The null check also covers the case where startAlarm found no sound, and setting null avoids
     * releasing the same player twice.
     */
    private void stopAlarm() {
        // The player is released here, since onResume's startAlarm creates a new one.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Volume keys adjust the music stream with the volume UI and a feedback sound, and are
     * consumed. Back is consumed with no action, so the screen can only close through accept,
     * reject, the timer or the call monitor. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: // 增大音量
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN: // 减小音量
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_BACK:

                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
