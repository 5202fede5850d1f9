package com.norrebex.cloudvideo.i8;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.live.LiveHostActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.norrebex.cloudvideo.Wait.toast;
import static com.norrebex.cloudvideo.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveHostTest extends I8Base {

    @Test
    public void hostGoesLiveThenStops() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LiveHostActivity.class)
                .putExtra("uploadUrl", server.getBaseUrl() + "/media/upload/room1")
                .putExtra("roomId", "room1").putExtra("userId", a.guid).putExtra("password", "pw1");
        ActivityController<LiveHostActivity> c = Robolectric.buildActivity(LiveHostActivity.class, i).setup();
        final TextView guests = (TextView) c.get().findViewById(R.id.guestCountTextView);
        // the first tick sends the keep-alive, which makes the room live, and asks its status
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        until(() -> server.store.liveRooms.containsKey("room1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        until(() -> guests.getText().toString().equals("0人正在参与"));

        c.get().findViewById(R.id.stopImage).performClick();
        toast("停止直播成功");
        assertTrue(c.get().isFinishing());
        assertEquals(0, server.store.liveRooms.get("room1").keepAlive);
    }
}
