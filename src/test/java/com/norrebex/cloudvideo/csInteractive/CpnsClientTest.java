/*
 * Runs the CPNS client against a local CloudServer under Robolectric. setUp starts a new server on
 * a port it picks itself and points AppConfig's PNS address at that port, and tearDown stops it.
 * The client singleton is shared by every test, so each test's state lives in the server and in
 * AppConfig. Registration needs the identify code that the server prints to standard output, and
 * requestCode captures that output to get it. The tests cover register and login, a refused code,
 * a server that is down, delivery of async results through a Handler, and a parcel round trip of a
 * polled notification.
 */
package com.norrebex.cloudvideo.csInteractive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import com.google.gson.Gson;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.cpns.CPNSInteractive;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.GetNotificationResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.LoginResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.QueryIdentifyCodeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CpnsClientTest {

    /**
     * Every test uses this number, and setUp gives each test its own server.
     */
    private static final String PHONE = "13800138000";
    private CloudServer server;
    private final CPNSInteractive cpns = CPNSInteractive.getInstance();

    @Before
    public void setUp() throws Exception {
        // The port is read back with getPort rather than fixed, so tests do not depend on a known
        // free port.
        server = new CloudServer(0).start();
        // This must run before any cpns call in a test, because the next test's server listens on
        // a different port.
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setPnsAddress("127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Asks for a registration code; returns {uuid, the code the server printed}. */
    private String[] requestCode() {
        // Standard output is swapped only around the single query, so that the captured text holds
        // what the server printed for it.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        QueryIdentifyCodeResult r;
        try {
            r = cpns.queryIdentifyCode(PHONE, "reg");
        } finally {
            System.setOut(stdout);
        }
        assertEquals(0, r.getResult());
        // This matches a line such as "13800138000 (reg): 482915", and group 1 is the six digits
        // that are sent back as the identify code.
        Matcher m = Pattern.compile(PHONE + " \\(reg\\): (\\d{6})").matcher(printed.toString());
        assertTrue(m.find());
        return new String[]{r.getUuid(), m.group(1)};
    }

    @Test
    public void registerWithPrintedCodeThenLogin() {
        assertFalse(cpns.checkUserExist(PHONE).isExist());
        String[] code = requestCode();
        // Arguments are name, phone, password, the uuid from the query, and the printed code.
        assertEquals(0, cpns.registerUser("小明", PHONE, "abc123", code[0], code[1], "").getResult());
        assertTrue(cpns.checkUserExist(PHONE).isExist());

        LoginResult ok = cpns.login(PHONE, "abc123", "");
        assertEquals(0, ok.getResult());
        assertEquals(0, cpns.getNotification(ok.getUserGUID(), false, "").getResult());
        // The account now exists, so only the password differs here and the result is
        // PASSWORD_ERROR.
        assertEquals(BaseResult.PASSWORD_ERROR, cpns.login(PHONE, "wrong1", "").getResult());
    }

    @Test
    public void wrongIdentifyCodeIsRefused() {
        String[] code = requestCode();
        // This picks a six-digit code that cannot equal the printed one: 000000 unless that was
        // printed, in which case 111111.
        String wrong = code[1].equals("000000") ? "111111" : "000000";
        assertEquals(BaseResult.PARAMETER_ERROR, cpns.registerUser("小明", PHONE, "abc123", code[0], wrong, "").getResult());
        // A refused registration must leave no account behind.
        assertFalse(cpns.checkUserExist(PHONE).isExist());
    }

    @Test
    public void serverDownGivesInteractiveError() {
        // With the server stopped, the connection fails and the client reports
        // CS_INTERACTIVE_ERROR rather than throwing.
        server.stop();
        assertEquals(BaseResult.CS_INTERACTIVE_ERROR, cpns.login(PHONE, "abc123", "").getResult());
    }

    @Test
    public void asyncInvokeDeliversTypeSerialAndResult() throws Exception {
        final List<Bundle> got = new ArrayList<>();
        // This handler is bound to the main looper, so its messages arrive only when the loop
        // below idles that looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.getData());
            }
        };
        // The serial returned here is checked against the one carried in the "login" message.
        int serial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                // No account is registered in this test, and the expected outcome of this login is
                // PASSWORD_ERROR.
                return cpns.login(PHONE, "abc123", "");
            }
        }, "login", handler);
        AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                // A block that throws must still produce a message, with CS_INTERACTIVE_ERROR as
                // its result.
                throw new NullPointerException("no uuid");
            }
        }, "fails", handler);
        // This polls for up to 200 × 10 ms, about two seconds, draining the main looper each time
        // until both messages have arrived.
        for (int i = 0; i < 200 && got.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, got.size());
        // The arrival order is not fixed, so each bundle is matched by its invokeType.
        for (Bundle b : got) {
            BaseResult result = b.getParcelable("result");
            if ("login".equals(b.getString("invokeType"))) {
                assertEquals(serial, b.getInt("serial"));
                assertTrue(result instanceof LoginResult);
                assertEquals(BaseResult.PASSWORD_ERROR, result.getResult());
            } else {
                assertEquals(BaseResult.CS_INTERACTIVE_ERROR, result.getResult());
            }
        }
    }

    @Test
    public void meetingStatusWithoutEndOrSpeechingFlagsParcels() {
        // The JSON gives userStatus only a userId and leaves out the end and speeching flags.
        GetNotificationResult n = new Gson().fromJson("{\"meetingCallStatus\":{\"mainStatus\":\"joined\",\"userStatus\":{\"userId\":\"u1\"}}}", GetNotificationResult.class);
        assertTrue(n.getMeetingCallStatus().hasMeetingCall());
        Parcel p = Parcel.obtain();
        n.writeToParcel(p, 0);
        p.setDataPosition(0);
        // After the parcel round trip, the missing speeching flag comes back as Boolean.FALSE, not
        // null.
        assertEquals(Boolean.FALSE, GetNotificationResult.CREATOR.createFromParcel(p).getMeetingCallStatus().getUserStatus().getSpeeching());
        p.recycle();
    }
}
