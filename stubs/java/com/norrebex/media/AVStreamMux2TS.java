// Stand-in for the media engine's camera + microphone to MPEG-TS pusher (camera capture, H.264
// encoder and the native muxer). It takes its settings and does nothing with them: no camera or
// microphone is opened and nothing is sent.
package com.norrebex.media;

import android.content.Context;
import android.view.SurfaceView;

public class AVStreamMux2TS {

    public AVStreamMux2TS(Context context, SurfaceView preview) {
    }

    public void setVideoSize(int width, int height, int bitRate, boolean soft) {
    }

    public void setMuxUrl(String url) {
    }

    public void init(boolean video, boolean audio) {
    }

    public int start() {
        return 0;
    }

    public void stop() {
    }

    public void switchCamera() {
    }

    public void setMute(boolean mute) {
    }
}
