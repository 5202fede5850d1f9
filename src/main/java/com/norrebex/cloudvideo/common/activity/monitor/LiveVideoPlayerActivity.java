/*
 * Plays a live camera stream full screen and adds talkback, pan-tilt control, alarm reporting and
 * screenshots on top of it. When the intent carries a "stbid" device GUID, ipcStartPlay asks the
 * server for a play URL and session. The reply arrives in asyncInvokeHandler, which starts
 * AVPlayer and a keep-alive loop that repeats every 10 seconds through timerHandler. Without that
 * GUID, the playUrl extra is played directly. Player callbacks post to handler to hide the loading
 * view or show retry, and autoHideToolBarHandler hides the toolbar 5 seconds after showToolBar
 * reveals it. Screenshots need the screen-capture consent requested in onCreate: a virtual display
 * mirrors the screen into an ImageReader, and SaveTask writes the latest frame to a file.
 */
package com.norrebex.cloudvideo.common.activity.monitor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.AsyncTaskCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aitangba.pickdatetime.DatePickDialog;
import com.aitangba.pickdatetime.OnSureListener;
import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.common.bean.StartVideoCallToken;
import com.norrebex.cloudvideo.common.view.CircleViewByImage;
import com.norrebex.cloudvideo.common.view.CommonPopupWindow;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMIpcStartPlayResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.StartTalkResult;
import com.norrebex.cloudvideo.csInteractive.dms.entity.UnBindDMSAccountResult;
import com.norrebex.cloudvideo.csInteractive.easynav.ENAVInteractive;
import com.norrebex.cloudvideo.util.BuildUtils;
import com.norrebex.cloudvideo.util.CameraTalk;
import com.norrebex.cloudvideo.util.CommonUtil;
import com.norrebex.cloudvideo.util.EvmProgress;
import com.norrebex.cloudvideo.util.FileUtil;
import com.norrebex.cloudvideo.util.NetSpeed;
import com.norrebex.cloudvideo.util.NetSpeedTimer;
import com.norrebex.cloudvideo.util.PackageConfig;
import com.norrebex.media.AVPlayer;
import com.norrebex.util.ELog;
import com.norrebex.util.RoundImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity is its own click listener for the toolbar buttons, the AVPlayer status listener,
 * the initializer for the alarm popup's views, and the Handler.Callback that receives net-speed
 * updates from NetSpeedTimer.
 */
public class LiveVideoPlayerActivity extends BaseActivity implements View.OnClickListener, AVPlayer.StatusListener, CommonPopupWindow.ViewInterface, Handler.Callback {
    private static final String         TAG                                 = "LiveVideoPlayerActivity";
    // 消息
    public static final String          INTENT_KEY_HOST_IDs                 = "hostUserId";
    public static final String          INTENT_KEY_VIDEO_DEVICE             = "deviceID";
    public static final String          INTENT_KEY_PLAY_URL                 = "playUrl";
    public static final String          INTENT_KEY_CONTROL_POWER            = "controlPower";
    public static final String          INTENT_KEY_FLAG                     = "actflag";
    /**
     * Message codes for the main-thread handler below; player callbacks post these instead of
     * touching views directly.
     */
    private static final int            HIDE_LOADING_TIP                    = 1;
    private static final int            LOAD_FAILED_TIP                     = 2;
    /**
     * Shares the value 1 with HIDE_LOADING_TIP, but it is only sent to timerHandler, so the two
     * never meet in one switch.
     */
    private static final int            KEEP_MESSAGE_ID                     = 1;
    /**
     * Milliseconds between a successful start or keep reply and the next keep-alive request.
     */
    private static final int            KEEP_PLAY_INTERVAL                  = 10000;
    /**
     * Request code for the screen-capture consent screen; onActivityResult only accepts results
     * carrying this code.
     */
    public static final int             REQUEST_MEDIA_PROJECTION            = 18;
    private CommonPopupWindow           popupWindow;
    
    /**
     * Compared in initView against one fixed value to pick the loading background; the comparison
     * is called on the literal, so a missing extra (null) does no harm.
     */
    private String                      actFlag                             = "";
    
    /**
     * Non-null selects the server-negotiated start path in onCreate, and also allows showToolBar
     * to show the talkback and alarm buttons.
     */
    private String                      deviceGUID;
    /**
     * Used as the play URL itself when there is no device GUID; otherwise it is sent to
     * ipcStartPlay and ptzCtrl to identify the stream.
     */
    private String                      playSn;
    /**
     * Only used to name the screenshot file and to record its path in AppConfig.
     */
    private String                      deviceID;
    /**
     * Set while SaveTask is saving a frame; showToolBar returns at once while it is true, so the
     * toolbar can't be toggled mid-capture.
     */
    private boolean                     isCapture                           = false;
    /**
     * From the intent; when true, the joystick for pan-tilt control is shown.
     */
    private boolean                     isControlPower                      = false;
    private ImageView                   iv_capture;
    private SurfaceView                 playerView;
    private RoundImageView              screenshot;
    private RoundImageView              ivJY;
    private RelativeLayout              llTalkBackDown;
    private EvmProgress                 myProgress;
    private RoundImageView              ivTalkBack;
    private ImageView                   ivTalking;
    private CircleViewByImage           circleViewByImage;
    // 喊话语音动画效果
    private AnimationDrawable           talkingAnimationDrawable;
    private ImageView                   loadingBackground;
    private TextView                    loadFailedTip;
    private ImageView                   retryImage;
    private ImageView                   exitButton;
    /**
     * Makes onUpdateVideoView post HIDE_LOADING_TIP only once per start; retry and landscape
     * restart set it back to true.
     */
    private boolean                     loadingIconShowing                  = true;
    private ImageView                   ivBJ;
    private ImageView                   ivGD;
    private ImageView                   ivZT, ivXS, ivJP;
    private TextView                    textSpeed;
    private long                        downloadedLength                    = 0;
    /**
     * Remembers whether the silent switch was already off when the talk button went down, so
     * release only turns it back on if this screen turned it off.
     */
    private Boolean                     isSwitchOff                         = false;
    private RoundImageView              liveVideoPlayerCallOn;                                                                                          // 视频通话
    
