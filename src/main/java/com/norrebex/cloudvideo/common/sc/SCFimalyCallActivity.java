/*
 * Shows the user's family-circle groups in a list and lets the user add a friend or join a group
 * by scanning a QR code. Server calls run through AsyncInvokeAdapter, each returning a serial that
 * is stored in a field. Every result comes back to the single handler asyncGroupInvokeHandler,
 * which routes it by invokeType and ignores it unless its serial matches the stored one. Group
 * data comes from three parallel calls (own, requested and invited groups) that all fill one
 * shared AdapterMyFamilyList. Reloads are triggered by the friendship and custom-group monitors
 * registered in onResume and removed in onPause, and loadingData keeps a second reload from
 * starting while the group-list call is outstanding.
 */
package com.norrebex.cloudvideo.common.sc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.common.activity.info.AddFamilyFriend;
import com.norrebex.cloudvideo.common.activity.utils.ScanersActivity;
import com.norrebex.cloudvideo.common.adapter.AdapterMyFamilyList;
import com.norrebex.cloudvideo.common.view.album.dialog.ProgersssDialog;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.GetNotificationResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.GetNotificationResult.CustomGroupModification;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.AddFriendResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetCustomGroupListResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetInvitedCustomGroupListResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetRequestedCustomGroupListResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.ProcessCustomGroupInviteResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.RequestJoinCustomGroupResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSCustomGroup;
import com.norrebex.cloudvideo.util.PermissionUtil;
import com.norrebex.util.ELog;
import com.norrebex.util.JsonManager;

import java.util.ArrayList;
import java.util.List;

/**
 * mActivity is set to this in onCreate and serves as the Context for every dialog, toast, intent
 * and AppConfig lookup below.
 */
public class SCFimalyCallActivity extends BaseActivity {

    private final static String TAG = "FirstFragment";
    private LinearLayout lin_sweep, lin_addfriend;
    private ImageView iv_back;
    private ProgersssDialog mProgersssDialog;
    private LinearLayout no_authority;
    private LinearLayout liny_no_family_authority;
    private ImageView img1, img2;
    private ListView show_myfamily_list;
    private AdapterMyFamilyList familyAdapt;
    /**
     * Serials returned by AsyncInvokeAdapter.invoke for the latest add-friend and join-group
     * calls; the handler compares each reply's serial against these, so only the newest request's
     * reply shows a toast.
     */
    private int requestJoinUser;
    private int requestJoinGroup;
    /**
     * Public and static, unlike the other serials; the PROCESS_CUSTOM_GROUP_INVITE branch acts
     * only on a reply whose serial equals it.
     */
    public static int processCustomGroupInvite;
    /**
     * Filled from the scanned QR JSON in onActivityResult; guid and name are read later by the
     * confirm-dialog callbacks, so they must be set before a dialog is shown.
     */
    private String type, groupType, guid, name;
    private Button but_join, build_friend;
    /**
     * Serials of the three calls made by getCircleData, overwritten on every reload.
     */
    private int CustomGroupSerial, CustomGroupRequest, CustomGroupInvite;
    private Activity mActivity;
    public TextView title_imv;
    private ImageView imgTitle;
    /**
     * True from loadData until the group-list reply with the current serial reaches the handler;
     * while true, further loadData calls return at once.
     */
    private boolean loadingData;

    /**
     * invokeType tags passed with each async call and switched on in asyncGroupInvokeHandler to
     * pick the branch and the serial field to compare.
     */
    private final static String ASYNC_INVOKE_TYPE_CUSTOM_GROUP = "getCostomGroup";
    private final static String ASYNC_INVOKE_TYPE_CUSTOM_GROUP_INVITE = "getCostomGroupInvite";
    private final static String ASYNC_INVOKE_TYPE_CUSTOM_GROUP_REQUEST = "getCostomGroupRequest";
    private final static String ASYNC_INVOKE_TYPE_JOIN_GROUP = "requestJoinGroup";
    public final static String PROCESS_CUSTOM_GROUP_INVITE = "processCustomGroupInvite";
    private final static String ASYNC_INVOKE_TYPE_JOIN_USER = "requestJoinFriends";

    /**
     * Receives every async result; each message bundle carries invokeType, serial and the
     * parcelable result. A reply is acted on only when its serial equals the field set by the
     * latest matching invoke: if the group list was requested with serial 4 and then again with
     * serial 6, the reply for 4 is ignored and only 6 updates the list.
     */
    @SuppressLint("HandlerLeak")
    private Handler asyncGroupInvokeHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String invokeType = data.getString("invokeType");
            int serial = data.getInt("serial");
            BaseResult result = data.getParcelable("result");

