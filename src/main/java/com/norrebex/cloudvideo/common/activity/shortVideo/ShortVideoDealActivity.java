/*
 * Lets the user pick a cover frame from a video file, then transcodes the file twice before
 * handing off to the commit screen. onCreate reads the intent and fixes the orientation, initView
 * lays out a preview above a strip of ten thumbnail slots, and loadFile grabs ten evenly spaced
 * frames on a background thread. The Next button saves the chosen frame as a JPEG and starts a
 * mobile MP4 pass; that pass's success message starts an STB TS pass, whose success opens
 * ShortVideoCommitActivity for a result. The frame loader and the transcoder callbacks reach the
 * views only by posting to the handler, and transcodingMobile tells the shared success and
 * progress messages which pass sent them.
 */
package com.norrebex.cloudvideo.common.activity.shortVideo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.media.AVTranscoder;
import com.norrebex.util.ELog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShortVideoDealActivity extends BaseActivity implements View.OnClickListener, AVTranscoder.EventListener {

    /**
     * Extra keys read in getIntentInfo; only the video path is checked, and every other extra is
     * copied unchanged into the commit screen's intent.
     */
    public static final String INTENT_USER_ID_KEY = "userId";
    public static final String INTENT_USER_TYPE_KEY = "userType";
    public static final String INTENT_USER_PASSWORD_KEY = "userPassword";
    public static final String INTENT_VIDEO_PATH_KEY = "videoPath";
    public static final String INTENT_LANDSCAPE = "landscape";
    public static final String INTENT_VIDEOTYPE_KEY = "videoUseType";
    public static final String INTENT_COLUMNID_KEY = "columnId";
    public static final String INTENT_WEBSITEID_KEY = "websiteid";
    public static final String INTENT_PUBLISHPOWER_KEY = "publishpower";
    public static final String INTENT_ADDRCONFIG_KEY = "addrConfig";
    public static final String INTENT_AREAID_KEY = "areaId";
    /**
     * Request code for ShortVideoCommitActivity; onActivityResult also accepts this value when it
     * arrives as the result code.
     */
    public static final int ACTIVITY_REQUEST_CODE_RETURN_FROM_COMMIT = 1;
    public static final String ACTIVITY_REQUEST_CODE_RETURN_FROM_COMMIT_EXTRA_KEY_RESULT = "result";

    private static final String TAG = "ShortVideoDealActivity";

    /**
     * Number of sampled frames and thumbnail slots; frame i is taken at i tenths of the duration,
     * so the last one is at 90% of the video.
     */
    private static final int MAX_VIDEO_CUT_IMAGE_COUNT = 10;
    private ImageButton cancelImageButton;
    private ImageButton nextImageButton;
    private ImageView previewImageView;
    private LinearLayout videoCutLinearLayout;
    private ProgressBar loadingProgress;
    private TextView loadingText;

    private String userId;
    private String userType;
    private String userPassword;
    private String videoPath = "";
    private String videoUseType;
    private String columnId;
    private String websiteid;
    private String publishpower;
    private String addrConfig;
    private String areaId;
    /**
     * Rotation tag written by the loader thread in loadFile; doTranscode only acts on the exact
     * value "90".
     */
    private String videoRotation = "0";
    private boolean landscape;

    /**
     * Scaled frames from loadFile, one per slot; set to null after a failed load and recycled in
     * onDestroy.
     */
    private Bitmap[] videoCutImages;
    private ImageView[] shortCutImageViews;
    /**
     * Full size of each slot, set in initView; selectPreviewImage shrinks every unselected slot to
     * 90% of this height.
     */
    private int normalVideoCutWidth;
    private int normalVideoCutHeight;
    /**
     * Slot whose frame becomes the cover; starts at 0 and is read when Next is tapped.
     */
    private int videoCutImageSelectIndex;
    private String videoCutImageSavePath;

    /**
     * Video length in milliseconds from the metadata, forwarded to the commit screen.
     */
    private int duration;
    private String mobileVideoPath;
    private String stbVideoPath;
    /**
     * Transcoder for the current pass, or null; releaseTranscoder, the cancel button and the final
     * success branch clear it.
     */
    private AVTranscoder transcoder;
    MediaMetadataRetriever mmr;

    /**
     * Message codes for handler; the loader thread and the transcoder callbacks use them to move
     * UI work onto the main thread.
     */
    private static final int MESSAGE_LOAD_PREVIEW_SUCCESS = 0;
    private static final int MESSAGE_LOAD_PREVIEW_FAIL = 1;
    private static final int MESSAGE_TRANSCODE_FAIL = 2;
    private static final int MESSAGE_TRANSCODE_SUCCESS = 3;
    private static final int MESSAGE_TRANSCODE_INTERRUPT = 4;
    private static final int MESSAGE_TRANSCODE_PROGRESS_UPDATE = 5;

    private static final String MESSAGE_TRANSCODE_PROGRESS_KEY = "progress";

    /**
     * True while the mobile pass runs; set before startTranscode so success and progress messages
     * can tell the two passes apart.
     */
    private boolean transcodingMobile;
    /**
     * Overall percent shown in the loading text across both passes: 0-50 for the mobile pass, then
     * 50-100 for the STB pass.
     */
    private int progress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while frames load and the video transcodes.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_short_video_deal);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getIntentInfo();
        // getIntentInfo calls finish on a bad path; returning here keeps initView and loadFile
        // from running on a missing file.
        if (isFinishing()) {
            return;
        }
        // When the requested orientation differs, this call only asks for the change and builds
        // nothing; views are built and loading starts only on a call where the orientation already
        // matches.
        int orientation = landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (orientation != getRequestedOrientation()) {
            setRequestedOrientation(orientation);
        } else {
            initView();
            loadFile();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views drop their bitmaps before the bitmaps are recycled so no view keeps a recycled
        // bitmap; the null checks cover an activity closed in getIntentInfo before initView ran.
        if (shortCutImageViews != null) {
            for (int i=0; i<MAX_VIDEO_CUT_IMAGE_COUNT; i++) {
                shortCutImageViews[i].setImageBitmap(null);
            }
        }
        if (previewImageView != null) {
            previewImageView.setImageBitmap(null);
        }
        // Null after a failed load, when there is nothing to recycle.
        if (videoCutImages != null) {
            for (int i=0; i<videoCutImages.length; i++) {
                if (videoCutImages[i] != null) {
                    videoCutImages[i].recycle();
                    videoCutImages[i] = null;
                }
            }
        }
        // A transcode still running is stopped with its transcoder, so it posts nothing more.
        releaseTranscoder();
    }

    /**
     * Does nothing without a transcoder; a release error is only printed, and the field is cleared
     * either way so the next pass creates a new one.
     */
    private void releaseTranscoder() {
        if (transcoder != null) {
            try {
                transcoder.release();
            } catch (AVTranscoder.TranscodeNativeException e) {
                e.printStackTrace();
            }
            transcoder = null;
        }
    }

    private void getIntentInfo() {
        userId = getIntent().getStringExtra(INTENT_USER_ID_KEY);
        userType = getIntent().getStringExtra(INTENT_USER_TYPE_KEY);
        userPassword = getIntent().getStringExtra(INTENT_USER_PASSWORD_KEY);
        videoPath = getIntent().getStringExtra(INTENT_VIDEO_PATH_KEY);
        // Defaults to landscape when the caller sends no flag.
        landscape = getIntent().getBooleanExtra(INTENT_LANDSCAPE, true);
        videoUseType = getIntent().getStringExtra(INTENT_VIDEOTYPE_KEY);
        columnId = getIntent().getStringExtra(INTENT_COLUMNID_KEY);
        websiteid = getIntent().getStringExtra(INTENT_WEBSITEID_KEY);
        publishpower = getIntent().getStringExtra(INTENT_PUBLISHPOWER_KEY);
        addrConfig = getIntent().getStringExtra(INTENT_ADDRCONFIG_KEY);
        areaId = getIntent().getStringExtra(INTENT_AREAID_KEY);
        // A missing path or file shows an error and closes the activity; onCreate then stops.
        if (videoPath == null || !new File(videoPath).exists()) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initView() {
        cancelImageButton = findViewById(R.id.shortVideoDealCancelImageButton);
        nextImageButton = findViewById(R.id.shortVideoDealNextImageButton);
        previewImageView = findViewById(R.id.shortVideoDealReviewImageView);
        videoCutLinearLayout = findViewById(R.id.shortVideoDealVideoCutLinearLayout);
        loadingProgress = findViewById(R.id.shortVideoDealLoadingProgress);
        loadingText = findViewById(R.id.shortVideoDealLoadingTextView);
        cancelImageButton.setOnClickListener(this);
        nextImageButton.setOnClickListener(this);

        cancelImageButton.setVisibility(View.GONE);
        nextImageButton.setVisibility(View.GONE);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The strip is one tenth of the width scaled by the video aspect, so each of the ten slots
        // keeps that aspect: landscape at 1920 px wide gives 1920*9/16/10 = 108 px high and
        // 192x108 slots; portrait at 1080 px wide gives 1080*16/9/10 = 192, so 108x192 slots.
        int linearLayoutHeight = 0;
        if (landscape) {
            linearLayoutHeight = width * 9 / 16 / 10;
        } else {
            linearLayoutHeight = width * 16 / 9 / 10;
        }
        ELog.i(TAG, "linearLayoutHeight " + linearLayoutHeight);
        android.support.constraint.ConstraintLayout.LayoutParams linearLayoutParams = (android.support.constraint.ConstraintLayout.LayoutParams) videoCutLinearLayout.getLayoutParams();
        linearLayoutParams.height = linearLayoutHeight;
        videoCutLinearLayout.setLayoutParams(linearLayoutParams);

        // The preview takes the remaining height, gets its width from the aspect and is centred by
        // equal side margins: landscape 1920x1080 gives height 1080-108 = 972, width 972*16/9 =
        // 1728, margins (1920-1728)/2 = 96.
        height -= linearLayoutHeight;
        int preViewImageWidth = 0;
        int preViewImageHeight = height;
        if (landscape) {
            preViewImageWidth = height * 16 / 9;
        } else {
            preViewImageWidth = height * 9 / 16;
        }
        android.support.constraint.ConstraintLayout.LayoutParams previewImageParams = (android.support.constraint.ConstraintLayout.LayoutParams) previewImageView.getLayoutParams();
        ELog.i(TAG, "preViewImageWidth " + preViewImageWidth + " preViewImageHeight " + preViewImageHeight);
        previewImageParams.leftMargin = previewImageParams.rightMargin = (width - preViewImageWidth) / 2;
        previewImageParams.width = preViewImageWidth;
        previewImageParams.height = preViewImageHeight;
        previewImageView.setLayoutParams(previewImageParams);

        // Slots start disabled, so a tap cannot select an empty slot before frames are loaded.
        shortCutImageViews = new ImageView[MAX_VIDEO_CUT_IMAGE_COUNT];
        for (int i=0; i<MAX_VIDEO_CUT_IMAGE_COUNT; i++) {
            ImageView imageView = new ImageView(this);
            if (landscape) {
                imageView.setBackgroundResource(R.mipmap.short_video_deal_preview_background_landscape1);
            } else {
                imageView.setBackgroundResource(R.mipmap.short_video_deal_preview_background_portrait1);
            }
            imageView.setOnClickListener(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setEnabled(false);
            normalVideoCutWidth = width / MAX_VIDEO_CUT_IMAGE_COUNT;
            normalVideoCutHeight = linearLayoutHeight;
            LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(normalVideoCutWidth, normalVideoCutHeight);
            imageViewParams.gravity = Gravity.CENTER_VERTICAL;
            videoCutLinearLayout.addView(imageView, imageViewParams);
            shortCutImageViews[i] = imageView;
        }

        // The named package gets a plain black preview background; every other package gets the
        // placeholder image for its orientation.
        if ("com.norrebex.cloudvideo.jilin".equals(MainApp.mPackageNanme)) {
            if (landscape) {
                previewImageView.setBackgroundResource(R.color.black);
            } else {
                previewImageView.setBackgroundResource(R.color.black);
            }
        } else {
            if (landscape) {
                previewImageView.setBackgroundResource(R.mipmap.short_video_deal_preview_background_landscape1);
            } else {
                previewImageView.setBackgroundResource(R.mipmap.short_video_deal_preview_background_portrait1);
            }
        }

    }

    /**
     * Shows the chosen frame in the preview and marks its slot by keeping it at full height while
     * the other nine drop to 90%, e.g. 108 becomes 108*9/10 = 97. The index must be 0-9 and
     * videoCutImages must be filled, which holds only after a successful load.
     */
    private void selectPreviewImage(int index) {
        previewImageView.setImageBitmap(videoCutImages[index]);
        for (int i=0; i<MAX_VIDEO_CUT_IMAGE_COUNT; i++) {
            ViewGroup.LayoutParams layoutParams = shortCutImageViews[i].getLayoutParams();
            layoutParams.height = normalVideoCutHeight * 9 / 10;
            shortCutImageViews[i].setLayoutParams(layoutParams);
        }
        ViewGroup.LayoutParams layoutParams = shortCutImageViews[index].getLayoutParams();
        layoutParams.height = normalVideoCutHeight;
        shortCutImageViews[index].setLayoutParams(layoutParams);
        videoCutImageSelectIndex = index;
    }

    /**
     * Runs off the main thread because reading metadata and frames reads the file; each run posts
     * exactly one success or one fail message.
     */
    private void loadFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                // A new array for each run; it is set to null on any failure, so partial frames
                // are never shown.
                videoCutImages = new Bitmap[MAX_VIDEO_CUT_IMAGE_COUNT];
                // A file that cannot be read as a video has no duration, so it takes the fail branch.
                boolean opened = true;
                try {
                    mmr.setDataSource(videoPath);
                } catch (RuntimeException e) {
                    opened = false;
                }
                String durationStr = opened ? mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) : null;
                videoRotation = opened ? mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) : null;
                // A null or non-numeric duration fails to parse and stays 0, which takes the fail
                // branch.
                int duration = 0;
                try {
                    duration = Integer.parseInt(durationStr);
                } catch (Exception e) {
                }
                if (duration > 0) {
                    ShortVideoDealActivity.this.duration = duration;
                    int i=0;
                    for (i=0; i<MAX_VIDEO_CUT_IMAGE_COUNT; i++) {
                        // Frame i sits at i tenths of the duration in milliseconds, times 1000 for
                        // the microseconds getFrameAtTime expects: 25000 ms with i = 3 gives 7500
                        // ms, so 7,500,000 µs.
                        Bitmap bm = mmr.getFrameAtTime(duration * i / 10 * 1000);
                        // One missing frame fails the whole load; the break leaves i below 10, so
                        // the success message below is not sent.
                        if (bm == null) {
                            ELog.w(TAG, "get bm is null");
                            videoCutImages = null;
                            handler.sendEmptyMessage(MESSAGE_LOAD_PREVIEW_FAIL);
                            break;
                        }
                        // Scales the frame to fit 1280x720 (720x1280 in portrait) without
                        // upscaling and keeps its aspect: for a 1920x1200 frame the ratio is
                        // 1280/1920, the height 800 is still over 720, so the ratio becomes
                        // 720/1200 = 0.6 and the result is 1152x720.
                        float ratio = 1.0f;
                        int bmWidth = bm.getWidth();
                        int bmHeight = bm.getHeight();
                        int requestWidth = landscape ? 1280 : 720;
                        int requestHeight = landscape ? 720 : 1280;
                        if (bmWidth > requestWidth) {
                            ratio = requestWidth / (float) bmWidth;
                        }
                        if (bmHeight * ratio > requestHeight) {
                            ratio = requestHeight / (float) bmHeight;
                        }
                        // Compound assignment truncates the scaled size back to int.
                        bmWidth *= ratio;
                        bmHeight *= ratio;
                        // OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the full-size frame,
                        // so only the scaled copy stays in memory.
                        Bitmap shortCutBm = ThumbnailUtils.extractThumbnail(bm, bmWidth, bmHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        videoCutImages[i] = shortCutBm;
                    }
                    if (i >= MAX_VIDEO_CUT_IMAGE_COUNT) {
                        handler.sendEmptyMessage(MESSAGE_LOAD_PREVIEW_SUCCESS);
                    }
                } else {
                    ELog.w(TAG, "duration is " + duration);
                    videoCutImages = null;
                    handler.sendEmptyMessage(MESSAGE_LOAD_PREVIEW_FAIL);
                }
                // Release errors are ignored; the result message has already been posted.
                try {
                    mmr.release();
                } catch (IOException e) {
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts a match on either the request code or the result code. On a true result it
        // reports result code 1101 (the live page's host reloads the page on it) with result=true and closes.
        if ((requestCode == ACTIVITY_REQUEST_CODE_RETURN_FROM_COMMIT
                || resultCode == ACTIVITY_REQUEST_CODE_RETURN_FROM_COMMIT) && data != null) {
            // A missing extra counts as false, and the activity then stays open on this screen.
            boolean result = data.getBooleanExtra(ACTIVITY_REQUEST_CODE_RETURN_FROM_COMMIT_EXTRA_KEY_RESULT, false);
            if (result) {
                ELog.i(TAG, "commit success, finish recorder ");
                Intent ne = new Intent();
                ne.putExtra(ACTIVITY_REQUEST_CODE_RETURN_FROM_COMMIT_EXTRA_KEY_RESULT, true);
                setResult(1101, ne);
                finish();
            }
        }
    }

    /**
     * The mobile pass keeps the ratio at 960x540 (540x960 portrait), 1 Mbps, MP4 to _mobile.mp4.
     * The STB pass keeps the ratio and fits a fixed 1280x720, 2 Mbps, TS to _stb.ts.
     * Any earlier transcoder is released first.
     */
    private void doTranscode(boolean mobile) throws AVTranscoder.TranscodeNativeException {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        // Shows the last stored progress, so the STB pass starts from the value the mobile pass
        // ended on.
        loadingText.setText("正在处理" + progress + "%");
        nextImageButton.setVisibility(View.GONE);
        releaseTranscoder();
        transcoder = AVTranscoder.create();
        int resizeMode = AVTranscoder.VIDEO_KEEP_RATIO;
        int videoWidth = 0;
        int videoHeight = 0;
        int videoBitrate = 0;
        int rotation = 0;
        if (mobile) {
            resizeMode = AVTranscoder.VIDEO_KEEP_RATIO;
            videoWidth = landscape ? 960 : 540;
            videoHeight = landscape ? 540 : 960;
            videoBitrate = 1000000;
        } else {
            resizeMode = AVTranscoder.VIDEO_KEEP_RATIO_AND_FIT_WH;
            videoWidth = 1280;
            videoHeight = 720;
            videoBitrate = 2000000;
        }

        // Only the exact tag "90" is passed on as a rotation; any other value, or a missing tag,
        // passes 0.
        if (videoRotation != null) {
            if (videoRotation.equalsIgnoreCase("90")) {
                rotation = 90;
            }
        }
        transcoder.setVideoInfo(resizeMode, videoWidth, videoHeight, videoBitrate, rotation);
        if (mobile) {
            transcoder.setAudioInfo(AVTranscoder.AUDIO_TYPE_KEEP, 1);
        } else {
            transcoder.setAudioInfo(AVTranscoder.AUDIO_TYPE_KEEP, 1);
        }
        // Both outputs use a fixed name in the app's files directory, so each run replaces the
        // files of the previous run.
        String tempPath = getFilesDir().getAbsolutePath() + "/evmShortVideoRecord";
        String savePath = null;
        if (mobile) {
            mobileVideoPath = tempPath + "_mobile.mp4";
            savePath = mobileVideoPath;
        } else {
            stbVideoPath = tempPath + "_stb.ts";
            savePath = stbVideoPath;
        }
        if (mobile) {
            transcoder.setOutputInfo(AVTranscoder.OUTPUT_FORMAT_MP4, savePath);
        } else {
            transcoder.setOutputInfo(AVTranscoder.OUTPUT_FORMAT_TS, savePath);
        }
        transcoder.setEventListener(this);

        // Removes an old output first, so no file from an earlier run is left at this path.
        File savedFile = new File(savePath);
        if (savedFile.exists()) {
            savedFile.delete();
        }
        transcodingMobile = mobile;
        transcoder.startTranscode(videoPath);
    }

    /**
     * Created on the main thread together with the activity, so every message below is handled
     * there; loader and transcoder results reach the views only through here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LOAD_PREVIEW_SUCCESS:
                    // Fills and enables the slots, selects frame 0 as the default cover and only
                    // then shows Next, so Next can rely on loaded frames.
                    loadingProgress.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                    for (int i=0; i<MAX_VIDEO_CUT_IMAGE_COUNT; i++) {
                        shortCutImageViews[i].setImageBitmap(videoCutImages[i]);
                        shortCutImageViews[i].setEnabled(true);
                    }
                    selectPreviewImage(0);
                    Toast.makeText(ShortVideoDealActivity.this, "请选择视频封面", Toast.LENGTH_SHORT).show();
                    cancelImageButton.setVisibility(View.VISIBLE);
                    nextImageButton.setVisibility(View.VISIBLE);
                    break;
                case MESSAGE_LOAD_PREVIEW_FAIL:
                    // Only Cancel comes back; with no frames there is nothing for Next to act on.
                    loadingProgress.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                    Toast.makeText(ShortVideoDealActivity.this, "加载视频文件失败", Toast.LENGTH_SHORT).show();
                    cancelImageButton.setVisibility(View.VISIBLE);
                    break;
                // A failed pass drops the transcoder and shows Next again, so a retry starts over
                // from the mobile pass.
                case MESSAGE_TRANSCODE_FAIL:
                    loadingProgress.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                    nextImageButton.setVisibility(View.VISIBLE);
                    releaseTranscoder();
                    Toast.makeText(ShortVideoDealActivity.this, "转码失败", Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_TRANSCODE_SUCCESS:
                    // Mobile pass done: start the STB pass while the loading UI stays up.
                    if (transcodingMobile) {
                        try {
                            doTranscode(false);
                        } catch (AVTranscoder.TranscodeNativeException e) {
                            Toast.makeText(ShortVideoDealActivity.this, "转码失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Both passes done: restore the UI, release the transcoder and open the
                        // commit screen with both outputs, the cover path and the intent values;
                        // its result comes back to onActivityResult.
                        loadingProgress.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        nextImageButton.setVisibility(View.VISIBLE);
                        if (transcoder != null) {
                            try {
                                transcoder.release();
                            } catch (AVTranscoder.TranscodeNativeException e) {
                                e.printStackTrace();
                            }
                            transcoder = null;
                        }
                        Intent intent = new Intent(ShortVideoDealActivity.this, ShortVideoCommitActivity.class);
                        intent.putExtra("userId", userId);
                        intent.putExtra("userType", userType);
                        intent.putExtra("userPassword", userPassword);
                        intent.putExtra("mobileVideoPath", mobileVideoPath);
                        intent.putExtra("stbVideoPath", stbVideoPath);
                        intent.putExtra("videoCutPath", videoCutImageSavePath);
                        intent.putExtra("landscape", landscape);
                        intent.putExtra("duration", duration);
                        intent.putExtra("videoUseType", videoUseType);
                        intent.putExtra("columnId", columnId);
                        intent.putExtra("websiteid", websiteid);
                        intent.putExtra("publishpower", publishpower);
                        intent.putExtra("addrConfig", addrConfig);
                        intent.putExtra("areaId", areaId);
                        startActivityForResult(intent, ACTIVITY_REQUEST_CODE_RETURN_FROM_COMMIT);
                    }
                    break;
                case MESSAGE_TRANSCODE_INTERRUPT:
                    // Interrupt after Cancel: hide the loading UI and offer Next again; onClick
                    // has already cleared the transcoder field.
                    loadingProgress.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                    nextImageButton.setVisibility(View.VISIBLE);
                    break;
                case MESSAGE_TRANSCODE_PROGRESS_UPDATE:
                    // Maps each pass's 0-100 onto half the bar: mobile 61 gives 61/2 = 30%, and
                    // STB 61 gives 30 + 50 = 80%.
                    Bundle bundle = msg.getData();
                    progress = bundle.getInt(MESSAGE_TRANSCODE_PROGRESS_KEY);
                    progress /= 2;
                    if (!transcodingMobile) {
                        progress += 50;
                    }
                    loadingText.setText("正在处理" + progress + "%");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.shortVideoDealCancelImageButton:
                // With a transcoder present, Cancel only interrupts it and the screen stays open;
                // a later tap finds the field null and closes. Any error other than the native one
                // closes the screen at once.
                if (transcoder != null) {
                    try {
                        transcoder.interruptTranscode();
                        transcoder = null;
                    } catch (AVTranscoder.TranscodeNativeException e) {
                        transcoder = null;
                        Toast.makeText(ShortVideoDealActivity.this, "停止转码失败", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.shortVideoDealNextImageButton:
                // Writes the chosen frame as a JPEG at quality 100 to a fixed path, replacing the
                // previous cover; this path is passed on to the commit screen.
                videoCutImageSavePath = getFilesDir().getAbsolutePath() + "/evmShortVideoCut.jpg";
                File videoCutImageFile = new File(videoCutImageSavePath);
                if (videoCutImageFile.exists()) {
                    videoCutImageFile.delete();
                }
                Bitmap bm = videoCutImages[videoCutImageSelectIndex];
                try {
                    ELog.i(TAG, "save path " + videoCutImageSavePath);
                    FileOutputStream fos = new FileOutputStream(videoCutImageFile);
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ShortVideoDealActivity.this, "保存缩略图失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Starts the mobile pass; its success message then starts the STB pass.
                    doTranscode(true);
                } catch (AVTranscoder.TranscodeNativeException e) {
                    e.printStackTrace();
                    Toast.makeText(ShortVideoDealActivity.this, "转码失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            default:
                // Any other click comes from a thumbnail slot, and its position in
                // shortCutImageViews is the frame index; slots are enabled only after a successful
                // load.
                for (int i=0; i<shortCutImageViews.length; i++) {
                    if (v == shortCutImageViews[i]) {
                        selectPreviewImage(i);
                        return;
                    }
                }
        }
    }


    /**
     * Called by the transcoder when a pass ends; it only posts a message, so all UI work runs in
     * the handler on the main thread.
     */
    @Override
    public void onTranscodeFinish(boolean success) {
        ELog.i(TAG, "transcode finish " + success);
        handler.sendEmptyMessage(success ? MESSAGE_TRANSCODE_SUCCESS : MESSAGE_TRANSCODE_FAIL);
    }

    /**
     * Posts MESSAGE_TRANSCODE_INTERRUPT so the handler hides the loading UI and shows Next again.
     */
    @Override
    public void onTranscodeInterruput() {
        ELog.i(TAG, "transcode interrupted");
        handler.sendEmptyMessage(MESSAGE_TRANSCODE_INTERRUPT);
    }

    /**
     * Sends the raw per-pass percent in a Bundle; the handler scales it onto the combined bar.
     */
    @Override
    public void onProgressUpdate(int progress) {
        ELog.i(TAG, "transcode progress update " + progress);
        Message msg = new Message();
        msg.what = MESSAGE_TRANSCODE_PROGRESS_UPDATE;
        Bundle bundle = new Bundle();
        bundle.putInt(MESSAGE_TRANSCODE_PROGRESS_KEY, progress);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
