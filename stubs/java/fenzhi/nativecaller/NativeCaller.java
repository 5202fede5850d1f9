/*
 * Stand-in for the fenzhi P2P camera SDK (a JNI library). Instead of reaching cameras over P2P it
 * talks to the stand-in cameras of LanCamera on one "network" thread, and reports back through the
 * Callback given to Init (BridgeService): connection status (type 0), P2P mode (1), device type (4),
 * JSON replies and LAN search results.
 */
package fenzhi.nativecaller;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NativeCaller {

    public interface Callback {
        void onStatus(String did, int type, int param);

        void onJsonMessage(String did, int msgId, String json);

        void onSearchResult(String did, String name, String ip, String mac, int port, int devType);
    }

    private static volatile Callback callback;
    private static volatile boolean searching;
    private static final ExecutorService lan = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "NativeCaller");
            t.setDaemon(true);
            return t;
        }
    });

    public static void Init(Callback cb) {
        callback = cb;
    }

    public static void Free() {
        callback = null;
        searching = false;
        for (LanCamera cam : LanCamera.all()) {
            cam.disconnect();
        }
    }

    public static int StartSearch() {
        searching = true;
        lan.execute(new Runnable() {
            @Override
            public void run() {
                for (LanCamera cam : LanCamera.all()) {
                    Callback cb = callback;
                    if (searching && cam.onLan && cb != null) {
                        cb.onSearchResult(cam.did, cam.name, cam.ip, cam.mac, 10000, cam.devType);
                    }
                }
            }
        });
        return 0;
    }

    public static int StopSearch() {
        searching = false;
        return 0;
    }

    public static int StartP2P(final String did, String user, String pwd, int flag) {
        lan.execute(new Runnable() {
            @Override
            public void run() {
                status(did, 0, 0);
                LanCamera cam = LanCamera.find(did);
                if (cam == null) {
                    status(did, 0, 5);
                } else if (!cam.onLan) {
                    status(did, 0, 6);
                } else {
                    cam.connect();
                    status(did, 0, 1);
                    status(did, 4, cam.devType);
                    status(did, 1, 1);
                }
            }
        });
        return 0;
    }

    public static int StopP2P(final String did) {
        LanCamera cam = LanCamera.find(did);
        if (cam != null) {
            cam.disconnect();
        }
        return 0;
    }

    public static int LoginToIPC(final String did, final String user, final String pwd, final int tick) {
        lan.execute(new Runnable() {
            @Override
            public void run() {
                LanCamera cam = LanCamera.find(did);
                if (cam == null || !cam.isConnected()) {
                    return;
                }
                if (cam.login(user, pwd, tick)) {
                    reply(did, 4003, cam.devInfo());
                } else {
                    status(did, 0, 9);
                }
            }
        });
        return 0;
    }

    public static int sendJsonCmd(final String did, final int cmdId, final String json) {
        lan.execute(new Runnable() {
            @Override
            public void run() {
                LanCamera cam = LanCamera.find(did);
                if (cam == null || !cam.isConnected()) {
                    return;
                }
                String answer = cam.command(cmdId, json);
                if (answer != null) {
                    reply(did, cmdId == 3001 ? 4003 : cmdId + 1, answer);
                }
            }
        });
        return 0;
    }

    /** This stand-in carries no video, so there is never a frame to decode. */
    public static int DecodeH264Frame(byte[] h264, int flag, byte[] yuv, int len, int[] outWH) {
        return -1;
    }

    /**
     * The body is empty in this stub, so rgb is left exactly as the caller passed it.
     */
    public static void YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
    }

    private static void status(String did, int type, int param) {
        Callback cb = callback;
        if (cb != null) {
            cb.onStatus(did, type, param);
        }
    }

    /** Replies are C strings on the wire, hence the trailing NUL. */
    private static void reply(String did, int msgId, String json) {
        Callback cb = callback;
        if (cb != null) {
            cb.onJsonMessage(did, msgId, json + "\0");
        }
    }
}
