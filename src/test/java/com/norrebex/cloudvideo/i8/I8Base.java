package com.norrebex.cloudvideo.i8;


import com.norrebex.cloudvideo.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubserver.CloudServer;
import stubserver.Store;


/** The server replacement in-process with two accounts, A and B. */
@RunWith(RobolectricTestRunner.class)
public abstract class I8Base {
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

    /** The app is logged in as this account. */
    protected void actAs(Store.Account who) {
        config().setUserLoginName(who.phone);
        config().setUserLoginPassword(who.password);
        config().setUserGUID(who.guid);
        com.norrebex.cloudvideo.core.StateMachine.getInstance().reset();
    }
}
