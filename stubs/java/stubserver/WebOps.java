/*
 * Stand-in server (see CloudServer): the app's web front end and its release service.
 * GET /h5/ is the H5 page the app loads as MainApp.mDEFAULT_H5URL_ADDRESS + "#/<route>"; it holds a
 * plain section for each route the app loads and shows the one named by the hash. In the app it asks
 * web/pageData for the logged-in account (the bridge's getUserGUID) and offers the bridge calls
 * ("cloudVideo") on the routes that fit: home (视频通话, youeryuan's 我的), area-tree (the account's
 * areas: setUserArea), manager-center (meetings with the account's AUMS user, the alarm desk) and
 * live (go live in the account's room, publish a short video, play the clips the server holds).
 * Service "aums": setUserArea (admin: puts the account of phone in areaId, which makes it an AUMS user).
 * Service "app": publish (a new release of a package) and checkUpdate (the update SDK stand-in
 * asks whether a release newer than its versionCode exists).
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebOps implements CloudServer.Ops {

    /** The routes and their titles. */
    static final String[][] ROUTES = {
            {"home", "主页"}, {"circle", "圈子"}, {"message", "消息"}, {"setting", "我的"},
            {"manager-center", "我的管理"}, {"area-tree", "我的归属地"}, {"health-walk", "健康"},
            {"home-school", "家校"}, {"more", "更多"}, {"service", "公益服务"}, {"village", "小区大事"},
            {"voice", "政府之声"}, {"live", "乡音直播"}, {"my-home", "我爱我家"}};

    /** The newest release of each package. */
    private final Map<String, Reply> releases = new HashMap<>();
    private CloudServer server;

    @Override
    public void register(CloudServer s) {
        server = s;
        s.on("web", "pageData", this::pageData);
        s.on("aums", "setUserArea", this::setUserArea);
        s.on("app", "publish", this::publish);
        s.on("app", "checkUpdate", this::checkUpdate);
        s.addContext("/h5/", ex -> CloudServer.send(ex, "GET".equals(ex.getRequestMethod()) ? 200 : 404, page(), "text/html"));
    }

    Reply publish(Req q) {
        if (q.str("packageName").isEmpty() || q.num("versionCode") <= 0 || q.str("versionName").isEmpty()) {
            return Reply.error(4, "参数错误");
        }
        Reply old = releases.get(q.str("packageName"));
        if (old != null && (Long) old.get("versionCode") >= q.num("versionCode")) {
            return Reply.error(4, "版本号必须大于当前版本");
        }
        releases.put(q.str("packageName"), Reply.ok().with("versionCode", q.num("versionCode"))
                .with("versionName", q.str("versionName")).with("downloadURL", q.str("downloadURL")));
        return Reply.ok();
    }

    /** A release newer than the caller's versionCode, or a plain ok without one. */
    Reply checkUpdate(Req q) {
        Reply r = releases.get(q.str("packageName"));
        return r != null && (Long) r.get("versionCode") > q.num("versionCode") ? r : Reply.ok();
    }

    Reply setUserArea(Req q) {
        Store.Account a = server.store.byPhone(q.str("phone"));
        if (a == null || q.str("areaId").isEmpty()) return Reply.error(4, "参数错误");
        server.store.areaOf.put(a.guid, q.str("areaId"));
        return Reply.ok();
    }

    /** What the pages offer the account of userGUID. */
    Reply pageData(Req q) {
        Store store = server.store;
        Store.Account a = store.byGuid(q.str("userGUID"));
        if (a == null) return Reply.error(5, "用户不存在");
        String area = store.areaOf.containsKey(a.guid) ? store.areaOf.get(a.guid) : "";
        List<Map<String, Object>> areas = new ArrayList<>();
        if (!area.isEmpty()) areas.add(map("id", area, "name", area));
        List<Map<String, Object>> clips = new ArrayList<>();
        for (ShortVideoOps.Clip c : store.shortVideos) {
            clips.add(map("title", c.details.get("title"), "url", server.getBaseUrl() + "/video/" + c.id,
                    "screen", "true".equals(c.details.get("landscape")) ? 1 : 0, "useType", c.details.get("videoUseType")));
        }
        String room = "room" + a.phone;
        return Reply.ok().with("areas", areas).with("clips", clips)
                .with("aumsUser", CloudServer.GSON.toJson(map("user", area.isEmpty() ? "empty" : a.name)))
                .with("live", map("uploadUrl", server.getBaseUrl() + "/media/upload/" + room, "roomId", room,
                        "userId", a.guid, "password", a.password))
                .with("shortVideo", map("userId", a.guid, "userPassword", a.password, "userType", a.stb ? "6" : "2",
                        "areaId", area, "landscape", true));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static String page() {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>云视讯</title>"
                + "<style>section{display:none}section.on{display:block}</style></head><body>");
        for (String[] r : ROUTES) {
            b.append("<section id=\"").append(r[0]).append("\"><h2>").append(r[1]).append("</h2><p>");
            for (String[] link : ROUTES) {
                if (link != r) {
                    b.append("<a href=\"#/").append(link[0]).append("\">").append(link[1]).append("</a> ");
                }
            }
            b.append("</p></section>");
        }
        return b.append("<script>function btn(r,t,f){var e=document.createElement('button');e.textContent=t;e.onclick=f;"
                + "document.getElementById(r).appendChild(e);}"
                + "function offer(d){var c=cloudVideo,l=d.live;btn('home','视频通话',function(){c.openVideoCall()});"
                + "btn('home','我的',function(){c.openMyPage()});"
                + "d.areas.forEach(function(a){btn('area-tree',a.name,function(){c.setUserArea(JSON.stringify(d.areas),a.id)})});"
                + "btn('manager-center','视频会议',function(){c.openMeeting('视频会议',d.aumsUser)});"
                + "btn('manager-center','接警平台',function(){c.openAlarm()});"
                + "btn('live','开始直播',function(){c.openLive(l.uploadUrl,l.roomId,l.userId,l.password,location.host)});"
                + "btn('live','发布短视频',function(){c.recordShortVideo(JSON.stringify(d.shortVideo))});"
                + "d.clips.forEach(function(v){btn('live','播放 '+v.title,function(){c.playVideo(v.url,v.screen,v.useType)})});}"
                + "if(window.cloudVideo){var x=new XMLHttpRequest();x.open('POST','/web/pageData');"
                + "x.onload=function(){offer(JSON.parse(x.responseText))};x.send(JSON.stringify({userGUID:cloudVideo.getUserGUID()}));}"
                + "function show(){var r=(location.hash.split('/')[1]||'home');"
                + "var s=document.querySelectorAll('section');for(var i=0;i<s.length;i++)"
                + "s[i].className=s[i].id==r?'on':'';}window.onhashchange=show;show();</script></body></html>").toString();
    }
}
