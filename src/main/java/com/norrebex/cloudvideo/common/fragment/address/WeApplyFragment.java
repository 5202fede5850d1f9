/*
 * Builds the friend-application tab from three server lists fetched one after another: requests
 * this user sent (tagged "invitation"), users not yet applied to (tagged "unvitation"), and
 * requests this user received (tagged "BeInvited"). Loading starts only when reloadData is called.
 * Each reply on FriendsInfoHandler launches the next request, so the three calls run as a chain
 * rather than in parallel. The first two lists are held in fields until the third reply arrives,
 * which then fills the adapter, chooses between the list and the empty view, and posts the
 * received-request count on EventBus.
 */
package com.norrebex.cloudvideo.common.fragment.address;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.adapter.AdapterWeApply;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetFriendListResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSUser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 好友申请fragment
 */

public class WeApplyFragment extends Fragment {
    private Activity mActivity;
    private ListView listView;
    private RelativeLayout mRelayout;
    private AdapterWeApply adapterWeApply;
    /**
     * These tags name the three chained requests. The handler switches on them to know which step
     * a reply belongs to.
     */
    private final String ASYNC_INVOKE_TYPE_GO_FRIENDS_INFO = "ASYNC_INVOKE_TYPE_GO_FRIENDS_INFO";
    private final String ASYNC_INVOKE_TYPE_TO_FRIENDS_INFO = "ASYNC_INVOKE_TYPE_TO_FRIENDS_INFO";
    private final String ASYNC_INVOKE_TYPE_UN_FRIENDS_INFO = "ASYNC_INVOKE_TYPE_UN_FRIENDS_INFO";
    /**
     * Serials of the latest request for each step. A reply is processed only when its serial
     * matches, so replies from an earlier, overlapped reload are dropped.
     */
    private int ReturnGoFriendsInfo;
    private int ReturnToFriendsInfo;
    private int ReturnUnFriendsInfo;
    private GetFriendListResult getFriendListResult;
    /**
     * These lists hold the results of steps one and two so that step three can put all three lists
     * into the adapter together.
     */
    List<UMSUser> umsUsersGo;
    List<UMSUser> umsUsersUn;
    /**
     * Both flags are reset by loadData. newFriendGot is set when step one or step two returns a
     * non-empty list, and requestedFriendGot is set when step three does. dataLoaded becomes true
     * once both are set.
     */
    private boolean newFriendGot = false;
    private boolean requestedFriendGot = false;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.fragment_we_apply, container, false);
        listView = (ListView) inflate.findViewById(R.id.lw_we_apply);
        mRelayout = (RelativeLayout) inflate.findViewById(R.id.rl_no);
        // The adapter starts with no items. It is filled only when a step-three reply arrives, and
        // if that reply comes before this view exists, the handler returns early.
        adapterWeApply = new AdapterWeApply(null, getActivity());
        listView.setAdapter(adapterWeApply);
        return inflate;
    }


    /**
     * Resets the completion flags before starting step one. The later steps are started from the
     * handler, not from here.
     */
    private void loadData() {
        dataLoaded = false;
        newFriendGot = false;
        requestedFriendGot = false;
        //已申请，等待被批准
        ReturnGoFriendsInfo = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                getFriendListResult = UMSInteractive.getInstance().getRequestedFriendList(AppConfig.getInstance(mActivity).getUserGUID(), AppConfig.getInstance(getActivity()).getUserLoginPassword());
                return getFriendListResult;
            }
        }, ASYNC_INVOKE_TYPE_GO_FRIENDS_INFO, FriendsInfoHandler);

    }

    /**
     * Entry point used by the parent fragment when the friendship modification time changes.
     */
    public void reloadData() {
        loadData();
    }

    private boolean dataLoaded = false;

    @SuppressLint("HandlerLeak")
    private Handler FriendsInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String invokeType = data.getString("invokeType");
            int serial = data.getInt("serial");
            BaseResult result = data.getParcelable("result");

            switch (invokeType) {
                case ASYNC_INVOKE_TYPE_GO_FRIENDS_INFO:
                    // Besides its own serial, this step also accepts the step-three serial.
                    // Tagging is further limited to replies whose serial equals
                    // ReturnGoFriendsInfo.
                    if (ReturnGoFriendsInfo == serial || ReturnToFriendsInfo == serial) {
                        if (result instanceof GetFriendListResult) {
                            GetFriendListResult friendListResult = (GetFriendListResult) result;
                            if (friendListResult != null) {
                                int code = friendListResult.getResult();
                                if (code == BaseResult.SUCCESS) {
                                     // On success umsUsersGo becomes the server's list, possibly
                                     // null or empty. On any other code it keeps the previous
                                     // load's value.
                                     umsUsersGo = new ArrayList<>();
                                    umsUsersGo = friendListResult.getList();
                                    if (umsUsersGo != null && umsUsersGo.size() > 0) {
                                        if (adapterWeApply != null) {
                                            // Each sent-request user is tagged "invitation" so the
                                            // adapter can tell the three kinds apart. For example,
                                            // 2 returned users both get that state.
                                            if (invokeType.equals(ASYNC_INVOKE_TYPE_GO_FRIENDS_INFO)) {
                                                if(ReturnGoFriendsInfo == serial){
                                                for (int i = 0; i < umsUsersGo.size(); i++) {
                                                    umsUsersGo.get(i).setInvitationState("invitation");
                                                }
                                                    newFriendGot = true;
                                                    if(requestedFriendGot) dataLoaded = true;
                                            }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    //未申请，待邀请(加好友)
                    ReturnUnFriendsInfo = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                        @Override
                        public BaseResult run() {
                            getFriendListResult = UMSInteractive.getInstance().getUmFriendList(AppConfig.getInstance(mActivity).getUserGUID(), AppConfig.getInstance(getActivity()).getUserLoginPassword());
                            return getFriendListResult;
                        }
                    }, ASYNC_INVOKE_TYPE_UN_FRIENDS_INFO, FriendsInfoHandler);
                    break;
                case ASYNC_INVOKE_TYPE_UN_FRIENDS_INFO:
                    // Step two's reply is processed only for its latest serial, and the tags
                    // "unvitation" mark users this user could still invite.
                    if (ReturnUnFriendsInfo == serial) {
                        if (result instanceof GetFriendListResult) {
                            GetFriendListResult friendListResult = (GetFriendListResult) result;
                            if (friendListResult != null) {
                                int code = friendListResult.getResult();
                                if (code == BaseResult.SUCCESS) {
                                    umsUsersUn = new ArrayList<>();
                                    umsUsersUn = friendListResult.getList();
                                    if (umsUsersUn != null && umsUsersUn.size() > 0) {
                                        for (int i = 0; i < umsUsersUn.size(); i++) {
                                            umsUsersUn.get(i).setInvitationState("unvitation");
                                        }
                                        newFriendGot = true;
                                        if(requestedFriendGot) dataLoaded = true;
                                    }
                                    //收到的好友申请
                                    ReturnToFriendsInfo = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                                        @Override
                                        public BaseResult run() {
                                            getFriendListResult = UMSInteractive.getInstance().getNewFriendList(AppConfig.getInstance(mActivity).getUserGUID(), AppConfig.getInstance(getActivity()).getUserLoginPassword());
                                            return getFriendListResult;
                                        }
                                    }, ASYNC_INVOKE_TYPE_TO_FRIENDS_INFO, FriendsInfoHandler);
                                }
                            }
                        }
                    }
                    break;
                case ASYNC_INVOKE_TYPE_TO_FRIENDS_INFO:
                    // Step three accepts its own serial or step one's, but received users are
                    // tagged and added only when the serial equals ReturnToFriendsInfo.
                    if (ReturnGoFriendsInfo == serial || ReturnToFriendsInfo == serial) {
                        if (result instanceof GetFriendListResult) {
                            GetFriendListResult friendListResult = (GetFriendListResult) result;
                            if (friendListResult != null) {
                                int code = friendListResult.getResult();
                                switch (code) {
                                    case BaseResult.SUCCESS:
                                        List<UMSUser> listresult = new ArrayList<>();
                                        List<UMSUser> list = friendListResult.getList();
                                        // Without an adapter there is no view to fill, so the
                                        // reply is dropped before anything is cleared.
                                        if (adapterWeApply == null) return;
                                        // The adapter is cleared and then given the sent,
                                        // not-yet-applied and received lists in that order.
                                        // listresult gathers the same users to decide visibility.
                                        adapterWeApply.clearItem();
                                        if (umsUsersGo != null && umsUsersGo.size() > 0) {
                                            mRelayout.setVisibility(View.GONE);
                                            listView.setVisibility(View.VISIBLE);
                                            listresult.addAll(umsUsersGo);
                                            adapterWeApply.setItem(umsUsersGo);
                                        }
                                        if (umsUsersUn != null && umsUsersUn.size() > 0) {
                                            mRelayout.setVisibility(View.GONE);
                                            listView.setVisibility(View.VISIBLE);
                                            listresult.addAll(umsUsersUn);
                                            adapterWeApply.setItem(umsUsersUn);
                                        }
                                        // The received-request count goes out as a
                                        // REFRESH_FRIDENT_RED message. For example, 3 received
                                        // requests post 3, and a null or empty list posts 0.
                                        if (list == null || list.size() <= 0) {
                                            EventBus.getDefault().post(new com.norrebex.cloudvideo.common.bean.Message<>().setMsg_id(com.norrebex.cloudvideo.common.bean.Message.MsgId.REFRESH_FRIDENT_RED).setData(0));
                                        } else {
                                            EventBus.getDefault().post(new com.norrebex.cloudvideo.common.bean.Message<>().setMsg_id(com.norrebex.cloudvideo.common.bean.Message.MsgId.REFRESH_FRIDENT_RED).setData(list.size()));
                                        }
                                        if (list != null && list.size() > 0) {

                                            if (adapterWeApply != null) {
                                                mRelayout.setVisibility(View.GONE);
                                                listView.setVisibility(View.VISIBLE);
                                                if (invokeType.equals(ASYNC_INVOKE_TYPE_TO_FRIENDS_INFO)) {
                                                    if(ReturnToFriendsInfo == serial){
                                                    // Received requests are tagged "BeInvited" before
                                                    // being handed to the adapter.
                                                    for (int i = 0; i < list.size(); i++) {
                                                        list.get(i).setInvitationState("BeInvited");
                                                    }
                                                    listresult.addAll(list);
                                                    adapterWeApply.setItem(list);
                                                        requestedFriendGot = true;
                                                        if(newFriendGot) dataLoaded = true;
                                                }
                                                }

                                            }
                                        } else {
                                            // With no received requests, the list stays visible if
                                            // steps one and two gave any users. The rl_no empty
                                            // view shows only when all three lists are empty.
                                            if (listresult.size() > 0) {
                                                mRelayout.setVisibility(View.GONE);
                                                listView.setVisibility(View.VISIBLE);
                                                return;
                                            }
                                            mRelayout.setVisibility(View.VISIBLE);
                                            listView.setVisibility(View.GONE);
                                        }
                                        break;
                                    // A format-error reply toasts, and other failure codes leave
                                    // the previous screen as it was.
                                    case BaseResult.SERVER_RESPONSE_FORMAT_ERROR:
                                        Toast.makeText(mActivity, "服务端返回数据格式错误", Toast.LENGTH_SHORT).show();
                                        break;


                                }
                            }


                        }
                    }
                    break;
            }

        }
    };
}
