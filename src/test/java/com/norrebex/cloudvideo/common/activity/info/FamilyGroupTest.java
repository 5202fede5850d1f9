/*
 * Tests family groups end to end under Robolectric: joining by a group code, inviting by account
 * code or from contacts, editing the description and nickname, uploading and deleting album
 * photos, and which tab survives recreation. Before each test a new CloudServer starts on port 0,
 * with two accounts and one group owned by the first. The StateMachine and CachedData singletons
 * are reset, and the owner is logged in by writing his details to AppConfig. Tests switch accounts
 * by calling login again before building the next screen. Screens started for a result are
 * answered through answer, and rows of the family lists are acted on through agree; server state
 * is then read back through UMSInteractive.
 */
package com.norrebex.cloudvideo.common.activity.info;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrebex.cloudvideo.Wait;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.info.AddFamilyFriend;
import com.norrebex.cloudvideo.common.activity.info.FamilyDescribeView;
import com.norrebex.cloudvideo.common.activity.info.MyFamilyMembActivity;
import com.norrebex.cloudvideo.common.activity.info.UploadPhotoActivity;
import com.norrebex.cloudvideo.common.activity.my.ReviseUserNameView;
import com.norrebex.cloudvideo.common.fragment.info.FamilyCallFragment;
import com.norrebex.cloudvideo.common.fragment.info.FamilyPhotoFragment;
import com.norrebex.cloudvideo.common.fragment.info.FimalyCallFragment;
import com.norrebex.cloudvideo.common.fragment.info.MembersListFragment;
import com.norrebex.cloudvideo.common.fragment.info.MyFamilyCircleFragment;
import com.norrebex.cloudvideo.common.sc.SCFimalyCallActivity;
import com.norrebex.cloudvideo.common.sc.SCMyFamilyMembActivity;
import com.norrebex.cloudvideo.common.view.album.AlbumActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.core.CachedData;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.CsHttpClient;
import com.norrebex.cloudvideo.csInteractive.cpns.CPNSInteractive;
import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;
import com.norrebex.cloudvideo.csInteractive.csm.entity.RequestUploadResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSCustomGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import stubserver.CloudServer;
import stubserver.Store;

