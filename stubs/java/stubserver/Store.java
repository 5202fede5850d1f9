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

    // issue 10: cameras' play sessions, alarms and recordings (PlayOps)
    public final PlayOps.State play = new PlayOps.State();
}
