/*
 * Robolectric tests of the friend features. They cover the phone-contacts screen, search by
 * number, accepting an application, QR-scan requests for accounts and groups, and the video home
 * with its call history, badge and first-use guide. Each test starts a CloudServer with two
 * accounts, zhang and li, and logs zhang in through AppConfig. Results are checked on screen and
 * also on the server, by calling UMSInteractive as either account. The Contacts providers serve a
 * fixed phone book under ContactsContract.AUTHORITY. Friend lists reload when
 * StateMachine.updateNotification is fed a fresh CPNS notification.
 */
package com.norrebex.cloudvideo.common.activity.address;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.address.AddFriendsActivity;
import com.norrebex.cloudvideo.common.activity.address.AddMainActivity;
import com.norrebex.cloudvideo.common.activity.monitor.VideoTopMainActivity;
import com.norrebex.cloudvideo.common.activity.my.AddressListActivity;
import com.norrebex.cloudvideo.common.activity.my.SearchTelActivity;
import com.norrebex.cloudvideo.common.fragment.address.AddressListFragment;
import com.norrebex.cloudvideo.common.fragment.address.WeApplyFragment;
import com.norrebex.cloudvideo.common.fragment.address.WeFriendsFragment;
import com.norrebex.cloudvideo.common.fragment.info.VideoMainFragment;
import com.norrebex.cloudvideo.common.fragment.info.VideoTopMainFragment;
import com.norrebex.cloudvideo.common.view.NewSideBar;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.CsHttpClient;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.csInteractive.cpns.CPNSInteractive;
import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;
import com.norrebex.cloudvideo.util.SPUtils;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.MultiTELSearchResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSUser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubserver.CloudServer;
import stubserver.Store;

