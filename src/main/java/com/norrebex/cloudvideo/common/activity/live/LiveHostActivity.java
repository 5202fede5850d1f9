/*
 * Runs the host side of a live broadcast: a full-screen camera preview whose stream is pushed to
 * the upload URL given in the launching intent. The AVStreamMux2TS stream object is rebuilt in
 * onResume and stopped in onPause and onDestroy. A two-second timer started in onCreate polls the
 * room's live status on each tick and sends a host heartbeat on every sixth tick. Both calls go
 * through AsyncInvokeAdapter and report to csInteractiveHandler, which updates the guest count or
 * shows the stop result. A touch toggles the toolbar, which hides itself after five seconds.
 */
package com.norrebex.cloudvideo.common.activity.live;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.aums.AUMSInteractive;
import com.norrebex.cloudvideo.csInteractive.aums.entity.live.GetLiveStatusResult;
import com.norrebex.media.AVStreamMux2TS;
import com.norrebex.util.ELog;

public class LiveHostActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LiveHostActivity";
    private TextView guestCountTextView;
    private TextView uploadStatusTextView;
    //摄像头，直播投屏
    private SurfaceView previewSurfaceView;
    //发送编码器
    private AVStreamMux2TS avMux = null;

    private LinearLayout toolBar;
    /**
     * Hides the toolbar when its delayed message arrives; toggleDismissTimer schedules that
     * message, and a touch that hides the toolbar cancels it. A null toolbar is ignored.
     */
    private Handler mDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                toolBar.setVisibility(View.GONE);
            } catch (NullPointerException ex) {
            }
        }
    };

    //切换摄像头
    private ImageView switchCameraImage;
    //开启或关闭麦克风
    private ImageView muteImage;
    /**
     * Current mute state; it outlives the muxer, so each new one started in startUpload can be set
     * to match.
     */
    private boolean mute;
    //结束直播
    private ImageView stopImage;
    //退出当前播放界面
    private ImageView exitImage;

    /**
     * Connection values from the intent: uploadUrl feeds the muxer, and the others are passed to
     * the server calls in sendStop, sendHeartBeat and updateLiveStatus.
     */
    private String uploadUrl;
    private String roomId;
    private String userId;
    private String password;
    private String ip;

    public static final String INTENT_KEY_UPLOAD_URL = "uploadUrl";
    public static final String INTENT_KEY_ROOM_ID = "roomId";
    public static final String INTENT_KEY_USER_ID = "userId";
    public static final String INTENT_KEY_PASSWORD = "password";
    public static final String INTENT_KEY_IP = "ip";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and fullscreen for the whole broadcast.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_live_host);
        // Intent values are read before the views, stream and timer that use them are set up.
        getIntentInfo();
        Log.w(TAG,"create");
        initView();
        hideBottomUIMenu();
        updateView();
        startTimer();

    }

    @Override
    protected void onPause() {
        super.onPause();
        stopUpload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startUpload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        stopUpload();
    }

    private void initView() {
        previewSurfaceView = (SurfaceView) findViewById(R.id.previewSurfaceView);
        guestCountTextView = (TextView) findViewById(R.id.guestCountTextView);
        uploadStatusTextView = (TextView) findViewById(R.id.uploadStatusTextView);
        toolBar = (LinearLayout) findViewById(R.id.toolBar);
        ELog.i(TAG,"toolBar" +toolBar );

        switchCameraImage = (ImageView) findViewById(R.id.switchCameraImage);
        muteImage = (ImageView) findViewById(R.id.muteImage);
        stopImage = (ImageView) findViewById(R.id.stopImage);
        exitImage = (ImageView) findViewById(R.id.exitImage);

        switchCameraImage.setOnClickListener(this);
        muteImage.setOnClickListener(this);
        stopImage.setOnClickListener(this);
        exitImage.setOnClickListener(this);
    }

    /**
     * Shows the guest count from the latest status reply, or clears the text while no reply has
     * arrived or the last reply was null.
     */
    private void updateView() {
        if(getLiveStatusResult==null) {
            guestCountTextView.setText("");
        }else {
            guestCountTextView.setText(getLiveStatusResult.getGuestCount() + "人正在参与");
        }
    }

    private void getIntentInfo() {
        uploadUrl = getIntent().getStringExtra(INTENT_KEY_UPLOAD_URL);
        roomId = getIntent().getStringExtra(INTENT_KEY_ROOM_ID);
        userId = getIntent().getStringExtra(INTENT_KEY_USER_ID);
        password = getIntent().getStringExtra(INTENT_KEY_PASSWORD);
        ip = getIntent().getStringExtra(INTENT_KEY_IP);
        // finish() only marks the activity to close; the rest of onCreate still runs.
        if(uploadUrl==null){
            Toast.makeText(this,"无效的上传地址",Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * On API 19 and later, adds immersive flags so the status and navigation bars stay hidden
     * until the user swipes; older versions only hide navigation.
     */
    protected void hideBottomUIMenu() {
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION         // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN               // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        this.getWindow().getDecorView().setSystemUiVisibility(flag);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switchCameraImage:
                if(avMux!=null){
                    avMux.switchCamera();
                }
                break;
            case R.id.exitImage:
                finish();
                break;
            // The stop request is sent before closing; its reply is handled in
            // csInteractiveHandler.
            case R.id.stopImage:
                sendStop();
                finish();
                break;
            case R.id.muteImage:
                // Mute can only change while a muxer exists; each tap flips the flag and swaps the
                // icon to match.
                if(avMux!=null) {
                    if (mute) {
                        avMux.setMute(false);
                        mute = false;
                        muteImage.setImageDrawable(getResources().getDrawable(R.drawable.sc_icon_voiceon));
                    } else {
                        avMux.setMute(true);
                        mute = true;
                        muteImage.setImageDrawable(getResources().getDrawable(R.drawable.sc_icon_voiceoff));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Restarts the five-second countdown, dropping any earlier pending hide so that only the
     * latest show counts.
     */
    private void toggleDismissTimer() {
        mDismissHandler.removeMessages(0);
        mDismissHandler.sendEmptyMessageDelayed(0, 5000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The mask strips the pointer index, leaving the plain action code.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        // Each finished touch toggles the toolbar; hiding it also cancels the pending auto-hide.
        if (action == MotionEvent.ACTION_UP) {
            if (toolBar.getVisibility() == View.VISIBLE) {
                toolBar.setVisibility(View.GONE);
                mDismissHandler.removeMessages(0);
            } else {
                toolBar.setVisibility(View.VISIBLE);
                toggleDismissTimer();
            }


        }
        return super.onTouchEvent(event);
    }

    /**
     * Stops any running muxer first so only one streams at a time. It then builds a new one on the
     * preview surface with a 1280 by 720 video size and the intent's upload URL, starts it and
     * shows the preview.
     */
    private void startUpload() {
        stopUpload();
        previewSurfaceView.setVisibility(View.GONE);

        avMux = new AVStreamMux2TS(this, previewSurfaceView);
        avMux.setVideoSize(1280, 720, 1000000, true);
        avMux.setMuxUrl(uploadUrl);
        avMux.init(true, true);
        avMux.start();
        // A new muxer starts with sound, so the host's mute is applied to it again.
        avMux.setMute(mute);
        previewSurfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the reference lets onClick see that no stream is running.
     */
    private void stopUpload() {
        if (avMux != null) {
            avMux.stop();
            avMux = null;
        }
    }

    public static final String INVOKE_TYPE_STOP_LIVE = "stopLive";

    private void sendStop(){

        AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return AUMSInteractive.getInstance().live.stopLive(userId,password,roomId,ip);
            }
        }, INVOKE_TYPE_STOP_LIVE, csInteractiveHandler);
    }
    public static final String INVOKE_TYPE_HEART_BEAT = "heartBeat";

    private void sendHeartBeat(){
        AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return AUMSInteractive.getInstance().live.hostKeepLive(userId,password,roomId,ip);
            }
        }, INVOKE_TYPE_HEART_BEAT, csInteractiveHandler);
    }

    private void updateLiveStatus(){
        AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return AUMSInteractive.getInstance().live.getLiveStatus(roomId,ip);
            }
        }, INVOKE_TYPE_GET_STATUS, csInteractiveHandler);
    }
    public static final String INVOKE_TYPE_GET_STATUS = "getStatus";

    /**
     * Handles server replies by invokeType. Heartbeat replies have no case and are ignored. A
     * status reply, even a null one, replaces getLiveStatusResult and refreshes the guest count.
     */
    private Handler csInteractiveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String invokeType = bundle.getString("invokeType");
            BaseResult result = bundle.getParcelable("result");
            switch (invokeType) {
                case INVOKE_TYPE_STOP_LIVE:
                    if(result!=null && result.getResult() == BaseResult.SUCCESS){
                        Toast.makeText(LiveHostActivity.this,"停止直播成功",Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(LiveHostActivity.this,"停止直播失败",Toast.LENGTH_LONG).show();
                    }
                    break;
                case INVOKE_TYPE_GET_STATUS:
                    getLiveStatusResult = (GetLiveStatusResult)result;
                    updateView();
                    break;
            }
        }
    };

    /**
     * Latest status reply, null until the first poll returns.
     */
    private GetLiveStatusResult getLiveStatusResult;

    private void startTimer() {
        timerHandler.sendEmptyMessageDelayed(0, 2000);
    }

    private void stopTimer() {
        timerHandler.removeMessages(0);
    }
    /**
     * Ticks left until the next heartbeat; starting at 0 means the first tick sends one.
     */
    private int heartBeatDelay=0;
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The next tick is queued first, so the loop keeps running until stopTimer removes it.
            timerHandler.sendEmptyMessageDelayed(0, 2000);
            // Trace: tick 1 moves 0 to -1, sends a heartbeat and resets to 5; ticks 2 to 6 count 4
            // down to 0; tick 7 reaches -1 and sends again. So heartbeats go out every six ticks,
            // twelve seconds apart, while the status poll runs on every tick.
            heartBeatDelay--;
            if(heartBeatDelay<0){
                sendHeartBeat();
                heartBeatDelay=5;
            }
            updateLiveStatus();
        }
    };


}
