/* Stand-in for the app's cloud servers (see CloudServer): one request's named parameters. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Req {

    public final JsonObject json;

    public Req(JsonObject json) {
        this.json = json;
    }

    /** The parameter as text; "" when missing or null. */
    public String str(String name) {
        JsonElement e = json.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public boolean bool(String name) {
        return Boolean.parseBoolean(str(name));
    }

    /** The parameter as a number; 0 when missing or not a number. */
    public long num(String name) {
        try {
            return Long.parseLong(str(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