import static com.norrebex.cloudvideo.Wait.fragment;
import static com.norrebex.cloudvideo.Wait.toast;
import static com.norrebex.cloudvideo.Wait.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /** The phone's contacts: 李四 has an account, the other two have none. */
    public static class Contacts extends ContentProvider {
        /**
         * Ignores projection, selection and order and returns a new cursor with only number and
         * display-name columns; the three numbers use a dashed, a +86 spaced and a plain format,
         * and the test expects the dashed one to match li's account.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME});
            c.addRow(new Object[]{"138-0000-0002", "李四"});
            c.addRow(new Object[]{"+86 139 0000 0003", "王五"});
            c.addRow(new Object[]{"13900000004", "赵六"});
            return c;
        }

        /**
         * The provider only serves queries: onCreate returning true marks it ready, and the write
         * methods change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The same contacts and one saved with a number but no name. */
    public static class NamelessToo extends Contacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cast holds because Contacts.query builds a MatrixCursor; the extra row has a
            // number but an empty name.
            MatrixCursor c = (MatrixCursor) super.query(uri, projection, selection, args, order);
            c.addRow(new Object[]{"13900000005", ""});
            return c;
        }
    }

    private CloudServer server;
    private Store.Account zhang;
    private Store.Account li;
    /**
     * Talks to the server directly, either to act as one of the accounts or to read its lists,
     * independent of the screens.
     */
    private final UMSInteractive ums = UMSInteractive.getInstance();

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0).start();
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setPnsAddress("127.0.0.1:" + server.getPort());
        // Each test starts with two accounts; zhang is logged in as the app's user, and li is the
        // other side of every request.
        zhang = server.store.addAccount("13800000001", "张三", "pw1");
        li = server.store.addAccount("13800000002", "李四", "pw2");
        logIn(zhang);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes phone, password and GUID into the shared AppConfig instance.
     */
    private static void logIn(Store.Account a) {
        AppConfig c = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        c.setUserLoginName(a.phone);
        c.setUserLoginPassword(a.password);
        c.setUserGUID(a.guid);
    }

    /**
     * Maps users to their GUIDs in list order, so comparing against Arrays.asList checks both
     * content and order.
     */
    private static List<String> guids(List<UMSUser> users) {
        String[] g = new String[users.size()];
        for (int i = 0; i < g.length; i++) {
            g[i] = users.get(i).getUserGUID();
        }
        return Arrays.asList(g);
    }

    /** AddFriendsActivity over these contacts, with the permissions it asks for. */
    private static AddFriendsActivity contactsScreen(Class<? extends Contacts> contacts) {
        // Registers the provider under the contacts authority so the screen's contact queries
        // reach it; permissions are granted before the activity is built, so they are already held
        // when it starts.
        Robolectric.setupContentProvider(contacts, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        return Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
    }

    @Test
    public void contactsListedByLetterAndRegisteredOneGetsARequest() throws Exception {
        AddFriendsActivity activity = contactsScreen(Contacts.class);
        final ListView list = (ListView) activity.findViewById(R.id.lv_Contact);
        // The list fills asynchronously, so the test polls; three contacts give three rows, and
        // the side bar lists their index letters in sorted order.
        until(() -> list.getAdapter().getCount() == 3);
        assertArrayEquals(new String[]{"L", "W", "Z"}, ((NewSideBar) activity.findViewById(R.id.sidebar)).getA_Z());

        ListAdapter adapter = list.getAdapter();
        MultiTELSearchResult.User first = (MultiTELSearchResult.User) adapter.getItem(0);
        assertEquals("李四", first.getUserName());
        // isRegist is true because the dashed number matched li's account on the server.
        assertTrue(first.isRegist());
        View row = adapter.getView(0, null, list);
        TextView add = (TextView) row.findViewById(R.id.iv_item_add_friends_add);
        // performClick returns true only when a listener is attached; the click opens a
        // confirmation whose positive button sends the friend request.
        assertTrue(add.performClick());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast("加入好友申请已发出");
        // After the toast, the same button shows its pending label.
        assertEquals("等待验证", add.getText().toString());
        // Checked on the server as li: the new-friend list holds exactly zhang's GUID.
        assertEquals(Arrays.asList(zhang.guid), guids(ums.getNewFriendList(li.guid, li.password).getList()));

        // An unregistered contact has no add button: tapping the row says so.
        assertTrue(!adapter.getView(1, null, list).findViewById(R.id.iv_item_add_friends_add).hasOnClickListeners());
        // Passing row, the registered contact's view, as convertView checks that a recycled row
        // loses the add listener.
        assertTrue(!adapter.getView(1, row, list).findViewById(R.id.iv_item_add_friends_add).hasOnClickListeners());
        // Tapping the unregistered row itself raises the not-registered toast.
        list.performItemClick(row, 1, 0);
        assertEquals("未注册好友无法添加", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aContactWithoutANameIsFiledUnderHash() throws Exception {
        AddFriendsActivity activity = contactsScreen(NamelessToo.class);
        final ListView list = (ListView) activity.findViewById(R.id.lv_Contact);
        // The nameless row makes four, and # sorts ahead of the letters in the side bar.
        until(() -> list.getAdapter().getCount() == 4);
        assertArrayEquals(new String[]{"#", "L", "W", "Z"}, ((NewSideBar) activity.findViewById(R.id.sidebar)).getA_Z());
    }

    @Test
    public void searchByNumberFindsTheAccountOrSaysThereIsNone() throws Exception {
        AddMainActivity menu = Robolectric.buildActivity(AddMainActivity.class).setup().get();
        // search_rel starts SearchTelActivity; the captured intent is reused to build that screen.
        menu.findViewById(R.id.search_rel).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(SearchTelActivity.class.getName(), next.getComponent().getClassName());
        SearchTelActivity activity = Robolectric.buildActivity(SearchTelActivity.class, next).setup().get();
        final EditText text = (EditText) activity.findViewById(R.id.et_text);
        final ListView list = (ListView) activity.findViewById(R.id.lv_data);

        text.setText("13900000009");
        // Clicking ib_clean runs the search for the entered number; an unknown number yields the
        // not-registered toast.
        activity.findViewById(R.id.ib_clean).performClick();
        toast("该用户未注册");

        text.setText("13800000002");
        activity.findViewById(R.id.ib_clean).performClick();
        // li's number finds one row; its add button sends a request that shows up on the server in
        // zhang's requested list.
        until(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_search_add).performClick();
        toast("加入好友申请已发出");
        assertEquals(Arrays.asList(li.guid), guids(ums.getRequestedFriendList(zhang.guid, zhang.password).getList()));
    }
    @Test
    public void applicationAcceptedThenBothListEachOther() throws Exception {
        // li applies to zhang first, so the logged-in user has exactly one application waiting.
        assertEquals(0, ums.addFriend(li.guid, zhang.guid, li.password).getResult());
        AddressListActivity activity = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        final ListView applyList = (ListView) fragment(activity, WeApplyFragment.class).getView().findViewById(R.id.lw_we_apply);
        until(() -> applyList.getAdapter().getCount() == 1);
        // The pending application's button shows the accept label; accepting removes the row once
        // the server answers.
        Button accept = (Button) applyList.getAdapter().getView(0, null, applyList).findViewById(R.id.btn_apply);
        assertEquals("接受", accept.getText().toString());
        accept.performClick();
        until(() -> applyList.getAdapter().getCount() == 0);

        // The next notification poll carries the new friendship time; both tabs reload.
        StateMachine.getInstance().updateNotification(CPNSInteractive.getInstance().getNotification(zhang.guid, false, ""));
        // The friends tab reloads with li as its only row, and the friendship also shows on li's
        // side.
        final ListView friendList = (ListView) fragment(activity, WeFriendsFragment.class).getView().findViewById(R.id.lv_list);
        until(() -> friendList.getAdapter().getCount() == 1);
        assertEquals("李四", ((UMSUser) friendList.getAdapter().getItem(0)).getUserName());
        assertEquals(Arrays.asList(zhang.guid), guids(ums.getFriendList(li.guid, li.password).getList()));
    }
    @Test
    public void recreatedListScreensKeepOneList() {
        ActivityController<AddressListActivity> address = Robolectric.buildActivity(AddressListActivity.class).setup();
        // recreate destroys and rebuilds the activity; the count must stay at 1, so a restored
        // fragment is not joined by a newly added copy.
        address.recreate();
        assertEquals(1, count(address.get(), AddressListFragment.class));
        ActivityController<VideoTopMainActivity> video = Robolectric.buildActivity(VideoTopMainActivity.class).setup();
        video.recreate();
        assertEquals(1, count(video.get(), VideoTopMainFragment.class));
    }
    /**
     * Counts fragments of the given type; isInstance is false for null, so null entries in the
     * list count as zero.
     */
    private static int count(FragmentActivity activity, Class<?> type) {
        int n = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            n += type.isInstance(f) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void scannedFriendRequestStillSaysSentAfterLeaving() throws Exception {
        ActivityController<AddressListActivity> controller = Robolectric.buildActivity(AddressListActivity.class).setup();
        AddressListActivity activity = controller.get();
        fragment(activity, AddressListFragment.class);
        // The scan button starts an activity for result; receiveResult feeds back result code 2
        // with the scanned JSON of an account.
        activity.findViewById(R.id.add_friend_scanning).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 2,
                new Intent().putExtra("result", "{\"type\":\"account\",\"GUID\":\"" + li.guid + "\",\"name\":\"李四\"}"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The activity is torn down right after confirming, yet the toast still appears and the
        // request reaches the server, so sending does not depend on the screen staying alive.
        controller.pause().stop().destroy();
        toast("加入好友申请已发出");
        assertEquals(Arrays.asList(zhang.guid), guids(ums.getNewFriendList(li.guid, li.password).getList()));
    }

    @Test
    public void friendsPageMadeAgainReloadsOnAFriendshipChange() throws Exception {
        AddressListActivity activity = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        AddressListFragment page = fragment(activity, AddressListFragment.class);
        // Detaching and reattaching rebuilds the fragment's view; the friendship added afterwards
        // must reload the list in that new view.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        ums.addFriend(zhang.guid, li.guid, zhang.password);
        ums.addFriend(li.guid, zhang.guid, li.password);
        StateMachine.getInstance().updateNotification(CPNSInteractive.getInstance().getNotification(zhang.guid, false, ""));
        final ListView friendList = (ListView) page.getView().findViewById(R.id.lv_list);
        // Polls until the rebuilt page's list shows the one new friend.
        until(() -> friendList.getAdapter().getCount() == 1);
    }

    @Test
    public void videoHomeShowsCallHistoryAndBadgesTheApplicationsTab() throws Exception {
        assertEquals(0, ums.addFriend(li.guid, zhang.guid, li.password).getResult());
        // li's application and an incoming call from li set up a badge count of 1 and one
        // call-history row.
        assertEquals(0, CSMInteractive.getInstance().startVideoCall(li.guid, zhang.guid, "1", null).getResult());
        VideoTopMainActivity activity = Robolectric.buildActivity(VideoTopMainActivity.class).setup().get();
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_address);
        // Tab index 2 is the applications tab; its badge becomes visible once the pending count
        // loads.
        until(() -> tabs.getTabAt(2).getCustomView().findViewById(R.id.tv_tab_badge).getVisibility() == View.VISIBLE);
        View tab = tabs.getTabAt(2).getCustomView();
        assertEquals("好友申请", ((TextView) tab.findViewById(R.id.tv_tab_title)).getText().toString());
        assertEquals("1", ((TextView) tab.findViewById(R.id.tv_tab_badge)).getText().toString());

        final ListView calls = (ListView) fragment(activity, VideoMainFragment.class).getView().findViewById(R.id.lv_list);
        until(() -> calls.getAdapter().getCount() == 1);
        View row = calls.getAdapter().getView(0, null, calls);
        assertEquals("李四", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // text2 starts with the incoming-call prefix because li called zhang.
        assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().startsWith("呼入"));

        // First use: a guide popup after a second, gone for good once dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The latest popup window is the guide; clicking its img_iknow view closes it and saves
        // FIRST_OPEN_SPT as true.
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        guide.getContentView().findViewById(R.id.img_iknow).performClick();
        assertTrue(!guide.isShowing() && SPUtils.getBoolean("FIRST_OPEN_SPT", false));
    }
    @Test
    public void groupRequestScannedOnTheVideoHomeStillSaysSentAfterLeaving() throws Exception {
        // A raw post creates a custom group for li's phone; its GUID is then read back from li's
        // group list.
        CsHttpClient.post("127.0.0.1:" + server.getPort(), "ums", "createCustomGroup", BaseResult.class,
                "phone", li.phone, "groupName", "李家", "groupDescription", "");
        String group = ums.getCustomGroupList(li.guid, "1", true, li.password).getGroupList().get(0).getGroupGUID();
        ActivityController<VideoTopMainActivity> controller = Robolectric.buildActivity(VideoTopMainActivity.class).setup();
        VideoTopMainActivity activity = controller.get();
        fragment(activity, VideoTopMainFragment.class);
        activity.findViewById(R.id.add_friend_scanning).performClick();
        // Same scan flow as the account case but with a customGroup payload, so confirming sends a
        // join request for that group.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 2,
                new Intent().putExtra("result", "{\"type\":\"customGroup\",\"GUID\":\"" + group + "\",\"name\":\"李家\"}"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Torn down before the answer arrives; the group toast must still show.
        controller.pause().stop().destroy();
        toast("加入分组申请已发出");
    }

    @Test
    public void videoHomeLeftAtOnceShowsNoGuideAndLetsGo() throws Exception {
        ActivityController<VideoTopMainActivity> controller = Robolectric.buildActivity(VideoTopMainActivity.class).setup();
        VideoTopMainFragment home = fragment(controller.get(), VideoTopMainFragment.class);
        // Destroyed before the one-second guide delay runs; idling past it afterwards must not
        // fail, and the fragment has to be unregistered from EventBus.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(EventBus.getDefault().isRegistered(home));
    }

    @Test
    public void videoHomeMadeAgainHasItsFourTabsAndReloadsItsFriends() throws Exception {
        VideoTopMainActivity activity = Robolectric.buildActivity(VideoTopMainActivity.class).setup().get();
        VideoTopMainFragment home = fragment(activity, VideoTopMainFragment.class);
        // Reattaching rebuilds the view, which must again have four tabs; the later friendship
        // change must still reach the friends tab.
        activity.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        assertEquals(4, ((TabLayout) home.getView().findViewById(R.id.tab_address)).getTabCount());
        ums.addFriend(zhang.guid, li.guid, zhang.password);
        ums.addFriend(li.guid, zhang.guid, li.password);
        StateMachine.getInstance().updateNotification(CPNSInteractive.getInstance().getNotification(zhang.guid, false, ""));
        final ListView friendList = (ListView) fragment(activity, WeFriendsFragment.class).getView().findViewById(R.id.lv_list);
        until(() -> friendList.getAdapter().getCount() == 1);
    }

    @Test
    public void addingAFriendAgainShowsTheServersReason() throws Exception {
        // Both accounts add each other first, so the new request is refused and the screen shows
        // the server's refusal text as a toast.
        ums.addFriend(zhang.guid, li.guid, zhang.password);
        ums.addFriend(li.guid, zhang.guid, li.password);
        SearchTelActivity activity = Robolectric.buildActivity(SearchTelActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_text)).setText(li.phone);
        activity.findViewById(R.id.ib_clean).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.lv_data);
        until(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_search_add).performClick();
        toast("对方已是您的好友");
    }
}
