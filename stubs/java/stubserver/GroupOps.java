/*
 * Stand-in server (see CloudServer), family groups. Service "ums": custom groups with their owner,
 * members and nicknames, description, invitations and join requests; service "csm": each group's
 * album, with the upload that requestUpload grants done on this same server (uploadPhoto), and
 * GET /album/<id> serving the pictures. Groups are made elsewhere (on the set-top box), so
 * "ums/createCustomGroup" lets the tests and the start run make one:
 *   curl -d '{"phone":"<owner's phone>","groupName":"我的家"}' http://127.0.0.1:<port>/ums/createCustomGroup
 * Every change to a group shows in the getNotification reply of its members, invitees and askers.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GroupOps implements CloudServer.Ops {

    /** Largest upload requestUpload grants, in bytes. */
    static final long MAX_UPLOAD = 20 * 1024 * 1024;

    static class Group {
        final String guid = UUID.randomUUID().toString();
        String type = "1";
        String name;
        String description = "";
        String adminGUID;
        /** Member GUID to nickname in this group, in order of joining. */
        final Map<String, String> members = new LinkedHashMap<>();
        final Set<String> invited = new LinkedHashSet<>();
        /** Asking user's GUID to the time of asking. */
        final Map<String, Long> requests = new LinkedHashMap<>();
        long memberRequestTime;
        long updateTime;
        /** The album, newest entry first. */
        final List<Entry> album = new ArrayList<>();
    }

    static class Entry {
        final String id = UUID.randomUUID().toString();
        String uploader;
        String description;
        long time;
        final List<String> photoIds = new ArrayList<>();
    }

    /** What requestUpload granted. */
    static class Upload {
        String user, group;
        long size;
    }

    final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, byte[]> photos = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private CloudServer server;
    private Store store;

    @Override
    public void register(CloudServer s) {
        server = s;
        store = s.store;
        s.on("ums", "createCustomGroup", this::createCustomGroup);
        s.on("ums", "getCustomGroupList", q -> groupList(q, "member"));
        s.on("ums", "getRequestedCustomGroupList", q -> groupList(q, "requested"));
        s.on("ums", "getInvitedCustomGroupList", q -> groupList(q, "invited"));
        s.on("ums", "requestJoinCustomGroup", this::requestJoinCustomGroup);
        s.on("ums", "customGroupInviteMember", this::customGroupInviteMember);
        s.on("ums", "processCustomGroupInvite", this::processCustomGroupInvite);
        s.on("ums", "getCustomGroupInfo", this::getCustomGroupInfo);
        s.on("ums", "updateCustomGroupInfo", this::updateCustomGroupInfo);
        s.on("ums", "updateNickNameInCustomGroup", this::updateNickNameInCustomGroup);
        s.on("csm", "getFamilyAlbum", this::getFamilyAlbum);
        s.on("csm", "requestUpload", this::requestUpload);
        s.on("csm", "uploadPhoto", this::uploadPhoto);
        s.on("csm", "delFamilyCircleInfo", this::delFamilyCircleInfo);
        s.addContext("/album/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] photo;
                synchronized (store) {
                    photo = photos.get(ex.getRequestURI().getPath().substring("/album/".length()));
                }
                if (photo == null) {
                    CloudServer.send(ex, 404, "", "text/plain");
                    return;
                }
                CloudServer.send(ex, 200, photo, "image/jpeg");
            }
        });
        s.onNotification(new CloudServer.NotificationPart() {
            @Override
            public void fill(Store.Account account, Reply reply) {
                List<Map<String, Object>> mods = new ArrayList<>();
                for (Group g : groups.values()) {
                    if (g.members.containsKey(account.guid) || g.invited.contains(account.guid)
                            || g.requests.containsKey(account.guid)) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("groupType", g.type);
                        m.put("groupId", g.guid);
                        m.put("modifiedField", "customGroupModificationInfo");
                        m.put("modifyTime", g.updateTime);
                        mods.add(m);
                    }
                }
                reply.put("customGroupModifications", mods);
            }
        });
    }

    /** Marks a change of the group; the time only grows, so two changes in one millisecond differ. */
    private void changed(Group g) {
        g.updateTime = Math.max(System.currentTimeMillis(), g.updateTime + 1);
    }

    /** The account if the GUID and password match one, else null. */
    private Store.Account auth(Req q) {
        Store.Account a = store.byGuid(q.str("userGUID"));
        return a != null && a.password.equals(q.str("password")) ? a : null;
    }

    private Map<String, Object> user(String guid, String nickName) {
        Store.Account a = store.byGuid(guid);
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("userGUID", guid);
        u.put("userName", a.name);
        u.put("iconUrl", a.iconUrl);
        u.put("nickName", nickName == null ? a.name : nickName);
        return u;
    }

    /** The group as UMSCustomGroup, seen by the given account. */
    private Map<String, Object> view(Group g, String viewer, boolean withMembers) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("groupGUID", g.guid);
        v.put("groupName", g.name);
        v.put("iconUrl", "");
        v.put("updateTime", g.updateTime);
        v.put("groupType", g.type);
        v.put("groupDescription", g.description);
        v.put("memberRequestTime", g.memberRequestTime);
        v.put("admin", g.adminGUID.equals(viewer));
        v.put("adminGUID", g.adminGUID);
        if (withMembers) {
            List<Map<String, Object>> members = new ArrayList<>();
            for (Map.Entry<String, String> m : g.members.entrySet()) {
                members.add(user(m.getKey(), m.getValue()));
            }
            v.put("members", members);
        }
        return v;
    }

    /** Admin operation (tests, start run): a group owned by the account of userGUID or phone. */
    Reply createCustomGroup(Req q) {
        Store.Account a = q.str("phone").isEmpty() ? store.byGuid(q.str("userGUID")) : store.byPhone(q.str("phone"));
        if (a == null || q.str("groupName").isEmpty()) {
            return Reply.error(4, "用户不存在或群名为空");
        }
        Group g = new Group();
        g.name = q.str("groupName");
        g.description = q.str("groupDescription");
        if (!q.str("groupType").isEmpty()) {
            g.type = q.str("groupType");
        }
        g.adminGUID = a.guid;
        g.members.put(a.guid, a.name);
        changed(g);
        groups.put(g.guid, g);
        return Reply.ok().with("groupGUID", g.guid);
    }

    /**
     * The user's groups of groupType: "member" those the user is in; "invited" those inviting the user;
     * "requested" the join requests to the user's own groups, one entry each, its members holding the asker.
     */
    Reply groupList(Req q, String which) {
        Store.Account a = auth(q);
        if (a == null) {
            return Reply.error(5, "用户名不存在或密码错误");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (!g.type.equals(q.str("groupType"))) {
                continue;
            }
            if (which.equals("member") && g.members.containsKey(a.guid)) {
                list.add(view(g, a.guid, q.bool("withMembers")));
            } else if (which.equals("invited") && g.invited.contains(a.guid)) {
                list.add(view(g, a.guid, false));
            } else if (which.equals("requested") && g.adminGUID.equals(a.guid)) {
                for (String asker : g.requests.keySet()) {
                    Map<String, Object> v = view(g, a.guid, false);
                    List<Map<String, Object>> members = new ArrayList<>();
                    members.add(user(asker, null));
                    v.put("members", members);
                    list.add(v);
                }
            }
        }
        return Reply.ok().with("groupList", list);
    }

    /** 9 when already a member. */
    Reply requestJoinCustomGroup(Req q) {
        Store.Account a = auth(q);
        Group g = groups.get(q.str("groupGUID"));
        if (a == null) {
            return Reply.error(5, "用户名不存在或密码错误");
        }
        if (g == null) {
            return Reply.error(4, "群组不存在");
        }
        if (g.members.containsKey(a.guid)) {
            return Reply.error(9, "您已加入该群组");
        }
        changed(g);
        g.memberRequestTime = g.updateTime;
        g.requests.put(a.guid, g.updateTime);
        return Reply.ok();
    }

    /** A member invites accounts, by GUID (memberGUIDs) or phone number (memberTels). */
    Reply customGroupInviteMember(Req q) {
        Store.Account a = auth(q);
        Group g = groups.get(q.str("groupGUID"));
        if (a == null) {
            return Reply.error(5, "用户名不存在或密码错误");
        }
        if (g == null || !g.members.containsKey(a.guid)) {
            return Reply.error(4, "您不在该群组");
        }
        List<Store.Account> invitees = new ArrayList<>();
        for (String key : new String[]{"memberGUIDs", "memberTels"}) {
            if (q.json.has(key) && q.json.get(key).isJsonArray()) {
                for (com.google.gson.JsonElement e : q.json.getAsJsonArray(key)) {
                    Store.Account m = key.equals("memberGUIDs") ? store.byGuid(e.getAsString()) : store.byPhone(e.getAsString());
                    if (m == null) {
                        return Reply.error(4, "用户不存在");
                    }
                    invitees.add(m);
                }
            }
        }
        if (invitees.isEmpty()) {
            return Reply.error(4, "没有邀请的用户");
        }
        for (Store.Account m : invitees) {
            if (g.members.containsKey(m.guid)) {
                return Reply.error(9, m.name + "已是群成员");
            }
        }
        for (Store.Account m : invitees) {
            g.invited.add(m.guid);
        }
        changed(g);
        return Reply.ok();
    }

    /**
     * memberGUID == the user: answers the user's invitation. Otherwise the user, the owner, answers
     * memberGUID's join request. agree makes the invitee or asker a member.
     */
    Reply processCustomGroupInvite(Req q) {
        Store.Account a = auth(q);
        Group g = groups.get(q.str("groupGUID"));
        String member = q.str("memberGUID");
        if (a == null) {
            return Reply.error(5, "用户名不存在或密码错误");
        }
        boolean pending = g != null && (member.equals(a.guid) ? g.invited.remove(member)
                : g.adminGUID.equals(a.guid) && g.requests.remove(member) != null);
        if (!pending) {
            return Reply.error(4, "没有待处理的邀请或申请");
        }
        if (q.bool("agree")) {
            g.members.put(member, store.byGuid(member).name);
            g.invited.remove(member);
            g.requests.remove(member);
        }
        changed(g);
        return Reply.ok();
    }

    Reply getCustomGroupInfo(Req q) {
        Store.Account a = auth(q);
        Group g = groups.get(q.str("groupGUID"));
        if (a == null) {
            return Reply.error(5, "用户名不存在或密码错误");
        }
        if (g == null || !g.members.containsKey(a.guid)) {
            return Reply.error(4, "您不在该群组");
        }
        return Reply.ok().with("group", view(g, a.guid, q.bool("withMembers")));
    }

    /**
     * Only the owner changes the name or description; the app sends no userGUID here, so the
     * password must be the owner's. Empty fields stay as they are.
     */
    Reply updateCustomGroupInfo(Req q) {
        Group g = groups.get(q.str("groupGUID"));
        if (g == null) {
            return Reply.error(4, "群组不存在");
        }
        Store.Account admin = store.byGuid(g.adminGUID);
        if (!q.str("userGUID").isEmpty() && !q.str("userGUID").equals(admin.guid) || !admin.password.equals(q.str("password"))) {
            return Reply.error(5, "只有群主可以修改");
        }
        if (!q.str("groupName").isEmpty()) {
            g.name = q.str("groupName");
        }
        if (!q.str("groupDescription").isEmpty()) {
            g.description = q.str("groupDescription");
        }
        changed(g);
        return Reply.ok();
    }

    Reply updateNickNameInCustomGroup(Req q) {
        Store.Account a = auth(q);
        Group g = groups.get(q.str("groupGUID"));
        if (a == null) {
            return Reply.error(5, "用户名不存在或密码错误");
        }
        if (g == null || !g.members.containsKey(a.guid) || q.str("nickName").isEmpty()) {
            return Reply.error(4, "您不在该群组");
        }
        g.members.put(a.guid, q.str("nickName"));
        changed(g);
        return Reply.ok();
    }

    /** The group if the user is one of its members, else null. */
    private Group memberGroup(Req q) {
        Group g = groups.get(q.str("groupGUID"));
        return g != null && g.members.containsKey(q.str("userGUID")) ? g : null;
    }

    /** pageIndex counts from 1. */
    Reply getFamilyAlbum(Req q) {
        Group g = memberGroup(q);
        long size = q.num("pageSize");
        long index = q.num("pageIndex");
        if (g == null || size <= 0 || index <= 0) {
            return Reply.error(4, "参数错误");
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (long i = (index - 1) * size; i < Math.min(index * size, g.album.size()); i++) {
            Entry e = g.album.get((int) i);
            List<String> urls = new ArrayList<>();
            for (String id : e.photoIds) {
                urls.add(server.getBaseUrl() + "/album/" + id);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", e.id);
            m.put("uploadUserId", e.uploader);
            m.put("description", e.description);
            m.put("uploadTime", e.time);
            m.put("photoUrls", urls);
            page.add(m);
        }
        return Reply.ok().with("familyCircleInfo", page);
    }

    /** Grants an upload of totalSize bytes to this server, under a new uuid. */
    Reply requestUpload(Req q) {
        Group g = memberGroup(q);
        long total = q.num("totalSize");
        if (g == null || total <= 0 || total > MAX_UPLOAD) {
            return Reply.error(4, "参数错误");
        }
        Upload u = new Upload();
        u.user = q.str("userGUID");
        u.group = g.guid;
        u.size = total;
        String uuid = UUID.randomUUID().toString();
        uploads.put(uuid, u);
        return Reply.ok().with("serverIp", "127.0.0.1:" + server.getPort()).with("uuid", uuid);
    }

    /** The photos (base64) of a granted upload, at most the granted size; one album entry. */
    Reply uploadPhoto(Req q) {
        Upload u = uploads.get(q.str("uuid"));
        Group g = memberGroup(q);
        if (u == null || g == null || !u.user.equals(q.str("userGUID")) || !u.group.equals(g.guid)
                || !q.json.has("photos") || !q.json.get("photos").isJsonArray()) {
            return Reply.error(4, "参数错误");
        }
        List<byte[]> data = new ArrayList<>();
        long total = 0;
        for (com.google.gson.JsonElement e : q.json.getAsJsonArray("photos")) {
            byte[] b = Base64.getDecoder().decode(e.getAsString());
            total += b.length;
            data.add(b);
        }
        if (data.isEmpty() || total > u.size) {
            return Reply.error(4, "上传内容与申请不符");
        }
        uploads.remove(q.str("uuid"));
        Entry e = new Entry();
        e.uploader = u.user;
        e.description = q.str("description");
        e.time = System.currentTimeMillis();
        for (byte[] b : data) {
            String id = UUID.randomUUID().toString();
            photos.put(id, b);
            e.photoIds.add(id);
        }
        g.album.add(0, e);
        return Reply.ok();
    }

    /** The uploader or the group's owner deletes an album entry with its photos. */
    Reply delFamilyCircleInfo(Req q) {
        Store.Account a = auth(q);
        Group g = memberGroup(q);
        if (a == null) {
            return Reply.error(5, "用户名不存在或密码错误");
        }
        for (Entry e : g == null ? new ArrayList<Entry>() : g.album) {
            if (e.id.equals(q.str("id")) && (e.uploader.equals(a.guid) || g.adminGUID.equals(a.guid))) {
                g.album.remove(e);
                for (String id : e.photoIds) {
                    photos.remove(id);
                }
                return Reply.ok();
            }
        }
        return Reply.error(4, "没有可删除的相册");
    }
}
