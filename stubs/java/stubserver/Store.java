/* Stand-in for the app's cloud servers (see CloudServer): all its state, in memory. Areas add their own maps here. */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Store {

    public static class Account {
        public final String guid = UUID.randomUUID().toString();
        public String phone;
        public String name;
        public String password;
        public String iconUrl = "";
        public String regId = "";
        /** The device token of the latest login; another device's poll then gets "logged in elsewhere". */
        public String deviceToken = "";
        /** Raised by touch() on any change the account's notification hashCode must show. */
        public int version;
        /** A set-top box's account (ProfileOps.addSTBUser); phone holds the box's number. */
        public boolean stb;
    }

    /** By GUID, in order of registration. */
    public final Map<String, Account> accounts = new LinkedHashMap<>();

    public Account addAccount(String phone, String name, String password) {
        Account a = new Account();
        a.phone = phone;
        a.name = name;
        a.password = password;
        accounts.put(a.guid, a);
        return a;
    }

    public Account byGuid(String guid) {
        return accounts.get(guid);
    }

    public Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    public void touch(Account a) {
        a.version++;
    }

    // calls, meetings, live rooms (CallOps)
    public static class Call {
        public String serial, startTime, endTime = "";
        public Account host, guest;
        public String hostStatus = "calling", guestStatus = "calling";
    }

    public static class Meeting {
        public String serial, title, watchPassword, interactPassword, startTime, endTime = "";
        public Account host;
        public final java.util.List<Account> members = new java.util.ArrayList<>();
        /** By member GUID: calling, joined, reject, left. */
        public final Map<String, String> status = new java.util.HashMap<>();
    }

    public static class LiveRoom {
        public Account host;
        /** Time of the host's last keep-alive; 0 once stopped. */
        public long keepAlive;
        public final java.util.Set<String> guests = new java.util.HashSet<>();
    }

    public final java.util.List<Call> calls = new java.util.ArrayList<>();
    public final java.util.List<Meeting> meetings = new java.util.ArrayList<>();
    public final Map<String, LiveRoom> liveRooms = new java.util.HashMap<>();
    /** By GUID: when the account last polled its notification. */
    public final Map<String, Long> lastPoll = new java.util.HashMap<>();
    /** Texts sent to phones and linked accounts (SMS, notify), in order. */
    public final java.util.List<String> pushes = new java.util.ArrayList<>();
    /** By GUID: the AUMS area an account belongs to (set by the area's administration). */
    public final Map<String, String> areaOf = new java.util.HashMap<>();

    // cameras' play sessions, alarms and recordings (PlayOps)
    public final PlayOps.State play = new PlayOps.State();

    // published short videos, oldest first (ShortVideoOps)
    public final java.util.List<ShortVideoOps.Clip> shortVideos = new java.util.ArrayList<>();
}
