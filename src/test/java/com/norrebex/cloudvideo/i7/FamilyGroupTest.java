package com.norrebex.cloudvideo.i7;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.info.AddFamilyFriend;
import com.norrebex.cloudvideo.common.activity.info.FamilyDescribeView;
import com.norrebex.cloudvideo.common.fragment.info.FamilyCallFragment;
import com.norrebex.cloudvideo.common.fragment.info.FamilyPhotoFragment;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.core.CachedData;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.CsHttpClient;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubserver.CloudServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Family groups (jobs 17-19) with two accounts on the server replacement: 爸爸 owns 我的家, 小明 does not. */
@RunWith(RobolectricTestRunner.class)
public class FamilyGroupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private Store.Account father, son;
    private String group;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0).start();
        String address = "127.0.0.1:" + server.getPort();
        AppConfig.getInstance(app).setPnsAddress(address);
        father = server.store.addAccount("13800000001", "爸爸", "pa111");
        son = server.store.addAccount("13800000002", "小明", "pb222");
        CsHttpClient.post(address, "ums", "createCustomGroup", BaseResult.class,
                "phone", father.phone, "groupName", "我的家", "groupDescription", "一家人");
        group = groupOf(father).getGroupGUID();
        StateMachine.getInstance().reset();
        CachedData.getInstance().reset();
        login(father);
        AppConfig.getInstance(app).setGrpGUID(group);
        AppConfig.getInstance(app).setGroupType("1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login(Store.Account a) {
        AppConfig.getInstance(app).setUserGUID(a.guid);
        AppConfig.getInstance(app).setUserLoginPassword(a.password);
        AppConfig.getInstance(app).setUserLoginName(a.phone);
    }

    /** The account's view of its first group, with members. */
    private UMSCustomGroup groupOf(Store.Account a) {
        return UMSInteractive.getInstance().getCustomGroupList(a.guid, "1", true, a.password).getGroupList().get(0);
    }

    /** Runs the main looper until the condition holds (server replies arrive on worker threads). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void ownerChangesDescription() throws Exception {
        FamilyDescribeView page = Robolectric.buildActivity(FamilyDescribeView.class, new Intent(app, FamilyDescribeView.class)
                .putExtra("Description", "一家人").putExtra("GrpGUID", group).putExtra("isAdmin", true)).setup().get();
        ((EditText) page.findViewById(R.id.edt_descb)).setText("相亲相爱");
        page.findViewById(R.id.btn_title).performClick();
        waitUntil(page::isFinishing);
        assertEquals("描述更换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("相亲相爱", groupOf(father).getGroupDescription());
    }

    @Test
    public void memberCannotChangeDescription() throws Exception {
        login(son);
        FamilyDescribeView page = Robolectric.buildActivity(FamilyDescribeView.class, new Intent(app, FamilyDescribeView.class)
                .putExtra("Description", "一家人").putExtra("GrpGUID", group).putExtra("isAdmin", true)).setup().get();
        ((EditText) page.findViewById(R.id.edt_descb)).setText("我说了算");
        page.findViewById(R.id.btn_title).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        assertEquals("一家人", groupOf(father).getGroupDescription());
    }

    @Test
    public void albumListsEntriesAndDeletesOwn() throws Exception {
        CSMInteractive csm = CSMInteractive.getInstance();
        RequestUploadResult grant = csm.RequestUpload(father.guid, group, 1, 3);
        assertEquals(0, csm.UploadPhoto(grant.getServerIp(), grant.getUuid(), father.guid, group, "1", "春节",
                "1", Collections.singletonList(new byte[]{1, 2, 3})).getResult());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment album = new FamilyPhotoFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, album).commitNow();
        ListView list = (ListView) album.getView().findViewById(R.id.lv_main);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // header + 1 entry
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("春节", ((TextView) row.findViewById(R.id.photo_description)).getText().toString());
        assertEquals("爸爸", ((TextView) row.findViewById(R.id.photo_user_name)).getText().toString());
        row.findViewById(R.id.photo_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(0, csm.getFamilyAlbum(father.guid, group, "1", "10", 1).getFamilyCircleInfo().size());
    }

    private UMSInteractive ums() {
        return UMSInteractive.getInstance();
    }

    @Test
    public void ownerInvitesContactsWithAccounts() throws Exception {
        RowsProvider.columns = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER};
        RowsProvider.rows = new Object[][]{{"儿子", "+86 138-0000-0002"}, {"张三", "13900000009"}};
        Robolectric.setupContentProvider(RowsProvider.class, "com.android.contacts");
        AddFamilyFriend page = Robolectric.buildActivity(AddFamilyFriend.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.add_family_list);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        TextView title = (TextView) page.findViewById(R.id.tv_title);
        waitUntil(() -> title.getText().toString().contains("我的家"));
        list.performItemClick(null, 0, 0);
        page.findViewById(R.id.btn_title).performClick();
        waitUntil(page::isFinishing);
        assertEquals("邀请已发出", ShadowToast.getTextOfLatestToast());
        assertEquals(group, ums().getInvitedCustomGroupList(son.guid, "1", son.password).getGroupList().get(0).getGroupGUID());
    }

    @Test
    public void groupPageListsMembersByNickname() throws Exception {
        ums().customGroupInviteMember(father.guid, group, null, new String[]{son.guid}, father.password);
        assertEquals(0, ums().processCustomGroupInvite(son.guid, group, son.guid, true, son.password).getResult());
        assertEquals(0, ums().updateNickNameInCustomGroup(son.guid, group, "明明", son.password).getResult());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class, new Intent()
                .putExtra("groupGUID", group).putExtra("groupGroupType", "1")).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FamilyCallFragment()).commitNow();
        waitUntil(() -> host.getSupportFragmentManager().getFragments().size() == 3);
        ListView members = (ListView) host.getSupportFragmentManager().getFragments().get(1).getView();
        waitUntil(() -> members.getAdapter().getCount() == 2);
        assertEquals("爸爸（群主）", members.getAdapter().getItem(0));
        assertEquals("明明", members.getAdapter().getItem(1));
    }
}
