// Stand-in for the native MPEG-TS muxer/streamer (JNI, libenrichmedia), which is not available here.
// It takes the stream settings and data and does nothing with them: nothing is encoded or sent.
package com.norrebex.media;

public class AVMuxer {

    public void setVideoAttr(int width, int height, int fps, int gop, int bitrate, int h264sw) {
    }

    public void setAudioAttr(int bitrate, int sampleRate, int channels) {
    }

    public void setMuxUrl(String url) {
    }

    public void writeVideoPacket(byte[] data, int len, int width, int height, int flag) {
    }

    public void writeAudioPcmData(short[] pcm, int len, int samples, int channels, int sampleRate) {
    }

    public void setMute(boolean mute) {
    }

    public void startMux() {
    }

    public void stopMux() {
    }
}
