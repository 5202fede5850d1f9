/*
 * Shows a screen with four tabs (call records, friends, friend applications, favourites) in a
 * ViewPager with custom tab views. It also wires header buttons for adding a friend, scanning a
 * code and going back. onCreateView fills the page, title and badge-count lists in parallel, gives
 * them to the pager adapter and redraws the tabs; EventBus messages later change the applications
 * badge and redraw again. A scan result comes back through onActivityResult and is parsed as JSON.
 * After a confirm dialog it becomes a friend or group join request on AsyncInvokeAdapter, whose
 * reply reaches asyncGroupInvokeHandler and is matched by serial. While the fragment is resumed
 * and shown, a StateMachine friendship monitor reloads all four pages whenever its timestamp
 * changes.
 */
package com.norrebex.cloudvideo.common.fragment.info;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.address.AddMainActivity;
import com.norrebex.cloudvideo.common.activity.info.StartCallActivity;
import com.norrebex.cloudvideo.common.activity.utils.ScanersActivity;
import com.norrebex.cloudvideo.common.adapter.SimpleFragmentPagerAdapter;
import com.norrebex.cloudvideo.common.fragment.address.WeApplyFragment;
import com.norrebex.cloudvideo.common.fragment.address.WeFriendsFragment;
import com.norrebex.cloudvideo.common.view.BadgeView;
import com.norrebex.cloudvideo.common.view.CommonPopupWindow;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.AddFriendResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.RequestJoinCustomGroupResult;
import com.norrebex.cloudvideo.util.CommonUtil;
import com.norrebex.cloudvideo.util.PackageConfig;
import com.norrebex.cloudvideo.util.SPUtils;
import com.norrebex.util.JsonManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as click listener for the three header buttons and is passed to the popup builder;
 * getChildView wires the dismiss button of the first-use popup layout.
 */
public class VideoTopMainFragment extends Fragment implements View.OnClickListener, CommonPopupWindow.ViewInterface {
    private Activity mActivity;
    private View FourthView;
    /**
     * Read from FIRST_OPEN_SPT each time the view is made; false means the first-use popup is
     * still to be shown.
     */
    private boolean isFirstOpenSPT;
    private SimpleFragmentPagerAdapter mPagerAdapter; //viewpager适配器

    TabLayout tabLayout;

    /**
     * Filled only while null, so it is built once and kept when the view is made again.
     */
    private List<BadgeView> mBadgeViews; //viewpager badge view
    private List<String> mPageTitleList = new ArrayList<>();
    /**
     * Index 2 belongs to the friend applications page; getMsg is the only code that changes it
     * after creation.
     */
    private List<Integer> mBadgeCountList = new ArrayList<>();
    /**
     * Each page object is made once per host fragment and added to the pager on every view
     * creation; the friendship handler calls reloadData on these same objects.
     */
    private VideoMainFragment videoMainFragment = new VideoMainFragment();
    private WeFriendsFragment weFriendsFragment = new WeFriendsFragment();
    private WeApplyFragment weApplyFragment = new WeApplyFragment();
    private VideoCollectFragment videoCollectFragment = new VideoCollectFragment();
    List<Fragment> fragments = new ArrayList<>();
    private CommonPopupWindow popupWindow;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment expects to be attached to an Activity. Any other Context fails this cast.
        // The reference also serves the toasts of replies that come after the fragment is detached.
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both layouts must provide every id looked up below, or findViewById returns null and the
        // setup calls throw.
        if (new PackageConfig(com.norrebex.cloudvideo.app.MainApp.mPackageNanme).getPackageInVersion()) {
            FourthView = inflater.inflate(R.layout.sc_fragment_fourth, container, false);
        } else {
            FourthView = inflater.inflate(R.layout.fragment_fourth, container, false);
        }
        isFirstOpenSPT = SPUtils.getBoolean("FIRST_OPEN_SPT", false);
        FourthView.findViewById(R.id.add_friend).setOnClickListener(this);
        FourthView.findViewById(R.id.add_friend_scanning).setOnClickListener(this);
        FourthView.findViewById(R.id.iv_back).setOnClickListener(this);
        tabLayout = (TabLayout) FourthView.findViewById(R.id.tab_address);
        ViewPager viewPager = (ViewPager) FourthView.findViewById(R.id.viewpager);
        // A limit of 4 covers more than the three other pages, so no page is torn down when the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        TextView txt_title = (TextView) FourthView.findViewById(R.id.txt_title);
        txt_title.setText(getString(R.string.shipintong));

