// Stand-in for the native MPEG-TS muxer/streamer (JNI, libenrichmedia), which is not available here.
// It keeps the stream settings and counts what it is given while muxing; nothing is encoded or sent.
package com.norrebex.media;

public class AVMuxer {
    private String url = "";
    private boolean muxing;
    private boolean mute;
    private long videoPackets;
    private long audioSamples;

    public void setVideoAttr(int width, int height, int fps, int gop, int bitrate, int h264sw) {
    }

    public void setAudioAttr(int bitrate, int sampleRate, int channels) {
    }

    public void setMuxUrl(String url) {
        this.url = url;
    }

    public String getMuxUrl() {
        return url;
    }

    public synchronized void writeVideoPacket(byte[] data, int len, int width, int height, int flag) {
        if (muxing) videoPackets++;
    }

    public synchronized void writeAudioPcmData(short[] pcm, int len, int samples, int channels, int sampleRate) {
        if (muxing && !mute && len > 0) audioSamples += samples;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public synchronized void startMux() {
        muxing = true;
    }

    public synchronized void stopMux() {
        muxing = false;
    }

    public synchronized boolean isMuxing() {
        return muxing;
    }
}
