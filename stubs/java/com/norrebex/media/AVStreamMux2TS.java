// Stand-in for the media engine's camera + microphone to MPEG-TS pusher (camera capture, H.264
// encoder and the native AVMuxer). It keeps the settings and drives an AVMuxer stand-in; no camera or
// microphone is opened.
package com.norrebex.media;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

public class AVStreamMux2TS {
    private final SurfaceView preview;
    private int width = 640, height = 480, bitRate = 512000;
    private boolean soft = true;
    private String url = "";
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private AVMuxer mux;

    public AVStreamMux2TS(Context context, SurfaceView preview) {
        this.preview = preview;
    }

    public void setVideoSize(int width, int height, int bitRate, boolean soft) {
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.soft = soft;
    }

    public void setMuxUrl(String url) {
        this.url = url;
    }

    public void init(boolean video, boolean audio) {
        mux = new AVMuxer();
        mux.setVideoAttr(width, height, 15, 10, bitRate, soft ? 1 : 0);
        mux.setAudioAttr(32000, 16000, 1);
        mux.setMuxUrl(url);
    }

    public int start() {
        mux.startMux();
        return 0;
    }

    public void stop() {
        if (mux != null) mux.stopMux();
    }

    public void switchCamera() {
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void setMute(boolean mute) {
        if (mux != null) mux.setMute(mute);
    }
}
