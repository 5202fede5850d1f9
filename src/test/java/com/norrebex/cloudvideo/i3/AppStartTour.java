package com.norrebex.cloudvideo.i3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.ForgetPasswordActivity;
import com.norrebex.cloudvideo.common.activity.UserRegisterActivity;
import com.norrebex.cloudvideo.common.activity.utils.ScanersActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.core.CachedData;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.csInteractive.cpns.CPNSInteractive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.CloudServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as the README runs it: the server replacement in this process, then the
 * screens as a user meets them, printing what each one shows. Also the tests of issue 3's jobs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AppStartTour {

    static final String PHONE = "13912345678";
    private CloudServer server;
    private PrintStream stdout;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void startServer() throws Exception {
        StateMachine.getInstance().reset();
        CachedData.getInstance().reset();
        stdout = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                printed.write(b, off, len);
                stdout.write(b, off, len);
            }
        }, true, "UTF-8"));
        server = new CloudServer(0).start();
    }

    @After
    public void stopServer() {
        System.setOut(stdout);
        server.stop();
    }

    private void useServer() {
        String address = "127.0.0.1:" + server.getPort();
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setPnsAddress(address);
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setDmsAddress(address);
    }

    /** Runs the main looper until cond holds (server replies arrive from AsyncInvokeAdapter's thread). */
    static void await(java.util.concurrent.Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 500 && !cond.call(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(cond.call());
    }

    static void awaitToast(final String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        System.out.println("  toast: " + text);
    }

    /** Prints the screen's name and the texts it shows. */
    static void show(Activity a) {
        StringBuilder sb = new StringBuilder("[" + a.getClass().getSimpleName() + "]");
        texts(a.getWindow().getDecorView(), sb);
        System.out.println(sb);
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() != null ? "(" + t.getHint() + ")" : "";
            if (!s.isEmpty() && !(v instanceof EditText && t.getInputType() % 16 == 1 && (t.getInputType() & 0x80) != 0)) sb.append(" | ").append(s);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the screen's get-code button and returns the code the server printed for the phone. */
    private String requestCode(Activity a, String phone, String type) throws Exception {
        type(a, R.id.edt_phone_numb, phone);
        a.findViewById(R.id.but_get_return).performClick();
        final Pattern p = Pattern.compile(phone + " \\(" + type + "\\): (\\d{6})");
        await(() -> p.matcher(printed.toString()).find());
        Thread.sleep(300); // the reply (with the code's uuid) reaches the screen just after the print
        shadowOf(getMainLooper()).idle();
        Matcher m = p.matcher(printed.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    void register(String phone, String password) throws Exception {
        Activity a = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        show(a);
        type(a, R.id.register_edit_user_name, "小明");
        type(a, R.id.edt_ident_code, requestCode(a, phone, "reg"));
        type(a, R.id.edt_password, password);
        type(a, R.id.sur_password, password);
        show(a);
        a.findViewById(R.id.btn_out_login).performClick();
        awaitToast("用户注册成功");
        assertTrue(a.isFinishing());
    }

    void resetPassword(String phone, String password) throws Exception {
        Activity a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        show(a);
        type(a, R.id.edt_ident_code, requestCode(a, phone, "pass"));
        type(a, R.id.edt_new_password, password);
        type(a, R.id.sur_password, password);
        a.findViewById(R.id.btn_out_login).performClick();
        awaitToast("用户重置成功");
        assertTrue(a.isFinishing());
    }

    @Test
    public void registerThenResetPassword() throws Exception {
        useServer();
        register(PHONE, "abc123");
        resetPassword(PHONE, "new456");
        assertEquals(5, CPNSInteractive.getInstance().login(PHONE, "abc123", "").getResult());
        assertEquals(0, CPNSInteractive.getInstance().login(PHONE, "new456", "").getResult());
    }

    @Test
    public void codeButtonComesBackAfterAFailedRequest() throws Exception {
        useServer();
        Activity a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(a, R.id.edt_phone_numb, PHONE);
        a.findViewById(R.id.but_get_return).performClick();
        awaitToast("该账号未注册");
        assertTrue(a.findViewById(R.id.but_get_return).isEnabled());
        server.stop();
        a.findViewById(R.id.but_get_return).performClick();
        await(() -> a.findViewById(R.id.but_get_return).isEnabled());
    }

    /** ScanersActivity given a gallery image of the QR code text; returns the activity after it finished. */
    static ScanersActivity scan(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        File png = File.createTempFile("scan", ".png");
        javax.imageio.ImageIO.write(img, "png", png);
        final ScanersActivity a = Robolectric.buildActivity(ScanersActivity.class).setup().get();
        show(a);
        a.findViewById(R.id.add_friend).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("android.intent.action.PICK", pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        await(() -> a.isFinishing());
        return a;
    }

    @Test
    public void scannerReadsAGalleryImage() throws Exception {
        ScanersActivity a = scan("{\"type\":\"account\"}");
        assertEquals(2, shadowOf(a).getResultCode());
        assertEquals("{\"type\":\"account\"}", shadowOf(a).getResultIntent().getStringExtra("result"));
    }
}
