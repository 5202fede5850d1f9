/*
 * Tests the profile screens against a stub CloudServer on a free port, started and stopped for
 * each test. Setup adds the account 小明, points the PNS and DMS addresses at the server and logs in
 * by writing the GUID and password into AppConfig. Tests check the screens and then the
 * Store.Account objects the server updates, such as password, name, iconUrl and bindings. Native
 * graphics mode gives bitmaps real pixels, which scan needs to decode QR codes. Several tests
 * destroy a screen while a reply is pending, then sleep and idle a few times so the late reply
 * meets no live screen.
 */
package com.norrebex.cloudvideo.common.activity.my;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrebex.cloudvideo.Wait;
import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.MainActivity;
import com.norrebex.cloudvideo.common.sc.SCMainActivity;
import com.norrebex.cloudvideo.common.activity.monitor.SafetyActivity;
import com.norrebex.cloudvideo.common.activity.my.AccountRelationActivity;
import com.norrebex.cloudvideo.common.activity.my.MyDimensionActivity;
import com.norrebex.cloudvideo.common.activity.my.ReviseUserNameView;
import com.norrebex.cloudvideo.common.sc.SCPersonInfoActivity;
import com.norrebex.cloudvideo.util.PhotoFormatTools;
import com.norrebex.cloudvideo.common.activity.my.RevisePassword;
import com.norrebex.cloudvideo.common.sc.SCMyFragment;
import com.norrebex.cloudvideo.common.sc.SCMyScanActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.cpns.CPNSInteractive;
import com.norrebex.cloudvideo.csInteractive.dms.DMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSUser;
import com.norrebex.util.JsonManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.file.Files;
import java.util.Collections;

import stubserver.CloudServer;
import stubserver.Store;

