/*
 * Stand-in for the IP cameras the fenzhi SDK talks to: each one has an id, a name, a login and
 * video/audio settings. A camera is either on the LAN (found by a search, reachable over P2P) or
 * waiting for Wi-Fi setup: then it listens for the sound wave (voice.encoder.VoicePlayer), joins
 * that network and reports {"SmLinkReport":{...}} by UDP to port 8601, as the app expects.
 */
package fenzhi.nativecaller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import voice.decoder.DataDecoder;

public class LanCamera {
    private static final List<LanCamera> cameras = new CopyOnWriteArrayList<LanCamera>();
    private static int nextHost = 100;

    static {
        reset();
    }

    public final String did;
    public String name;
    public String user;
    public String pwd;
    public int devType = 2;
    public String ip;
    public String mac;
    public boolean onLan;
    public boolean sdCard = true;
    public String wifiSsid;
    public String wifiPwd;

    private volatile boolean gone;
    private volatile boolean connected;
    private volatile boolean loggedIn;
    private int tick;
    private JSONArray videoEncode;
    private int decVol;

    public LanCamera(String did, String name, String user, String pwd, boolean onLan) {
        this.did = did;
        this.name = name;
        this.user = user;
        this.pwd = pwd;
        this.onLan = onLan;
        int host = nextHost++;
        ip = "192.168.1." + host;
        mac = String.format("00:1A:2B:3C:4D:%02X", host);
        factoryReset();
    }

    /** Two cameras: one already on the LAN, one waiting for Wi-Fi setup. */
    public static void reset() {
        for (LanCamera c : cameras) {
            c.gone = true;
        }
        cameras.clear();
        cameras.add(new LanCamera("FZ000001ABCDE", "IPCAM-1", "admin", "admin", true));
        cameras.add(new LanCamera("FZ000002FGHIJ", "IPCAM-2", "admin", "admin", false));
    }

    public static void add(LanCamera camera) {
        cameras.add(camera);
    }

    public static List<LanCamera> all() {
        return cameras;
    }

    public static LanCamera find(String did) {
        for (LanCamera c : cameras) {
            if (c.did.equals(did)) {
                return c;
            }
        }
        return null;
    }

    /** The sound wave reaches every camera waiting for Wi-Fi setup. */
    public static void hearSoundWave(String data) {
        String[] wifi = DataDecoder.decodeSSIDWiFi(data);
        if (wifi == null) {
            return;
        }
        for (LanCamera c : cameras) {
            if (!c.onLan) {
                c.joinWifi(wifi[0], wifi[1]);
            }
        }
    }

    private void joinWifi(String ssid, String password) {
        wifiSsid = ssid;
        wifiPwd = password;
        // Any SSID and password are accepted and the camera counts as on the LAN at once, while a
        // real camera only reports success if it can actually join that network.
        onLan = true;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                report("IpSetting");
                for (int i = 0; i < 3; i++) {
                    report("IpOk");
                }
            }
        }, "LanCamera-report");
        t.setDaemon(true);
        t.start();
    }

    private void report(String status) {
        try {
            Thread.sleep(300);
            if (gone) {
                return;
            }
            JSONObject r = new JSONObject().put("Status", status).put("IP", ip).put("DID", did);
            byte[] b = new JSONObject().put("SmLinkReport", r).toString().getBytes("UTF-8");
            DatagramSocket s = new DatagramSocket();
            // The report goes to this device's loopback address, so only a listener on the same
            // phone hears it, whereas a real camera is its own host and sends it across the Wi-Fi
            // network.
            s.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), 8601));
            s.close();
        } catch (Exception e) {
            // like a lost broadcast
        }
    }

    void connect() {
        connected = true;
        loggedIn = false;
    }

    void disconnect() {
        connected = false;
        loggedIn = false;
    }

    boolean isConnected() {
        return connected;
    }

    boolean login(String u, String p, int t) {
        loggedIn = t == tick && user.equals(u) && pwd.equals(p);
        if (!loggedIn) {
            connected = false;
        }
        return loggedIn;
    }

    String devInfo() {
        try {
            // Every simulated camera answers with the same fixed firmware version and a single
            // video input, whereas a real camera reports its own values.
            JSONObject info = new JSONObject().put("video_input", new JSONArray().put(0))
                    .put("p2p_uuid", did).put("dev_ver", "1.0.3").put("name", name).put("hw_num", 1);
            return new JSONObject().put("dev_info", info).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** Answers a JSON command; null for one it does not know or when not logged in. */
    String command(int cmd, String json) {
        try {
            if (cmd == 3001) {
                tick = new Random().nextInt(100000);
                return new JSONObject().put("Login.info", new JSONObject().put("Tick", tick)).toString();
            }
            if (!loggedIn) {
                return null;
            }
            JSONObject ok = new JSONObject().put("ret", 0);
            switch (cmd) {
                case 1054:
                    videoEncode = new JSONObject(json).getJSONObject("AVEnc.VideoEncode").getJSONArray("VideoEncode");
                    return ok.toString();
                case 1056:
                    return ok.put("AVEnc.VideoEncode", new JSONObject().put("VideoEncode", videoEncode)).toString();
                case 1058:
                    decVol = new JSONObject(json).getJSONObject("AVEnc.AudioEncodeInfo").getInt("DecVol");
                    return ok.toString();
                case 1060:
                    return ok.put("AVEnc.AudioEncodeInfo", new JSONObject().put("DecVol", decVol)).toString();
                case 1102:
                    factoryReset();
                    return ok.toString();
                case 1507:
                    return new JSONObject().put("ret", sdCard ? 0 : 1050).toString();
                default:
                    return null;
            }
        } catch (JSONException e) {
            return "{\"ret\":-1}";
        }
    }

    private void factoryReset() {
        try {
            videoEncode = new JSONArray();
            for (int ch = 0; ch < 2; ch++) {
                videoEncode.put(new JSONObject().put("EncCh", ch).put("Encode", "H264").put("IFrame", 25)
                        .put("FrameRate", ch == 0 ? 25 : 15).put("Bitrate", ch == 0 ? 2048 : 512).put("RateCtrl", "CBR"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        decVol = 50;
    }
}
