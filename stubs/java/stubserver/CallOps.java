/*
 * Stand-in server (see CloudServer): video calls and meetings relayed between accounts
 * with meeting guests of an area and meeting creation (service "csm"), online check, notify-linked-accounts
 * and SMS (service "cpns"), live rooms (service "aums"), and
 * the videoCallStatus / meetingCallStatus parts of each account's getNotification reply.
 * Media URLs handed out name this server; the media engines are stand-ins that do not connect.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CallOps implements CloudServer.Ops {
    /** An account that polled within this time is online. */
    static final long ONLINE_MILLIS = 30000;
    /** A live room whose host sent no keep-alive within this time is no longer live. */
    static final long LIVE_MILLIS = 60000;

    private CloudServer server;
    private Store store;
    private int nextSerial = 1;

    @Override
    public void register(CloudServer s) {
        server = s;
        store = s.store;
        s.on("csm", "startVideoCall", this::startVideoCall);
        s.on("csm", "acceptVideoCall", q -> answerCall(q, "accept"));
        s.on("csm", "rejectVideoCall", q -> answerCall(q, "reject"));
        s.on("csm", "stopVideoCall", this::stopVideoCall);
        s.on("csm", "CheckUserOnlineByArray", this::checkUserOnline);
        s.on("csm", "acceptMeeting", q -> answerMeeting(q, "joined"));
        s.on("csm", "rejectMeeting", q -> answerMeeting(q, "reject"));
        s.on("csm", "leaveMeeting", q -> answerMeeting(q, "left"));
        s.on("csm", "getMeetingList", this::getMeetingList);
        s.on("cpns", "notifyRelativeUser", this::notifyRelativeUser);
        s.on("cpns", "sendSMS", this::sendSMS);
        s.on("csm", "getGuests", this::getGuests);
        s.on("csm", "getMultipleUserInfo", q -> userInfo(q, "2"));
        s.on("csm", "getMultipleUserInfoBySTBNum", q -> userInfo(q, "6"));
        s.on("csm", "newMeeting", this::newMeeting);
        s.on("aums", "hostKeepLive", this::hostKeepLive);
        s.on("aums", "stopLive", this::stopLive);
        s.on("aums", "getLiveStatus", this::getLiveStatus);
        s.onNotification(this::fill);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String serial() {
        return now().replaceAll("\\D", "") + (nextSerial++);
    }

    private String media(String kind, String serial, String guid) {
        return server.getBaseUrl() + "/media/" + kind + "/" + serial + "/" + guid;
    }

    /** The account's current call: the latest one it hosts or is called in. */
    private Store.Call callOf(String guid) {
        Store.Call found = null;
        for (Store.Call c : store.calls) {
            if (c.host.guid.equals(guid) || c.guest.guid.equals(guid)) found = c;
        }
        return found;
    }

    private boolean busy(Store.Account a) {
        Store.Call c = callOf(a.guid);
        if (c != null && c.endTime.isEmpty()) return true;
        for (Store.Meeting m : store.meetings) {
            String st = m.status.get(a.guid);
            if (m.endTime.isEmpty() && "joined".equals(st)) return true;
        }
        return false;
    }

    private void touchAll(Store.Account... accounts) {
        for (Store.Account a : accounts) store.touch(a);
    }

    Reply startVideoCall(Req q) {
        Store.Account host = store.byGuid(q.str("userGUID"));
        Store.Account guest = store.byGuid(q.str("calleeId"));
        if (guest == null) guest = store.byPhone(q.str("calleeId"));
        if (host == null || guest == null || host == guest) return Reply.error(4, "用户不存在");
        Store.Call ringing = callOf(host.guid);
        if (ringing != null && ringing.host == host && ringing.guestStatus.equals("calling") && ringing.endTime.isEmpty()) {
            // calling again gives up the caller's own call that is still ringing (the TV waiting page's 继续呼叫)
            ringing.hostStatus = "disconnect";
            ringing.endTime = now();
            touchAll(ringing.host, ringing.guest);
        }
        if (busy(guest) || busy(host)) return Reply.error(6, "对方正在通话中");
        Store.Call c = new Store.Call();
        c.serial = serial();
        c.host = host;
        c.guest = guest;
        c.startTime = now();
        store.calls.add(c);
        touchAll(host, guest);
        return Reply.ok().with("videoCallSerialNumber", c.serial);
    }

    /** The callee answers a call still ringing. */
    Reply answerCall(Req q, String answer) {
        Store.Call c = callOf(q.str("userGUID"));
        if (c == null || !c.serial.equals(q.str("serialNumber")) || !c.guest.guid.equals(q.str("userGUID"))) {
            return Reply.error(4, "无此通话");
        }
        if (!c.guestStatus.equals("calling") || !c.endTime.isEmpty()) return Reply.error(4, "通话已结束");
        c.guestStatus = answer;
        if (answer.equals("accept")) {
            c.hostStatus = "accept";
        } else {
            c.endTime = now();
        }
        touchAll(c.host, c.guest);
        return Reply.ok();
    }

    /** Either side hangs up (the caller also cancels a call still ringing). */
    Reply stopVideoCall(Req q) {
        Store.Call c = callOf(q.str("userGUID"));
        if (c == null || !c.serial.equals(q.str("serialNumber")) || !c.endTime.isEmpty()) return Reply.error(4, "无此通话");
        if (c.host.guid.equals(q.str("userGUID"))) c.hostStatus = "disconnect";
        else c.guestStatus = "disconnect";
        c.endTime = now();
        touchAll(c.host, c.guest);
        return Reply.ok();
    }

    /** online "0" when every listed user polled lately, else "1". */
    Reply checkUserOnline(Req q) {
        boolean all = true;
        for (String id : q.str("userIds").split(",")) {
            Store.Account a = store.byGuid(id.trim());
            if (a == null) return Reply.error(4, "用户不存在");
            Long seen = store.lastPoll.get(a.guid);
            all &= seen != null && System.currentTimeMillis() - seen < ONLINE_MILLIS;
        }
        return Reply.ok().with("online", all ? "0" : "1");
    }

    Reply notifyRelativeUser(Req q) {
        Store.Account stb = store.byGuid(q.str("stbUserId"));
        if (stb == null) return Reply.error(4, "用户不存在");
        String text = "用户" + q.str("userName") + "正在呼叫" + stb.name + ",请接听.";
        // No push reaches the linked accounts here. The text is only kept in store.pushes and
        // printed to stdout.
        store.pushes.add(stb.guid + ": " + text);
        System.out.println("[CloudServer] notify linked accounts of " + stb.name + ": " + text);
        return Reply.ok();
    }

    Reply sendSMS(Req q) {
        if (!q.str("phone").matches("1\\d{10}")) return Reply.error(4, "手机号码输入不正确");
        store.pushes.add(q.str("phone") + ": " + q.str("content"));
        System.out.println("[CloudServer] SMS to " + q.str("phone") + ": " + q.str("content"));
        return Reply.ok();
    }

    // ---- meetings

    private List<Store.Account> areaMembers(String areaId, String type) {
        List<Store.Account> list = new ArrayList<>();
        for (Store.Account a : store.accounts.values()) {
            if (!areaId.isEmpty() && areaId.equals(store.areaOf.get(a.guid)) && type.equals(a.stb ? "6" : "2")) {
                list.add(a);
            }
        }
        return list;
    }

    private static Map<String, String> item(Store.Account a, String type) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("uid", a.guid);
        m.put("uName", a.name);
        m.put("type", type);
        return m;
    }

    Reply getGuests(Req q) {
        List<Map<String, String>> items = new ArrayList<>();
        for (Store.Account a : areaMembers(q.str("areaId"), q.str("type"))) items.add(item(a, q.str("type")));
        return Reply.ok().with("type", q.str("type")).with("guestsItems", items);
    }

    Reply userInfo(Req q, String type) {
        List<Map<String, String>> items = new ArrayList<>();
        for (String id : q.str("uids").split(",")) {
            Store.Account a = store.byGuid(id.trim());
            if (a != null) items.add(item(a, type));
        }
        return Reply.ok().with("type", type).with("guestsItems", items);
    }

    Reply newMeeting(Req q) {
        Store.Account host = store.byGuid(q.str("hostGUID"));
        if (host == null) return Reply.error(4, "用户不存在");
        if (q.str("title").isEmpty() || q.str("guests").isEmpty()) return Reply.error(4, "参数错误");
        if (busy(host)) return Reply.error(6, "正在通话中");
        Store.Meeting m = new Store.Meeting();
        m.serial = serial();
        m.host = host;
        m.title = q.str("title");
        m.watchPassword = q.str("watchPassword");
        m.interactPassword = q.str("interactPassword");
        m.startTime = now();
        m.members.add(host);
        m.status.put(host.guid, "joined");
        for (String id : q.str("guests").split(",")) {
            Store.Account g = store.byGuid(id.trim());
            if (g == null) return Reply.error(4, "用户不存在");
            if (!m.members.contains(g)) {
                m.members.add(g);
                m.status.put(g.guid, "calling");
            }
        }
        store.meetings.add(m);
        touchAll(m.members.toArray(new Store.Account[0]));
        return Reply.ok();
    }

    private Store.Meeting meeting(String serial) {
        for (Store.Meeting m : store.meetings) if (m.serial.equals(serial)) return m;
        return null;
    }

    /** A member joins, declines or leaves; the meeting ends when its host leaves or no one is left in it. */
    Reply answerMeeting(Req q, String answer) {
        Store.Meeting m = meeting(q.str("serialNumber"));
        String guid = q.str("userGUID");
        if (m == null || !m.status.containsKey(guid) || !m.endTime.isEmpty()) return Reply.error(4, "会议不存在或已结束");
        String st = m.status.get(guid);
        boolean in = st.equals("joined");
        if (answer.equals("left") ? !in : in) return Reply.error(4, "状态错误");
        m.status.put(guid, answer);
        if (answer.equals("left") && (guid.equals(m.host.guid) || !m.status.containsValue("joined"))) m.endTime = now();
        touchAll(m.members.toArray(new Store.Account[0]));
        return Reply.ok();
    }

    private Map<String, Object> meetingStatus(Store.Meeting m, Store.Account a) {
        List<Map<String, Object>> users = new ArrayList<>();
        Map<String, Object> mine = null;
        int order = 0;
        for (Store.Account u : m.members) {
            Map<String, Object> us = new LinkedHashMap<>();
            us.put("userId", u.guid);
            us.put("userName", u.name);
            us.put("order", order++);
            us.put("attendanceStatus", m.status.get(u.guid));
            us.put("speeching", u == m.host);
            us.put("speechRequest", false);
            us.put("interactUser", true);
            us.put("hasExternalDisplayDevice", false);
            users.add(us);
            if (u == a) mine = us;
        }
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("meetingSerialNumber", m.serial);
        s.put("hostId", m.host.guid);
        s.put("hostName", m.host.name);
        s.put("meetingTitle", m.title);
        s.put("mainStatus", m.status.get(a.guid));
        s.put("startTime", m.startTime);
        s.put("endTime", m.endTime);
        s.put("uploadUrl", media("upload", m.serial, a.guid));
        s.put("playUrl", media("play", m.serial, m.host.guid));
        s.put("speeching", a == m.host);
        s.put("interactModePasword", m.interactPassword);
        s.put("watchModePasword", m.watchPassword);
        s.put("userStatusArr", users);
        s.put("userStatus", mine);
        s.put("meetingIsEnd", !m.endTime.isEmpty());
        return s;
    }

    Reply getMeetingList(Req q) {
        Store.Account a = store.byGuid(q.str("userGUID"));
        if (a == null) return Reply.error(4, "用户不存在");
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = store.meetings.size() - 1; i >= 0; i--) {
            Store.Meeting m = store.meetings.get(i);
            if (m.members.contains(a) && m.endTime.isEmpty() != q.bool("history")) list.add(meetingStatus(m, a));
        }
        return Reply.ok().with("meetings", list);
    }

    // ---- live rooms (AUMS): a room is live while its host keeps it alive

    private Store.Account liveHost(Req q) {
        Store.Account a = store.byGuid(q.str("userId"));
        if (a == null) a = store.byPhone(q.str("userId"));
        return a != null && a.password.equals(q.str("password")) ? a : null;
    }

    Reply hostKeepLive(Req q) {
        Store.Account a = liveHost(q);
        if (a == null || q.str("roomId").isEmpty()) return Reply.error(5, "用户名或密码错误");
        Store.LiveRoom r = store.liveRooms.get(q.str("roomId"));
        if (r != null && r.host != a && isLive(r)) return Reply.error(4, "房间已在直播");
        if (r == null || r.host != a) {
            r = new Store.LiveRoom();
            r.host = a;
            store.liveRooms.put(q.str("roomId"), r);
        }
        r.keepAlive = System.currentTimeMillis();
        return Reply.ok();
    }

    private static boolean isLive(Store.LiveRoom r) {
        return r.keepAlive > 0 && System.currentTimeMillis() - r.keepAlive < LIVE_MILLIS;
    }

    Reply stopLive(Req q) {
        Store.Account a = liveHost(q);
        Store.LiveRoom r = store.liveRooms.get(q.str("roomId"));
        if (a == null || r == null || r.host != a || !isLive(r)) return Reply.error(4, "直播不存在");
        r.keepAlive = 0;
        r.guests.clear();
        return Reply.ok();
    }

    Reply getLiveStatus(Req q) {
        Store.LiveRoom r = store.liveRooms.get(q.str("roomId"));
        if (r == null || !isLive(r)) return Reply.error(4, "直播不存在").with("guestCount", 0);
        return Reply.ok().with("guestCount", r.guests.size());
    }

    // ---- the account's notification

    void fill(Store.Account a, Reply r) {
        store.lastPoll.put(a.guid, System.currentTimeMillis());
        Store.Call c = callOf(a.guid);
        if (c != null) {
            boolean isHost = c.host == a;
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("hostId", c.host.guid);
            s.put("hostName", c.host.name);
            s.put("guestId", c.guest.guid);
            s.put("guestName", c.guest.name);
            s.put("startTime", c.startTime);
            s.put("endTime", c.endTime);
            s.put("hostStatus", c.hostStatus);
            s.put("guestStatus", c.guestStatus);
            s.put("isHost", isHost);
            s.put("videoCallSerialNumber", c.serial);
            s.put("uploadUrl", c.guestStatus.equals("accept") ? media("upload", c.serial, a.guid) : "");
            s.put("playUrl", c.guestStatus.equals("accept") ? media("play", c.serial, (isHost ? c.guest : c.host).guid) : "");
            r.put("videoCallStatus", s);
        }
        Store.Meeting latest = null;
        for (Store.Meeting m : store.meetings) if (m.members.contains(a)) latest = m;
        if (latest != null) r.put("meetingCallStatus", meetingStatus(latest, a));
    }
}
