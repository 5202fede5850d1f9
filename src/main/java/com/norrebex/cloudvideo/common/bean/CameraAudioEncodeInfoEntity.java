package com.norrebex.cloudvideo.common.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A camera's audio settings, as the camera sends them (reply 1061) and takes them back (command
 * 1058).
 */
public class CameraAudioEncodeInfoEntity {
    private int ret;
    @SerializedName("AVEnc.AudioEncodeInfo")
    private AVEncAudioEncodeInfoBean _$AVEncAudioEncodeInfo230;

    public int getRet() {
        return ret;
    }

    public AVEncAudioEncodeInfoBean get_$AVEncAudioEncodeInfo230() {
        return _$AVEncAudioEncodeInfo230;
    }

    public static class AVEncAudioEncodeInfoBean {
        private int DecVol;

        public int getDecVol() {
            return DecVol;
        }

        public void setDecVol(int decVol) {
            DecVol = decVol;
        }
    }
}
