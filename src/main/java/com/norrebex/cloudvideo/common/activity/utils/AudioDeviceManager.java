/*
 * Static helpers that switch the speakerphone on or off through the system AudioManager. Each one
 * looks the service up again from the given context, so no state is kept between calls. Every
 * helper with a body catches any exception and only prints its stack trace, so callers never see a
 * failure. closeSpeaker and changeToHeadsetMode do the same thing: they turn the speaker off only
 * if it is on.
 */
package com.norrebex.cloudvideo.common.activity.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioDeviceManager {

	/**
	 * Only acts when the speaker is off: it then switches it on and raises the voice-call stream
	 * to its maximum. If the speaker is already on, the volume is left
	 * unchanged.
	 */
	public static void openSpeaker(Context context) {
		try {
			AudioManager m_amAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (!m_amAudioManager.isSpeakerphoneOn()) {
				m_amAudioManager.setSpeakerphoneOn(true);
				int maxVolume = m_amAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
				m_amAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);
			}
		} catch (Exception exe) {
			exe.printStackTrace();
		}
	}

	public static void closeSpeaker(Context context) {
		try {
			AudioManager m_amAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// The null check lets a context without the audio service fall through quietly, and
			// the state check skips the call when the speaker is already off.
			if (m_amAudioManager != null && m_amAudioManager.isSpeakerphoneOn()) {
				m_amAudioManager.setSpeakerphoneOn(false);
			}
		} catch (Exception exe) {
			exe.printStackTrace();
		}
	}

	public static void changeToHeadsetMode(Context context) {
		try {
			AudioManager m_amAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (m_amAudioManager != null && m_amAudioManager.isSpeakerphoneOn()) {
				m_amAudioManager.setSpeakerphoneOn(false);
			}
		} catch (Exception exe) {
			exe.printStackTrace();
		}
	}

	public static void changeToEarpieceMode() {
	}

	public static void changeToSpeakerMode(Context context) {
		try {
			AudioManager m_amAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Unlike openSpeaker, this only turns the speaker on and leaves the voice-call volume
			// as it is.
			if (m_amAudioManager != null && !m_amAudioManager.isSpeakerphoneOn()) {
				m_amAudioManager.setSpeakerphoneOn(true);
			}
		} catch (Exception exe) {
			exe.printStackTrace();
		}
	}

}
