/*
 * Stand-in server (see CloudServer), service "dms": the cameras of each set-top box. The box
 * registers its cameras (addDMSCamera, with its account's password); the app lists them
 * (getDMSCameras, the home-monitor tab).
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraOps implements CloudServer.Ops {

    /** A camera as GetDMSCamerasResult.DMSCamera reads it. */
    static class Camera {
        String sn, name, iconUrl = "", type;
    }

    private final Map<String, List<Camera>> byStb = new HashMap<>();
    // a box's camera can also be played (PlayOps)
    private Store store;

    @Override
    public void register(CloudServer s) {
        store = s.store;
        s.on("dms", "getDMSCameras", this::getDMSCameras);
        s.on("dms", "addDMSCamera", this::addDMSCamera);
    }

    /** type "" lists all of the box's cameras, otherwise those of that type. */
    Reply getDMSCameras(Req q) {
        String stbId = q.str("stbId");
        if (stbId.isEmpty()) {
            return Reply.error(4, "缺少机顶盒");
        }
        String type = q.str("type");
        List<Camera> cameras = new ArrayList<>();
        for (Camera c : byStb.getOrDefault(stbId, new ArrayList<Camera>())) {
            if (type.isEmpty() || type.equals(c.type)) {
                cameras.add(c);
            }
        }
        Map<String, Object> group = new HashMap<>();
        group.put("cameras", cameras);
        return Reply.ok().with("cameraGroup", group);
    }

    /** Only a set-top box account has cameras; a serial is unique on its box, adding it again renames it. */
    Reply addDMSCamera(Req q) {
        String stbId = q.str("stbId");
        String sn = q.str("sn");
        Store.Account box = store.byGuid(stbId);
        if (box == null || !box.stb || sn.isEmpty()) {
            return Reply.error(4, "参数错误");
        }
        if (!box.password.equals(q.str("password"))) {
            return Reply.error(5, "密码错误");
        }
        List<Camera> cameras = byStb.computeIfAbsent(stbId, k -> new ArrayList<Camera>());
        Camera c = null;
        for (Camera x : cameras) {
            if (x.sn.equals(sn)) {
                c = x;
            }
        }
        if (c == null) {
            c = new Camera();
            c.sn = sn;
            cameras.add(c);
            store.play.addCamera(stbId, sn);
        }
        c.name = q.str("name");
        c.type = q.str("type");
        return Reply.ok();
    }
}
