// Stand-in for the media engine's H.264 encoder probe: it names the first AVC encoder the platform
// lists, and the YUV420 semi-planar colour format, without test-encoding anything.
package com.norrebex.media;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class EncoderDebugger {
    private String encoderName = "";

    public static EncoderDebugger debug(Context context, int width, int height) {
        EncoderDebugger d = new EncoderDebugger();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase("video/avc") && d.encoderName.isEmpty()) d.encoderName = info.getName();
            }
        }
        return d;
    }

    public NV21Convertor getNV21Convertor() {
        return new NV21Convertor();
    }

    public String getEncoderName() {
        return encoderName;
    }

    public int getEncoderColorFormat() {
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }
}
