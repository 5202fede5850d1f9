/*
 * Reads the phone's contact numbers on a worker, asks UMS which belong to registered users, and
 * fills a tickable list with those people under their contact names. At the same time it fetches
 * the user's custom groups and keeps the first one the user administers. The invite button sends
 * the GUID of every ticked user into that group. All three async calls report to one Handler,
 * which tells replies apart by the serial each invoke returned, so a reply is used only when it
 * matches the latest request of its kind.
 */
package com.norrebex.cloudvideo.common.activity.info;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.common.adapter.AdapterAddreslist;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.CustomGroupInviteMemberResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetCustomGroupListResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.MultiTELSearchResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSCustomGroup;
import com.norrebex.cloudvideo.util.ContactUtil;
import com.norrebex.cloudvideo.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 建立亲情: the phone's contacts that have an account, ticked and invited into the family group the
 * user owns (groups themselves are made on the set-top box).
 */
public class AddFamilyFriend extends BaseActivity {
    /**
     * Invoke tags passed to AsyncInvokeAdapter; the handler tells replies apart by serial, not by
     * these tags.
     */
    private static final String TYPE_CONTACTS = "familyContacts";
    private static final String TYPE_GROUPS = "familyOwnGroups";
    private static final String TYPE_INVITE = "familyInvite";
    /**
     * Backing list shared with the adapter; showContacts clears and refills it, and invite reads
     * the adapter's static selection map by position in this list.
     */
    private final List<MultiTELSearchResult.User> users = new ArrayList<>();
    private AdapterAddreslist adapter;
    /**
     * First group the user administers; stays null until the group reply arrives, and invite
     * refuses to run while it is null.
     */
    private UMSCustomGroup ownGroup;
    /**
     * Serials returned by AsyncInvokeAdapter.invoke for the latest request of each kind; a reply
     * matching none of them is dropped.
     */
    private int contactsSerial, groupsSerial, inviteSerial;
    private AppConfig config;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            int serial = data.getInt("serial");
            BaseResult result = data.getParcelable("result");
            // Only a successful search is shown. The bare BaseResult returned when there are no
            // numbers is not a MultiTELSearchResult, so it is ignored and the list stays as it
            // was.
            if (serial == contactsSerial && result instanceof MultiTELSearchResult && result.getResult() == BaseResult.SUCCESS) {
                showContacts(((MultiTELSearchResult) result).getList());
            } else if (serial == groupsSerial && result instanceof GetCustomGroupListResult && result.getResult() == BaseResult.SUCCESS) {
                // Only the first admin group is kept, because later ones see ownGroup already set:
                // groups [member A, admin B, admin C] give ownGroup = B.
                for (UMSCustomGroup group : ((GetCustomGroupListResult) result).getGroupList()) {
                    if (group.isAdmin() && ownGroup == null) {
                        ownGroup = group;
                    }
                }
                ((TextView) findViewById(R.id.tv_title)).setText(ownGroup == null ? "建立亲情" : "邀请加入“" + ownGroup.getGroupName() + "”");
            } else if (serial == inviteSerial && result instanceof CustomGroupInviteMemberResult) {
                if (result.getResult() == BaseResult.SUCCESS) {
                    Toast.makeText(AddFamilyFriend.this, "邀请已发出", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(AddFamilyFriend.this, "邀请失败:" + result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_family_friend);
        config = AppConfig.getInstance(this);
        ((TextView) findViewById(R.id.tv_title)).setText("建立亲情");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.btn_title)).setText("邀请");
        findViewById(R.id.btn_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite();
            }
        });
        ListView list = (ListView) findViewById(R.id.add_family_list);
        adapter = new AdapterAddreslist(users, this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the tick stored in the adapter's static map under this row's position;
                // invite reads it back by the same position.
                AdapterAddreslist.getIsSelected().put(position, !AdapterAddreslist.getIsSelected().get(position));
                adapter.notifyDataSetChanged();
            }
        });
        // Filled on the worker thread as number to contact name, so users found by the server can
        // be relabelled with the names stored on the phone.
        final Map<String, String> names = new HashMap<>();
        contactsSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                ContactUtil contacts = ContactUtil.getInstance(getApplicationContext());
                String[] tels;
                // Any failure while reading contacts is handled the same way as having no
                // contacts.
                try {
                    tels = contacts.getAllContactNumbers();
                } catch (Throwable e) {
                    tels = null;
                }
                // With no numbers there is nothing to search, and the plain BaseResult returned
                // here is ignored by the handler.
                if (tels == null || tels.length == 0) {
                    return new BaseResult();
                }
                // getMapGetPhoneNumb maps name to number, so it is inverted here, and the
                // SecondNameTag marker is stripped from each name.
                for (Map.Entry<String, String> e : contacts.getMapGetPhoneNumb().entrySet()) {
                    names.put(e.getValue(), e.getKey().replace(ContactUtil.SecondNameTag, ""));
                }
                MultiTELSearchResult found = UMSInteractive.getInstance().multiTELSearch(config.getUserGUID(),
                        config.getUserLoginPassword(), tels, "");
                if (found.getResult() == BaseResult.SUCCESS) {
                    for (MultiTELSearchResult.User user : found.getList()) {
                        // Users whose number is not in the map keep the name the server gave.
                        if (names.containsKey(user.getTEL())) {
                            user.setUserName(names.get(user.getTEL()));
                        }
                    }
                }
                return found;
            }
        }, TYPE_CONTACTS, handler);
        // Runs next to the contacts lookup; either reply may arrive first, since each one updates
        // separate state.
        groupsSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return UMSInteractive.getInstance().getCustomGroupList(config.getUserGUID(), "1", false,
                        config.getUserLoginPassword());
            }
        }, TYPE_GROUPS, handler);
    }

    /** Registered contacts other than the user, sorted by pinyin. */
    private void showContacts(List<MultiTELSearchResult.User> found) {
        users.clear();
        for (MultiTELSearchResult.User user : found) {
            // Drops unregistered numbers and the user's own account, so the user never appears as
            // an invitee.
            if (user.isRegist() && !config.getUserGUID().equals(user.getUserGUID())) {
                String pinyin = PinyinUtils.getPingYin(user.getUserName());
                user.setPinYin(pinyin);
                // The upper-cased first letter of the pinyin is stored as the index letter, e.g.
                // "zhangsan" gives "Z".
                user.setFirstPinYin(pinyin.substring(0, 1).toUpperCase());
                users.add(user);
            }
        }
        // Order comes from User's own compareTo.
        Collections.sort(users);
        // A new adapter is set on the list, so the refilled, sorted users are shown from the first
        // row.
        adapter = new AdapterAddreslist(users, this);
        ((ListView) findViewById(R.id.add_family_list)).setAdapter(adapter);
        // The empty hint shows only when no registered contact other than the user remains.
        findViewById(R.id.add_family_empty).setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void invite() {
        if (ownGroup == null) {
            Toast.makeText(this, "您还没有自己的亲情组", Toast.LENGTH_SHORT).show();
            return;
        }
        final List<String> guids = new ArrayList<>();
        // Ticks are looked up by list position, so they match users only while rows and the users
        // list stay in the same order.
        for (int i = 0; i < users.size(); i++) {
            if (AdapterAddreslist.getIsSelected().get(i)) {
                guids.add(users.get(i).getUserGUID());
            }
        }
        // When nothing is ticked, no server call is made.
        if (guids.isEmpty()) {
            Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
            return;
        }
        // The group GUID is copied into a final local, so the worker thread never reads ownGroup.
        final String groupGUID = ownGroup.getGroupGUID();
        inviteSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                // Every ticked GUID goes in a single call, with the third argument passed as null.
                return UMSInteractive.getInstance().customGroupInviteMember(config.getUserGUID(), groupGUID, null,
                        guids.toArray(new String[0]), config.getUserLoginPassword());
            }
        }, TYPE_INVITE, handler);
    }
}