    // 报警异步调用
    private static final String         ASYNC_CREATE_ALARM                  = "CreateAlarmDetail";
    /**
     * Shared by start, keep and stop calls. Each new call overwrites it, and a response is
     * handled only if its serial matches the latest one, so an earlier call that is still pending
     * has its answer dropped.
     */
    private int                         asyncReportSerial;
    /**
     * Serial of the latest alarm call; only that call's reply shows a result toast.
     */
    private int                         asyncAlarmSerial;
    private static final String         ASYNC_INVOKE_TYPE_REPORT            = "report";
    
    // 视频播放异步调用
    private static final String         ASYNC_INVOKE_TYPE_StartPlay         = "starplay";
    private static final String         ASYNC_INVOKE_TYPE_KeepPlay          = "keepplay";
    private static final String         ASYNC_INVOKE_TYPE_StopPlay          = "stopplay";
    private static final String         ASYNC_INVOKE_TYPE_ipcPtzCtrl        = "asyncipcPtzCtrlSerial";
    private static final String         ASYNC_INVOKE_TYPE_startTalk         = "startTalk";
    private static final String         ASYNC_INVOKE_TYPE_stopTalk          = "stopTalk";
    /**
     * Serials for the other call types; the start-talk serial makes only the latest start-talk
     * reply act.
     */
    private int                         asyncipcPtzCtrlSerial;
    private int                         asyncReportStartTalkSerial;
    private int                         asyncReportStopTalkSerial;
    // 视频播放参数
    private String                      playUrl;
    /**
     * Session returned by a successful start-play reply and sent to keep, stop, startTalk and
     * stopTalk. The keep loop and ipcStopPlay skip their server call while it is null or empty,
     * and a successful stop reply sets it to "".
     */
    private String                      sessionId;
    /**
     * Stops startPlay from opening a second player; it is cleared only by stopPlay.
     */
    private boolean                     isPlaying                           = false;
    private AVPlayer                    player                              = null;
    