        // For the listed package names, or when getZhongYuanVersion is true, the title set just
        // above is replaced.
        if (com.norrebex.cloudvideo.app.MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.henan.cw")
                || new PackageConfig(com.norrebex.cloudvideo.app.MainApp.mPackageNanme).getZhongYuanVersion()
                || com.norrebex.cloudvideo.app.MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.wujin")) {
            txt_title.setText(R.string.qinqingtongtext);
        }
        // Pages, titles and badge counts are added in the same order. The adapter and the badge
        // code match them up by index. A view made again starts them empty.
        fragments.clear();
        mPageTitleList.clear();
        mBadgeCountList.clear();
        fragments.add(videoMainFragment);
        fragments.add(weFriendsFragment);
        fragments.add(weApplyFragment);
        fragments.add(videoCollectFragment);
        mPageTitleList.add("通话记录");
        mPageTitleList.add("我的好友");
        mPageTitleList.add("好友申请");
        mPageTitleList.add("我的收藏");
        mBadgeCountList.add(0);
        mBadgeCountList.add(0);
        mBadgeCountList.add(0);
        mBadgeCountList.add(0);
        mPagerAdapter = new SimpleFragmentPagerAdapter(getContext(), getChildFragmentManager(), fragments, mPageTitleList, mBadgeCountList);

        viewPager.setAdapter(mPagerAdapter);
        // This creates the tabs that setUpTabBadge replaces with custom views, so it must run
        // first; otherwise getTabAt returns null there and the call on the tab throws.
        tabLayout.setupWithViewPager(viewPager);
        //设置badge
        initBadgeViews();
        setUpTabBadge();

