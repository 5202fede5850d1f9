package com.norrebex.cloudvideo.util;

import android.app.Activity;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.util.CloudVideoJavascriptInterface;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/** What a page's script does (Robolectric runs none): takes the bridge its host added and asks the server for its data. */
public class Pages {
    public static CloudVideoJavascriptInterface bridge(Activity host) {
        return (CloudVideoJavascriptInterface) shadowOf((WebView) host.findViewById(R.id.eWebView)).getJavascriptInterface("cloudVideo");
    }

    /** web/pageData for the logged-in account, as the page asks for it. */
    public static JsonObject data(CloudServer server, CloudVideoJavascriptInterface bridge) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/web/pageData").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"userGUID\":\"" + bridge.getUserGUID() + "\"}").getBytes(StandardCharsets.UTF_8));
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }
}
