package com.norrebex.cloudvideo.i8;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.info.CallTVMainActivity;
import com.norrebex.cloudvideo.csInteractive.cpns.CPNSInteractive;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static com.norrebex.cloudvideo.Wait.toast;
import static com.norrebex.cloudvideo.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CallTVTest extends I8Base {

    private CallTVMainActivity waitingPage() {
        return Robolectric.buildActivity(CallTVMainActivity.class, new Intent().putExtra("strCurrId", b.guid)).setup().get();
    }

    @Test
    public void aChecksBOnlineThenCallsAgain() throws Exception {
        CPNSInteractive.getInstance().getNotification(b.guid, false, ""); // B's app is polling
        CallTVMainActivity page = waitingPage();
        final TextView tip = (TextView) page.findViewById(R.id.text_tip);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        until(() -> tip.getText().toString().equals("您呼叫的用户当前已在线,您可以选择以下操作:"));

        page.findViewById(R.id.btn_continue).performClick();
        toast("正在h呼叫中，请稍后...");
        assertEquals(b, server.store.calls.get(0).guest);
        page.findViewById(R.id.btn_notice_main).performClick();
        toast("通知关联账户成功");
    }

    @Test
    public void userWhoNeverPolledIsOffline() throws Exception {
        final TextView tip = (TextView) waitingPage().findViewById(R.id.text_tip);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        until(() -> tip.getText().toString().equals("您呼叫的用户当前不在线,您可以选择以下操作:"));
    }
}
