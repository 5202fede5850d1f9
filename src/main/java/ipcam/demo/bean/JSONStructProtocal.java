/*
 * Builds JSON request bodies. MSG_LOGIN_t writes its three public fields with org.json and returns
 * an empty object if a put throws.
 */
package ipcam.demo.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON command bodies sent to the cameras.
 */
public class JSONStructProtocal {

    /** Login request (command 3001). */
    public class MSG_LOGIN_t {
        public int interval;
        public String user;
        public String passwd;

        public String toJSONString() {
            try {
                return new JSONObject().put("interval", interval).put("user", user).put("passwd", passwd).toString();
            } catch (JSONException e) {
                return "{}";
            }
        }
    }
}
