/*
 * Shows the address-book screen: a back button, an add-friend button, a QR-scan button, and two
 * tabs holding a friends list and a friend-application list. A scan result comes back through
 * onActivityResult as JSON. Its type picks a confirm dialog for adding a friend or for joining a
 * group. Confirming sends the request through AsyncInvokeAdapter, and asyncGroupInvokeHandler
 * later toasts the reply. While the fragment is resumed and not hidden, friendShipModifyHandler is
 * registered with StateMachine, and each new modification time makes both child tabs reload their
 * data.
 */
package com.norrebex.cloudvideo.common.fragment.address;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.address.AddFriendsActivity;
import com.norrebex.cloudvideo.common.activity.utils.ScanersActivity;
import com.norrebex.cloudvideo.common.adapter.CallFragmentPagerAdapter;
import com.norrebex.cloudvideo.common.fragment.info.VideoMainFragment;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.AddFriendResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.RequestJoinCustomGroupResult;
import com.norrebex.util.JsonManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录界面
 */

public class AddressListFragment extends Fragment implements View.OnClickListener {
    private Activity mActivity;
    private View FourthView;
    /**
     * Invoke-type tags let the single asyncGroupInvokeHandler tell a friend-request reply from a
     * group-join reply.
     */
    private static final String ASYNC_INVOKE_TYPE_JOIN_GROUP = "requestJoinGroup";
    private static final String ASYNC_INVOKE_TYPE_JOIN_USER = "requestJoinFriends";
    /**
     * Serial numbers returned by the most recent AsyncInvokeAdapter.invoke of each kind. Replies
     * carrying any other serial are ignored.
     */
    private int requestJoinUser;
    private int requestJoinGroup;
    private VideoMainFragment videoMainFragment;
    /**
     * The child tabs are created together with this fragment so that friendShipModifyHandler can
     * call reloadData on the same instances the pager shows.
     */
    private WeFriendsFragment weFriendsFragment = new WeFriendsFragment();
    private WeApplyFragment weApplyFragment = new WeApplyFragment();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity, so attaching to a non-Activity context throws
        // ClassCastException. The reference is used for toasts, also those of replies that come
        // after the fragment is detached, for starting activities and for finish().
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The three click listeners all route to onClick, which switches on the view id.
        FourthView = inflater.inflate(R.layout.fragment_fourth, container, false);
        FourthView.findViewById(R.id.add_friend).setOnClickListener(this);
        FourthView.findViewById(R.id.add_friend_scanning).setOnClickListener(this);
        FourthView.findViewById(R.id.iv_back).setOnClickListener(this);
        TabLayout tabLayout = (TabLayout) FourthView.findViewById(R.id.tab_address);
        ViewPager viewPager = (ViewPager) FourthView.findViewById(R.id.viewpager);
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(weFriendsFragment);
        fragmentList.add(weApplyFragment);
        // The titles pair with fragmentList by position, so tab 0 shows weFriendsFragment and tab
        // 1 shows weApplyFragment. Reordering one array without the other mislabels the tabs.
        CallFragmentPagerAdapter titleFragmentPagerAdapter = new CallFragmentPagerAdapter(getChildFragmentManager()
                , fragmentList,new String[]{"我的朋友","好友申请"});
        viewPager.setAdapter(titleFragmentPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        return FourthView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //添加关注好友变更监听
        StateMachine.getInstance().addMonitorOfFriendShipModification(friendShipModifyHandler,0,false);
    }

