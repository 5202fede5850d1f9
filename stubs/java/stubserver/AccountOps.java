/*
 * Stand-in for the app's cloud servers (see CloudServer), service "cpns": login, registration and password reset with
 * identify codes (printed to stdout instead of sent by SMS), and the notification poll.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountOps implements CloudServer.Ops {

    /** An identify code handed out, keyed by its uuid; used once. */
    private static class Code {
        String phone, type, code;
    }

    private final Map<String, Code> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private CloudServer server;
    private Store store;

    @Override
    public void register(CloudServer s) {
        server = s;
        store = s.store;
        s.on("cpns", "login", this::login);
        s.on("cpns", "checkUserExist", this::checkUserExist);
        s.on("cpns", "queryIdentifyCode", this::queryIdentifyCode);
        s.on("cpns", "registerUser", this::registerUser);
        s.on("cpns", "resetPassword", this::resetPassword);
        s.on("cpns", "getNotification", this::getNotification);
    }

    Reply login(Req q) {
        Store.Account a = store.byPhone(q.str("userName"));
        if (a == null || !a.password.equals(q.str("password"))) {
            return Reply.error(5, "用户名不存在或密码错误");
        }
        a.deviceToken = q.str("deviceToken");
        return Reply.ok().with("userGUID", a.guid);
    }

    Reply checkUserExist(Req q) {
        return Reply.ok().with("exist", store.byPhone(q.str("phone")) != null);
    }

    /** type "reg": the phone must be free; "pass": it must be registered. */
    Reply queryIdentifyCode(Req q) {
        String phone = q.str("phone");
        String type = q.str("type");
        if (phone.isEmpty()) {
            return Reply.error(4, "手机号码输入不正确");
        }
        boolean exists = store.byPhone(phone) != null;
        if (!(type.equals("reg") && !exists || type.equals("pass") && exists)) {
            return Reply.error(4, exists ? "该账号已注册" : "该账号未注册");
        }
        Code c = new Code();
        c.phone = phone;
        c.type = type;
        c.code = String.format("%06d", random.nextInt(1000000));
        String uuid = UUID.randomUUID().toString();
        codes.put(uuid, c);
        System.out.println("[CloudServer] identify code for " + phone + " (" + type + "): " + c.code);
        return Reply.ok().with("uuid", uuid);
    }

    /** Uses up the code if uuid, phone, type and code all match. */
    private boolean takeCode(Req q, String type) {
        Code c = codes.get(q.str("uuid"));
        if (c == null || !c.phone.equals(q.str("phone")) || !c.type.equals(type) || !c.code.equals(q.str("identifyCode"))) {
            return false;
        }
        codes.remove(q.str("uuid"));
        return true;
    }

    Reply registerUser(Req q) {
        if (store.byPhone(q.str("phone")) != null) {
            return Reply.error(4, "该账号已注册");
        }
        if (!takeCode(q, "reg")) {
            return Reply.error(4, "验证码错误");
        }
        store.addAccount(q.str("phone"), q.str("userName"), q.str("password")).regId = q.str("regId");
        return Reply.ok();
    }

    Reply resetPassword(Req q) {
        Store.Account a = store.byPhone(q.str("phone"));
        if (a == null || !takeCode(q, "pass")) {
            return Reply.error(4, "验证码错误");
        }
        a.password = q.str("newPassword");
        store.touch(a);
        return Reply.ok();
    }

    /** The areas' notification parts fill the reply; hashCode changes whenever the reply or the account does. */
    Reply getNotification(Req q) {
        Store.Account a = store.byGuid(q.str("userGUID"));
        if (a == null) {
            return Reply.error(4, "用户不存在");
        }
        String token = q.str("deviceToken");
        if (!token.isEmpty() && !a.deviceToken.isEmpty() && !token.equals(a.deviceToken)) {
            return Reply.error(7, "帐号在其他地方登录");
        }
        Reply r = Reply.ok();
        for (CloudServer.NotificationPart part : server.notificationParts) {
            part.fill(a, r);
        }
        r.put("hashCode", Integer.toHexString((a.version + CloudServer.GSON.toJson(r)).hashCode()));
        return r;
    }
}