    // 视频通话
    private static final String         START_VIDEO_CALL_INVOKE_TYPE        = "startVideoCall";
    private int                         startVideoCallInvokeSerial;
    // 获取屏幕像素信息
    private int                         mScreenWidth;
    private int                         mScreenHeight;
    // 手机系统密度
    private int                         mScreenDensity;
    //ImageReader是Android提供的一个相对便捷的获取实时屏幕数据的类
    private ImageReader                 mImageReader;
    // 实例化MediaProjection
    private MediaProjection             mMediaProjection;
    /**
     * Created on the first screenshot once consent exists; the projection stays null until
     * onActivityResult receives consent, and the ImageReader holds up to 5 frames.
     */
    private VirtualDisplay              mVirtualDisplay;
    private MediaProjectionManager      mMediaProjectionManager;
    /**
     * Rebuilt on each successful start-talk reply; the push-to-talk and close handlers call it
     * directly.
     */
    private CameraTalk                  cameraTalk;
    private NetSpeedTimer               mNetSpeedTimer;
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
    /**
     * requestWindowFeature has to run before content is added, so it comes ahead of super and
     * setContentView. initView must run before showToolBar, which reads the view fields it fills.
     * The consent screen for screen capture is launched as soon as the activity opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 隐藏窗口title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 设定屏幕常亮,避免屏幕自动关屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 隐藏手机系统顶部导航栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 初始化界面
        setContentView(R.layout.activity_live_video_player);
        // 初始化数据
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        playSn = getIntent().getStringExtra(INTENT_KEY_PLAY_URL);
        deviceID = getIntent().getStringExtra(INTENT_KEY_VIDEO_DEVICE);
        deviceGUID = getIntent().getStringExtra("stbid");
        isControlPower = getIntent().getBooleanExtra(INTENT_KEY_CONTROL_POWER, false);
        actFlag = getIntent().getStringExtra(INTENT_KEY_FLAG);
        //初始化view
        initView();
        
        showToolBar();
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenDensity = metrics.densityDpi;
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        // RGBA_8888 frames with room for 5 buffered images; SaveTask closes each image it takes so
        // slots are freed.
        mImageReader =
            ImageReader.newInstance(mScreenWidth, mScreenHeight, PixelFormat.RGBA_8888, 5);
        requestCapturePermission();
        setSystemUiVisibility();
  
        // Asks for storage permission from API 23 onward so screenshots can be written; if it is
        // refused, SaveTask's file creation fails and shows a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                //申请WRITE_EXTERNAL_STORAGE权限
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},123342);
            }

        }

        // With a device GUID the play URL comes from the server reply; otherwise the URL extra is
        // played at once.
        if (deviceGUID != null) {
            ipcStartPlay();
        } else {
            playUrl = playSn;
            startPlay();
        }
    }
    // 初始化一些参数
    private void initView() {
        //设置SurfaceView透明
        playerView = (SurfaceView)findViewById(R.id.playerSurface);
        // Finds every view, wires the listeners, and chooses which controls and background appear.
        // The SurfaceView is placed on top of the window so the stream draws over the layout;
        // startPlay then makes its surface transparent.
        playerView.setZOrderOnTop(true);
        playerView.setZOrderMediaOverlay(true);
        
        textSpeed = (TextView)findViewById(R.id.textspeed);
        exitButton = (ImageView)findViewById(R.id.exitImage);
        screenshot = (RoundImageView)findViewById(R.id.screenshot);
        
        ivJY = (RoundImageView)findViewById(R.id.iv_jy);
        
        liveVideoPlayerCallOn = (RoundImageView)findViewById(R.id.liveVideoPlayerCallOn);
        // Video call button: ends the local audio upload and the server talk session, closes this
        // screen, then sends the call request for deviceGUID, whose reply is handled under
        // START_VIDEO_CALL_INVOKE_TYPE.
        liveVideoPlayerCallOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraTalk != null) {
                    cameraTalk.stop();
                }
                stopTalk();
                finish();
                startVideoCall(deviceGUID);
            }
        });
        
        // Its visibility doubles as the "talk in progress" state that showToolBar checks before
        // hiding anything.
        llTalkBackDown = (RelativeLayout)findViewById(R.id.ll_talk_back_down);
        myProgress = (EvmProgress)findViewById(R.id.my_progress);
        // The progress view starts visible; while it is, showToolBar shows only the exit button.
        myProgress.setVisibility(View.VISIBLE);
        
        ivBJ = (ImageView)findViewById(R.id.iv_yjbj);
        ivTalkBack = (RoundImageView)findViewById(R.id.iv_talk_back);//对讲按钮
        ivTalking = (ImageView)findViewById(R.id.iv_talking);//麦克风声音大小波纹
        // Shows progress until the start-talk reply or the CameraTalk start callback hides it.
        ivTalkBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myProgress.setVisibility(View.VISIBLE);
                startTalk();
            }
        });
        
        // Push-to-talk. Pressing unmutes the microphone, starts the wave animation and turns the
        // silent switch off unless it was already off. Releasing or cancelling mutes again and
        // stops the animation. Returning false lets the view keep its normal touch handling.
        findViewById(R.id.talk_back_speak).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("tester", "event.getAction()=" + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i("tester", "按下准备说话");
                        ivTalking.setVisibility(View.VISIBLE);
                        if (talkingAnimationDrawable == null) {
                            // The animation is taken from the image view once and reused on later
                            // presses.
                            talkingAnimationDrawable = (AnimationDrawable)ivTalking.getDrawable();
                        }
                        talkingAnimationDrawable.start();
                        isSwitchOff = BuildUtils.isSwitchOff(LiveVideoPlayerActivity.this);
                        if (!isSwitchOff) {
                            BuildUtils.silentSwitchOff(LiveVideoPlayerActivity.this);
                        }
                        cameraTalk.mute(false);
                        isTalking = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        Log.i("tester", "松开说话完毕");
                        ivTalking.setVisibility(View.GONE);
                        if (!isSwitchOff) {
                            // The silent switch is restored 1.5 s after release only if no new
                            // press came in. For example, release at 2.0 s and press again at 2.5
                            // s: at 3.5 s isTalking is true, so the switch stays off.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isTalking) {
                                        BuildUtils.silentSwitchOn(LiveVideoPlayerActivity.this);
                                    }
                                }
                            }, 1500);
                        }
                        cameraTalk.mute(true);
                        isTalking = false;
                        if (talkingAnimationDrawable != null) {
                            talkingAnimationDrawable.stop();
                        }
                        break;
                }
                return false;
            }
        });

        // Closing the talk panel hides it first, so the showToolBar call that follows is no longer
        // blocked by the talk check and can bring the toolbar back.
        findViewById(R.id.talk_back_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llTalkBackDown.setVisibility(View.GONE);
                liveVideoPlayerCallOn.setVisibility(View.GONE);
                showToolBar();
                cameraTalk.stop();
                stopTalk();
            }
        });
        // 屏幕截图
        iv_capture = (ImageView)findViewById(R.id.iv_capture);
        //摇杆控制摄像头
        circleViewByImage = (CircleViewByImage)findViewById(R.id.joystick_view);
        // The joystick only appears when the intent granted control power.
        if (isControlPower) {
            circleViewByImage.setVisibility(View.VISIBLE);
        }
        loadingBackground = (ImageView)findViewById(R.id.loadingBackground);
        // When the package check passes, the flag value decides: any flag other than the literal
        // gets bg_kjb, and that literal keeps the layout's own background. When the check fails,
        // the monitor background is used.
        if (new PackageConfig(MainApp.mPackageNanme).getPackageInVersion()) {
            if (!"平安监控".equals(actFlag)) {
                loadingBackground.setBackgroundResource(R.drawable.bg_kjb);
            }
        } else {
            loadingBackground.setBackgroundResource(R.drawable.monitor_player_background);
        }
        retryImage = (ImageView)findViewById(R.id.retryImage);
        loadFailedTip = (TextView)findViewById(R.id.loadFailedTip);
        circleViewByImage.setCallback(callback);
        //要实现ACTION_UP需要长按
        circleViewByImage.setLongClickable(true);
        //摇杆监听如果处于活动状态就cancel隐藏TooBar的消息
        circleViewByImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        autoHideToolBarHandler.sendEmptyMessageDelayed(0, 5000);
                        Log.i("tester", "ACTION_UP");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        autoHideToolBarHandler.removeMessages(0);
                        Log.i("tester", "ACTION_MOVE");
                        break;
                }
                return false;
            }
        });

        // These five views are handled by onClick below; the talk and call buttons have their own
        // listeners.
        exitButton.setOnClickListener(this);
        screenshot.setOnClickListener(this);
        retryImage.setOnClickListener(this);
        ivJY.setOnClickListener(this);
        ivBJ.setOnClickListener(this);
    }
    //隐藏状态栏和虚拟按键
    protected void hideBottomUIMenu() {
        // From KitKat on, hides both bars with non-sticky immersive flags and lays content out
        // under them; earlier versions only hide the navigation bar.
        int uiOptions = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("tester", "onPause");
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("tester", "onRestart");
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            stopPlay();
            startPlay();
            myProgress.setVisibility(View.VISIBLE);
            loadingBackground.setVisibility(View.VISIBLE);
            loadingIconShowing = true;
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        stopPlay();
        Log.i("tester", "onStop");
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("tester", "onResume");
    }
    // 开始播放
    private void startPlay() {
        // The surface callback hands the new surface to the player. Hiding the SurfaceView,
        // changing its format and showing it again makes its surface be created again, so
        // surfaceCreated fires after the player exists. Net speed is sampled after 1 s and then
        // every 2 s, and handleMessage below shows it.
        if (isPlaying) {
            return;
        }
        // The player gets the current playUrl, zero-latency mode with argument 0, and this
        // activity as its status listener, and it is marked playing before the surface setup.
        player = AVPlayer.getInstance();
        player.setPlayUrl(playUrl);
        Log.i("tester", "live Video playUrl=" + playUrl);
        player.setZeroLatency(0);
        player.setStatusListener(this);
        player.startPlay();
        isPlaying = true;
        //用于显示网络状态
        Handler mHandler = new Handler(this);
        //创建网络监听对象
        // A restart (retry, landscape restart) replaces the timer, so the previous one is stopped.
        if (mNetSpeedTimer != null) {
            mNetSpeedTimer.stopSpeedTimer();
        }
        mNetSpeedTimer = new NetSpeedTimer(this, new NetSpeed(), mHandler).setDelayTime(1000).setPeriodTime(2000);
        //开启网络监听，刷新频率2s
        mNetSpeedTimer.startSpeedTimer();
        playerView.getHolder().addCallback(playCallback);
        //先将surfaceview隐藏
        playerView.setVisibility(View.GONE);
        //设置透明度（先隐藏再设置，设置后再显示）
        playerView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        //显示surfaceview
        playerView.setVisibility(View.VISIBLE);
    }
    /**
     * 停止播放
     */
    private void stopPlay() {
        // Safe to call more than once: with no player it does nothing, and isPlaying is only
        // cleared together with the player.
        if (player != null) {
            player.stopPlay();
            player = null;
            isPlaying = false;
        }
    }
    @Override
    public int onStartSuccess() {
        ELog.i(TAG, "onStartSuccess");
        return 0;
    }
    public int openStreamOK() {
        ELog.d(TAG, "openStreamOK message is received");
        return 0;
    }
    @Override
    public int onStartFail() {
        ELog.i(TAG, "onStartFail");
        handler.sendEmptyMessage(LOAD_FAILED_TIP);
        return 0;
    }
    // 画面更新时隐藏加载动画
    @Override
    public int onUpdateVideoView(long downloadFileLength) {
        // Called for each update; the flag makes sure the hide message is posted only for the
        // first one after a start.
        downloadedLength = downloadFileLength;
        if (loadingIconShowing) {
            handler.sendEmptyMessageDelayed(HIDE_LOADING_TIP, 0);
            loadingIconShowing = false;
        }
        return 0;
    }
    /**
     * Formats epoch milliseconds in the default time zone, for example 0 in UTC gives "1970-01-01
     * 00:00:00".
     */
    public static String getDateToString(long time) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(d);
    }
    
    @Override
    public int onCustomMessage(int messageType) {
        if (null != player) {
            // 播放结束消息
            if (AVPlayer.MESSAGE_END_OF_STREAM == messageType) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BuildUtils.setToast(LiveVideoPlayerActivity.this, "视频播放结束");
                        finish();
                    }
                });
            }
        }
        return 0;
    }
    
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onDestroy() {
        if(mNetSpeedTimer != null) {
            mNetSpeedTimer.stopSpeedTimer();
        }
        super.onDestroy();
        Log.i("tester", "onDestroy");
        ipcStopPlay();
        stopVirtual();
        tearDownMediaProjection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_xs:
                showDatePickDialog(1, 2, 4, 8, 16);
                break;
            case R.id.iv_jy:
                AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (currentVolume == 0) {
                    BuildUtils.silentSwitchOn(this);
                    ivJY.setImageResource(R.drawable.icon_jxsy1);
                } else {
                    BuildUtils.silentSwitchOff(this);
                    ivJY.setImageResource(R.drawable.back_icon_jy1);
                }
                break;
            case R.id.screenshot://获取截图
                showToolBar();
                startScreenShot();
                break;
            // Retry fully recreates the player and puts back the loading state, so the next frame
            // hides the loading views again.
            case R.id.retryImage:
                stopPlay();
                startPlay();
                myProgress.setVisibility(View.VISIBLE);
                loadingBackground.setVisibility(View.VISIBLE);
                retryImage.setVisibility(View.GONE);
                loadFailedTip.setVisibility(View.GONE);
                loadingIconShowing = true;
                break;
            // Exit sends the server stop, if a session exists, and finishes.
            case R.id.exitImage:
                ipcStopPlay();
                break;
            // Hides the toolbar at once, then builds and shows the full-screen alarm popup only
            // when none is showing. getChildView wires its buttons, and fullscreen flags are set
            // again after it appears.
            case R.id.iv_yjbj:
                autoHideToolBarHandler.sendEmptyMessage(0);
                if (popupWindow == null || !popupWindow.isShowing()) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View view = inflater.inflate(R.layout.pop_bj, null);
                    CommonUtil.measureWidthAndHeight(view);
                    popupWindow = new CommonPopupWindow.Builder(this).
                        setView(R.layout.pop_bj).
                            setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).
                            setViewOnclickListener(this).
                            create();
                    popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    popupWindow.showAtLocation((View) this.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
                    setSystemUiVisibility();
                }
                break;
        }
    }
    /**
     * API 19 and above get fullscreen, hidden navigation and sticky immersive mode. Any exception
     * is only logged, so a failure leaves the bars as they are.
     */
    private void setSystemUiVisibility() {
        /**隐藏虚拟按键，并且全屏*/
        try {
            if (Build.VERSION.SDK_INT < 19) { // lower api
                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.GONE);
            } else if (Build.VERSION.SDK_INT >= 19) {
                //for new api versions.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }
        } catch (Exception e) {
            ELog.i(TAG, "隐藏4.0以上系统下面的3按个虚拟按键 失败" + e.getMessage());
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK)== MotionEvent.ACTION_UP) {
            if (loadFailedTip.getVisibility() != View.VISIBLE) {
                showToolBar();
            }
        }
        return true;
    }
    
    /**
     * Toggles the toolbar. It does nothing during capture. It always cancels the pending
     * auto-hide, even when it then returns early because a talk is active. The hide branch leaves
     * the alarm button visible. The show branch shows the exit button, schedules a hide in 5 s
     * and, while loading, stops there.
     */
    private void showToolBar() {
        if (isCapture) {
            return;
        }
        autoHideToolBarHandler.removeMessages(0);
        if (llTalkBackDown.getVisibility() == View.VISIBLE) { // 如果正在对讲即使有消息出现，也不隐藏
            return;
        }
        if (exitButton.getVisibility() == View.VISIBLE) {
            exitButton.setVisibility(View.GONE);
            ivTalkBack.setVisibility(View.GONE);
            screenshot.setVisibility(View.GONE);
            ivJY.setVisibility(View.GONE);
            liveVideoPlayerCallOn.setVisibility(View.GONE);
            ivBJ.setVisibility(View.VISIBLE);
            circleViewByImage.setVisibility(View.GONE);
        } else {
            exitButton.setVisibility(View.VISIBLE);
            autoHideToolBarHandler.sendEmptyMessageDelayed(0, 5000);
            if (myProgress.getVisibility() == View.VISIBLE) {
                return;
            }
            // Talkback and alarm buttons only appear on the server-negotiated path.
            if (deviceGUID != null) { // 外部摄像头
                ivTalkBack.setVisibility(View.VISIBLE);
                ivBJ.setVisibility(View.VISIBLE);
            }
            llTalkBackDown.setVisibility(View.GONE);
            liveVideoPlayerCallOn.setVisibility(View.GONE);
            screenshot.setVisibility(View.VISIBLE);//截屏
            // The mute icon reflects the current music volume: 0 shows the muted icon, anything
            // else shows the sound icon.
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (currentVolume == 0) { //当前音量为0 状态
                    ivJY.setImageResource(R.drawable.back_icon_jy1);
                } else {
                    ivJY.setImageResource(R.drawable.icon_jxsy1);
                }
            ivJY.setVisibility(View.VISIBLE);
            // A single hard-coded device GUID never gets the talk, screenshot or mute buttons.
            if(deviceGUID != null && deviceGUID.equals("51010100005049")){ // 该摄像头不显示对讲、截屏和静音按钮
                ivTalkBack.setVisibility(View.GONE);
                screenshot.setVisibility(View.GONE);//截屏
                ivJY.setVisibility(View.GONE);
            }
            if (isControlPower) {
                circleViewByImage.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Wires the alarm popup. Return only dismisses it. Each alarm button shows a toast, sends
     * createAlarmDetail with its own type code string, and dismisses the popup; the reply toast
     * comes later from asyncInvokeHandler.
     */
    @Override
    public void getChildView(View view, int layoutResId) {
        if (layoutResId == R.layout.pop_bj) {
            view.findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            view.findViewById(R.id.iv_hz).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(LiveVideoPlayerActivity.this, "火灾报警", Toast.LENGTH_SHORT).show();
                    createAlarmDetail("1");
                    popupWindow.dismiss();
                }
            });

            view.findViewById(R.id.iv_dq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(LiveVideoPlayerActivity.this, "强盗报警", Toast.LENGTH_SHORT).show();
                    createAlarmDetail("2");
                    popupWindow.dismiss();
                }
            });
            view.findViewById(R.id.iv_grqz).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(LiveVideoPlayerActivity.this, "广电服务", Toast.LENGTH_SHORT).show();
                    createAlarmDetail("8");
                    popupWindow.dismiss();
                }
            });
            view.findViewById(R.id.iv_ch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(LiveVideoPlayerActivity.this, "车祸报警", Toast.LENGTH_SHORT).show();
                    createAlarmDetail("3");
                    popupWindow.dismiss();
                }
            });
            view.findViewById(R.id.iv_jj).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(LiveVideoPlayerActivity.this, "急救报警", Toast.LENGTH_SHORT).show();
                    createAlarmDetail("6");
                    popupWindow.dismiss();
                }
            });
        }
    }

    // 日期时间选择框
    private void showDatePickDialog(int... types) {
        // Start, current and end are all "now", so the picker's range is one instant. The chosen
        // fields come from types, and confirming toasts the value formatted as "MM-dd HH:mm".
        Calendar currentDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        new DatePickDialog.Builder()
            .setTypes(types)
            .setCurrentDate(currentDate.getTime())
            .setStartDate(startDate.getTime())
            .setEndDate(endDate.getTime())
            .setOnSureListener(new OnSureListener() {
                @Override
                public void onSure(Date date) {
                    String message = new SimpleDateFormat("MM-dd HH:mm").format(date);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            }).show(this);
    }

    /**
     * Runs for message 0, sent either delayed by 5 s or at once. It removes any other queued hide
     * and hides the toolbar buttons, but leaves the alarm button visible and the talk panel
     * untouched.
     */
    private Handler autoHideToolBarHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            autoHideToolBarHandler.removeMessages(0);
            exitButton.setVisibility(View.GONE);
            ivTalkBack.setVisibility(View.GONE);
            screenshot.setVisibility(View.GONE);
            ivJY.setVisibility(View.GONE);
            ivBJ.setVisibility(View.VISIBLE);
            circleViewByImage.setVisibility(View.GONE);
        }
    };
    /**
     * Built with the default constructor during field setup on the main thread, so posts from
     * player threads land on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // First frame: the stream is visible, so the background and spinner go away.
                case HIDE_LOADING_TIP:// 显示正常
                    loadingBackground.setVisibility(View.GONE);
                    myProgress.setVisibility(View.GONE);
                    break;
                // Start failed: auto-hide is cancelled so the retry, tip and exit controls stay on
                // screen while talk and screenshot are hidden.
                case LOAD_FAILED_TIP:// 显示失败
                    autoHideToolBarHandler.removeMessages(0);
                    myProgress.setVisibility(View.GONE);
                    loadingBackground.setVisibility(View.VISIBLE);
                    retryImage.setVisibility(View.VISIBLE);
                    loadFailedTip.setVisibility(View.VISIBLE);
                    exitButton.setVisibility(View.VISIBLE);
                    ivTalkBack.setVisibility(View.GONE);
                    screenshot.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Keep-alive tick: sends a keep request only while a session exists. The next tick is
     * scheduled only by a successful, current keep reply, so one failed or stale reply ends the
     * loop.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if ((message.what == KEEP_MESSAGE_ID) && (null != sessionId) && (sessionId.length() > 0)) {
                ipcKeepPlay(sessionId);
            }
        }
    };
    /**
     * True between gestures; a direction callback sends one PTZ command and sets it false, and
     * actionUp sends "stop" and resets it. This turns repeated move callbacks into a single
     * command per drag.
     */
    private Boolean isCircleViewActionUp = true;
    /**
     * Set on press and cleared on release; the delayed silent-switch restore reads it to detect a
     * new press.
     */
    private boolean isTalking = false;
    /**
     * Gives the player the surface when it is created or changed and clears it on destroy; with no
     * player, for example after stopPlay, each event is ignored.
     */
    private SurfaceHolder.Callback playCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (null != player) {
                player.setVideoSurface(holder.getSurface());
            }
        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            ELog.d(TAG, "playback surfaceChanned is called");
            if (null != player) {
                player.setVideoSurface(holder.getSurface());
            }
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (null != player) {
                player.setVideoSurface(null);
            }
            ELog.d(TAG, "playback surfaceDestroy is called");
        }
    };
    /**
     * Receives every AsyncInvokeAdapter reply as a Bundle holding "invokeType", "serial" and
     * "result". Each case first checks that the serial is the latest one for its call and that the
     * result type is right, so replies to superseded calls are dropped.
     */
    @SuppressLint("HandlerLeak")
    private Handler asyncInvokeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String invokeType = bundle.getString("invokeType");
            int serial = bundle.getInt("serial");
            BaseResult result = bundle.getParcelable("result");
            switch (invokeType) {
                case START_VIDEO_CALL_INVOKE_TYPE:
                    // Any nonzero result from the video call request shows a busy toast.
                    if ((startVideoCallInvokeSerial == serial) && (result instanceof StartVideoCallToken)) {
                        if (0 != result.getResult()) {
                            Toast.makeText(LiveVideoPlayerActivity.this, "对方正在通话中，请稍后再拨", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case ASYNC_CREATE_ALARM:
                    break;
                case ASYNC_INVOKE_TYPE_StartPlay:
                    if ((serial == asyncReportSerial) && (result instanceof CSMIpcStartPlayResult)) {
                        CSMIpcStartPlayResult startResult = (CSMIpcStartPlayResult)result;
                        if (null != startResult) {
                            // Success stores the URL and session, starts the player and schedules
                            // the first keep-alive 10 s later. Failure hides the spinner, shows
                            // the background and toolbar, and picks the toast from the error kind:
                            // offline, busy or generic.
                            if (0 == startResult.getResult()) {
                                playUrl = startResult.getPlayUrl();
                                sessionId = startResult.getSessionId();
                                startPlay();
                                //启动定时器
                                timerHandler.sendEmptyMessageDelayed(KEEP_MESSAGE_ID, KEEP_PLAY_INTERVAL);
                            }else {
                                myProgress.setVisibility(View.GONE);
                                loadingBackground.setVisibility(View.VISIBLE);
                                showToolBar();
                                if (startResult.isErrorDeviceOffLine()) {
                                    BuildUtils.setToast(LiveVideoPlayerActivity.this, "摄像头不在线，请查看连接");
                                } else if (startResult.isErrorDeviceBusy()) {
                                    BuildUtils.setToast(LiveVideoPlayerActivity.this, "设备繁忙，请稍后再试");
                                } else {
                                    BuildUtils.setToast(LiveVideoPlayerActivity.this, "视频播放失败");
                                }
                            }
                        }else {
                            BuildUtils.setToast(LiveVideoPlayerActivity.this, "连接服务器失败");
                        }
                    }
                    break;
                case ASYNC_INVOKE_TYPE_ipcPtzCtrl:
                    break;
                // Shares asyncReportSerial with start and stop, so any newer one of those calls
                // makes this reply stale.
                case ASYNC_INVOKE_TYPE_KeepPlay:
                    if ((serial == asyncReportSerial) && (result instanceof BaseResult)) {
                        if (null != result) {
                            if (0 == result.getResult()) {
                                //启动定时器
                                timerHandler.sendEmptyMessageDelayed(KEEP_MESSAGE_ID, KEEP_PLAY_INTERVAL);
                            }
                        }else {
                            BuildUtils.setToast(LiveVideoPlayerActivity.this, "连接服务器失败");
                        }
                    }
                    break;
                case ASYNC_INVOKE_TYPE_StopPlay:
                    if ((serial == asyncReportSerial) && (result instanceof BaseResult)) {
                        if (null != result) {
                            // Clearing the session stops later keep ticks and makes further
                            // ipcStopPlay calls skip the server.
                            if (0 == result.getResult()) {
                                sessionId = "";
                            }
                        }else {
                            BuildUtils.setToast(LiveVideoPlayerActivity.this, "连接服务器失败");
                        }
                    }
                    break;
                case ASYNC_INVOKE_TYPE_REPORT:
                    // Alarm replies are matched with their own serial, so they never collide with
                    // the play calls.
                    if ((serial == asyncAlarmSerial) && (result instanceof UnBindDMSAccountResult)) {
                        UnBindDMSAccountResult report = (UnBindDMSAccountResult)result;
                        if (null != report) {
                            if (0 == report.getResult()) {
                                BuildUtils.setToast(LiveVideoPlayerActivity.this, "报警成功");
                            }else {
                                BuildUtils.setToast(LiveVideoPlayerActivity.this, "报警数据失败");
                            }
                        }else {
                            BuildUtils.setToast(LiveVideoPlayerActivity.this, "连接服务器失败");
                        }
                    }
                    break;
                case ASYNC_INVOKE_TYPE_startTalk:
                    if ((serial == asyncReportStartTalkSerial) && (result instanceof StartTalkResult)) {
                        startTalkResult = (StartTalkResult)result;
                        if (startTalkResult.getResult() == BaseResult.SUCCESS) {
                            // If microphone permission is missing, the permission is requested and
                            // this branch returns without creating a talk; the server talk session
                            // is left open.
                            if (ContextCompat.checkSelfPermission(LiveVideoPlayerActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                                myProgress.setVisibility(View.GONE);
                                ActivityCompat.requestPermissions(LiveVideoPlayerActivity.this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 0);
                                setSystemUiVisibility();
                                return;
                            }
                            String split = startTalkResult.getUploadUrl().split(":\\/\\/")[1];
                            String[] s = split.split(":");
                            String uploadUrl = startTalkResult.getUploadUrl();
                            int i1 = startTalkResult.getUploadUrl().lastIndexOf('/');
                            if (i1 > 0) {
                                uploadUrl.substring(i1 + 1);
                            }
                            // Any earlier talk is stopped before it is replaced, so only one
                            // upload is ever running.
                            if (null != cameraTalk) {
                                cameraTalk.stop();
                                cameraTalk = null;
                            }
                            // The new talk starts muted and only sends audio while the
                            // push-to-talk button is held.
                            cameraTalk = new CameraTalk(s[0], Integer.parseInt(s[1]), 3, startTalkResult.getUploadSessionId(), LiveVideoPlayerActivity.this);
                            cameraTalk.mute(true);
                            cameraTalk.setStatusListener(new CameraTalk.StatusListener() {
                                @Override
                                public void onStartSuccess(final CameraTalk cameraTalk) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            llTalkBackDown.setVisibility(View.VISIBLE);
                                            liveVideoPlayerCallOn.setVisibility(View.VISIBLE);
                                            myProgress.setVisibility(View.GONE);
                                        }
                                    });
                                    autoHideToolBarHandler.sendEmptyMessage(0);
                                }
                                @Override
                                public void onStartFail(CameraTalk cameraTalk) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            myProgress.setVisibility(View.GONE);
                                        }
                                    });
                                }
                                @Override
                                public void onTransportFail(CameraTalk cameraTalk) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            myProgress.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            });
                            cameraTalk.start();
                        }else {
                            myProgress.setVisibility(View.GONE);
                            BuildUtils.setToast(LiveVideoPlayerActivity.this, "开启会话失败");
                        }
                    }
                    break;
                case ASYNC_INVOKE_TYPE_stopTalk:
                    // Not serial-checked: any successful stop clears startTalkResult, which makes
                    // later stopTalk calls do nothing.
                    if (result instanceof BaseResult) {
                        if (0 == result.getResult()) {
                            startTalkResult = null;
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Non-null means the server accepted a talk that hasn't been stopped; stopTalk only contacts
     * the server while it is set.
     */
    StartTalkResult startTalkResult;
    /**
     * Joystick directions map to PTZ commands "up", "down", "left" and "right", each sent once per
     * gesture. Center moves and clicks only cancel the auto-hide, and actionUp sends "stop" and
     * schedules the hide again.
     */
    private CircleViewByImage.ActionCallback callback = new CircleViewByImage.ActionCallback() {

        @Override
        public void forwardMove() {
            autoHideToolBarHandler.removeMessages(0);
            if (isCircleViewActionUp) {
                ipcPtzCtrl("up");
                Log.i("CircleViewByImage", "----up");
                isCircleViewActionUp = false;
            }
        }

        @Override
        public void backMove() {
            autoHideToolBarHandler.removeMessages(0);
            if (isCircleViewActionUp) {
                ipcPtzCtrl("down");
                Log.i("CircleViewByImage", "----down");
                isCircleViewActionUp = false;
            }
        }

        @Override
        public void leftMove() {
            autoHideToolBarHandler.removeMessages(0);
            if (isCircleViewActionUp) {
                ipcPtzCtrl("left");
                isCircleViewActionUp = false;
                Log.i("CircleViewByImage", "----left");
            }
        }

        @Override
        public void rightMove() {
            autoHideToolBarHandler.removeMessages(0);
            if (isCircleViewActionUp) {
                ipcPtzCtrl("right");
                Log.i("CircleViewByImage", "----right");
                isCircleViewActionUp = false;
            }
        }

        @Override
        public void centerMove() {
            autoHideToolBarHandler.removeMessages(0);
            Log.i("CircleViewByImage", "----centerMove");
        }

        @Override
        public void centerClick() {
            autoHideToolBarHandler.removeMessages(0);
            Log.i("CircleViewByImage", "----centerClick");
        }

        @Override
        public void actionUp() {
            ipcPtzCtrl("stop");
            isCircleViewActionUp = true;
            Log.i("CircleViewByImage", "----actionUp");
            autoHideToolBarHandler.sendEmptyMessageDelayed(0, 5000);
        }
    };
    
    // 创建报警异步调用
    private void createAlarmDetail(final String alarmType) {
        // Runs the alarm call in the background with the user GUID, the type code and deviceGUID;
        // the returned serial is kept so only this call's reply shows a toast.
        asyncAlarmSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return ENAVInteractive.getInstance().CreateAlarmDetail(AppConfig.getInstance(LiveVideoPlayerActivity.this).getUserGUID(), alarmType, deviceGUID);
            }
        }, ASYNC_INVOKE_TYPE_REPORT, asyncInvokeHandler);
    }
    
    // 呼叫用户接口
    private void startVideoCall(final String curId) {
        // The reply goes to asyncInvokeHandler, which only reacts to a nonzero result.
        startVideoCallInvokeSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance().startVideoCall(AppConfig.getInstance(LiveVideoPlayerActivity.this).getUserGUID(), curId, "1", null);
            }
        }, START_VIDEO_CALL_INVOKE_TYPE, asyncInvokeHandler);
    }
    // 视频流异步调用
    private void ipcStartPlay() {
        // Sends playSn, the user GUID and deviceGUID. Storing the serial in asyncReportSerial
        // makes any pending keep or stop reply stale.
        asyncReportSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance().ipcStartPlay(playSn, AppConfig.getInstance(LiveVideoPlayerActivity.this).getUserGUID(),deviceGUID,null,null);
            }
        }, ASYNC_INVOKE_TYPE_StartPlay, asyncInvokeHandler);
    }
    private void ipcKeepPlay(final String sid) {
        // sid is captured when the tick fires, and the new serial replaces the one from the
        // previous start, keep or stop.
        asyncReportSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance().ipcKeepPlay(sid);
            }
        }, ASYNC_INVOKE_TYPE_KeepPlay, asyncInvokeHandler);
    }
    private void ipcStopPlay() {
        // The server is only told to stop when a session exists. The local player is stopped and
        // the screen closes in every case.
        if ((null != sessionId) && (sessionId.length() > 0)) {
            asyncReportSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                @Override
                public BaseResult run() {
                    // The block reads the sessionId field when it runs in the background, not when
                    // it was queued.
                    return CSMInteractive.getInstance().ipcStopPlay(sessionId);
                }
            }, ASYNC_INVOKE_TYPE_StopPlay, asyncInvokeHandler);
        }
        stopPlay();
        finish();
    }
    private void ipcPtzCtrl(final String action) {
        // Commands are fire-and-forget: their reply case does nothing.
        asyncipcPtzCtrlSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance().ptzCtrl(playSn, action);
            }
        }, ASYNC_INVOKE_TYPE_ipcPtzCtrl, asyncInvokeHandler);
    }
    private void startTalk() {
        // Any accepted talk is ended first, then a new one is requested for the current sessionId;
        // on the direct-URL path that id is null.
        stopTalk();
        asyncReportStartTalkSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance().startTalk(sessionId);
            }
        }, ASYNC_INVOKE_TYPE_startTalk, asyncInvokeHandler);
    }
    private void stopTalk() {
        // Does nothing unless an earlier start-talk reply succeeded and no successful stop has
        // cleared it.
        if (null == startTalkResult) {
            return;
        }
        asyncReportStopTalkSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance().stopTalk(sessionId);
            }
        }, ASYNC_INVOKE_TYPE_stopTalk, asyncInvokeHandler);
    }
    /**
     * 开始进行屏幕录制
     * */
    private void startScreenShot() {
        //先调用放置虚拟屏接口，然后截图
        Handler handler1 = new Handler();
        // At 50 ms the mirroring display is created, if consent exists, and at 100 ms a frame is
        // taken. The 50 ms gap gives the display time to deliver a first frame, and startCapture
        // goes round again if it hasn't.
        handler1.postDelayed(new Runnable() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void run() {
                virtualDisplay();
            }
        }, 50);
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCapture();
            }
        }, 100);

    }
    /**
     * 异步处理截屏响应与保存图片
     * AsyncTask<Params（类型）, Progress（刻度）, Result（结果）>表示的泛型,第一个泛型Params类型为Image[]
     * 表示参数类型为数组,第二个泛型Progress表示处理进度的类型,第三个泛型Result表示处理结果的类型
     * 这里为Bitmap表示最终方法返回Bitmap类型的图片
     */
    public class SaveTask extends AsyncTask<Image, Void, Bitmap> {

        // doInBackground()表示在线程中执行异步操作的逻辑
        @Override
        protected Bitmap doInBackground(Image... params) {
             // Runs on a worker thread, copies the frame into a bitmap, writes it as a PNG, and
             // returns the bitmap only when the file was written.
             File fileImage = null;
            // Set from the worker thread; it is cleared on failure below or in onPostExecute.
            isCapture = true;
            if (params == null || params.length < 1 || params[0] == null) {
                return null;
            }
            //将监听获取到的数据转化为Image
            Image im = params[0];
            int width = im.getWidth();
            int height = im.getHeight();
            //获取Image的Planes数组
            Image.Plane[] planes = im.getPlanes();
            //获取buffer，实际上就是图像的字节流
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows can be wider than the image. For example, width 1080, pixelStride 4 and
            // rowStride 4352 give rowPadding 4352 − 4320 = 32 bytes, which is 8 pixels. The buffer
            // is copied into a 1088-wide bitmap and then cropped to 1080.
            int rowPadding = rowStride - pixelStride * width;
            //把字节流转化为bitmap
            Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            //关闭image
            im.close();
            // 将字节流转换成图片后保存
            if (bitmap != null) {
                try {
                    // The file name comes from FileUtil with deviceID. After writing, a
                    // media-scanner broadcast makes the file visible to gallery apps, and the path
                    // is stored in AppConfig for this device.
                    fileImage = new File(FileUtil.getScreenShotsName(getApplicationContext(), deviceID));
                    if (!fileImage.exists()) {
                        fileImage.createNewFile();
                    }
                    FileOutputStream out = new FileOutputStream(fileImage);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(fileImage);
                    media.setData(contentUri);
                    sendBroadcast(media);
                    AppConfig.getInstance(LiveVideoPlayerActivity.this).setVideoDeviceID(LiveVideoPlayerActivity.this, deviceID, fileImage.getAbsolutePath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LiveVideoPlayerActivity.this, "已拒绝权限申请，截图文件不能被创建", Toast.LENGTH_SHORT).show();
                        }
                    });
                    fileImage = null;
                } catch (IOException e) {
                    fileImage = null;
                    e.printStackTrace();
                }
            }
            // A bitmap is returned only when the file was written; otherwise the capture flag is
            // cleared here and null is returned.
            if (fileImage != null) {
                return bitmap;
            }
            isCapture = false;
            return null;
        }

        // onPostExecute（）方法中的参数就是doInBackground返回的内容
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // On success shows a saved toast and plays the in-animation on a thumbnail, which is
            // hidden when the animation ends. The capture flag is cleared whether or not a bitmap
            // arrived.
            super.onPostExecute(bitmap);
            if (null != bitmap) {
                Toast.makeText(LiveVideoPlayerActivity.this, "截图已经成功保存到相册", Toast.LENGTH_SHORT).show();
                AnimationSet animationSet = new AnimationSet(true);
                iv_capture.setImageBitmap(bitmap);
                iv_capture.setVisibility(View.VISIBLE);
                animationSet.addAnimation(AnimationUtils.loadAnimation(LiveVideoPlayerActivity.this, R.anim.popview_in_amin));
                iv_capture.setAnimation(animationSet);
                animationSet.getAnimations().get(0).setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        iv_capture.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            isCapture = false;
        }
    }
    /**
     * 保存截图
     */
    private void startCapture() {
        // When no frame has arrived yet, the whole display-and-capture sequence is scheduled again
        // and repeats until an image is available. Without capture consent no frame can come.
        Image image = mImageReader.acquireLatestImage();
        // A frame that is already waiting is handed straight to SaveTask on the parallel executor.
        if (image == null) {
            if (mMediaProjection == null) {
                Toast.makeText(this, "不能截屏", Toast.LENGTH_LONG).show();
                return;
            }
            startScreenShot();
        } else {
            AsyncTaskCompat.executeParallel(new SaveTask(), image);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == NetSpeedTimer.NET_SPEED_TIMER_DEFAULT) {
            String netSpeed = (String) msg.obj;
            Log.i(TAG, "current net speed  = " + netSpeed);
            textSpeed.setText(netSpeed);
        }
        return false;
    }
    /**
     * 调用虚拟屏幕
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void virtualDisplay() {
        //创建虚拟屏幕，画面输出到ImageReader
        // A display made for an earlier screenshot or try keeps mirroring into the same reader,
        // so it is reused rather than made again.
        if (mMediaProjection != null && mVirtualDisplay == null) {
            // The display auto-mirrors the default screen at full size and density into the
            // ImageReader's surface. Without consent nothing is created, and startCapture then
            // shows its toast.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-mirror",
                mScreenWidth, mScreenHeight, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(),
                null, null);

        }
    }
    //释放虚拟屏幕
    private void stopVirtual() {
        // Can be called any number of times: it releases only once and clears the field.
        if (mVirtualDisplay == null) {
            return;
        }
        mVirtualDisplay.release();
        mVirtualDisplay = null;
    }
    /**
     * 用户授权申请截屏
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void requestCapturePermission() {
        //5.0 之后才允许使用屏幕截图
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Screen capture needs Lollipop; older devices get a toast and no consent request, so
            // the projection stays null.
            Toast.makeText(this, "不能截屏", Toast.LENGTH_LONG).show();
            isCapture = false;
            return;
        }
        // Launches the system consent screen; the answer arrives in onActivityResult under
        // REQUEST_MEDIA_PROJECTION.
        mMediaProjectionManager = (MediaProjectionManager) getSystemService(
            Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(),
            REQUEST_MEDIA_PROJECTION);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The projection is only created when the user accepts and data is present; a refusal
        // leaves it null, and screenshots then show the "cannot capture" toast.
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode,
                    data);
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the music stream with sound and the system volume UI. Back is
        // consumed and does nothing, so the exit button is the way out. Other keys go to the
        // default handling.
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP://增大音量键
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN://减小音量键
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void tearDownMediaProjection() {
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }
    
}
