/*
 * Stand-in for the app's cloud servers (see CloudServer): the camera side of CSM and ENAV. It keeps
 * each camera's play sessions, alarms and recordings, serves the play URLs it hands out (live:
 * /live/<session>, stored alarm clips: /review/<path>) and runs the talk relay CameraTalk sends the
 * microphone to (TCP: "evmTcp:EG<talk session>\r\n\r\n", then 163-byte frames '$', 0x00 G.711A,
 * 0xA0, 160 bytes A-law). The cameras themselves can't be had here: a camera is registered with
 * State.addCamera (dms/addDMSCamera calls it), its alarms come in through State.reportAlarm, and its stream is numbered frames.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayOps implements CloudServer.Ops {

    /** A session not kept alive for this long lapses (the app keeps it alive every 10 s). */
    static final long SESSION_TIMEOUT = 30000;
    /** A camera streams to at most this many sessions at once; more get "busy". */
    static final int MAX_VIEWERS = 4;
    static final int FRAME_BYTES = 1024;
    static final List<String> PTZ_ACTIONS = Arrays.asList("up", "down", "left", "right", "stop");

    public static class Camera {
        public String sn, stbid;
        public boolean online = true;
        /** Recorded ranges on the camera's card, {start, end} in epoch ms. */
        public final List<long[]> slices = new ArrayList<>();
        /** PTZ commands received, oldest first. */
        public final List<String> ptz = new ArrayList<>();
    }

    /** Written to the app as CSMAlarmInfoEntity (its field names); transient fields stay here. */
    public static class Alarm {
        public long id;
        public String sn, alarmType, serverId, rawFilePath;
        public long date;
        public int recordStatus;
        public boolean read;
        transient String stbid;
        transient byte[] clip;
    }

    public static class Session {
        public String id, sn, userGUID;
        public volatile String talkId;
        /** 0 for live; otherwise the replayed range. */
        public long from, to;
        public volatile long lastKeep;
    }

    public static class Talk {
        public String id, sessionId;
        /** Frames received; the relay would hand their A-law audio to the camera's speaker. */
        public volatile long frames;
    }

    /** Store.play: all of this area's state, guarded by the store's lock like every operation. */
    public static class State {
        public final Map<String, Camera> cameras = new LinkedHashMap<>();
        public final Map<Long, Alarm> alarms = new LinkedHashMap<>();
        public final Map<String, Session> sessions = new LinkedHashMap<>();
        public final Map<String, Talk> talks = new LinkedHashMap<>();
        long nextAlarmId = 1;

        /** A set-top box's camera (dms/addDMSCamera registers it too). */
        public Camera addCamera(String stbid, String sn) {
            Camera c = new Camera();
            c.sn = sn;
            c.stbid = stbid;
            cameras.put(sn, c);
            return c;
        }

        /**
         * A camera's alarm at date: its clip is either uploaded to the server (recordStatus 1) or
         * kept on the camera's card as a slice from 15 s before to 45 s after (recordStatus 0).
         */
        public Alarm reportAlarm(String sn, String alarmType, long date, boolean clipOnServer) {
            Camera c = cameras.get(sn);
            Alarm a = new Alarm();
            a.id = nextAlarmId++;
            a.sn = sn;
            a.stbid = c == null ? "" : c.stbid;
            a.alarmType = alarmType;
            a.date = date;
            if (clipOnServer) {
                a.recordStatus = 1;
                a.serverId = "1";
                a.rawFilePath = "alarm/" + sn + "/" + a.id + ".mp4";
                a.clip = frames(sn, 60);
            } else if (c != null) {
                c.slices.add(new long[]{date - 15000, date + 45000});
            }
            alarms.put(a.id, a);
            return a;
        }

        /** The session, or null when unknown or lapsed (a lapsed one is dropped with its talk). */
        Session live(String id) {
            Session s = sessions.get(id);
            if (s != null && System.currentTimeMillis() - s.lastKeep > SESSION_TIMEOUT) {
                sessions.remove(id);
                talks.remove(s.talkId);
                s = null;
            }
            return s;
        }
    }

    private CloudServer server;
    private State state;
    private ServerSocket relay;

    @Override
    public void register(CloudServer s) {
        server = s;
        state = s.store.play;
        s.on("csm", "ipcStartPlay", this::ipcStartPlay);
        s.on("csm", "ipcKeepPlay", this::ipcKeepPlay);
        s.on("csm", "ipcStopPlay", this::ipcStopPlay);
        s.on("csm", "ptzCtrl", this::ptzCtrl);
        s.on("csm", "startTalk", this::startTalk);
        s.on("csm", "stopTalk", this::stopTalk);
        s.on("csm", "getAlarmList", this::getAlarmList);
        s.on("csm", "setAlarmInfoReaded", this::setAlarmInfoReaded);
        s.on("csm", "delAlarm", this::delAlarm);
        s.on("csm", "getReviewPlayUrl", this::getReviewPlayUrl);
        s.on("csm", "ipcGetReviewRange", this::ipcGetReviewRange);
        s.on("enav", "CreateAlarmDetail", this::createAlarmDetail);
        s.addContext("/live/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serveSession(ex, ex.getRequestURI().getPath().substring("/live/".length()));
            }
        });
        s.addContext("/review/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serveClip(ex, ex.getRequestURI().getPath().substring("/review/".length()));
            }
        });
        try {
            relay = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("talk relay", e);
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptTalks();
            }
        }, "talk relay");
        t.setDaemon(true);
        t.start();
    }

    private static Reply cameraError(int errorCode, String message) {
        return Reply.error(1, message).with("errorCode", errorCode);
    }

    /** The camera sn of the set-top user deviceGUID, online; null when it can be used. */
    private Reply checkCamera(Camera c, String stbid) {
        if (c == null || !c.stbid.equals(stbid) || !c.online) {
            return cameraError(2, "camera not online");
        }
        return null;
    }

    private static long parseTime(String t) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(t).getTime();
    }

    private static int overlapping(Camera c, long from, long to) {
        int n = 0;
        for (long[] slice : c.slices) {
            if (slice[0] < to && slice[1] > from) {
                n++;
            }
        }
        return n;
    }

    Reply ipcStartPlay(Req q) throws ParseException {
        if (server.store.byGuid(q.str("userGUID")) == null) {
            return Reply.error(5, "unknown user");
        }
        Camera c = state.cameras.get(q.str("sn"));
        Reply bad = checkCamera(c, q.str("deviceGUID"));
        if (bad != null) {
            return bad;
        }
        int viewers = 0;
        for (String id : new ArrayList<>(state.sessions.keySet())) {
            Session other = state.live(id);
            if (other != null && other.sn.equals(c.sn)) {
                viewers++;
            }
        }
        if (viewers >= MAX_VIEWERS) {
            return cameraError(1, "camera busy");
        }
        Session s = new Session();
        if (q.str("startTime").length() > 0 || q.str("endTime").length() > 0) {
            s.from = parseTime(q.str("startTime"));
            s.to = parseTime(q.str("endTime"));
            if (s.to <= s.from || overlapping(c, s.from, s.to) == 0) {
                return cameraError(0, "nothing recorded then");
            }
        }
        s.id = UUID.randomUUID().toString();
        s.sn = c.sn;
        s.userGUID = q.str("userGUID");
        s.lastKeep = System.currentTimeMillis();
        state.sessions.put(s.id, s);
        return Reply.ok().with("playUrl", server.getBaseUrl() + "/live/" + s.id).with("sessionId", s.id);
    }

    Reply ipcKeepPlay(Req q) {
        Session s = state.live(q.str("sessionId"));
        if (s == null) {
            return Reply.error(1, "no such session");
        }
        s.lastKeep = System.currentTimeMillis();
        return Reply.ok();
    }

    Reply ipcStopPlay(Req q) {
        Session s = state.live(q.str("sessionId"));
        if (s == null) {
            return Reply.error(1, "no such session");
        }
        state.sessions.remove(s.id);
        state.talks.remove(s.talkId);
        return Reply.ok();
    }

    Reply ptzCtrl(Req q) {
        Camera c = state.cameras.get(q.str("sn"));
        if (c == null || !c.online) {
            return cameraError(2, "camera not online");
        }
        if (!PTZ_ACTIONS.contains(q.str("action"))) {
            return Reply.error(4, "unknown action");
        }
        c.ptz.add(q.str("action"));
        return Reply.ok();
    }

    Reply startTalk(Req q) {
        Session s = state.live(q.str("sessionId"));
        if (s == null || s.from != 0) {
            return Reply.error(1, "no live session");
        }
        state.talks.remove(s.talkId);
        Talk t = new Talk();
        t.id = UUID.randomUUID().toString();
        t.sessionId = s.id;
        s.talkId = t.id;
        state.talks.put(t.id, t);
        return Reply.ok().with("uploadUrl", "tcp://127.0.0.1:" + relay.getLocalPort()).with("uploadSessionId", t.id);
    }

    Reply stopTalk(Req q) {
        Session s = state.live(q.str("sessionId"));
        if (s == null || s.talkId == null) {
            return Reply.error(1, "no talk");
        }
        state.talks.remove(s.talkId);
        s.talkId = null;
        return Reply.ok();
    }

    Reply getAlarmList(Req q) {
        List<Alarm> all = new ArrayList<>();
        for (Alarm a : state.alarms.values()) {
            if (a.stbid.equals(q.str("stbUserId")) && (q.str("sn").length() == 0 || a.sn.equals(q.str("sn")))) {
                all.add(0, a);
            }
        }
        long page = Math.max(q.num("page"), 1), size = q.num("pageSize") > 0 ? q.num("pageSize") : 20;
        int from = (int) Math.min((page - 1) * size, all.size());
        int to = (int) Math.min(from + size, all.size());
        return Reply.ok().with("totalSize", all.size()).with("alarmList", new ArrayList<>(all.subList(from, to)));
    }

    /** The alarms named by a comma-separated id list; null when any is unknown. */
    private List<Alarm> alarms(String ids) {
        List<Alarm> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            Alarm a;
            try {
                a = state.alarms.get(Long.parseLong(id.trim()));
            } catch (NumberFormatException e) {
                a = null;
            }
            if (a == null) {
                return null;
            }
            list.add(a);
        }
        return list;
    }

    Reply setAlarmInfoReaded(Req q) {
        List<Alarm> list = alarms(q.str("ids"));
        if (list == null) {
            return Reply.error(4, "unknown alarm");
        }
        for (Alarm a : list) {
            a.read = true;
        }
        return Reply.ok();
    }

    Reply delAlarm(Req q) {
        List<Alarm> list = alarms(q.str("ids"));
        if (list == null) {
            return Reply.error(4, "unknown alarm");
        }
        for (Alarm a : list) {
            state.alarms.remove(a.id);
        }
        return Reply.ok();
    }

    Reply getReviewPlayUrl(Req q) {
        for (Alarm a : state.alarms.values()) {
            if (a.recordStatus == 1 && a.serverId.equals(q.str("serverId")) && a.rawFilePath.equals(q.str("rawFilePath"))) {
                return Reply.ok().with("fullURL", server.getBaseUrl() + "/review/" + a.rawFilePath);
            }
        }
        return Reply.error(1, "no such clip");
    }

    Reply ipcGetReviewRange(Req q) throws ParseException {
        Camera c = state.cameras.get(q.str("sn"));
        Reply bad = checkCamera(c, q.str("stbUserId"));
        if (bad != null) {
            return bad;
        }
        return Reply.ok().with("sliceCount", overlapping(c, parseTime(q.str("startTime")), parseTime(q.str("endTime"))));
    }

    /** A user's alarm about the camera of deviceGUID they are watching; the camera records it. */
    Reply createAlarmDetail(Req q) {
        if (server.store.byGuid(q.str("userGUID")) == null) {
            return Reply.error(5, "unknown user");
        }
        if (q.str("alarmType").length() == 0) {
            return Reply.error(4, "no alarm type");
        }
        for (String id : new ArrayList<>(state.sessions.keySet())) {
            Session s = state.live(id);
            Camera c = s == null ? null : state.cameras.get(s.sn);
            if (c != null && s.userGUID.equals(q.str("userGUID")) && c.stbid.equals(q.str("deviceGUID"))) {
                Alarm a = state.reportAlarm(c.sn, q.str("alarmType"), System.currentTimeMillis(), false);
                return Reply.ok().with("alarmId", a.id);
            }
        }
        return Reply.error(4, "no camera of the device is being watched");
    }

    static byte[] frames(String sn, int count) {
        byte[] all = new byte[count * FRAME_BYTES];
        for (int i = 0; i < count; i++) {
            byte[] head = ("frame " + i + " " + sn).getBytes(StandardCharsets.UTF_8);
            System.arraycopy(head, 0, all, i * FRAME_BYTES, Math.min(head.length, FRAME_BYTES));
        }
        return all;
    }

    /** Live: a frame every 200 ms while the session lasts. Replay: a frame per recorded second, then the end. */
    private void serveSession(HttpExchange ex, String id) throws IOException {
        Session s;
        int seconds = 0;
        synchronized (server.store) {
            s = state.live(id);
            if (s != null && s.from != 0) {
                Camera c = state.cameras.get(s.sn);
                for (long[] slice : c.slices) {
                    seconds += Math.max(0, Math.min(slice[1], s.to) - Math.max(slice[0], s.from)) / 1000;
                }
            }
        }
        if (s == null) {
            CloudServer.send(ex, 404, "no such session", "text/plain");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, s.from != 0 ? (long) seconds * FRAME_BYTES : 0);
        try (OutputStream out = ex.getResponseBody()) {
            for (int n = 0; s.from != 0 ? n < seconds : true; n++) {
                synchronized (server.store) {
                    if (state.live(id) == null) {
                        break;
                    }
                }
                out.write(frames(s.sn, 1));
                out.flush();
                if (s.from == 0) {
                    Thread.sleep(200);
                }
            }
        } catch (InterruptedException | IOException e) {
            // the player went away or the server is stopping
        }
    }

    private void serveClip(HttpExchange ex, String path) throws IOException {
        byte[] clip = null;
        synchronized (server.store) {
            for (Alarm a : state.alarms.values()) {
                if (a.recordStatus == 1 && a.rawFilePath.equals(path)) {
                    clip = a.clip;
                }
            }
        }
        if (clip == null) {
            CloudServer.send(ex, 404, "no such clip", "text/plain");
            return;
        }
        CloudServer.send(ex, 200, clip, "application/octet-stream");
    }

    private void acceptTalks() {
        while (!relay.isClosed()) {
            try {
                final Socket socket = relay.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        receiveTalk(socket);
                    }
                }, "talk");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the header, then frames into the talk until the app hangs up or the talk is stopped. */
    private void receiveTalk(Socket socket) {
        try (Socket sock = socket; DataInputStream in = new DataInputStream(sock.getInputStream())) {
            String head = readHead(in);
            if (head == null || !head.startsWith("evmTcp:EG")) {
                return;
            }
            String talkId = head.substring("evmTcp:EG".length());
            byte[] frame = new byte[163];
            while (true) {
                in.readFully(frame);
                if (frame[0] != '$' || frame[1] != 0 || (frame[2] & 0xFF) != 160) {
                    return;
                }
                synchronized (server.store) {
                    Talk t = state.talks.get(talkId);
                    if (t == null) {
                        return;
                    }
                    t.frames++;
                }
            }
        } catch (IOException e) {
            // the app hung up
        }
    }

    /** The text before "\r\n\r\n", at most 200 bytes; null when it doesn't come. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < 200) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            sb.append((char) b);
            if (sb.toString().endsWith("\r\n\r\n")) {
                return sb.substring(0, sb.length() - 4);
            }
        }
        return null;
    }
}