        // The one-second delay lets the returned view be attached before the popup anchors itself
        // to it.
        if (!isFirstOpenSPT) popupHandler.sendEmptyMessageDelayed(0, 1000);
        EventBus.getDefault().register(this);
        return FourthView;
    }

    /**
     * Returns early while a popup is already showing, so a repeated message does not stack a
     * second one; otherwise shows the first-use layout full screen at the bottom of main_content.
     */
    private void showPop() {
        if (popupWindow != null && popupWindow.isShowing()) return;
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.sc_pop_spt_first, null);
        CommonUtil.measureWidthAndHeight(contentView);
        popupWindow = new CommonPopupWindow.Builder(getContext())
                .setView(R.layout.sc_pop_spt_first)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setViewOnclickListener(this)
                .create();
        popupWindow.showAtLocation((View) FourthView.findViewById(R.id.main_content), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The first-use popup needs this view; a view made again schedules it anew. The view
        // made again also registers anew.
        popupHandler.removeMessages(0);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        // The monitor is active only between resume and pause, and is also dropped while the
        // fragment is hidden, so pages reload only while this screen can be seen.
        super.onResume();
        StateMachine.getInstance().addMonitorOfFriendShipModification(friendShipModifyHandler, 0, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        StateMachine.getInstance().removeMonitorOfFriendShipModification(friendShipModifyHandler);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            StateMachine.getInstance().removeMonitorOfFriendShipModification(friendShipModifyHandler);
        } else {
            StateMachine.getInstance().addMonitorOfFriendShipModification(friendShipModifyHandler, 0, false);
        }
    }

    /**
     * These tags go with each async call and come back in the reply bundle as invokeType,
     * selecting the branch that checks the serial.
     */
    private static final String ASYNC_INVOKE_TYPE_JOIN_USER = "requestJoinFriends";
    private static final String ASYNC_INVOKE_TYPE_JOIN_GROUP = "requestJoinGroup";

    /**
     * Reads invokeType, serial and result from the reply bundle. A reply gets a toast only if its
     * serial equals the latest one stored for that type. Example: if the user confirms twice and
     * invoke returns serials 5 then 6, the reply with serial 5 is dropped. Only results of the
     * expected class with SUCCESS show a toast; other outcomes show nothing.
     */
    @SuppressLint("HandlerLeak")
    private Handler asyncGroupInvokeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String invokeType = bundle.getString("invokeType");
            int serial = bundle.getInt("serial");
            BaseResult result = bundle.getParcelable("result");
            switch (invokeType) {
                case ASYNC_INVOKE_TYPE_JOIN_USER:
                    if (serial == requestJoinUser) {
                        if (result instanceof AddFriendResult) {
                            AddFriendResult addFriendResult = (AddFriendResult) result;
                            if (addFriendResult.getResult() == BaseResult.SUCCESS) {
                                Toast.makeText(mActivity, "加入好友申请已发出", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                case ASYNC_INVOKE_TYPE_JOIN_GROUP:
                    if (serial == requestJoinGroup) {
                        if (result instanceof RequestJoinCustomGroupResult) {
                            RequestJoinCustomGroupResult requestJoinCustomGroupResult = (RequestJoinCustomGroupResult) result;
                            if (requestJoinCustomGroupResult.getResult() == BaseResult.SUCCESS) {
                                Toast.makeText(mActivity, "加入分组申请已发出", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Serials returned by AsyncInvokeAdapter.invoke for the latest group and friend request; each
     * confirm replaces the stored value.
     */
    private int requestJoinGroup;
    private int requestJoinUser;
    /**
     * Message 0 is the only one acted on and means "show the first-use popup"; onDestroyView
     * removes any pending one.
     */
    private Handler popupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                showPop();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 136 matches the request code used when the scanner is started in onClick; only result
        // code 2 is handled and any other result is ignored.
        if (requestCode == 136 && resultCode == 2) {
            if (data != null) if (data.getExtras().containsKey("result")) {
                String result = data.getExtras().getString("result");
                // The scanned text must be JSON with type, GUID and name. Example: type
                // "customGroup" opens the group confirm dialog with name in its message, type
                // "account" opens the friend dialog, and any other type shows the invalid-code
                // toast.
                JsonManager jsonManager = new JsonManager(result);
                String type = jsonManager.getJsonStr("type");
                String GUID = jsonManager.getJsonStr("GUID");
                String name = jsonManager.getJsonStr("name");
                if (type.equals("account")) {
                    showMultiDiaUser(name, GUID);
                } else if (type.equals("customGroup")) {
                    showMultiDiaGroup(name, GUID);
                } else {
                    Toast.makeText(getContext(), "无效的二维码", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Asks the user to confirm; only the positive button sends the join request through
     * AsyncInvokeAdapter and stores the returned serial in requestJoinGroup so that only this
     * reply is toasted. The negative button just logs.
     */
    private void showMultiDiaGroup(String groupName, final String guid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("温馨提示")
                .setIcon(R.drawable.me)
                .setMessage("你确认申请加入“" + groupName + "”组吗！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestJoinGroup = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                            @Override
                            public BaseResult run() {
                                // User GUID and password are read from AppConfig when the block
                                // runs, not when the dialog is built.
                                AppConfig appconfig = AppConfig.getInstance(getContext());
                                String userGUID = appconfig.getUserGUID();
                                String password = appconfig.getUserLoginPassword();
                                return UMSInteractive.getInstance().requestJoinCustomGroup(userGUID, guid, password, 1);
                            }
                        }, ASYNC_INVOKE_TYPE_JOIN_GROUP, asyncGroupInvokeHandler);
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("alertdialog", " 请保存数据！");
                    }
                }).show();
    }

    /**
     * Same flow as showMultiDiaGroup, but sends a friend request and stores its serial in
     * requestJoinUser.
     */
    private void showMultiDiaUser(String userName, final String guid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("温馨提示")
                .setIcon(R.drawable.me)
                .setMessage("你确认申请“" + userName + "”加好友吗！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestJoinUser = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                            @Override
                            public BaseResult run() {
                                AppConfig appconfig = AppConfig.getInstance(getContext());
                                String userGUID = appconfig.getUserGUID();
                                return UMSInteractive.getInstance().addFriend(userGUID, guid, appconfig.getUserLoginPassword());
                            }
                        }, ASYNC_INVOKE_TYPE_JOIN_USER, asyncGroupInvokeHandler);
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("alertdialog", " 请保存数据！");
                    }
                }).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_friend:
                startActivity(new Intent(mActivity, AddMainActivity.class));//添加好友
                break;
            case R.id.add_friend_scanning:
                startActivityForResult(new Intent(getContext(), ScanersActivity.class), 136);
                break;
            case R.id.iv_back:
                startActivity(new Intent(mActivity, StartCallActivity.class));
                break;
        }
    }

    /**
     * 更新好友申请的badge数
     *
     * @param msg
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMsg(com.norrebex.cloudvideo.common.bean.Message msg) {
        if (msg.getMsg_id() == com.norrebex.cloudvideo.common.bean.Message.MsgId.REFRESH_FRIDENT_RED) {
            int fridentCount = (int) msg.getData();
            mBadgeCountList.set(2, fridentCount);
            setUpTabBadge();
        }
    }

    /**
     * Makes one BadgeView per page with margins 0, 6, 10, 0 and text size 10; later calls do
     * nothing because the list already exists.
     */
    private void initBadgeViews() {
        if (mBadgeViews == null) {
            mBadgeViews = new ArrayList<>();
            for (int i = 0; i < fragments.size(); i++) {
                BadgeView badgeView = new BadgeView(getContext());
                badgeView.setBadgeMargin(0, 6, 10, 0);
                badgeView.setTextSize(10);
                mBadgeViews.add(badgeView);
            }
        }
    }

    //自定义tabview
    private void setUpTabBadge() {
        for (int i = 0; i < fragments.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View customView = tab.getCustomView();
            if (customView != null) {
                ViewParent parent = customView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(customView);
                }
            }
            tab.setCustomView(mPagerAdapter.getTabItemView(i));
        }
        //设置当前选中的tab
        View selectedTabView = tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getCustomView();
        selectedTabView.setSelected(true);
    }

    /**
     * Starts at -1, so the first monitor message with any real time triggers a reload.
     */
    private long lastFriendShipModifyTime = -1;

    @Override
    public void getChildView(View view, int layoutResId) {
        switch (layoutResId) {
            case R.layout.sc_pop_spt_first:
                view.findViewById(R.id.img_iknow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SPUtils.saveBoolean("FIRST_OPEN_SPT", true);
                        popupWindow.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Reloads all four pages only when the "data" time differs from the last one seen. Example:
     * messages carrying 1000, 1000, 1200 reload on the first and third message only.
     */
    @SuppressLint("HandlerLeak")
    private Handler friendShipModifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            long time = bundle.getLong("data");
            if (lastFriendShipModifyTime != time) {
                lastFriendShipModifyTime = time;
                weFriendsFragment.reloadData();
                weApplyFragment.reloadData();
                videoMainFragment.reloadData();
                videoCollectFragment.reloadData();
            }
        }
    };
}
