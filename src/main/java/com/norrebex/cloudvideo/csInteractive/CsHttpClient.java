package com.norrebex.cloudvideo.csInteractive;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norrebex.util.ELog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The transport under the *Interactive clients. A call POSTs a JSON object of named parameters to
 * http://&lt;address&gt;/&lt;service&gt;/&lt;operation&gt; and parses the JSON reply, whose keys are
 * the entity's field names, into the result entity. A network failure or an HTTP status other than
 * 200 gives CS_INTERACTIVE_ERROR; a reply that is not the entity's JSON gives
 * SERVER_RESPONSE_FORMAT_ERROR. Result entities need a public no-arg constructor.
 */
public class CsHttpClient {

    private static final String TAG = "CsHttpClient";
    private static final Gson GSON = new Gson();

    /**
     * @param params name, value, name, value...; values are written with Gson (strings, numbers,
     *               booleans, lists, beans)
     */
    public static <T extends BaseResult> T post(String address, String service, String operation,
                                                Class<T> type, Object... params) {
        Map<String, Object> body = new LinkedHashMap<>();
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.put((String) params[i], params[i + 1]);
        }
        String reply;
        try {
            String base = address.startsWith("http://") || address.startsWith("https://") ? address : "http://" + address;
            if (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(base + "/" + service + "/" + operation).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(GSON.toJson(body).getBytes("UTF-8"));
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return error(type, BaseResult.CS_INTERACTIVE_ERROR, "HTTP " + status + " " + service + "/" + operation);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
            reply = buf.toString("UTF-8");
        } catch (Exception e) {
            ELog.w(TAG, service + "/" + operation + ": " + e);
            return error(type, BaseResult.CS_INTERACTIVE_ERROR, String.valueOf(e));
        }
        try {
            T result = GSON.fromJson(reply, type);
            if (result != null) {
                return result;
            }
        } catch (JsonParseException e) {
            ELog.w(TAG, service + "/" + operation + ": " + e);
        }
        return error(type, BaseResult.SERVER_RESPONSE_FORMAT_ERROR, "bad reply: " + reply);
    }

    private static <T extends BaseResult> T error(Class<T> type, int code, String message) {
        T result;
        try {
            result = type.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(type + " needs a public no-arg constructor", e);
        }
        result.setResult(code);
        result.setErrorMessage(message);
        return result;
    }
}
