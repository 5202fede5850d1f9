/* Stand-in for the sound-wave pairing library (voice.*): playback events. */
package voice.encoder;

public interface VoicePlayerListener {
    void onPlayStart(VoicePlayer player);

    void onPlayEnd(VoicePlayer player);
}
