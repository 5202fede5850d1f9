/*
 * Maps the camera's encoder JSON with Gson: a top-level ret, plus an object under
 * "AVEnc.VideoEncode" that holds a list of per-stream settings. The stream items have setters for
 * Encode, IFrame, FrameRate and Bitrate, so a caller can change values on a parsed object and
 * serialise it back.
 */
package com.norrebex.cloudvideo.common.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A camera's video encoder settings, as the camera sends them (reply 1057) and takes them back
 * (command 1054).
 */
public class VideoEncodeEntity {
    private int ret;
    /**
     * The key contains a dot, which a Java field name cannot hold, so SerializedName binds the key
     * to this field.
     */
    @SerializedName("AVEnc.VideoEncode")
    private AVEncVideoEncodeBean _$AVEncVideoEncode153;

    public int getRet() {
        return ret;
    }

    public AVEncVideoEncodeBean get_$AVEncVideoEncode153() {
        return _$AVEncVideoEncode153;
    }

    public static class AVEncVideoEncodeBean {
        private List<VideoEncodeBeanItem> VideoEncode;

        public List<VideoEncodeBeanItem> getVideoEncode() {
            return VideoEncode;
        }

        /** One stream (EncCh 0 main, 1 sub). */
        public static class VideoEncodeBeanItem {
            /**
             * Gson matches these capitalised field names to the JSON keys exactly, so renaming a
             * field breaks parsing unless a SerializedName is added.
             */
            private int EncCh;
            private String Encode;
            private int IFrame;
            private int FrameRate;
            private int Bitrate;
            /**
             * RateCtrl has no accessor here, but Gson still reads and writes the field, so the
             * value parsed from the camera goes back unchanged.
             */
            private String RateCtrl;

            public int getEncCh() {
                return EncCh;
            }

            public String getEncode() {
                return Encode;
            }

            public void setEncode(String encode) {
                Encode = encode;
            }

            public int getIFrame() {
                return IFrame;
            }

            public void setIFrame(int IFrame) {
                this.IFrame = IFrame;
            }

            public int getFrameRate() {
                return FrameRate;
            }

            public void setFrameRate(int frameRate) {
                FrameRate = frameRate;
            }

            public int getBitrate() {
                return Bitrate;
            }

            public void setBitrate(int bitrate) {
                Bitrate = bitrate;
            }
        }
    }
}