            switch (invokeType) {
                case ASYNC_INVOKE_TYPE_CUSTOM_GROUP:
                    // Own-group list: creates the adapter on first data or replaces its main list,
                    // then attaches it to the ListView. The request and invite branches never call
                    // setAdapter, so a fresh adapter they create is shown only after this branch
                    // attaches it.
                    if (serial == CustomGroupSerial) {
                        if (result instanceof GetCustomGroupListResult) {
                            GetCustomGroupListResult getCustomGroupListResult = (GetCustomGroupListResult) result;
                            if(getCustomGroupListResult!=null) {
                                if (getCustomGroupListResult.getResult() == BaseResult.SUCCESS) {
                                    List<UMSCustomGroup> groups = getCustomGroupListResult.getGroupList();

                                    if (groups != null) {
                                        if (familyAdapt == null) {
                                            familyAdapt = new AdapterMyFamilyList(groups, mActivity, asyncGroupInvokeHandler, img1, img2);
                                        } else {
                                            familyAdapt.setGetlist(groups);
                                        }
                                        show_myfamily_list.setAdapter(familyAdapt);
                                        familyAdapt.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                        // Cleared whenever the current group-list reply arrives, successful or
                        // not, so the next loadData can proceed; it sits outside the success
                        // checks for that reason.
                        loadingData = false;
                    }
                    break;
                case ASYNC_INVOKE_TYPE_CUSTOM_GROUP_REQUEST:
                    if (serial == CustomGroupRequest) {
                        if (result instanceof GetRequestedCustomGroupListResult) {
                            GetRequestedCustomGroupListResult  requestResult = (GetRequestedCustomGroupListResult ) result;
                            if (requestResult.getResult() == BaseResult.SUCCESS) {
                                List<UMSCustomGroup> groups = requestResult.getGroupList();
                                if (groups != null) {
                                    if (familyAdapt == null) {
                                        // The requested-groups reply may arrive before the
                                        // own-group list, so the adapter is created here with a
                                        // null main list; the list branch later fills it through
                                        // setGetlist.
                                        familyAdapt = new AdapterMyFamilyList(null, mActivity, asyncGroupInvokeHandler, img1, img2);
                                    }
                                    familyAdapt.setRequestdList(groups);
                                    familyAdapt.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                case ASYNC_INVOKE_TYPE_CUSTOM_GROUP_INVITE:
                    if (serial == CustomGroupInvite) {
                        if (result instanceof GetInvitedCustomGroupListResult) {
                            GetInvitedCustomGroupListResult getInvitedCustomGroupListResult = (GetInvitedCustomGroupListResult) result;
                            if (getInvitedCustomGroupListResult.getResult() == BaseResult.SUCCESS) {
                                List<UMSCustomGroup> groups = getInvitedCustomGroupListResult.getGroupList();
                                if (groups != null) {
                                    if (familyAdapt == null) {
                                        // Same ordering case as the requested-groups branch: the
                                        // invited list can be stored before the main list exists.
                                        familyAdapt = new AdapterMyFamilyList(null, mActivity, asyncGroupInvokeHandler, img1, img2);
                                    }
                                    familyAdapt.setInvitedList(groups);
                                    familyAdapt.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                case ASYNC_INVOKE_TYPE_JOIN_GROUP:
                    if (serial == requestJoinGroup) {
                        if (result instanceof RequestJoinCustomGroupResult) {
                            // SUCCESS means the join request was sent and SUCCESS_JOINED that the
                            // user is already a member; any other code shows nothing.
                            switch (result.getResult()) {
                                case BaseResult.SUCCESS:
                                    Toast.makeText(mActivity, "加入分组申请已发出", Toast.LENGTH_SHORT).show();
                                    break;
                                case BaseResult.SUCCESS_JOINED:
                                    Toast.makeText(mActivity, "您已加入该群组", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                case ASYNC_INVOKE_TYPE_JOIN_USER:
                    if (serial == requestJoinUser) {
                        if (result instanceof AddFriendResult) {
                            AddFriendResult addFriendResult = (AddFriendResult) result;
                            // SUCCESS confirms the friend request, result code 5 shows the
                            // server's error message text, and other codes show nothing.
                            switch (addFriendResult.getResult()) {
                                case BaseResult.SUCCESS:
                                    Toast.makeText(mActivity, "加入好友申请已发出", Toast.LENGTH_SHORT).show();
                                    break;
                                case 5:
                                    Toast.makeText(mActivity, addFriendResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                case PROCESS_CUSTOM_GROUP_INVITE:
                    if(serial==processCustomGroupInvite){
                        if(result instanceof ProcessCustomGroupInviteResult){
                            ProcessCustomGroupInviteResult processCustomGroupInviteResult=(ProcessCustomGroupInviteResult) result;
                            if(processCustomGroupInviteResult!=null){
                                // Any result other than SUCCESS shows a failure toast.
                                switch (processCustomGroupInviteResult.getResult()){
                                    case BaseResult.SUCCESS:
                                        Toast.makeText(mActivity, "操作成功", Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        Toast.makeText(mActivity, "操作失败", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Shared click listener for the header buttons, the top-bar views and the back icon,
     * dispatched by view id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        // requestPermissions below is an API 23 call, hence the annotation.
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.lin_sweep:
                    Intent intent = new Intent(mActivity, ScanersActivity.class);
                    // Request code 1 with result code 2 is what onActivityResult checks before
                    // reading the scanned text.
                    startActivityForResult(intent, 1);
                    break;
                case R.id.lin_addfriend:
                case R.id.build_friend:
                    // When PermissionUtil reports that permissions must be requested, the request
                    // uses code 161 and onRequestPermissionsResult opens AddFamilyFriend if all
                    // were granted; otherwise the screen opens directly.
                    if (PermissionUtil.getInstance().getRequestPermissions(PermissionUtil.mDynamicPermissions, mActivity)) {
                        requestPermissions(PermissionUtil.mDynamicPermissions, ADDRESS_PERMISSION_REQUEST_CODE);
                    } else {
                        Intent intent1 = new Intent(mActivity, AddFamilyFriend.class);
                        startActivity(intent1);
                    }
                    break;
                case R.id.but_join:
                    Intent intents = new Intent(mActivity, ScanersActivity.class);
                    startActivityForResult(intents, 1);
                    break;
                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_fimalycall);
        // Set before any click can fire, since the listeners and handlers use it as their Context.
        mActivity = this;
        lin_sweep = (LinearLayout) findViewById(R.id.lin_sweep);
        lin_addfriend = (LinearLayout) findViewById(R.id.lin_addfriend);
        imgTitle = (ImageView) findViewById(R.id.title_top);
        show_myfamily_list = (ListView) findViewById(R.id.show_myfamily_list);

        // The header is inflated without a parent and added as list row 0; its two images and two
        // buttons are looked up inside it, and img1 and img2 are handed to the adapter.
        View headerView = mActivity.getLayoutInflater().inflate(R.layout.sc_item_header_layout, null);
        show_myfamily_list.addHeaderView(headerView);
        img1 = (ImageView) headerView.findViewById(R.id.img_1);
        img2 = (ImageView) headerView.findViewById(R.id.img_2);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        build_friend = (Button) headerView.findViewById(R.id.build_friend);
        but_join = (Button) headerView.findViewById(R.id.but_join);
        but_join.setOnClickListener(onClick);
        iv_back.setOnClickListener(onClick);
        build_friend.setOnClickListener(onClick);
        lin_sweep.setOnClickListener(onClick);
        lin_addfriend.setOnClickListener(onClick);
        title_imv = (TextView) findViewById(R.id.title_imv);
        title_imv.setOnClickListener(onClick);
        title_imv.setText("亲情圈");
        liny_no_family_authority = (LinearLayout) findViewById(R.id.liny_no_family_authority);
        no_authority = (LinearLayout) findViewById(R.id.no_authority);
        show_myfamily_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a header view at position 0
                position = position - 1;
                // Position 0 is the header, which becomes -1 here; tapping the first group row at
                // position 1 gives index 0.
                if (position == -1) {
                    return;
                }
                // Only rows within the own-group list open a group. With no adapter or a null list
                // the bound is 0 and every tap returns; with 3 groups, index 3 or higher is
                // ignored.
                if (position >= ((familyAdapt == null || familyAdapt.getGetlist() == null) ? 0 : familyAdapt.getGetlist().size())) {
                    return;
                }
                UMSCustomGroup ums = (UMSCustomGroup) familyAdapt.getItem(position);
                Intent intent = new Intent(mActivity, SCMyFamilyMembActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("groupGUID", ums.getGroupGUID());
                // Group GUID and type are written to AppConfig in addition to the bundle, before
                // the member screen starts.
                AppConfig.getInstance(mActivity).setGrpGUID(ums.getGroupGUID());
                bundle.putString("groupName", ums.getGroupName());
                bundle.putString("groupIconUrl", ums.getIconUrl());
                bundle.putLong("groupUpdateTime", ums.getUpdateTime());
                bundle.putString("groupGroupType", ums.getGroupType());
                AppConfig.getInstance(mActivity).setGroupType(ums.getGroupType());
                bundle.putString("groupGroupDescription", ums.getGroupDescription());
                bundle.putLong("groupMemberRequestTime", ums.getMemberRequestTime());
                bundle.putBoolean("groupAdmin", ums.isAdmin());
                bundle.putString("groupAdminGUID", ums.getAdminGUID());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Registers this activity's two handlers with the StateMachine so friendship and custom-group
     * changes are delivered to them.
     */
    private void addMonitor(){
        StateMachine.getInstance().addMonitorOfFriendShipModification(friendShipModifyHandler, 0, false);
        StateMachine.getInstance().addMonitorOfCustomGroupStatus(null, null, customGroupModifyHandler, 0, false);
    }

    /**
     * Unregisters the same handler instances, which must be the objects passed in addMonitor.
     */
    private void removeMonitor(){
        StateMachine.getInstance().removeMonitorOfFriendShipModification(friendShipModifyHandler);
        StateMachine.getInstance().removeMonitorOfCustomGroupStatus(customGroupModifyHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeMonitor in onPause, so change notifications, and the reloads they
        // trigger, arrive only between resume and pause.
        addMonitor();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeMonitor();
    }

    /**
     * Starts a full reload unless one is already in progress.
     */
    public void loadData() {
        if (loadingData) {
            return;
        }

        loadingData = true;
        // Dropping the adapter makes the next reply build a fresh one, so lists from the previous
        // load are not mixed in.
        familyAdapt = null;
        getCircleData();
    }

    public void getCircleData() {
        // Credentials are read once into locals that the three background blocks capture.
        String UserGuid = AppConfig.getInstance(mActivity).getUserGUID();
        String UsePassword = AppConfig.getInstance(mActivity).getUserLoginPassword();
        // The three calls are started back to back and may finish in any order; each serial is
        // stored so the handler can tell its reply from a stale one.
        CustomGroupSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return UMSInteractive.getInstance().getCustomGroupList(UserGuid, "1", false, UsePassword);
            }
        }, ASYNC_INVOKE_TYPE_CUSTOM_GROUP, asyncGroupInvokeHandler);

        CustomGroupRequest = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return UMSInteractive.getInstance().getRequestedCustomGroupList(UserGuid, "1", UsePassword);
            }
        }, ASYNC_INVOKE_TYPE_CUSTOM_GROUP_REQUEST, asyncGroupInvokeHandler);

        CustomGroupInvite = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return UMSInteractive.getInstance().getInvitedCustomGroupList(UserGuid, "1", UsePassword);
            }
        }, ASYNC_INVOKE_TYPE_CUSTOM_GROUP_INVITE, asyncGroupInvokeHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "");
        // Only the scanner's result (request code 1, result code 2) is handled.
        if (requestCode == 1 && resultCode == 2) {
            if (data != null && data.getExtras().containsKey("result")) {
                String barcode = data.getExtras().getString("result");
                Log.d(TAG, "barcode=" + barcode);
                // The barcode is parsed as JSON with keys type, groupType, GUID and name; type
                // account leads to a friend request, customGroup to a join request, and anything
                // else to an invalid-code toast.
                JsonManager jsonManager = new JsonManager(barcode);
                type = jsonManager.getJsonStr("type");
                groupType = jsonManager.getJsonStr("groupType");
                guid = jsonManager.getJsonStr("GUID");
                name = jsonManager.getJsonStr("name");
                if (type.equals("account")) {
                    showMultiDiaUser();
                } else if (type.equals("customGroup")) {
                    showMultiDiaGroup();
                } else {
                    Toast.makeText(mActivity, "无效的二维码", Toast.LENGTH_SHORT).show();
                }
                Log.d(TAG, "result=" + barcode);
            }
        }
    }

    private void showMultiDiaUser() {
        // Confirm dialog for a friend request: the positive button sends addFriend for the scanned
        // guid using the stored user GUID and password, and the negative button only logs.
        new AlertDialog.Builder(mActivity).setTitle("温馨提示").setIcon(R.drawable.me).setMessage("你确认申请“" + name + "”加好友吗！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The serial is stored so the JOIN_USER branch reacts only to this latest request.
                requestJoinUser = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                    @Override
                    public BaseResult run() {
                        return UMSInteractive.getInstance().addFriend(AppConfig.getInstance(mActivity).getUserGUID(), guid, AppConfig.getInstance(mActivity).getUserLoginPassword());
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

    private void showMultiDiaGroup() {
        // Same flow as showMultiDiaUser, but the positive button sends requestJoinCustomGroup for
        // the scanned group guid and stores the serial in requestJoinGroup.
        new AlertDialog.Builder(mActivity).setTitle("温馨提示").setIcon(R.drawable.me).setMessage("你确认申请加入“" + name + "”组吗！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestJoinGroup = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                    @Override
                    public BaseResult run() {
                        return UMSInteractive.getInstance().requestJoinCustomGroup(AppConfig.getInstance(mActivity).getUserGUID(), guid, AppConfig.getInstance(mActivity).getUserLoginPassword(), 1);
                    }
                }, ASYNC_INVOKE_TYPE_JOIN_GROUP, asyncGroupInvokeHandler);
            }
        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i("alertdialog", " 请保存数据！");
            }
        }).show();
    }

    /**
     * Checks each permission in mDynamicPermissions and, if any is missing, asks for all of them
     * with request code 1; below API 23 it does nothing, and any exception is printed rather than
     * thrown.
     */
    private void requestDynamicPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean grantedAll = true;
            try {
                for (int i = 0; i < mDynamicPermissions.length; i++) {
                    int result = mActivity.checkSelfPermission(mDynamicPermissions[i]);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        grantedAll = false;
                        Log.d(TAG, "requestPermissions " + mDynamicPermissions[i]);
                    } else {
                        Log.d(TAG, mDynamicPermissions[i] + " has granted");
                    }
                }
                if (!grantedAll) {
                    requestPermissions(mDynamicPermissions, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request code used by the add-friend buttons; onRequestPermissionsResult opens
     * AddFamilyFriend only for this code.
     */
    private final int ADDRESS_PERMISSION_REQUEST_CODE = 161;
    private final String[] mDynamicPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.VIBRATE,
            Manifest.permission.READ_CONTACTS
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantedAll becomes false if any single result is denied; with an empty permissions array
        // it stays true.
        boolean grantedAll = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "onRequestPermissionsResult permissions[" + i + "] = " + permissions[i] + " granted failed!!!");
                grantedAll = false;
            } else {
                Log.d(TAG, "onRequestPermissionsResult permissions[" + i + "] = " + permissions[i] + " granted.");
            }
        }
        // Other request codes, such as 1 from requestDynamicPermission, are only logged.
        if (requestCode == ADDRESS_PERMISSION_REQUEST_CODE) {
            if (grantedAll) {
                Intent intent2 = new Intent(mActivity, AddFamilyFriend.class);
                startActivity(intent2);


            } else {
                Toast.makeText(mActivity, "请打开通讯录权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts at -1 so the first notification carrying any other time triggers a reload.
     */
    private long lastFriendShipModifyTime = -1;
    private Handler friendShipModifyHandler = new Handler() {
        public void handleMessage(Message msg){
            Bundle data = msg.getData();
            long time = data.getLong("data");
            ELog.i(TAG,"friendShipModifyHandler " + lastFriendShipModifyTime + " " + time);
            // Reloads only when the reported time changes; times 100, 100, 120 cause reloads on
            // the first and third message.
            if(lastFriendShipModifyTime != time){
                lastFriendShipModifyTime = time;

                loadData();
            }
        }
    };

    /**
     * Last filtered change list seen; compared with each new one so repeats are skipped.
     */
    private ArrayList<CustomGroupModification> lastCustomGroupModification = null;
    private Handler customGroupModifyHandler = new Handler(){
        public void handleMessage(Message msg){
            Bundle data = msg.getData();
            ArrayList<CustomGroupModification> arrayList = data.getParcelableArrayList("data");
            // Only entries whose modified field is customGroupModificationInfo are compared, so
            // other kinds of group change do not reload the list.
            arrayList = filterCustomGroupInfoModification(arrayList);
            if(!StateMachine.getInstance().isCustomGroupModificationEqual(arrayList, lastCustomGroupModification)){
                ELog.i(TAG, "custom group modified");
                lastCustomGroupModification = arrayList;
                loadData();
            }
        }
    };

    /**
     * Returns null for null input, otherwise a new list holding the matching entries in their
     * original order, possibly empty.
     */
    private ArrayList<CustomGroupModification> filterCustomGroupInfoModification(ArrayList<CustomGroupModification> arrayList){
        if(arrayList == null){
            return null;
        }
        ArrayList<GetNotificationResult.CustomGroupModification> list = new ArrayList<GetNotificationResult.CustomGroupModification>();
        for(GetNotificationResult.CustomGroupModification m : arrayList){
            if(m.getModifiedField().equals("customGroupModificationInfo")){
                list.add(m);
            }
        }
        return list;
    }

}
