package ipcam.demo.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives camera replies from BridgeService. setResponseTarget claims the reply msgId of one camera
 * for this stub; a reply nobody claimed goes to every stub set on the service.
 */
public abstract class ServiceStub {
    private static final Map<String, ServiceStub> targets = new HashMap<String, ServiceStub>();

    public abstract void onMessageRecieve(String did, int msgId, String json);

    public abstract void onMessageRecieve(String did, int msgId, byte[] buf);

    public void setResponseTarget(String did, int msgId) {
        synchronized (targets) {
            targets.put(did + "/" + msgId, this);
        }
    }

    public static ServiceStub getResponseTarget(String did, int msgId) {
        synchronized (targets) {
            return targets.get(did + "/" + msgId);
        }
    }
}