import static com.norrebex.cloudvideo.Wait.toast;
import static com.norrebex.cloudvideo.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    private CloudServer server;
    private Store.Account me;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, read back with getPort for both addresses.
        server = new CloudServer(0).start();
        me = server.store.addAccount("13800138000", "小明", "abc123");
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        config.setPnsAddress("127.0.0.1:" + server.getPort());
        config.setDmsAddress("127.0.0.1:" + server.getPort());
        login(me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only writes AppConfig and sends nothing, so a test can switch the current user mid-test, as
     * the safety test does.
     */
    private static void login(Store.Account a) {
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        config.setUserGUID(a.guid);
        config.setUserLoginPassword(a.password);
    }

    /**
     * Fills old, new and confirm passwords, then submits with the title button.
     */
    private static void fill(Activity a, String old, String fresh, String again) {
        ((EditText) a.findViewById(R.id.edt_old_password)).setText(old);
        ((EditText) a.findViewById(R.id.edt_new_password)).setText(fresh);
        ((EditText) a.findViewById(R.id.besur_password)).setText(again);
        a.findViewById(R.id.btn_title).performClick();
    }

    @Test
    public void myPageShowsTheAccountAndLogsOut() throws Exception {
        // The login name is set to the account's phone before the home screen is built.
        AppConfig.getInstance(null).setUserLoginName(me.phone);
        SCMainActivity home = Robolectric.buildActivity(SCMainActivity.class).setup().get();
        home.findViewById(R.id.tab_my).performClick();
        // Idles so the fragment switch for the my tab runs before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        final TextView name = (TextView) home.findViewById(R.id.tv_name);
        until(() -> "小明".equals(name.getText().toString()));

        // The logout row starts MainActivity, finishes home and empties the stored password and
        // GUID.
        home.findViewById(R.id.rel_tc).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("", AppConfig.getInstance(null).getUserLoginPassword());
        assertEquals("", AppConfig.getInstance(null).getUserGUID());
    }

    @Test
    public void changePasswordNeedsTheOldOneAndTheNewOneLogsIn() throws Exception {
        final RevisePassword screen = Robolectric.buildActivity(RevisePassword.class).setup().get();
        // A wrong old password is refused with a toast and the new-password field is cleared.
        fill(screen, "wrong1", "new_pass1", "new_pass1");
        toast("密码修改失败请重新输入");
        assertEquals("", ((EditText) screen.findViewById(R.id.edt_new_password)).getText().toString());

        // The right old password finishes the screen; the server then accepts a login with the new
        // password (result 0), and AppConfig holds it.
        fill(screen, "abc123", "new_pass1", "new_pass1");
        until(screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, CPNSInteractive.getInstance().login("13800138000", "new_pass1", "").getResult());
        assertEquals("new_pass1", AppConfig.getInstance(screen).getUserLoginPassword());
    }

    @Test
    public void badNewPasswordIsRefusedWithTheCodesMessage() {
        RevisePassword screen = Robolectric.buildActivity(RevisePassword.class).setup().get();
        // "a-b" is refused with the rule's message, and the server still holds the old password.
        fill(screen, "abc123", "a-b", "a-b");
        assertEquals("请输入密码6到16位字符 包括数字.字母大小写.下划线", ShadowToast.getTextOfLatestToast());
        assertEquals("abc123", me.password);
    }

    /** What ScanersActivity hands back as "result" for the screen's code; its callers read it with JsonManager. */
    private static JsonManager scan(Activity screen) throws Exception {
        // Copies the code's pixels out of the screen's image and binarises them. The PURE_BARCODE
        // hint tells ZXing the image holds only the code. Decoding throws when no code is found,
        // and the text is parsed as JSON.
        Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.cImageView)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        return new JsonManager(new QRCodeReader().decode(image,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
    }

    @Test
    public void myQrCodeDecodesToThisAccount() throws Exception {
        FragmentActivity my = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is hosted in a plain FragmentActivity; the wait lets the account info
        // arrive before the code is opened.
        my.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SCMyFragment()).commitNow();
        until(() -> "小明".equals(((TextView) my.findViewById(R.id.tv_name)).getText().toString()));
        // With the default package the entry opens SCMyScanActivity, whose code decodes to type
        // account and this GUID.
        my.findViewById(R.id.rel_gsd).performClick();
        SCMyScanActivity screen = Robolectric.buildActivity(SCMyScanActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
        JsonManager scanned = scan(screen);
        assertEquals("account", scanned.getJsonStr("type"));
        assertEquals(me.guid, scanned.getJsonStr("GUID"));
        assertEquals("小明", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());

        // a package outside getPackageInVersion() shows the code on the generic page
        String pkg = MainApp.mPackageNanme;
        // The static package name is swapped for the generic case and restored in finally so later
        // tests see the original value.
        MainApp.mPackageNanme = "com.norrebex.cloudvideo.shanxi";
        try {
            my.findViewById(R.id.rel_gsd).performClick();
            Intent generic = shadowOf(my).getNextStartedActivity();
            assertEquals(MyDimensionActivity.class.getName(), generic.getComponent().getClassName());
            assertEquals(me.guid, scan(Robolectric.buildActivity(MyDimensionActivity.class, generic).setup().get()).getJsonStr("GUID"));
            // an icon that cannot be loaded still gives the code, around the bundled icon
            generic.putExtra("iconurl", "http://127.0.0.1:" + server.getPort() + "/none.png");
            MyDimensionActivity offline = Robolectric.buildActivity(MyDimensionActivity.class, generic).setup().get();
            until(() -> ((ImageView) offline.findViewById(R.id.cImageView)).getDrawable() != null);
            assertEquals(me.guid, scan(offline).getJsonStr("GUID"));
        } finally {
            MainApp.mPackageNanme = pkg;
        }
    }

    @Test
    public void myPageLeftBeforeItsReplyComesLetsGo() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        SCMyFragment my = new SCMyFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, my).commitNow();
        // The host is destroyed right after the fragment attaches, before its info reply can
        // arrive, and the fragment must have left EventBus.
        host.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(my));
        // Each round sleeps, then idles, so a reply that comes meanwhile is delivered with no
        // page; the test passes if nothing throws.
        for (int i = 0; i < 3; i++) { // the user info comes to a page that is gone
            Thread.sleep(200);
            Wait.idle();
        }
    }

    @Test
    public void safetyListsTheBoxesBoundUsersMainFirst() throws Exception {
        UMSInteractive ums = UMSInteractive.getInstance();
        // The box and a second user are bound in order, so this user is the first bound.
        Store.Account box = server.store.addAccount("8000001", "客厅电视", "box123");
        box.stb = true;
        Store.Account other = server.store.addAccount("13900139000", "小红", "xyz789");
        assertEquals(0, ums.bindAccount(me.guid, "abc123", box.guid).getResult());
        // Passing the main role to the other user leaves it first in the safety list.
        assertEquals(0, ums.bindAccount(other.guid, "xyz789", box.guid).getResult());
        // the main client (the first bound) passes the role on
        assertEquals(0, DMSInteractive.getInstance().bindDMSAccount(me.guid, "abc123", "", other.guid).getResult());

        // the bound-box panel of the account relation screen opens the box's bound users
        AccountRelationActivity relation = Robolectric.buildActivity(AccountRelationActivity.class).setup().get();
        // Waits until the screen shows the bound box's id before opening its bound users.
        until(() -> box.guid.equals(((TextView) relation.findViewById(R.id.tv_tsb_id)).getText().toString()));
        relation.findViewById(R.id.tv_safety).performClick();
        Intent safety = shadowOf(relation).getNextStartedActivity();
        assertEquals(SafetyActivity.class.getName(), safety.getComponent().getClassName());
        SafetyActivity screen = Robolectric.buildActivity(SafetyActivity.class, safety).setup().get();
        final ListView list = screen.findViewById(R.id.lv_content);
        // Two bound users, with the new main user 小红 expected first.
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals("小红", ((UMSUser) list.getAdapter().getItem(0)).getUserName());

        // the new main client unbinds the other one
        login(other);
        // Now logged in as the main user; getView builds the row for position 1 (the old main
        // user) directly, so no ListView layout is needed.
        list.getAdapter().getView(1, null, list).findViewById(R.id.safety_unbind).performClick();
        // After unbinding, the list shrinks to one and the server reports no binding for that
        // user.
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("解除关联成功", ShadowToast.getTextOfLatestToast());
        assertEquals(false, ums.getBindedAccount(me.guid, "abc123").isHasBindedAccount());
    }

    private SCPersonInfoActivity personInfo() {
        return personInfoController().get();
    }

    /**
     * Extras identify the logged-in account with an empty icon URL; the controller is returned so
     * a test can destroy the screen.
     */
    private ActivityController<SCPersonInfoActivity> personInfoController() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SCPersonInfoActivity.class)
                .putExtra("type", "account").putExtra("GUID", me.guid).putExtra("name", me.name).putExtra("iconurl", "");
        return Robolectric.buildActivity(SCPersonInfoActivity.class, intent).setup();
    }

    /**
     * Depth-first over the view tree, clicking the first TextView whose text matches. It returns
     * performClick's result, true only when a listener handled the click, and false when no view
     * matched; dialog entries are picked by label this way.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Avatar → 相册 → a picture: the screen uploads it. */
    private static void pickFromGallery(SCPersonInfoActivity screen) throws Exception {
        // The avatar opens a dialog whose 相册 entry starts a chooser for result wrapping a
        // GET_CONTENT intent.
        screen.findViewById(R.id.main_picture).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册"));
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        File picked = new File(screen.getCacheDir(), "gallery.png");
        FileOutputStream out = new FileOutputStream(picked);
        // A 90 by 60 PNG is written to the cache dir and returned through a file URI as the
        // chooser's answer, which starts the upload.
        Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void avatarPickedFromTheGalleryIsUploadedAndServed() throws Exception {
        final SCPersonInfoActivity screen = personInfo();
        // The name comes from the intent extras before any reply.
        assertEquals("小明", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        pickFromGallery(screen);
        // The success toast is awaited before the stored icon URL is fetched.
        toast("头像修改成功");
        // the server serves the uploaded picture at the icon URL getUserInfo now returns
        assertNotNull(PhotoFormatTools.getImage(me.iconUrl));
    }

    @Test
    public void grantedCameraPermissionStartsOneCaptureAndACropWithoutPictureUploadsNothing() throws Exception {
        SCPersonInfoActivity screen = personInfo();
        screen.findViewById(R.id.main_picture).performClick();
        // 拍摄 asks for the camera permission first; the grant is recorded and then delivered
        // through the screen's own callback.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍摄"));
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        int captures = 0;
        // Drains every intent started for result and counts capture intents, so a second capture
        // start would fail the check.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            captures += MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()) ? 1 : 0;
        }
        assertEquals(1, captures);

        // A crop result with code 162 and no data, then a short wait, must leave the server's icon
        // URL empty.
        screen.onActivityResult(162, Activity.RESULT_OK, new Intent()); // the crop handed back no picture
        Thread.sleep(200);
        Wait.idle();
        assertEquals("", me.iconUrl);
    }

    @Test
    public void leavingBeforeTheAvatarRepliesComeLetsTheScreenGo() throws Exception {
        ActivityController<SCPersonInfoActivity> controller = personInfoController();
        SCPersonInfoActivity screen = controller.get();
        pickFromGallery(screen);
        // The screen is destroyed right after the pick; the upload still reaches the server, and
        // the following replies meet no screen.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(screen));
        until(() -> !me.iconUrl.isEmpty());
        for (int i = 0; i < 3; i++) { // the user info that would follow the upload
            Thread.sleep(200);
            Wait.idle();
        }
    }

    @Test
    public void changedNameIsStoredAndShown() throws Exception {
        final SCPersonInfoActivity info = personInfo();
        // The name row starts ReviseUserNameView prefilled with the current name; saving finishes
        // it, and both the server and the info screen show the new name.
        info.findViewById(R.id.rel_name).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        final ReviseUserNameView screen = Robolectric.buildActivity(ReviseUserNameView.class, edit).setup().get();
        EditText name = screen.findViewById(R.id.edit_user_name);
        assertEquals("小明", name.getText().toString());
        name.setText("王小明");
        screen.findViewById(R.id.btn_title).performClick();
        until(screen::isFinishing);
        assertEquals("王小明", me.name);
        assertEquals("王小明", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void boxBoundByItsCodeIsListedAndUnbindingRemovesIt() throws Exception {
        final Store.Account box = server.store.addAccount("8000001", "客厅电视", "box123");
        box.stb = true;
        final AccountRelationActivity screen = Robolectric.buildActivity(AccountRelationActivity.class).setup().get();
        screen.findViewById(R.id.tv_add).performClick();
        // The add entry starts the scan for result, answered below with code 2 and the JSON in
        // "result".
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        // the code SafetyActivity shows for a box
        shadowOf(screen).receiveResult(scan, 2, new Intent().putExtra("result", "{\"type\":\"account\",\"GUID\":" + box.guid + "}"));
        // The bound-box panel appears with the box's name and this user as main account.
        until(() -> screen.findViewById(R.id.ll_you).getVisibility() == View.VISIBLE);
        assertEquals("客厅电视", ((TextView) screen.findViewById(R.id.txt_stb_name)).getText().toString());
        assertEquals("主账号", ((TextView) screen.findViewById(R.id.txt_stb_user_type)).getText().toString());

        // a picked file that is no picture crops to nothing: nothing is uploaded
        screen.findViewById(R.id.main_stb_picture).performClick();
        // The first result picks a text file, and the second, with no data, answers the crop that
        // follows, so the box's icon URL stays empty.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册"));
        File notPicture = new File(screen.getCacheDir(), "note.txt");
        Files.write(notPicture.toPath(), "不是图片".getBytes("UTF-8"));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notPicture)));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals("", box.iconUrl);

        // Unbinding shows the empty panel, and the server reports no binding for the user.
        screen.findViewById(R.id.btn_stb_break).performClick();
        until(() -> screen.findViewById(R.id.ll_wu).getVisibility() == View.VISIBLE);
        assertEquals(false, UMSInteractive.getInstance().getBindedAccount(me.guid, "abc123").isHasBindedAccount());
    }
}
