/*
 * Robolectric walkthrough of the app's start against an in-process CloudServer. Before each test
 * it resets the shared singletons, tees System.out into a buffer so codes the server prints can be
 * read back, and starts the server on a port that becomes both addresses. The tour drives screens
 * through helpers that wait for the next started activity, build it with its intent and print its
 * visible texts. The other tests each pin one rule the start depends on, such as refusing a wrong
 * QR code or re-enabling a button after a failed request.
 */
package com.norrebex.cloudvideo.common.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.ForgetPasswordActivity;
import com.norrebex.cloudvideo.common.activity.GuideActivity;
import com.norrebex.cloudvideo.common.activity.MainActivity;
import com.norrebex.cloudvideo.common.activity.SplashScreen;
import com.norrebex.cloudvideo.common.activity.UserRegisterActivity;
import com.norrebex.cloudvideo.common.activity.utils.ScanersActivity;
import com.norrebex.cloudvideo.common.sc.SCMainActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.CloudServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as the README runs it (mvn test -Dtest=AppStartTour): the server replacement in
 * this process, then the screens in the order a user meets them, printing what each one shows.
 * tour() is the test of the start itself; the other tests are the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // BitmapFactory decodes the QR image's real pixels
public class AppStartTour {

    /**
     * The phone number every test registers or logs in with. requestCode searches the printed
     * output for it.
     */
    static final String PHONE = "13912345678";
    private CloudServer server;
    private String address;
    private PrintStream stdout;
    /**
     * Everything printed during a test, kept so that requestCode can find the verification code
     * the server prints.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void startServer() throws Exception {
        // These singletons live on across tests in the same JVM, so each test resets them first.
        StateMachine.getInstance().reset();
        CachedData.getInstance().reset();
        stdout = System.out;
        // Each write goes both to the buffer and to the real stdout, so output stays visible while
        // it is recorded. The single-byte write goes through the array form, so both paths share
        // one place.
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
        // Granted by default. theScanPromptOutlivesTheCameraPermissionRequest denies it
        // explicitly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        server = new CloudServer(0).start();
        // Used for both PNS and DMS, in the QR code and in the config.
        address = "127.0.0.1:" + server.getPort();
    }

    @After
    public void stopServer() {
        System.setOut(stdout);
        server.stop();
    }

    @Test
    public void tour() throws Exception {
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setDeviceToken("this-phone"); // the push SDK's id
        say("1. First start: no server addresses, so the QR prompt");
        SplashScreen splash = launch();
        Intent scan = answerPrompt(splash);
        // An account-type code with both addresses pointing at the local server. The refusal test
        // uses the same shape with another type.
        String qr = "{\"type\":\"account\",\"cpns\":\"" + address + "\",\"dms\":\"" + address + "\"}";
        ScanersActivity scanner = scan(qr);
        // Hands the scanner's result back to the splash as if the scanner had returned to it. The
        // assertions that follow show this is what saves the addresses.
        shadowOf(splash).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        AppConfig config = AppConfig.getInstance(splash);
        assertEquals(address, config.getPnsAddress());
        assertEquals(address, config.getDmsAddress());
        System.out.println("  saved: pns=" + config.getPnsAddress() + " dms=" + config.getDmsAddress());

        say("2. First run: the guide pages, then the login screen");
        GuideActivity guide = (GuideActivity) next(splash);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
        // Four pages, so the last is index 3. The tour jumps there without animation before
        // pressing the guide button.
        assertEquals(4, pages.getAdapter().getCount());
        pages.setCurrentItem(3, false);
        show(guide);
        guide.findViewById(R.id.btn_guide).performClick();
        MainActivity login = (MainActivity) next(guide);

        say("3. Register with the code the server printed");
        UserRegisterActivity register = (UserRegisterActivity) click(login, R.id.register_now);
        type(register, R.id.register_edit_user_name, "小明");
        // The code comes from the server's printout, matched by the phone and the reg purpose.
        type(register, R.id.edt_ident_code, requestCode(register, PHONE, "reg"));
        type(register, R.id.edt_password, "abc123");
        type(register, R.id.sur_password, "abc123");
        show(register);
        register.findViewById(R.id.btn_out_login).performClick();
        awaitToast("用户注册成功");
        // isFinishing shows the register screen closed itself after the success toast.
        assertTrue(register.isFinishing());

        say("4. Log in: to the xingcun home");
        logIn(login, "abc123", "登录成功");
        assertTrue(next(login) instanceof SCMainActivity);
        // The GUID saved after login must equal the one the server store holds for this phone.
        assertEquals(server.store.byPhone(PHONE).guid, config.getUserGUID());

        say("5. Next start: auto-login with the saved account, straight to the home");
        splash = launch();
        // The login saved in step 4 lets the splash go straight to the home, skipping the prompt,
        // guide and login screens.
        assertTrue(next(splash) instanceof SCMainActivity);
        // Prints the class of the next started service, which the tour labels as polling.
        System.out.println("  polling: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getShortClassName());

        say("6. Forgotten password: reset it, then log in with the new one");
        // A fresh login screen, because the one from step 4 has already moved on to the home.
        login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ForgetPasswordActivity forget = (ForgetPasswordActivity) click(login, R.id.forget_password);
        type(forget, R.id.edt_ident_code, requestCode(forget, PHONE, "pass"));
        type(forget, R.id.edt_new_password, "new456");
        type(forget, R.id.sur_password, "new456");
        forget.findViewById(R.id.btn_out_login).performClick();
        awaitToast("用户重置成功");
        assertTrue(forget.isFinishing());
        // The old password must now fail with the error toast, and only the new one logs in.
        logIn(login, "abc123", "用户名或密码错误，请重新输入！");
        logIn(login, "new456", "登录成功");
        Activity home = next(login);

        say("7. The account logs in on another phone: the next poll says so, back to the login screen");
        // Logs the same account in through the API with another device token and expects result 0.
        // This way the next notification fetched for this phone's GUID reports the other login.
        assertEquals(0, CPNSInteractive.getInstance().login(PHONE, "new456", "other-phone").getResult());
        StateMachine.getInstance().updateNotification( // what the polling service does with each reply
                CPNSInteractive.getInstance().getNotification(config.getUserGUID(), true, config.getDeviceToken()));
        // Runs the main looper so the dialog that the notification produces is showing before it
        // is looked up.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("  dialog: " + shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(next(home) instanceof MainActivity);
        // Returning to the login screen must also clear the saved password.
        assertEquals("", config.getUserLoginPassword());
    }

    @Test
    public void aCodeThatIsNotAnAccountCodeIsRefused() throws Exception {
        SplashScreen splash = launch();
        Intent scan = answerPrompt(splash);
        ScanersActivity scanner = scan("{\"type\":\"friend\",\"cpns\":\"" + address + "\",\"dms\":\"" + address + "\"}");
        shadowOf(splash).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The code is refused with a toast, no address is saved, and the prompt is shown again for
        // another scan.
        awaitToast("无效的二维码");
        assertEquals("", AppConfig.getInstance(splash).getPnsAddress());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // asked to scan again
    }

    @Test
    public void theScanPromptOutlivesTheCameraPermissionRequest() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        org.robolectric.android.controller.ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        splash.pause().resume(); // the system's permission dialog covers the splash, then goes
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void autoLoginOnTheFirstRunShowsTheGuideThenTheHome() throws Exception {
        // With the account and both addresses already stored, the first start logs in by itself,
        // yet the guide still comes before the home.
        server.store.addAccount(PHONE, "小明", "abc123");
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        config.setPnsAddress(address);
        config.setDmsAddress(address);
        config.setUserLoginName(PHONE);
        config.setUserLoginPassword("abc123");
        GuideActivity guide = (GuideActivity) next(launch());
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(3, false);
        guide.findViewById(R.id.btn_guide).performClick();
        assertTrue(next(guide) instanceof SCMainActivity);
    }

    @Test
    public void codeButtonComesBackAfterAFailedRequest() throws Exception {
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setPnsAddress(address);
        final Activity a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(a, R.id.edt_phone_numb, PHONE);
        a.findViewById(R.id.but_get_return).performClick();
        // The first request reaches the server and is refused because the phone is unregistered.
        // The button must be enabled again afterwards.
        awaitToast("该账号未注册");
        assertTrue(a.findViewById(R.id.but_get_return).isEnabled());
        // With the server stopped, the second request fails at the network level, and the button
        // must still come back.
        server.stop();
        a.findViewById(R.id.but_get_return).performClick();
        await(() -> a.findViewById(R.id.but_get_return).isEnabled());
    }

    /** A gallery that finds no row for the item picked from it. */
    public static class EmptyGallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A cursor with the image data column but no rows, so the picked uri resolves to no
            // file path.
            return new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aPickedImageTheGalleryCannotFindIsRefused() {
        // Registers the provider under the authority gallery, matching the uri passed as the pick
        // result.
        Robolectric.setupContentProvider(EmptyGallery.class, "gallery");
        ScanersActivity a = Robolectric.buildActivity(ScanersActivity.class).setup().get();
        a.findViewById(R.id.add_friend).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
        // No wait is used here: the toast must be present right after the result is delivered.
        assertEquals("图片路径无效", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers

    static void say(String s) {
        System.out.println("\n== " + s);
    }

    /** Starts the app as the launcher does: the package's launch intent. */
    static SplashScreen launch() {
        // Resolves the launch intent from the manifest and checks that it names SplashScreen, so
        // the tour starts where a launcher would.
        Intent i = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashScreen.class.getName(), i.getComponent().getClassName());
        SplashScreen s = Robolectric.buildActivity(SplashScreen.class, i).setup().get();
        show(s);
        return s;
    }

    /** Shows the QR prompt's text, taps its button and returns the scanner request. */
    static Intent answerPrompt(SplashScreen splash) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("  prompt: " + shadowOf(prompt).getTitle() + " " + shadowOf(prompt).getMessage());
        // The test expects this button to start the scanner. The looper is run so its handler has
        // started the scanner before the request is read.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent scan = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(ScanersActivity.class.getName(), scan.getComponent().getClassName());
        return scan;
    }

