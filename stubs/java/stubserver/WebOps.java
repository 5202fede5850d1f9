/*
 * Stand-in server (see CloudServer): the app's web front end and its release service.
 * GET /h5/ is the H5 page the app loads as MainApp.mDEFAULT_H5URL_ADDRESS + "#/<route>"; it holds a
 * plain section for each route the app loads and shows the one named by the hash.
 * Service "app": publish (a new release of a package) and checkUpdate (the update SDK stand-in
 * asks whether a release newer than its versionCode exists).
 */
package stubserver;

import java.util.HashMap;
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

    @Override
    public void register(CloudServer s) {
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
        return b.append("<script>function show(){var r=(location.hash.split('/')[1]||'home');"
                + "var s=document.querySelectorAll('section');for(var i=0;i<s.length;i++)"
                + "s[i].className=s[i].id==r?'on':'';}window.onhashchange=show;show();</script></body></html>").toString();
    }
}
