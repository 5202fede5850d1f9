/*
 * Runs a host's live broadcast against the stub server from TwoAccountsBase. The live web page's
 * bridge data supplies the room, and a bridge call starts the host screen. Advancing main-looper
 * time lets the host send keep-alives and fetch the room status. The stop button then ends the
 * broadcast, and the checks read the server's store.
 */
package com.norrebex.cloudvideo.common.activity.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norrebex.cloudvideo.TwoAccountsBase;
import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.live.LiveHostActivity;
import com.norrebex.cloudvideo.common.sc.SCSecWebActivity;
import com.norrebex.cloudvideo.util.Pages;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.norrebex.cloudvideo.Wait.toast;
import static com.norrebex.cloudvideo.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveHostTest extends TwoAccountsBase {

    @Test
    public void hostGoesLiveThenStops() throws Exception {
        // the live page opens the room the server holds for A
        Activity page = Robolectric.buildActivity(SCSecWebActivity.class, new Intent().putExtra("securl", MainApp.mDEFAULT_H5URL_ADDRESS + "#/live")).setup().get();
        // The page data holds a "live" object with the upload URL, room id, user id and password
        // that the server keeps for A.
        JsonObject room = Pages.data(server, Pages.bridge(page)).getAsJsonObject("live");
        // The last argument points the host at the stub server's port on loopback instead of a
        // real address.
        Pages.bridge(page).openLive(room.get("uploadUrl").getAsString(), room.get("roomId").getAsString(),
                room.get("userId").getAsString(), room.get("password").getAsString(), "127.0.0.1:" + server.getPort());
        // The intent the bridge call started is what builds the host activity, so its extras come
        // from the room data above.
        ActivityController<LiveHostActivity> c = Robolectric.buildActivity(LiveHostActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        final TextView guests = (TextView) c.get().findViewById(R.id.guestCountTextView);
        // the first tick sends the keep-alive, which makes the room live, and asks its status
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // until polls because the server records the keep-alive on its own thread.
        until(() -> server.store.liveRooms.containsKey("room13800000001"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The guest count reads zero because no one else joined the room.
        until(() -> guests.getText().toString().equals("0人正在参与"));

        c.get().findViewById(R.id.stopImage).performClick();
        toast("停止直播成功");
        assertTrue(c.get().isFinishing());
        // Stopping keeps the room entry in the store but sets its keepAlive to 0.
        assertEquals(0, server.store.liveRooms.get("room13800000001").keepAlive);
    }
}
