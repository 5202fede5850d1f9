/*
 * Shows the user's friend list and starts video calls. reloadData and call both run their server
 * requests through AsyncInvokeAdapter and keep the serial each returns. Both replies land in one
 * Handler, which tells them apart by that serial and by the reply type. The friends list belongs
 * to this fragment and is handed to the adapter, so a reply only has to refill it and call show.
 */
package com.norrebex.cloudvideo.common.fragment.address;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.adapter.AdapterWeFriends;
import com.norrebex.cloudvideo.common.bean.StartVideoCallToken;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetFriendListResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的好友: my friends A-Z with letter headers; tapping one starts a video call. Loads only when the
 * host calls reloadData.
 */
public class WeFriendsFragment extends Fragment {
    /**
     * Type tags passed with each request, one for each kind of call.
     */
    private static final String ASYNC_INVOKE_TYPE_FRIEND_LIST = "getFriendList";
    private static final String ASYNC_INVOKE_TYPE_CALL = "startVideoCall";

    /**
     * The same list object lasts for the fragment's lifetime; a reply refills it in place instead
     * of replacing it.
     */
    private final List<UMSUser> friends = new ArrayList<>();
    private AdapterWeFriends adapter;
    private View emptyView;
    /**
     * Holds the serial of the latest request of each kind. A friend-list reply whose serial
     * differs is ignored, so an older reload that finishes late cannot overwrite a newer one.
     */
    private int friendListSerial;
    private int callSerial;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_we_friends, container, false);
        emptyView = view.findViewById(R.id.tv_empty);
        adapter = new AdapterWeFriends(friends, getActivity());
        ListView listView = (ListView) view.findViewById(R.id.lv_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped position maps straight to the adapter's item, and that friend's GUID
                // becomes the callee.
                call(adapter.getItem(position).getUserGUID());
            }
        });
        // Shows whatever a reload delivered before the view existed, or the empty notice if
        // nothing has arrived yet.
        show();
        return view;
    }

    /**
     * May be called before or after onCreateView; the reply is kept in friends and displayed once
     * the adapter exists.
     */
    public void reloadData() {
        final AppConfig config = AppConfig.getInstance(getContext());
        friendListSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return UMSInteractive.getInstance().getFriendList(config.getUserGUID(), config.getUserLoginPassword());
            }
        }, ASYNC_INVOKE_TYPE_FRIEND_LIST, handler);
    }

    private void call(final String friendGUID) {
        final String myGUID = AppConfig.getInstance(getContext()).getUserGUID();
        callSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                // The caller's GUID goes first and the callee's second; "1" and null are passed as
                // they stand.
                return CSMInteractive.getInstance().startVideoCall(myGUID, friendGUID, "1", null);
            }
        }, ASYNC_INVOKE_TYPE_CALL, handler);
    }

    private void show() {
        // The adapter is null until onCreateView, so a reply that arrives earlier only fills
        // friends.
        if (adapter != null) {
            adapter.setItem(friends);
            emptyView.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            BaseResult result = data.getParcelable("result");
            // A call reply only raises a toast: success shows a calling notice, and failure shows
            // the server's error text after "呼叫失败:".
            if (data.getInt("serial") == callSerial && result instanceof StartVideoCallToken) {
                Toast.makeText(getContext(), result.getResult() == BaseResult.SUCCESS ? "正在呼叫中，请稍后..." : "呼叫失败:" + result.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
            // A failed friend-list reply leaves the current list as it is.
            if (data.getInt("serial") == friendListSerial && result instanceof GetFriendListResult && result.getResult() == BaseResult.SUCCESS) {
                friends.clear();
                friends.addAll(((GetFriendListResult) result).getList());
                // Grouped by first letter for the headers ("#" first), then by pinyin.
                Collections.sort(friends);
                show();
            }
        }
    };
}
