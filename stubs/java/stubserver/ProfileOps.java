/*
 * Stand-in for the app's cloud servers (see CloudServer), service "ums": a user's info, name, icon
 * and password, and the binding of phone accounts to a set-top box's account (the first bound is
 * the box's main client); service "dms": the main client changes the main client or unbinds one.
 * Icons are served back at /ums/icon/<guid>.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileOps implements CloudServer.Ops {

    /** A phone account's binding to a box. */
    private static class Binding {
        String stb;
        boolean main;
        boolean receiveOffline = true;
    }

    /** By client GUID, in order of binding. */
    private final Map<String, Binding> bindings = new LinkedHashMap<>();
    private final Map<String, byte[]> icons = new HashMap<>();
    private CloudServer server;
    private Store store;

    @Override
    public void register(CloudServer s) {
        server = s;
        store = s.store;
        s.on("ums", "addSTBUser", this::addSTBUser);
        s.on("ums", "getUserInfo", this::getUserInfo);
        s.on("ums", "changeUserName", this::changeUserName);
        s.on("ums", "changeUserIcon", this::changeUserIcon);
        s.on("ums", "changePassword", this::changePassword);
        s.on("ums", "saveDeviceToken", this::saveDeviceToken);
        s.on("ums", "bindAccount", this::bindAccount);
        s.on("ums", "unbindAccount", this::unbindAccount);
        s.on("ums", "getBindedAccount", this::getBindedAccount);
        s.on("ums", "getBindedAccountByTV", this::getBindedAccountByTV);
        s.on("ums", "setReceiveBindedUserMessage", this::setReceiveBindedUserMessage);
        s.on("dms", "bindDMSAccount", this::bindDMSAccount);
        s.on("dms", "unBindDMSAccount", this::unBindDMSAccount);
        s.addContext("/ums/icon/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serveIcon(ex);
            }
        });
    }

    /** The account if password is its own, or, for a box, that of a phone account bound to it. */
    private Store.Account auth(String guid, String password) {
        Store.Account a = store.byGuid(guid);
        if (a == null || password.isEmpty()) {
            return null;
        }
        if (a.password.equals(password)) {
            return a;
        }
        for (String client : clientsOf(guid)) {
            if (store.byGuid(client).password.equals(password)) {
                return a;
            }
        }
        return null;
    }

    private static Reply wrongUser() {
        return Reply.error(5, "用户名不存在或密码错误");
    }

    /** A UMSUser as the client reads it. */
    private Map<String, Object> user(Store.Account a) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("userGUID", a.guid);
        u.put("userName", a.name);
        u.put("iconUrl", a.iconUrl);
        u.put("STBUser", a.stb);
        Binding b = bindings.get(a.guid);
        u.put("isMainClient", b != null && b.main ? 1 : 0);
        return u;
    }

    /** The box side: registers a set-top box account that phones can bind to. */
    Reply addSTBUser(Req q) {
        if (q.str("number").isEmpty() || q.str("password").isEmpty() || store.byPhone(q.str("number")) != null) {
            return Reply.error(4, "机顶盒号码为空或已注册");
        }
        Store.Account a = store.addAccount(q.str("number"), q.str("userName"), q.str("password"));
        a.stb = true;
        return Reply.ok().with("userGUID", a.guid);
    }

    Reply getUserInfo(Req q) {
        Store.Account a = auth(q.str("userGUID"), q.str("password"));
        return a == null ? wrongUser() : Reply.ok().with("user", user(a));
    }

    Reply changeUserName(Req q) {
        Store.Account a = auth(q.str("userGUID"), q.str("password"));
        if (a == null) {
            return wrongUser();
        }
        if (q.str("userName").trim().isEmpty()) {
            return Reply.error(4, "名字不能为空");
        }
        a.name = q.str("userName").trim();
        store.touch(a);
        return Reply.ok();
    }

    /** icon: the picture's bytes in Base64 (the format named is not trusted; the app sends JPEG as "png"). */
    Reply changeUserIcon(Req q) {
        Store.Account a = auth(q.str("userGUID"), q.str("password"));
        if (a == null) {
            return wrongUser();
        }
        byte[] icon;
        try {
            icon = Base64.getDecoder().decode(q.str("icon"));
        } catch (IllegalArgumentException e) {
            icon = new byte[0];
        }
        if (icon.length == 0) {
            return Reply.error(4, "图片为空");
        }
        icons.put(a.guid, icon);
        a.iconUrl = server.getBaseUrl() + "/ums/icon/" + a.guid + "?v=" + (a.version + 1);
        store.touch(a);
        return Reply.ok();
    }

    /** The new password follows the app's rule: 6 to 16 letters, digits or underscores. */
    Reply changePassword(Req q) {
        Store.Account a = store.byGuid(q.str("userGUID"));
        if (a == null || !a.password.equals(q.str("oldPassword"))) {
            return Reply.error(5, "原密码错误");
        }
        if (!q.str("newPassword").matches("\\w{6,16}")) {
            return Reply.error(4, "密码须为6到16位字母、数字或下划线");
        }
        a.password = q.str("newPassword");
        return Reply.ok();
    }

    /** The push token of the device in use; "" at logout. */
    Reply saveDeviceToken(Req q) {
        Store.Account a = auth(q.str("userGUID"), q.str("password"));
        if (a == null) {
            return wrongUser();
        }
        a.deviceToken = q.str("deviceToken");
        return Reply.ok();
    }

    /** Binds the caller to the box bindGUID, leaving any earlier box; an account that is not a box is refused (result 1). */
    Reply bindAccount(Req q) {
        Store.Account a = auth(q.str("userGUID"), q.str("password"));
        if (a == null) {
            return wrongUser();
        }
        Store.Account box = store.byGuid(q.str("bindGUID"));
        if (box == null || !box.stb || a.stb) {
            return Reply.error(1, "不是机顶盒账号");
        }
        unbind(a.guid);
        Binding b = new Binding();
        b.stb = box.guid;
        b.main = clientsOf(box.guid).isEmpty();
        bindings.put(a.guid, b);
        return Reply.ok();
    }

    private List<String> clientsOf(String stb) {
        List<String> clients = new ArrayList<>();
        for (Map.Entry<String, Binding> b : bindings.entrySet()) {
            if (b.getValue().stb.equals(stb)) {
                clients.add(b.getKey());
            }
        }
        return clients;
    }

    /** Removes guid's binding; when it was the main client the earliest remaining one takes over. */
    private boolean unbind(String guid) {
        Binding b = bindings.remove(guid);
        if (b == null) {
            return false;
        }
        List<String> rest = clientsOf(b.stb);
        if (b.main && !rest.isEmpty()) {
            bindings.get(rest.get(0)).main = true;
        }
        return true;
    }

    Reply unbindAccount(Req q) {
        Store.Account a = auth(q.str("userGUID"), q.str("password"));
        if (a == null) {
            return wrongUser();
        }
        return unbind(a.guid) ? Reply.ok() : Reply.error(4, "未绑定机顶盒");
    }

    /**
     * The box userGUID is bound to. Without a password (looking up a callee) only the box is told;
     * with the account's password also the caller's own entry (clientUserArray).
     */
    Reply getBindedAccount(Req q) {
        Store.Account a = store.byGuid(q.str("userGUID"));
        boolean own = !q.str("password").isEmpty();
        if (a == null || own && auth(a.guid, q.str("password")) == null) {
            return wrongUser();
        }
        Binding b = bindings.get(a.guid);
        Reply r = Reply.ok().with("hasBindedAccount", b != null);
        if (b != null) {
            Store.Account box = store.byGuid(b.stb);
            Map<String, Object> stb = new LinkedHashMap<>();
            stb.put("name", box.name);
            stb.put("GUID", box.guid);
            stb.put("imageUrl", box.iconUrl);
            r.with("bindedAccount", user(box)).with("STBUserJson", stb);
            if (own) {
                Map<String, Object> me = new LinkedHashMap<>();
                me.put("receiveMessageWhenOffline", b.receiveOffline ? 1 : 0);
                me.put("isMainClient", b.main ? 1 : 0);
                List<Object> array = new ArrayList<>();
                array.add(me);
                r.with("clientUserArray", array);
            }
        }
        return r;
    }

    /** The phone accounts bound to the box stbUserGUID. */
    Reply getBindedAccountByTV(Req q) {
        Store.Account box = store.byGuid(q.str("stbUserGUID"));
        if (box == null || !box.stb) {
            return Reply.error(4, "不是机顶盒账号");
        }
        List<Object> list = new ArrayList<>();
        for (String guid : clientsOf(box.guid)) {
            list.add(user(store.byGuid(guid)));
        }
        return Reply.ok().with("list", list);
    }

    Reply setReceiveBindedUserMessage(Req q) {
        Store.Account a = auth(q.str("userGUID"), q.str("password"));
        if (a == null) {
            return wrongUser();
        }
        Binding b = bindings.get(a.guid);
        if (b == null) {
            return Reply.error(4, "未绑定机顶盒");
        }
        b.receiveOffline = q.bool("receive");
        return Reply.ok();
    }

    /**
     * Checks that the caller is the main client of the box (stbGUID, or the caller's own box when
     * empty) and that target is bound to it; returns null when so, else the refusal.
     */
    private Reply checkMain(Req q, String target) {
        Store.Account a = auth(q.str("userGUID"), q.str("password"));
        if (a == null) {
            return wrongUser();
        }
        Binding mine = bindings.get(a.guid);
        Binding theirs = bindings.get(target);
        if (mine == null || theirs == null || !theirs.stb.equals(mine.stb)
                || !q.str("stbGUID").isEmpty() && !q.str("stbGUID").equals(mine.stb)) {
            return Reply.error(4, "该账号未绑定此机顶盒");
        }
        if (!mine.main && !a.guid.equals(target)) {
            return Reply.error(4, "只有主号码可以进行此操作");
        }
        return null;
    }

    /** Makes mainGUID the box's main client. */
    Reply bindDMSAccount(Req q) {
        String target = q.str("mainGUID");
        Reply refused = checkMain(q, target);
        if (refused != null) {
            return refused;
        }
        if (!bindings.get(q.str("userGUID")).main) {
            return Reply.error(4, "只有主号码可以进行此操作");
        }
        for (String guid : clientsOf(bindings.get(target).stb)) {
            bindings.get(guid).main = guid.equals(target);
        }
        return Reply.ok();
    }

    /** The main client unbinds anyone of its box; any client unbinds itself. */
    Reply unBindDMSAccount(Req q) {
        String target = q.str("unbindGUID");
        Reply refused = checkMain(q, target);
        if (refused != null) {
            return refused;
        }
        unbind(target);
        return Reply.ok();
    }

    private void serveIcon(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] icon;
        synchronized (store) {
            icon = icons.get(path.substring(path.lastIndexOf('/') + 1));
        }
        if (icon == null) {
            CloudServer.send(ex, 404, "no icon", "text/plain");
            return;
        }
        CloudServer.send(ex, 200, icon, "image/jpeg");
    }
}