    /** ScanersActivity fed a gallery image of the QR code; returns it once it has finished with its result. */
    static ScanersActivity scan(String text) throws Exception {
        // Encodes the text as a 300 by 300 QR matrix and paints set modules black and the rest
        // white, into a temporary PNG.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        File png = File.createTempFile("scan", ".png");
        ImageIO.write(img, "png", png);
        final ScanersActivity a = Robolectric.buildActivity(ScanersActivity.class).setup().get();
        show(a);
        a.findViewById(R.id.add_friend).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("android.intent.action.PICK", pick.getAction());
        // Delivers the file uri as the gallery pick, so the activity decodes the real image.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Decoding ends with the scanner finishing itself with its result, and the wait polls for
        // that.
        await(() -> a.isFinishing());
        // Clears the activities the scanner and gallery started, so a later read of started
        // activities does not return them.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the scanner and gallery
        System.out.println("  read: " + shadowOf(a).getResultIntent().getStringExtra("result"));
        return a;
    }

    /** Runs the main looper (its clock following real time) until cond holds; server replies come from AsyncInvokeAdapter's thread. */
    static void await(Callable<Boolean> cond) throws Exception {
        // Up to 300 rounds of 10 ms real sleep plus 10 ms of looper time, about three seconds,
        // before the final assertion fails.
        for (int i = 0; i < 300 && !cond.call(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(cond.call());
    }

    static void awaitToast(final String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        System.out.println("  toast: " + text);
    }

    /** The screen that activity opens next (waiting for it), started and shown. */
    static Activity next(final Activity from) throws Exception {
        final Intent[] i = new Intent[1];
        await(() -> {
            // An intent with no component is dropped and the next one read. Returning false lets
            // await poll again when the queue is empty.
            while (i[0] == null || i[0].getComponent() == null) { // skips permission requests
                if ((i[0] = shadowOf(from).getNextStartedActivity()) == null) return false;
            }
            return true;
        });
        // Builds the named activity with the intent it was started with, so its extras reach
        // onCreate.
        Activity a = Robolectric.buildActivity(Class.forName(i[0].getComponent().getClassName()).asSubclass(Activity.class), i[0]).setup().get();
        show(a);
        return a;
    }

    static Activity click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        return next(a);
    }

    /** Prints the screen's name and the texts it shows (hints in brackets, passwords left out). */
    static void show(Activity a) {
        StringBuilder sb = new StringBuilder("[" + a.getClass().getSimpleName() + "]");
        texts(a.getWindow().getDecorView(), sb);
        System.out.println(sb);
    }

    private static void texts(View v, StringBuilder sb) {
        // An invisible view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // 0x80 is the password variation bit of the input type. Empty text falls back to the hint
        // in brackets.
        if (v instanceof TextView && (((TextView) v).getInputType() & 0x80) == 0) {
            TextView t = (TextView) v;
            String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() != null ? "(" + t.getHint() + ")" : "";
            if (!s.isEmpty()) sb.append(" | ").append(s);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Types the fixed phone and the given password, presses login and waits for the given toast,
     * so callers can expect either success or an error.
     */
    private void logIn(MainActivity login, String password, String toast) throws Exception {
        type(login, R.id.username, PHONE);
        type(login, R.id.password, password);
        show(login);
        login.findViewById(R.id.login).performClick();
        awaitToast(toast);
    }

    /** Taps the screen's get-code button; returns the code the server printed for the phone. */
    private String requestCode(Activity a, String phone, String type) throws Exception {
        type(a, R.id.edt_phone_numb, phone);
        a.findViewById(R.id.but_get_return).performClick();
        // Matches the phone, the purpose in brackets, a colon and six digits, capturing the
        // digits.
        final Pattern p = Pattern.compile(phone + " \\(" + type + "\\): (\\d{6})");
        await(() -> p.matcher(printed.toString()).find());
        Thread.sleep(300); // the reply with the code's uuid reaches the screen just after the print
        // Runs the looper so that reply is handled before the code is typed.
        shadowOf(getMainLooper()).idle();
        Matcher m = p.matcher(printed.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }
}
