/*
 * Base for Robolectric tests that need the in-process server with two accounts. Before each test
 * it starts the server on port 0, reads the real port back and points the PNS address there, then
 * logs in as A. After each test it stops the server.
 */
package com.norrebex.cloudvideo;


import android.widget.GridView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.info.StartCallActivity;
import com.norrebex.cloudvideo.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubserver.CloudServer;
import stubserver.Store;


/** The server replacement in-process with two accounts, A and B. */
@RunWith(RobolectricTestRunner.class)
public abstract class TwoAccountsBase {
    protected CloudServer server;
    protected Store.Account a, b;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer(0).start();
        a = server.store.addAccount("13800000001", "甲", "pw1");
        b = server.store.addAccount("13800000002", "乙", "pw2");
        config().setPnsAddress("127.0.0.1:" + server.getPort());
        actAs(a);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static AppConfig config() {
        return AppConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A dials B's number on the dialer's keypad. */
    protected StartCallActivity aDialsB() {
        StartCallActivity dialer = Robolectric.buildActivity(StartCallActivity.class).setup().get();
        GridView keypad = (GridView) dialer.findViewById(R.id.input_sms_keybord);
        for (char digit : b.phone.toCharArray()) {
            // Maps a digit to its keypad cell: '1' to '9' take cells 0 to 8, and '0' takes cell
            // 10. For example, '3' gives cell 2. Position and id are passed as the same number.
            int cell = digit == '0' ? 10 : digit - '1';
            keypad.performItemClick(null, cell, cell);
        }
        keypad.performItemClick(null, 13, 13); // call key
        return dialer;
    }

    /** The app is logged in as this account. */
    protected void actAs(Store.Account who) {
        config().setUserLoginName(who.phone);
        config().setUserLoginPassword(who.password);
        config().setUserGUID(who.guid);
        // The state machine is reset after the credentials change, so it starts fresh for the new
        // account.
        com.norrebex.cloudvideo.core.StateMachine.getInstance().reset();
    }
}
