/*
 * Stand-in for the app's native stream player (com.norrebex.media.AVPlayer), which decodes a
 * camera's live or recorded stream onto a Surface and cannot be had here. This one does the
 * network half for real and renders nothing: it opens the play URL over HTTP, reads the stream,
 * and reports through StatusListener what the player screen reacts to: started or failed, each
 * piece of the stream received (with the byte count so far), and the end of the stream (1003).
 */
package com.norrebex.media;

import android.view.Surface;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AVPlayer {

    /** onCustomMessage type: the stream has ended. */
    public static final int MESSAGE_END_OF_STREAM = 1003;

    public interface StatusListener {
        int onStartSuccess();

        int onStartFail();

        int onUpdateVideoView(long downloadFileLength);

        int onCustomMessage(int messageType);
    }

    private static final AVPlayer INSTANCE = new AVPlayer();

    public static AVPlayer getInstance() {
        return INSTANCE;
    }

    private String playUrl;
    private int zeroLatency;
    private StatusListener listener;
    private Surface surface;
    private Thread reader;
    private HttpURLConnection connection;

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setZeroLatency(int zeroLatency) {
        this.zeroLatency = zeroLatency;
    }

    public void setStatusListener(StatusListener listener) {
        this.listener = listener;
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    public synchronized void startPlay() {
        stopPlay();
        final String url = playUrl;
        final StatusListener l = listener;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(Thread.currentThread(), url, l);
            }
        }, "AVPlayer");
        reader.start();
    }

    public synchronized void stopPlay() {
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    private synchronized boolean current(Thread t) {
        return reader == t;
    }

    private void read(Thread self, String url, StatusListener l) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(zeroLatency == 0 ? 15000 : 5000);
            synchronized (this) {
                if (!current(self)) {
                    return;
                }
                connection = conn;
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            if (current(self) && l != null) {
                l.onStartSuccess();
            }
            long total = 0;
            byte[] buf = new byte[16384];
            try (InputStream in = conn.getInputStream()) {
                for (int n; (n = in.read(buf)) > 0 && current(self); ) {
                    total += n;
                    if (l != null) {
                        l.onUpdateVideoView(total);
                    }
                }
            }
            if (current(self) && l != null) {
                l.onCustomMessage(MESSAGE_END_OF_STREAM);
            }
        } catch (Exception e) {
            if (current(self) && l != null) {
                l.onStartFail();
            }
        }
    }
}