import static com.norrebex.cloudvideo.Wait.fragment;
import static com.norrebex.cloudvideo.Wait.toast;
import static com.norrebex.cloudvideo.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Family groups with two accounts on the server replacement: 爸爸 owns 我的家, 小明 does not. */
@RunWith(RobolectricTestRunner.class)
public class FamilyGroupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private Store.Account father, son;
    private String group;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take its own port; getPort gives the one the app is pointed at.
        server = new CloudServer(0).start();
        String address = "127.0.0.1:" + server.getPort();
        AppConfig.getInstance(app).setPnsAddress(address);
        father = server.store.addAccount("13800000001", "爸爸", "pa111");
        son = server.store.addAccount("13800000002", "小明", "pb222");
        // The group is made directly on the server over HTTP, before any screen exists, and its
        // GUID is read back through the owner's group list.
        CsHttpClient.post(address, "ums", "createCustomGroup", BaseResult.class,
                "phone", father.phone, "groupName", "我的家", "groupDescription", "一家人");
        group = groupOf(father).getGroupGUID();
        // These singletons live across tests in the same process, so their cached state is cleared
        // before each test.
        StateMachine.getInstance().reset();
        CachedData.getInstance().reset();
        login(father);
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so each test gets its own server and store.
        server.stop();
    }

    /**
     * Only writes the GUID, password and login name to AppConfig and makes no request; screens
     * built afterwards act as that account.
     */
    private void login(Store.Account a) {
        AppConfig.getInstance(app).setUserGUID(a.guid);
        AppConfig.getInstance(app).setUserLoginPassword(a.password);
        AppConfig.getInstance(app).setUserLoginName(a.phone);
    }

    private UMSInteractive ums() {
        return UMSInteractive.getInstance();
    }

    /** The account's view of its first group, with members. */
    private UMSCustomGroup groupOf(Store.Account a) {
        // Asks for groups of type "1" with their members; get(0) throws if the account is in no
        // group.
        return ums().getCustomGroupList(a.guid, "1", true, a.password).getGroupList().get(0);
    }

    /** The father's second group, 老家, made on the server; its GUID. */
    private String otherGroup() {
        // Makes the owner's second group on the server.
        CsHttpClient.post("127.0.0.1:" + server.getPort(), "ums", "createCustomGroup",
                BaseResult.class, "phone", father.phone, "groupName", "老家", "groupDescription", "");
        String other = null;
        // Keeps the last GUID that is not the setUp group; with two groups that is the new one,
        // and it stays null if there is no other.
        for (UMSCustomGroup g : ums().getCustomGroupList(father.guid, "1", true, father.password).getGroupList()) {
            other = group.equals(g.getGroupGUID()) ? other : g.getGroupGUID();
        }
        return other;
    }

    /** The activity that `from` started for a result, then that result handed back. */
    static Intent answer(Activity from, int resultCode, Intent data) {
        // Takes the next recorded start-for-result, fails if there is none, hands the result back
        // to from and returns the started intent so callers can check it.
        ShadowActivity shadow = shadowOf(from);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(started, resultCode, data);
        return started;
    }

    static Intent scanned(String json) {
        // Wraps scanned text in the result extra that the screens read.
        return new Intent().putExtra("result", json);
    }

    /** The group page as the list screen opens it. */
    private ActivityController<MyFamilyMembActivity> groupPage() {
        // setup() takes the page through to resumed with the group extras it needs.
        return Robolectric.buildActivity(MyFamilyMembActivity.class, new Intent(app, MyFamilyMembActivity.class)
                .putExtra("groupGUID", group).putExtra("groupName", "我的家").putExtra("groupGroupType", "1")).setup();
    }

    /** The group page of the sc packages, as SCFimalyCallActivity opens it. */
    private ActivityController<SCMyFamilyMembActivity> scGroupPage(String guid) {
        return Robolectric.buildActivity(SCMyFamilyMembActivity.class, new Intent(app, SCMyFamilyMembActivity.class)
                .putExtra("groupGUID", guid).putExtra("groupName", "我的家").putExtra("groupGroupType", "1")).setup();
    }

    /** Row `position` (after the header) of a family list, clicked on its agree button. */
    static void agree(ListView list, int position) {
        // Row 0 of the adapter is a header, hence position + 1; a new row view is made and its
        // agree button clicked, so the click goes through the adapter's listener rather than
        // through a view on screen.
        list.getAdapter().getView(position + 1, null, list).findViewById(R.id.family_agree).performClick();
    }

    @Test
    public void joinByGroupQrCodeOwnerAgreesBothSeeMembers() throws Exception {
        // The son asks to join, so the owner has a request to answer.
        login(son);
        SCFimalyCallActivity sonList = Robolectric.buildActivity(SCFimalyCallActivity.class).setup().get();
        sonList.findViewById(R.id.lin_sweep).performClick();
        // The scan result is a group code with type "1"; the confirm dialog it opens is accepted
        // next.
        answer(sonList, 2, scanned("{\"type\":\"customGroup\",\"groupType\":\"1\",\"GUID\":\"" + group + "\",\"name\":\"我的家\"}"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("加入分组申请已发出");

        login(father);
        SCFimalyCallActivity fatherList = Robolectric.buildActivity(SCFimalyCallActivity.class).setup().get();
        ListView list = (ListView) fatherList.findViewById(R.id.show_myfamily_list);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // header, group, request
        // agree(list, 1) clicks adapter row 2, the son's request.
        agree(list, 1);
        toast("操作成功");

        login(son);
        SCFimalyCallActivity joined = Robolectric.buildActivity(SCFimalyCallActivity.class).setup().get();
        ListView sonGroups = (ListView) joined.findViewById(R.id.show_myfamily_list);
        // After joining, the son's list has the header and one group.
        until(() -> sonGroups.getAdapter() != null && sonGroups.getAdapter().getCount() == 2);
        // Clicking the group must store its GUID in AppConfig and start the group page with that
        // GUID.
        sonGroups.performItemClick(null, 1, 1);
        assertEquals(group, AppConfig.getInstance(app).getGrpGUID());
        Intent open = shadowOf(joined).getNextStartedActivity();
        assertEquals(group, open.getStringExtra("groupGUID"));
        SCMyFamilyMembActivity page = Robolectric.buildActivity(SCMyFamilyMembActivity.class, open).setup().get();
        assertEquals("我的家", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // The members fragment's root view is the ListView.
        ListView members = (ListView) fragment(page, MembersListFragment.class).getView();
        until(() -> members.getAdapter().getCount() == 2);
        // The owner comes first and is shown with the owner mark; the son follows under his own
        // name.
        assertEquals("爸爸（群主）", members.getAdapter().getItem(0));
        assertEquals("小明", members.getAdapter().getItem(1));
    }

    @Test
    public void ownerInvitesByScanningAccountQrCodeInviteeAccepts() throws Exception {
        // The camera permission is granted so the scan can be started.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MyFamilyMembActivity page = groupPage().get();
        page.findViewById(R.id.third_layout).performClick();
        // With the third tab selected, the title button starts the scan.
        page.findViewById(R.id.iv_btn_title).performClick();
        answer(page, 2, scanned("{\"type\":\"account\",\"GUID\":\"" + son.guid + "\",\"name\":\"小明\"}"));
        toast("邀请成功");

        login(son);
        // A bare host activity holds the fragment, so only the fragment loads the son's list.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FimalyCallFragment()).commitNow();
        ListView list = (ListView) host.findViewById(R.id.show_myfamily_list);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // header, invitation
        // agree(list, 0) clicks adapter row 1, the invitation.
        agree(list, 0);
        toast("操作成功");
        // the next notification poll reports the group's change and the list reloads
        StateMachine.getInstance().updateNotification(CPNSInteractive.getInstance().getNotification(son.guid, false, ""));
        // The list keeps two rows, but row 1 loses its agree button once the group is joined.
        until(() -> list.getAdapter().getCount() == 2
                && list.getAdapter().getView(1, null, list).findViewById(R.id.family_agree).getVisibility() == View.GONE);
        // The server now has both accounts as members.
        assertEquals(2, groupOf(son).getMembers().size());
        list.performItemClick(null, 1, 1);
        assertEquals(group, AppConfig.getInstance(app).getGrpGUID());
    }

    @Test
    public void aScannedMemberIsInvitedToTheGroupOnScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MyFamilyMembActivity page = groupPage().get();
        // the owner opens his other group too, then comes back to this one
        String other = otherGroup();
        // Opening the second group's page after the first must not change which group the first
        // page invites into.
        Robolectric.buildActivity(MyFamilyMembActivity.class, new Intent(app, MyFamilyMembActivity.class)
                .putExtra("groupGUID", other).putExtra("groupName", "老家").putExtra("groupGroupType", "1")).setup();
        page.findViewById(R.id.third_layout).performClick();
        page.findViewById(R.id.iv_btn_title).performClick();
        answer(page, 2, scanned("{\"type\":\"account\",\"GUID\":\"" + son.guid + "\",\"name\":\"小明\"}"));
        toast("邀请成功");
        // The son's first invitation must be for the first group, not for the other one.
        assertEquals(group, ums().getInvitedCustomGroupList(son.guid, "1", son.password).getGroupList().get(0).getGroupGUID());
    }

    @Test
    public void theCircleTabIsNotAddedTwiceAfterTheScreenIsRecreated() throws Exception {
        ActivityController<MyFamilyMembActivity> controller = groupPage();
        controller.get().findViewById(R.id.third_layout).performClick();
        // Waits until the circle fragment is added before the screen is recreated.
        fragment(controller.get(), MyFamilyCircleFragment.class);
        controller.recreate();
        controller.get().findViewById(R.id.third_layout).performClick();
        // Lets the tab's transaction commit before the fragments are counted.
        Wait.idle();
        int circles = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFamilyCircleFragment) circles++;
        }
        // Exactly one circle fragment means the restored one is reused instead of a second being
        // added.
        assertEquals(1, circles);
    }

    @Test
    public void descriptionAndNicknameChangeAndShowOnTheCirclePage() throws Exception {
        ActivityController<MyFamilyMembActivity> controller = groupPage();
        MyFamilyMembActivity page = controller.get();
        page.findViewById(R.id.third_layout).performClick();
        TextView description = (TextView) fragment(page, MyFamilyCircleFragment.class).getView().findViewById(R.id.circle_description);
        // The description is the one given when the group was made in setUp.
        until(() -> "一家人".equals(description.getText().toString()));
        page.findViewById(R.id.circle_description_row).performClick();
        // Builds the editor from the intent the page started.
        FamilyDescribeView edit = Robolectric.buildActivity(FamilyDescribeView.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.edt_descb)).setText("相亲相爱");
        edit.findViewById(R.id.btn_title).performClick();
        // The editor finishes only after the change succeeds, and the toast confirms it.
        until(edit::isFinishing);
        assertEquals("描述更换成功", ShadowToast.getTextOfLatestToast());
        // A pause and resume is expected to reload the circle page from the server.
        controller.pause().resume();
        until(() -> "相亲相爱".equals(description.getText().toString()));

        page.findViewById(R.id.circle_nickname_row).performClick();
        ReviseUserNameView rename = Robolectric.buildActivity(ReviseUserNameView.class, shadowOf(page).getNextStartedActivity()).setup().get();
        EditText name = (EditText) rename.findViewById(R.id.edit_user_name);
        // The editor opens with the current nickname filled in.
        assertEquals("爸爸", name.getText().toString());
        name.setText("老爸");
        rename.findViewById(R.id.btn_title).performClick();
        until(rename::isFinishing);
        assertEquals(176, shadowOf(rename).getResultCode());
        controller.pause().resume();
        TextView nickName = (TextView) page.findViewById(R.id.circle_nickname);
        until(() -> "老爸".equals(nickName.getText().toString()));
        // The new nickname is stored on the server for the first member, the owner.
        assertEquals("老爸", groupOf(father).getMembers().get(0).getNickName());
    }

    @Test
    public void memberCannotChangeDescription() throws Exception {
        login(son);
        // isAdmin is passed as true although the son is only a member, so the refusal must come
        // from the server.
        FamilyDescribeView page = Robolectric.buildActivity(FamilyDescribeView.class, new Intent(app, FamilyDescribeView.class)
                .putExtra("Description", "一家人").putExtra("GrpGUID", group).putExtra("isAdmin", true)).setup().get();
        ((EditText) page.findViewById(R.id.edt_descb)).setText("我说了算");
        page.findViewById(R.id.btn_title).performClick();
        // Gives the request time to return, then runs what it posted to the main thread.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The editor stays open and the server keeps the old description.
        assertFalse(page.isFinishing());
        assertEquals("一家人", groupOf(father).getGroupDescription());
    }

    @Test
    public void photoFromGalleryUploadsShowsInAlbumAndDeletes() throws Exception {
        // A small file in the cache dir is the only image the gallery will list.
        File photo = new File(app.getCacheDir(), "spring.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // RowsProvider serves these static columns and rows under the media authority, so the
        // picker finds exactly this file.
        RowsProvider.columns = new String[]{MediaStore.Images.Media.DATA};
        RowsProvider.rows = new Object[][]{{photo.getPath()}};
        Robolectric.setupContentProvider(RowsProvider.class, "media");
        MyFamilyMembActivity page = groupPage().get();
        page.findViewById(R.id.second_layout).performClick();
        ListView album = (ListView) fragment(page, FamilyPhotoFragment.class).getView().findViewById(R.id.lv_main);
        page.findViewById(R.id.btn_title).performClick();
        // The start is only peeked, so answer(page, ...) can still take it after the upload
        // finishes.
        Intent uploadIntent = shadowOf(page).peekNextStartedActivityForResult().intent;
        UploadPhotoActivity upload = Robolectric.buildActivity(UploadPhotoActivity.class, uploadIntent).setup().get();
        android.widget.GridView grid = (android.widget.GridView) upload.findViewById(R.id.gv_photo_show);
        grid.performItemClick(null, 0, 0); // the add tile
        // The picker's start is also peeked, so answer(upload, ...) can take it once the picker is
        // done.
        AlbumActivity picker = Robolectric.buildActivity(AlbumActivity.class,
                shadowOf(upload).peekNextStartedActivityForResult().intent).setup().get();
        ((android.widget.GridView) picker.findViewById(R.id.album_grid)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.btn_title).performClick();
        // The picker's result intent is handed to the upload screen as its result.
        answer(upload, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(2, grid.getAdapter().getCount()); // the photo and the add tile
        ((EditText) upload.findViewById(R.id.et_description)).setText("春节");
        upload.findViewById(R.id.btn_title).performClick();
        until(upload::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // Returns the upload screen's result code, with no data, to the page that started it.
        answer(page, shadowOf(upload).getResultCode(), null);
        until(() -> album.getAdapter().getCount() == 2); // header and the new entry
        View row = album.getAdapter().getView(1, null, album);
        assertEquals("春节", ((TextView) row.findViewById(R.id.photo_description)).getText().toString());
        // The new entry shows the typed description and the uploader's name.
        assertEquals("爸爸", ((TextView) row.findViewById(R.id.photo_user_name)).getText().toString());

        row.findViewById(R.id.photo_delete).performClick();
        // Deleting asks for confirmation, which is accepted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("删除成功");
        until(() -> album.getAdapter().getCount() == 1);
        // With only the header left, the page shows its empty-state view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_no_info).getVisibility());
    }

    @Test
    public void ownerInvitesContactsWithAccounts() throws Exception {
        RowsProvider.columns = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER};
        // The son's number is written as +86 138-0000-0002 and the other contact has no account on
        // this server, so a single list row means the number was matched to 13800000002.
        RowsProvider.rows = new Object[][]{{"儿子", "+86 138-0000-0002"}, {"张三", "13900000009"}};
        Robolectric.setupContentProvider(RowsProvider.class, "com.android.contacts");
        AddFamilyFriend page = Robolectric.buildActivity(AddFamilyFriend.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.add_family_list);
        until(() -> list.getAdapter().getCount() == 1);
        TextView title = (TextView) page.findViewById(R.id.tv_title);
        // The title is expected to name the owner's group that the invitations are for.
        until(() -> title.getText().toString().contains("我的家"));
        list.performItemClick(null, 0, 0);
        page.findViewById(R.id.btn_title).performClick();
        // Selecting the row and pressing the title button sends the invitation and closes the
        // page.
        until(page::isFinishing);
        assertEquals("邀请已发出", ShadowToast.getTextOfLatestToast());
        assertEquals(group, ums().getInvitedCustomGroupList(son.guid, "1", son.password).getGroupList().get(0).getGroupGUID());
    }

    @Test
    public void scanningTheCodeOfOwnGroupSaysAlreadyJoined() throws Exception {
        SCFimalyCallActivity list = Robolectric.buildActivity(SCFimalyCallActivity.class).setup().get();
        list.findViewById(R.id.lin_sweep).performClick();
        // The owner scans his own group's code, which here has no groupType field.
        answer(list, 2, scanned("{\"type\":\"customGroup\",\"GUID\":\"" + group + "\",\"name\":\"我的家\"}"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("您已加入该群组");
    }

    @Test
    public void scanOnAGroupPageInvitesIntoThatGroupAfterAnotherGroupWasOpened() throws Exception {
        // The second group exists before either page opens.
        String other = otherGroup();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SCMyFamilyMembActivity page = scGroupPage(group).get();
        // A page for the other group is built after the first one.
        scGroupPage(other);
        page.findViewById(R.id.third_layout).performClick();
        // On this page the right-hand title button starts the scan.
        page.findViewById(R.id.iv_btn_right).performClick();
        answer(page, 2, scanned("{\"type\":\"account\",\"GUID\":\"" + son.guid + "\",\"name\":\"小明\"}"));
        toast("邀请成功");
        assertEquals(group, ums().getInvitedCustomGroupList(son.guid, "1", son.password).getGroupList().get(0).getGroupGUID());
    }

    @Test
    public void circleTabShownAgainAfterRecreationIsTheRestoredOne() throws Exception {
        ActivityController<SCMyFamilyMembActivity> controller = scGroupPage(group);
        controller.get().findViewById(R.id.third_layout).performClick();
        fragment(controller.get(), MyFamilyCircleFragment.class);
        controller.recreate();
        SCMyFamilyMembActivity page = controller.get();
        // Switching to the first tab and back makes the circle tab be shown again after
        // recreation.
        page.findViewById(R.id.first_layout).performClick();
        page.findViewById(R.id.third_layout).performClick();
        // Runs the pending tab transactions before the fragments are counted.
        page.getSupportFragmentManager().executePendingTransactions();
        int circles = 0;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            circles += f instanceof MyFamilyCircleFragment ? 1 : 0;
        }
        assertEquals(1, circles);
    }

    @Test
    public void albumLoadsAfterAnEarlyRefreshAndReopensAtItsFirstPage() throws Exception {
        // One photo is put in the group's album directly through the upload calls, before any
        // screen opens.
        RequestUploadResult grant = CSMInteractive.getInstance().RequestUpload(father.guid, group, 1, 3);
        CSMInteractive.getInstance().UploadPhoto(grant.getServerIp(), grant.getUuid(), father.guid, group, "1",
                "春节", "1", java.util.Collections.singletonList(new byte[]{1, 2, 3}));
        SCMyFamilyMembActivity page = scGroupPage(group).get();
        page.findViewById(R.id.second_layout).performClick();
        page.getSupportFragmentManager().executePendingTransactions();
        // The loop leaves photos set to the last album fragment found; none found would make the
        // next call throw.
        FamilyPhotoFragment photos = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            photos = f instanceof FamilyPhotoFragment ? (FamilyPhotoFragment) f : photos;
        }
        photos.onRefresh(); // pulled before the members have come
        ListView album = (ListView) photos.getView().findViewById(R.id.lv_main);
        until(() -> album.getAdapter() != null && album.getAdapter().getCount() == 2); // header and the entry
        // Loads the next album page, after the first page has shown the entry.
        photos.onLoad();

        // A new page for the same group must open at the album's first page and show the one entry
        // again.
        SCMyFamilyMembActivity again = scGroupPage(group).get();
        again.findViewById(R.id.second_layout).performClick();
        ListView reopened = (ListView) fragment(again, FamilyPhotoFragment.class).getView().findViewById(R.id.lv_main);
        until(() -> reopened.getAdapter() != null && reopened.getAdapter().getCount() == 2);
    }

    @Test
    public void callHistoryTabIsTheShownOneAfterTheAppComesBack() throws Exception {
        ActivityController<SCMyFamilyMembActivity> controller = scGroupPage(group);
        FamilyCallFragment calls = fragment(controller.get(), FamilyCallFragment.class);
        ((ViewPager) calls.getView().findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // A full pause, stop, restart and resume, as when the app is left and then returned to.
        controller.pause().stop().restart().resume();
        // The shown tab is read from a private field by reflection, so renaming that field breaks
        // this test.
        Field shown = FamilyCallFragment.class.getDeclaredField("currentShowingFragmentPosition");
        shown.setAccessible(true);
        assertEquals(1, shown.getInt(calls));
    }
}
