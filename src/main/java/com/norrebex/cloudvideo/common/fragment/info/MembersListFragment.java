/*
 * Lists the current group's members in a plain ListView, fetched from UMS on a worker through
 * AsyncInvokeAdapter each time the host calls onAppear. The serial that invoke returns is kept in
 * a field. The handler uses a reply only when its serial matches and it is a successful
 * GetCustomGroupInfoResult; it then stores the members and the admin GUID and redraws. show() runs
 * from both onCreateView and the handler, and whichever comes second has both the adapter and the
 * data. getMembers hands the last loaded list to other code.
 */
package com.norrebex.cloudvideo.common.fragment.info;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetCustomGroupInfoResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSCustomGroup;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of the current group (AppConfig's group), by their nickname in it; the owner is
 * marked. The list is fetched again each time the tab appears.
 */
public class MembersListFragment extends Fragment {
    private static final String ASYNC_INVOKE_TYPE_MEMBERS = "groupMembers";
    private List<UMSUser> members;
    private String adminGUID;
    private ArrayAdapter<String> adapter;
    /**
     * The serial returned by the latest invoke, compared with each reply's "serial"; onDisappear
     * zeroes it.
     */
    private int serial;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            BaseResult result = data.getParcelable("result");
            if (data.getInt("serial") == serial && result instanceof GetCustomGroupInfoResult && result.getResult() == BaseResult.SUCCESS) {
                UMSCustomGroup group = ((GetCustomGroupInfoResult) result).getGroup();
                members = group.getMembers();
                adminGUID = group.getAdminGUID();
                show();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        show();
        return list;
    }

    private void show() {
        // Either order works: the view may exist before the first reply, or a reply may arrive
        // before any view. Nothing is drawn until both exist.
        if (adapter == null || members == null) {
            return;
        }
        adapter.clear();
        for (UMSUser user : members) {
            // A null or empty nickname falls back to the user name. For example, nickname "" and
            // user name "li" show "li".
            String name = user.getNickName() != null && user.getNickName().length() > 0 ? user.getNickName() : user.getUserName();
            // Only the member whose GUID equals the group's admin GUID gets the "（群主）" suffix.
            adapter.add(user.getUserGUID().equals(adminGUID) ? name + "（群主）" : name);
        }
    }

    /**
     * Null until the first successful reply arrives.
     */
    public List<UMSUser> getMembers() {
        return members;
    }

    public void onAppear() {
        final AppConfig config = AppConfig.getInstance(null);
        serial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return UMSInteractive.getInstance().getCustomGroupInfo(config.getUserGUID(), config.getGrpGUID(),
                        true, config.getUserLoginPassword());
            }
        }, ASYNC_INVOKE_TYPE_MEMBERS, handler);
    }

    public void onDisappear() {
        // A reply still on its way is no longer wanted.
        serial = 0;
    }
}
