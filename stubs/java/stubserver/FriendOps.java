/*
 * Stand-in server (see CloudServer), service "ums", friends: friend requests and friendships between
 * the store's accounts, search by phone number, and each account's friendship modify time for the
 * notification poll. A request to someone who already asked me is an acceptance: both become friends.
 * Also (service "csm") an account's video call history, from the calls CallOps keeps in the store.
 */
package stubserver;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendOps implements CloudServer.Ops {

    /** By GUID: friends; requests sent and not yet answered; registered contacts of the last number search. */
    private final Map<String, Set<String>> friends = new HashMap<>();
    private final Map<String, Set<String>> requested = new HashMap<>();
    private final Map<String, Set<String>> contacts = new HashMap<>();
    private final Map<String, Long> modifyTime = new HashMap<>();
    private Store store;

    @Override
    public void register(CloudServer s) {
        store = s.store;
        s.on("ums", "addFriend", this::addFriend);
        s.on("ums", "multiTELSearch", this::multiTELSearch);
        s.on("ums", "searchUser", this::searchUser);
        s.on("ums", "getFriendList", q -> list(q, "friends"));
        s.on("ums", "getRequestedFriendList", q -> list(q, "requested"));
        s.on("ums", "getNewFriendList", q -> list(q, "new"));
        s.on("ums", "getUmFriendList", q -> list(q, "uninvited"));
        s.on("ums", "getCallUserInfo", this::getCallUserInfo);
        s.on("csm", "getVideoCallHistory", this::getVideoCallHistory);
        s.onNotification((account, reply) -> reply.put("lastFriendshipModifyTime", modifyTime.getOrDefault(account.guid, 0L)));
    }

    private static Set<String> of(Map<String, Set<String>> map, String guid) {
        return map.computeIfAbsent(guid, k -> new LinkedHashSet<>());
    }

    /** The account, if it exists and the password (when one is sent) is its own. */
    private Store.Account auth(Req q) {
        Store.Account a = store.byGuid(q.str("userGUID"));
        return a == null || !q.str("password").isEmpty() && !a.password.equals(q.str("password")) ? null : a;
    }

    private void changed(Store.Account a) {
        long now = System.currentTimeMillis();
        modifyTime.put(a.guid, Math.max(now, modifyTime.getOrDefault(a.guid, 0L) + 1));
        store.touch(a);
    }

    Reply addFriend(Req q) {
        Store.Account me = auth(q);
        if (me == null) {
            return Reply.error(5, "用户名或密码错误");
        }
        Store.Account other = store.byGuid(q.str("friendGUID"));
        if (other == null) {
            return Reply.error(4, "该用户不存在");
        }
        if (other == me) {
            return Reply.error(5, "无法添加自己");
        }
        if (of(friends, me.guid).contains(other.guid)) {
            return Reply.error(5, "对方已是您的好友");
        }
        if (of(requested, other.guid).remove(me.guid)) {
            of(friends, me.guid).add(other.guid);
            of(friends, other.guid).add(me.guid);
        } else {
            of(requested, me.guid).add(other.guid);
        }
        changed(me);
        changed(other);
        return Reply.ok();
    }

    /** One entry per number, in the order asked; remembers the registered ones as contacts to invite. */
    Reply multiTELSearch(Req q) {
        Store.Account me = store.byGuid(q.str("userGUID"));
        if (me == null) {
            return Reply.error(4, "用户不存在");
        }
        List<Reply> list = new ArrayList<>();
        Set<String> found = new LinkedHashSet<>();
        for (com.google.gson.JsonElement e : q.json.getAsJsonArray("TELs")) {
            String tel = e.getAsString();
            Store.Account a = store.byPhone(tel);
            Reply u = a == null ? new Reply() : user(a, me);
            list.add(u.with("TEL", tel).with("regist", a != null));
            if (a != null && a != me) {
                found.add(a.guid);
            }
        }
        contacts.put(me.guid, found);
        return Reply.ok().with("list", list);
    }

    Reply searchUser(Req q) {
        List<Reply> items = new ArrayList<>();
        Store.Account a = store.byPhone(q.str("tel"));
        if (a != null) {
            items.add(new Reply().with("guid", a.guid).with("name", a.name).with("tel", a.phone).with("iconUrl", a.iconUrl));
        }
        return Reply.ok().with("items", items);
    }

    Reply list(Req q, String which) {
        Store.Account me = auth(q);
        if (me == null) {
            return Reply.error(5, "用户名或密码错误");
        }
        Set<String> guids = new LinkedHashSet<>();
        if (which.equals("friends")) {
            guids.addAll(of(friends, me.guid));
        } else if (which.equals("requested")) {
            guids.addAll(of(requested, me.guid));
        } else if (which.equals("new")) {
            for (Map.Entry<String, Set<String>> e : requested.entrySet()) {
                if (e.getValue().contains(me.guid)) {
                    guids.add(e.getKey());
                }
            }
        } else {
            for (String g : of(contacts, me.guid)) {
                if (!of(friends, me.guid).contains(g) && !of(requested, me.guid).contains(g) && !of(requested, g).contains(me.guid)) {
                    guids.add(g);
                }
            }
        }
        List<Reply> list = new ArrayList<>();
        for (String g : guids) {
            Store.Account a = store.byGuid(g);
            if (a != null) {
                list.add(user(a, me));
            }
        }
        return Reply.ok().with("list", list);
    }

    /** The user with this number, for a call; an unknown number gets a user without a GUID, and the dialer offers an invitation. */
    Reply getCallUserInfo(Req q) {
        Store.Account a = store.byPhone(q.str("number"));
        return Reply.ok().with("user", a == null ? new Reply() : user(a, null));
    }

    /** My calls, newest first. */
    Reply getVideoCallHistory(Req q) {
        Store.Account me = auth(q);
        if (me == null) {
            return Reply.error(5, "用户名或密码错误");
        }
        List<Reply> list = new ArrayList<>();
        for (int i = store.calls.size() - 1; i >= 0; i--) {
            Store.Call c = store.calls.get(i);
            if (c.host == me || c.guest == me) {
                list.add(new Reply().with("peerName", (c.host == me ? c.guest : c.host).name).with("outgoing", c.host == me)
                        .with("startTime", c.startTime).with("guestStatus", c.guestStatus));
            }
        }
        return Reply.ok().with("list", list);
    }

    /** A UMSUser: GUID, name, icon, pinyin and its first letter (A-Z or "#"), and whether a friend of me. */
    private Reply user(Store.Account a, Store.Account me) {
        StringBuilder py = new StringBuilder();
        for (char c : a.name.toCharArray()) {
            String[] p = PinyinHelper.toHanyuPinyinStringArray(c);
            py.append(p != null && p.length > 0 ? p[0].replaceAll("[^a-z]", "") : String.valueOf(c).toLowerCase());
        }
        String first = py.length() > 0 ? py.substring(0, 1).toUpperCase() : "#";
        return new Reply().with("userGUID", a.guid).with("userName", a.name).with("iconUrl", a.iconUrl)
                .with("pinYin", py.toString()).with("firstPinYin", first.matches("[A-Z]") ? first : "#")
                .with("friend", me != null && of(friends, me.guid).contains(a.guid));
    }
}
