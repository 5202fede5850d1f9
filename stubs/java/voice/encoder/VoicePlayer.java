/*
 * Stand-in for the sound-wave pairing library (voice.*). Instead of playing tones it hands the data
 * to the stand-in cameras standing by for Wi-Fi setup (fenzhi.nativecaller.LanCamera), on a player
 * thread, with the start and end events a real playback gives.
 */
package voice.encoder;

import fenzhi.nativecaller.LanCamera;

public class VoicePlayer {
    private int[] freqs;
    private VoicePlayerListener listener;
    private volatile boolean stopped;

    public void setFreqs(int[] freqs) {
        this.freqs = freqs;
    }

    public void setListener(VoicePlayerListener listener) {
        this.listener = listener;
    }

    public void play(final String data, final int playCount, final int muteInterval) {
        stopped = false;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlayStart(VoicePlayer.this);
                }
                for (int i = 0; i < playCount && !stopped; i++) {
                    if (freqs != null && freqs.length > 0) {
                        LanCamera.hearSoundWave(data);
                    }
                    try {
                        Thread.sleep(Math.min(muteInterval, 200));
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                if (listener != null) {
                    listener.onPlayEnd(VoicePlayer.this);
                }
            }
        }, "VoicePlayer");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        stopped = true;
    }
}
