/*
 * Stand-in server (see CloudServer), service "csm": short videos. The app's commit screen sends the
 * clip (mobile MP4, set-top-box TS, cover JPEG, base64) with its details (commitShortVideo, with the
 * account's password); the server keeps it in Store.shortVideos and serves its mobile video at
 * /video/<id> (the live page's clips).
 */
package stubserver;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ShortVideoOps implements CloudServer.Ops {

    /** Details sent with a clip, kept as they came. */
    static final String[] DETAILS = {"userType", "title", "duration", "landscape", "videoUseType", "columnId",
            "websiteid", "publishpower", "addrConfig", "areaId"};

    public static class Clip {
        public final String id = UUID.randomUUID().toString();
        public String uploader;
        public final Map<String, String> details = new LinkedHashMap<>();
        public byte[] mobileVideo, stbVideo, cover;
    }

    private Store store;

    @Override
    public void register(CloudServer s) {
        store = s.store;
        s.on("csm", "commitShortVideo", this::commitShortVideo);
        s.addContext("/video/", ex -> {
            byte[] video = null;
            synchronized (store) {
                for (Clip c : store.shortVideos) {
                    if (ex.getRequestURI().getPath().equals("/video/" + c.id)) video = c.mobileVideo;
                }
            }
            CloudServer.send(ex, video == null ? 404 : 200, video == null ? new byte[0] : video, "video/mp4");
        });
    }

    Reply commitShortVideo(Req q) {
        Store.Account a = store.byGuid(q.str("userGUID"));
        if (a == null || !a.password.equals(q.str("password"))) {
            return Reply.error(5, "用户名不存在或密码错误");
        }
        Clip c = new Clip();
        try {
            c.mobileVideo = Base64.getDecoder().decode(q.str("mobileVideo"));
            c.stbVideo = Base64.getDecoder().decode(q.str("stbVideo"));
            c.cover = Base64.getDecoder().decode(q.str("cover"));
        } catch (IllegalArgumentException e) {
            return Reply.error(4, "参数错误");
        }
        if (c.mobileVideo.length == 0 || c.stbVideo.length == 0) {
            return Reply.error(4, "参数错误");
        }
        c.uploader = a.guid;
        for (String name : DETAILS) {
            c.details.put(name, q.str(name));
        }
        store.shortVideos.add(c);
        return Reply.ok().with("videoId", c.id);
    }
}
