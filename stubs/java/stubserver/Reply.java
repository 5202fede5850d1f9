/* Stand-in for the app's cloud servers (see CloudServer): a reply, written as a JSON object of its entries. */
package stubserver;

import java.util.LinkedHashMap;

public class Reply extends LinkedHashMap<String, Object> {

    public static Reply ok() {
        return error(0, "");
    }

    /** result: BaseResult's codes (4 parameter error, 5 wrong user or password...). */
    public static Reply error(int result, String errorMessage) {
        Reply r = new Reply();
        r.put("result", result);
        r.put("errorMessage", errorMessage);
        return r;
    }

    public Reply with(String key, Object value) {
        put(key, value);
        return this;
    }
}
