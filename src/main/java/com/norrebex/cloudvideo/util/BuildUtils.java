package com.norrebex.cloudvideo.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.widget.Toast;

/**
 * Toasts, input rules of the account screens, and muting the media stream.
 */
public class BuildUtils {
    public static void setToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** 6 to 16 letters, digits or underscores (the screens' "请输入密码6到16位字符 包括数字.字母大小写.下划线"). */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9_]{6,16}");
    }

    /** A mainland China mobile number: 11 digits starting with 1[3-9]. */
    public static boolean isValidMobileNumber(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    /** True if the media stream is silent. */
    public static boolean isSwitchOff(Context context) {
        return audio(context).getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    /** Silences the media stream. */
    public static void silentSwitchOff(Context context) {
        mute(context, true);
    }

    /** Gives the media stream its sound back. */
    public static void silentSwitchOn(Context context) {
        mute(context, false);
    }

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @SuppressWarnings("deprecation")
    private static void mute(Context context, boolean mute) {
        if (Build.VERSION.SDK_INT >= 23) {
            audio(context).adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        } else {
            audio(context).setStreamMute(AudioManager.STREAM_MUSIC, mute);
        }
    }
}