    @Override
    public void onPause() {
        super.onPause();
        StateMachine.getInstance().removeMonitorOfFriendShipModification(friendShipModifyHandler);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding this fragment in a show/hide transaction does not call onPause, so the monitor is
        // removed and re-added here as well.
        if (hidden) {
            StateMachine.getInstance().removeMonitorOfFriendShipModification(friendShipModifyHandler);

        } else {
            //添加关注好友变更监听
            StateMachine.getInstance().addMonitorOfFriendShipModification(friendShipModifyHandler,0,false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       // Code 136 is the request code onClick passes when starting ScanersActivity. Only result
       // code 2 with a "result" extra is treated as a scan.
       if(requestCode == 136) {
           if (resultCode == 2) {
               if (data != null) {
                    if (data.getExtras().containsKey("result")) {
                        String result = data.getExtras().getString("result");
                        // The scanned text is read as JSON carrying type, GUID and name. GUID
                        // identifies the user or group to ask for, and name is only shown in the
                        // dialog.
                        JsonManager jsonManager = new JsonManager(result);
                        String type = jsonManager.getJsonStr("type");
                        String GUID = jsonManager.getJsonStr("GUID");
                        String name = jsonManager.getJsonStr("name");
                        // For example, a payload whose type is "account" opens the add-friend
                        // dialog, "customGroup" opens the join-group dialog, and any other type
                        // only shows the invalid-QR toast.
                        if(type.equals("account")){//扫描添加好友
                           showMultiDiaUser(name,GUID);
                        }else if(type.equals("customGroup")){//扫描添加分组
                            showMultiDiaGroup(name,GUID);
                        } else{
                            Toast.makeText(getContext(),"无效的二维码",Toast.LENGTH_SHORT).show();
                        }
                   }
               }
           }
       }
    }

    private void showMultiDiaGroup(String name, final String guid) {
        new AlertDialog.Builder(getContext()).setTitle("温馨提示")
                .setIcon(R.drawable.me)
                .setMessage("你确认申请加入“" + name + "”组吗！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The returned serial is kept so the handler can match the reply to this
                        // tap. A second confirm before the first reply arrives makes the first
                        // reply stale.
                        requestJoinGroup = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                            @Override
                            public BaseResult run() {
                                // The current user's GUID and login password from AppConfig go
                                // with the target group GUID. The trailing 1 is passed as given.
                                return UMSInteractive.getInstance().requestJoinCustomGroup(AppConfig.getInstance(getContext()).getUserGUID(), guid, AppConfig.getInstance(getContext()).getUserLoginPassword(), 1);
                            }
                        }, ASYNC_INVOKE_TYPE_JOIN_GROUP, asyncGroupInvokeHandler);
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only writes a log line, and no request is sent.
                Log.i("alertdialog", " 请保存数据！");
            }
        }).show();
    }

    @SuppressLint("HandlerLeak")
    private Handler asyncGroupInvokeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String invokeType = data.getString("invokeType");
            int serial = data.getInt("serial");
            BaseResult result = data.getParcelable("result");
            switch (invokeType) {
                case ASYNC_INVOKE_TYPE_JOIN_USER:
                    if (serial == requestJoinUser) {
                        if (result instanceof AddFriendResult) {
                            switch (result.getResult()) {
                                case BaseResult.SUCCESS:
                                    Toast.makeText(mActivity, "加入好友申请已发出", Toast.LENGTH_SHORT).show();
                                    break;
                                // For result code 5 the server's error message is toasted. Any
                                // other non-success code produces no feedback.
                                case 5:
                                    Toast.makeText(mActivity, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }
                    break;
                case ASYNC_INVOKE_TYPE_JOIN_GROUP:
                    if (serial == requestJoinGroup) {
                        if (result instanceof RequestJoinCustomGroupResult) {
                            switch (result.getResult()) {
                                // Group-join replies toast only on success, and failures pass
                                // silently.
                                case BaseResult.SUCCESS:
                                    Toast.makeText(mActivity, "加入分组申请已发出", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }
                    break;
            }

        }
    };
    private void showMultiDiaUser(String name, final String guid) {
        new AlertDialog.Builder(getContext()).setTitle("温馨提示")
                .setIcon(R.drawable.me)
                .setMessage("你确认申请“" + name + "”加好友吗！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestJoinUser = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                            @Override
                            public BaseResult run() {
                                // The add-friend request carries the user's GUID and password and
                                // the scanned account GUID. Its reply arrives on the same handler
                                // as group joins, tagged ASYNC_INVOKE_TYPE_JOIN_USER.
                                return UMSInteractive.getInstance().addFriend(AppConfig.getInstance(getContext()).getUserGUID(), guid, AppConfig.getInstance(getContext()).getUserLoginPassword());
                            }
                        }, ASYNC_INVOKE_TYPE_JOIN_USER, asyncGroupInvokeHandler);
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i("alertdialog", " 请保存数据！");
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_friend://添加好友
                Intent intent = new Intent(mActivity, AddFriendsActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_back://返回
                // Back finishes the whole host activity, not just this fragment.
                mActivity.finish();
                break;
            case R.id.add_friend_scanning://添加二维码扫描
                Intent intent_scanning = new Intent(getContext(), ScanersActivity.class);
                // Starting for result from the fragment delivers the reply to this fragment's
                // onActivityResult under the same code 136.
                startActivityForResult(intent_scanning, 136);
                break;
            default:
                break;
        }
    }

    /**
     * Starts at -1 so the first modification message received, whatever time it carries, triggers
     * a reload.
     */
    private long lastFriendShipModifyTime = -1;

    @SuppressLint("HandlerLeak")
    private Handler friendShipModifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            long friendShipModifyTime = data.getLong("data");
            // The "data" long is a modification time. Repeated messages with the same time, such
            // as one delivered again after re-registration, cause no second reload.
            if (lastFriendShipModifyTime != friendShipModifyTime) {
                lastFriendShipModifyTime = friendShipModifyTime;
                  weFriendsFragment.reloadData();
                  weApplyFragment.reloadData();
            }
        }
    };
}
