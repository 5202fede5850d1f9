package com.norrebex.util;

import org.json.JSONObject;

/**
 * Reads string values out of a JSON object text, such as a scanned QR code. A missing key, a null
 * text or text that is not a JSON object reads as "".
 */
public class JsonManager {

    private JSONObject json;

    public JsonManager(String json) {
        try {
            this.json = new JSONObject(json);
        } catch (Exception e) {
            this.json = new JSONObject();
        }
    }

    public String getJsonStr(String key) {
        return json.optString(key, "");
    }
}
