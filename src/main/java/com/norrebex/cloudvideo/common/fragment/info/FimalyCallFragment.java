/*
 * Shows the signed-in user's custom groups in a list and lets the user add a friend or join a
 * group by scanning a QR code, or open the add-friend screen after a permission check.
 * getCircleData starts three async UMS calls: the group list, requested groups and invited groups.
 * Each call is tagged with an invoke type, and the serial it returns is stored in a field.
 * asyncGroupInvokeHandler routes each reply by its type and drops any reply whose serial is not
 * the latest stored one. Reloads through loadData come from StateMachine monitors, which are
 * registered while the fragment is resumed and shown and removed when it pauses or hides. A scan
 * result comes back through onActivityResult, is parsed as JSON, and is confirmed in a dialog
 * before the join or friend request is sent.
 */
package com.norrebex.cloudvideo.common.fragment.info;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.info.AddFamilyFriend;
import com.norrebex.cloudvideo.common.activity.info.MyFamilyMembActivity;
import com.norrebex.cloudvideo.common.activity.utils.ScanersActivity;
import com.norrebex.cloudvideo.common.adapter.AdapterMyFamilyList;
import com.norrebex.cloudvideo.common.view.album.dialog.ProgersssDialog;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.GetNotificationResult;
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
 * Needs an Activity host, because onAttach casts its context to Activity and every request, dialog
 * and toast here uses that mActivity.
 */
public class FimalyCallFragment extends Fragment {
	private View view;
	public TextView title_imv;
	private static final String TAG = "FirstFragment";
	private LinearLayout no_authority;
	private Button but_join;
	private Activity mActivity;
	private LinearLayout lin_sweep;
	private LinearLayout lin_addfriend;
	private Button build_friend;
	private LinearLayout liny_no_family_authority;
	private ListView show_myfamily_list;
	private ImageView img1;
	private ImageView img2;
	private AdapterMyFamilyList familyAdapt;
	/**
	 * Set by loadData and cleared only in the group-list branch of the handler when the serial
	 * matches, so it stays true until that reply arrives.
	 */
	private boolean loadingData;
	private ProgersssDialog mProgersssDialog;

	private static final String ASYNC_INVOKE_TYPE_JOIN_USER = "requestJoinFriends";// 加入好友申请处理
	private static final String ASYNC_INVOKE_TYPE_JOIN_GROUP = "requestJoinGroup";// 加入分组申请处理
	public static final String PROCESS_CUSTOM_GROUP_INVITE = "processCustomGroupInvite";// 分组邀请处理
	private static final String ASYNC_INVOKE_TYPE_CUSTOM_GROUP = "getCostomGroup";// 分组列表
	private static final String ASYNC_INVOKE_TYPE_CUSTOM_GROUP_INVITE = "getCostomGroupInvite";// 邀请列表
	private static final String ASYNC_INVOKE_TYPE_CUSTOM_GROUP_REQUEST = "getCostomGroupRequest";// 申请列表
	/**
	 * Serials returned by AsyncInvokeAdapter.invoke; each handler branch accepts a reply only when
	 * its serial equals the value stored here, so a reply from an older request is ignored.
	 */
	private int CustomGroupSerial;
	private int CustomGroupRequest;
	private int CustomGroupInvite;
	private int requestJoinUser;
	private int requestJoinGroup;
	/**
	 * Being public static, this serial is shared by every instance of the fragment; only the
	 * PROCESS_CUSTOM_GROUP_INVITE branch reads it.
	 */
	public static int processCustomGroupInvite;

	@SuppressLint("HandlerLeak")
	private Handler asyncGroupInvokeHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String invokeType = data.getString("invokeType");
			int serial = data.getInt("serial");
			BaseResult result = data.getParcelable("result");
			switch (invokeType) {
			case ASYNC_INVOKE_TYPE_CUSTOM_GROUP:
				if (serial == CustomGroupSerial) {
					if (result instanceof GetCustomGroupListResult) {
						GetCustomGroupListResult tmp = (GetCustomGroupListResult) result;
						if (tmp != null) {
							if (tmp.getResult() == BaseResult.SUCCESS) {
								if (tmp.getGroupList() != null) {
									List<UMSCustomGroup> getlist = tmp.getGroupList();
									// The adapter is created by whichever of the three list
									// replies arrives first, because loadData sets familyAdapt to
									// null before each reload; the other branches then add their
									// lists to that same instance.
									if (familyAdapt == null) {
										familyAdapt = new AdapterMyFamilyList(getlist, mActivity,
												asyncGroupInvokeHandler, img1, img2);
									} else {
										familyAdapt.setGetlist(getlist);
									}
									// setAdapter runs on every matching group-list reply, even
									// when the adapter already exists, so the list is rebound to
									// the new data.
									show_myfamily_list.setAdapter(familyAdapt);
									familyAdapt.notifyDataSetChanged();
								}
							}
						}
					}
					// Cleared whenever the serial matches, even if the call failed or the list was
					// null, so a failed load does not block later reloads.
					loadingData = false;
				}
				break;
			case ASYNC_INVOKE_TYPE_CUSTOM_GROUP_REQUEST:
				if (serial == CustomGroupRequest) {
					if (result instanceof GetRequestedCustomGroupListResult) {
						GetRequestedCustomGroupListResult tmp = (GetRequestedCustomGroupListResult) result;
						if (tmp.getResult() == BaseResult.SUCCESS) {
							if (tmp.getGroupList() != null) {
								List<UMSCustomGroup> mRequestlist = tmp.getGroupList();
								if (familyAdapt == null) {
									// Created with a null group list when the requested list
									// arrives first; the group-list branch later fills it through
									// setGetlist.
									familyAdapt = new AdapterMyFamilyList(null, mActivity, asyncGroupInvokeHandler,
											img1, img2);
								}
								familyAdapt.setRequestdList(mRequestlist);
								familyAdapt.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			case ASYNC_INVOKE_TYPE_CUSTOM_GROUP_INVITE:
				if (serial == CustomGroupInvite) {
					if (result instanceof GetInvitedCustomGroupListResult) {
						GetInvitedCustomGroupListResult tmp = (GetInvitedCustomGroupListResult) result;
						if (tmp.getResult() == BaseResult.SUCCESS) {
							if (tmp.getGroupList() != null) {
								List<UMSCustomGroup> mInvitelist = tmp.getGroupList();
								if (familyAdapt == null) {
									familyAdapt = new AdapterMyFamilyList(null, mActivity, asyncGroupInvokeHandler,
											img1, img2);
								}
								familyAdapt.setInvitedList(mInvitelist);
								familyAdapt.notifyDataSetChanged();
							}
						}
					}

				}
				break;
			// 加入分组申请
			case ASYNC_INVOKE_TYPE_JOIN_GROUP:
				// Only the latest join request's reply counts; SUCCESS and SUCCESS_JOINED each
				// show their own toast, and any other code shows nothing.
				if (serial == requestJoinGroup) {
					if (result instanceof RequestJoinCustomGroupResult) {
						RequestJoinCustomGroupResult tmp = (RequestJoinCustomGroupResult) result;
						switch (tmp.getResult()) {
						case BaseResult.SUCCESS:
							
							Toast.makeText(mActivity, "加入分组申请已发出",
									Toast.LENGTH_SHORT).show();
							break;
						case BaseResult.SUCCESS_JOINED:
							
							Toast.makeText(mActivity, "您已加入该群组",
									Toast.LENGTH_SHORT).show();
							break;
						default:
							break;

						}

					}
				}
				break;
			// 邀请处理
			case PROCESS_CUSTOM_GROUP_INVITE:
				// The reply must match the shared static serial; any non-success result shows the
				// failure toast.
				if (serial == processCustomGroupInvite) {
					if (result instanceof ProcessCustomGroupInviteResult) {
						ProcessCustomGroupInviteResult tmp = (ProcessCustomGroupInviteResult) result;
						if (tmp != null) {
							if (tmp.getResult() == BaseResult.SUCCESS) {
								Toast.makeText(mActivity, "操作成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mActivity, "操作失败",
										Toast.LENGTH_SHORT).show();
							}
						}

					}
				}
				break;
				// 加入好友申请
			case ASYNC_INVOKE_TYPE_JOIN_USER:
				if (serial == requestJoinUser) {
					if (result instanceof AddFriendResult) {
						AddFriendResult tmp = (AddFriendResult) result;
						switch (tmp.getResult()) {
						case BaseResult.SUCCESS:
							Toast.makeText(mActivity, "加入好友申请已发出",
									Toast.LENGTH_SHORT).show();
							break;
						// A result code of 5 shows the error message carried in the result itself;
						// every other non-success code is silent.
						case 5:
							
							Toast.makeText(mActivity, tmp.getErrorMessage(),
									Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
						

					}
				}
					break;
				}
				

			}
	};
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The scan row and the join button both start the scanner with request code 1, which
			// onActivityResult checks. title_imv uses this listener too, but it has no case and
			// falls to default.
			switch (view.getId()) {
			case R.id.lin_sweep:
				/** 输入扫描的界面 **/
				Intent it = new Intent(mActivity, ScanersActivity.class);
				startActivityForResult(it, 1);
				break;
			case R.id.lin_addfriend:
			case R.id.build_friend:

				// When any permission is still missing, the request goes out with code 161 and
				// this method returns; onRequestPermissionsResult then opens AddFamilyFriend only
				// if every permission was granted.
				boolean needRequest = PermissionUtil.getInstance().getRequestPermissions(PermissionUtil.mDynamicPermissions,mActivity);
				if (needRequest) {
					FimalyCallFragment.this.requestPermissions(PermissionUtil.mDynamicPermissions, ADDRESS_PERMISSION_REQUEST_CODE);
					return;
				}

				/** 建立亲情 **/
				Intent entry = new Intent(mActivity, AddFamilyFriend.class);
				startActivity(entry);
				break;

			case R.id.but_join:
				/** 加入亲情 **/
				Intent joinIntent = new Intent(mActivity, ScanersActivity.class);
				startActivityForResult(joinIntent, 1);
				break;

			default:
				break;
			}

		}
	};

	public FimalyCallFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		// An out-of-memory error during inflation is printed instead of thrown.
		try {
			view = inflater.inflate(R.layout.fragment_first, container, false);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		// Runs after onAttach in the fragment lifecycle, so mActivity is already set when the
		// permission check uses it.
		requestDynamicPermission();
		initCreateView();
		return view;
	}

	private View initCreateView() {

		lin_sweep = (LinearLayout) view.findViewById(R.id.lin_sweep);
		lin_addfriend = (LinearLayout) view.findViewById(R.id.lin_addfriend);
		show_myfamily_list = (ListView) view.findViewById(R.id.show_myfamily_list);
		View headerView = mActivity.getLayoutInflater().inflate(R.layout.qinqing_item_header_layout, null);
		// The header takes list position 0, so the item listener below subtracts one to reach an
		// adapter index.
		show_myfamily_list.addHeaderView(headerView);
		img1 = (ImageView)headerView.findViewById(R.id.img_1);
		img2 = (ImageView)headerView.findViewById(R.id.img_2);
		build_friend = (Button)headerView.findViewById(R.id.build_friend);
		but_join = (Button) headerView.findViewById(R.id.but_join);
		but_join.setOnClickListener(onClick);
		build_friend.setOnClickListener(onClick);
		lin_sweep.setOnClickListener(onClick);
		lin_addfriend.setOnClickListener(onClick);
		title_imv = (TextView) view.findViewById(R.id.title_imv);
		title_imv.setOnClickListener(onClick);
		liny_no_family_authority = (LinearLayout) view.findViewById(R.id.liny_no_family_authority);
		no_authority = (LinearLayout) view.findViewById(R.id.no_authority);
		show_myfamily_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				/**
				 * 点击扯去查询当前分组的成员
				 */
				int showPositon = i - 1;
				if(showPositon == -1){
					return;
				}
				int count =familyAdapt!= null&&familyAdapt.getGetlist()!= null? familyAdapt.getGetlist().size():0;
				if(showPositon >= count){
					return;
				}
				UMSCustomGroup item = (UMSCustomGroup) familyAdapt.getItem(showPositon);

				Intent intent = new Intent(mActivity, MyFamilyMembActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("groupGUID", item.getGroupGUID());
				// The group GUID and group type are saved in AppConfig as well as passed as
				// extras.
				AppConfig.getInstance(mActivity).setGrpGUID(item.getGroupGUID());
				bundle.putString("groupName", item.getGroupName());
				bundle.putString("groupIconUrl", item.getIconUrl());
				bundle.putLong("groupUpdateTime", item.getUpdateTime());
				bundle.putString("groupGroupType", item.getGroupType());
				AppConfig.getInstance(mActivity).setGroupType(item.getGroupType());
				bundle.putString("groupGroupDescription", item.getGroupDescription());
				bundle.putLong("groupMemberRequestTime", item.getMemberRequestTime());
				bundle.putBoolean("groupAdmin", item.isAdmin());
				bundle.putString("groupAdminGUID", item.getAdminGUID());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		return view;
	}

	private void addMonitor(){
		// Registers both handlers with StateMachine; removeMonitor must pass these same handler
		// instances to unregister them.
		StateMachine.getInstance().addMonitorOfFriendShipModification(friendShipModifyHandler,0,false);
		StateMachine.getInstance().addMonitorOfCustomGroupStatus(null,null,customGroupModifyHandler,0,false);
	}

	private void removeMonitor(){
		StateMachine.getInstance().removeMonitorOfFriendShipModification(friendShipModifyHandler);
		StateMachine.getInstance().removeMonitorOfCustomGroupStatus(customGroupModifyHandler);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause, so notifications reach the handlers only while the fragment is
		// resumed.
		addMonitor();
	}

	@Override
	public void onPause() {
		super.onPause();
		removeMonitor();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			removeMonitor();
		} else {
			// Calls updateNotification before re-adding the monitors whenever the fragment becomes
			// visible again.
			StateMachine.getInstance().updateNotification(null);
			addMonitor();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Every later use of mActivity depends on this cast; a host that is not an Activity throws
		// ClassCastException here.
		mActivity = (Activity) context;
	}

	public void loadData() {
		// Skips the call while a group-list load is still pending, so a burst of notifications
		// starts only one load.
		if (loadingData) return;
		loadingData = true;
		familyAdapt = null;
		getCircleData();

	}
	/**
	 * Sends all three requests at once with the same credentials; the handler does not depend on
	 * the order of the replies, because each list goes to its own adapter setter.
	 */
	public void getCircleData() {
		/** 请求分组信息 **/
		final String UserGuid = AppConfig.getInstance(mActivity).getUserGUID();
		final String UsePassword = AppConfig.getInstance(mActivity).getUserLoginPassword();
		CustomGroupSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {

			@Override
			public BaseResult run() {
				return UMSInteractive.getInstance().getCustomGroupList(UserGuid, "1",
						false, UsePassword);
			}
		},

				ASYNC_INVOKE_TYPE_CUSTOM_GROUP, asyncGroupInvokeHandler);

		/** 申请处理列表 **/
		CustomGroupRequest = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {

			@Override
			public BaseResult run() {
				return UMSInteractive.getInstance().getRequestedCustomGroupList(UserGuid, "1", UsePassword);
			}
		}, ASYNC_INVOKE_TYPE_CUSTOM_GROUP_REQUEST, asyncGroupInvokeHandler);
		/** 邀请处理列表 **/
		CustomGroupInvite = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {

			@Override
			public BaseResult run() {
				return UMSInteractive.getInstance().getInvitedCustomGroupList(UserGuid, "1", UsePassword);
			}
		}, ASYNC_INVOKE_TYPE_CUSTOM_GROUP_INVITE, asyncGroupInvokeHandler);
	}

	/**
	 * Filled from the scanned JSON in onActivityResult; the dialog callbacks read guid and name
	 * when the user confirms.
	 */
	private String type, groupType, guid, name;

	/** 扫描结果回调 **/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "");
		// Accepts only a request-code-1 launch that came back with result code 2 and carries a
		// "result" extra; any other result is ignored.
		if (requestCode == 1 && resultCode == 2 && data != null && data.getExtras().containsKey("result")) {
			String result = data.getExtras().getString("result");
			Log.d(TAG, "barcode=" + result);
			JsonManager schemes = new JsonManager(result);
			type = schemes.getJsonStr("type");
			groupType = schemes.getJsonStr("groupType");
			guid = schemes.getJsonStr("GUID");
			name = schemes.getJsonStr("name");

			// "account" leads to the friend dialog, "customGroup" to the group dialog, and any
			// other type shows the invalid-code toast.
			if (type.equals("account")) {
				showMultiDiaUser();
			} else if (type.equals("customGroup")) {
				showMultiDiaGroup();
			} else {
				Toast.makeText(mActivity, "无效的二维码", Toast.LENGTH_SHORT).show();
			}
			Log.d(TAG, "result=" + result);
		}

	}


	/**
	 * 个人示例
	 */
	private void showMultiDiaUser() {

		// Confirming sends addFriend with the current user's GUID and password and the scanned
		// guid; the returned serial goes into requestJoinUser so the handler can match the reply.
		// "Back" only logs.
		new AlertDialog.Builder(mActivity).setTitle("温馨提示").setIcon(R.drawable.me)
				.setMessage("你确认申请“" + name + "”加好友吗！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestJoinUser = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
							@Override
							public BaseResult run() {
								return UMSInteractive.getInstance().addFriend(AppConfig.getInstance(mActivity).getUserGUID(), guid,
										AppConfig.getInstance(mActivity).getUserLoginPassword());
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

	/**
	 * 群示例
	 */
	private void showMultiDiaGroup() {
		new AlertDialog.Builder(mActivity).setTitle("温馨提示").setIcon(R.drawable.me)
				.setMessage("你确认申请加入“" + name + "”组吗！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Stores the serial so that only the reply to the latest group-join
						// request is toasted.
						requestJoinGroup = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
							@Override
							public BaseResult run() {

								return UMSInteractive.getInstance().requestJoinCustomGroup(
										AppConfig.getInstance(mActivity).getUserGUID(), guid,
										AppConfig.getInstance(mActivity).getUserLoginPassword(), 1);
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

	private void requestDynamicPermission() {
		// Runtime permission checks apply only from API 23; older versions grant permissions at
		// install time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				boolean need = false;
				// For example, if CAMERA is granted but READ_CONTACTS is not, need becomes true
				// and all four permissions are requested together.
				for (int index = 0; index < mDynamicPermissions.length; index++){
					int permissionCheck = mActivity.checkSelfPermission(mDynamicPermissions[index]);
					if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
						need = true;
						Log.d(TAG, "requestPermissions " + mDynamicPermissions[index]);
					} else {
						Log.d(TAG, mDynamicPermissions[index] + " has granted");
					}
				}

				if (need){
					// Uses request code 1, not 161, so the result is only logged and opens no
					// screen.
					FimalyCallFragment.this.requestPermissions(mDynamicPermissions, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Links the add-friend click to the branch in onRequestPermissionsResult that opens
	 * AddFamilyFriend.
	 */
	private final int ADDRESS_PERMISSION_REQUEST_CODE = 161;
	final private String[] mDynamicPermissions = new String[]{
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.VIBRATE,
			Manifest.permission.READ_CONTACTS};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean granted = true;
		// granted becomes false if any entry was denied; with empty arrays it stays true.
		for (int index = 0; index < permissions.length; index ++) {
			if (grantResults[index] != PackageManager.PERMISSION_GRANTED){
				granted = false;
				Log.e(TAG, "onRequestPermissionsResult permissions[" + index + "] = " + permissions[index] + " granted failed!!!");
			} else {
				Log.d(TAG, "onRequestPermissionsResult permissions[" + index + "] = " + permissions[index] + " granted.");
			}

		}

		if (requestCode == ADDRESS_PERMISSION_REQUEST_CODE) {
			if (granted) {
				Intent listAddfriend = new Intent(mActivity, AddFamilyFriend.class);
				startActivity(listAddfriend);
			} else {
				// Shown when code 161 was denied; the add-friend screen then does not open.
				Toast.makeText(mActivity, "请打开通讯录权限", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Starts at -1 so the first notification triggers a load. For example, time 1000 differs from
	 * -1 and reloads, and a repeated 1000 is ignored.
	 */
	private long lastFriendShipModifyTime = -1;
	private Handler friendShipModifyHandler = new Handler(){
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			long time = data.getLong("data");
			ELog.i(TAG, "friendShipModifyHandler " + lastFriendShipModifyTime + " " + time);

			// Reloads only when the modification time changes, so repeated notifications with the
			// same time do nothing.
			if (lastFriendShipModifyTime != time){
				lastFriendShipModifyTime = time;
				loadData();
			}
		}
	};

	private ArrayList<GetNotificationResult.CustomGroupModification> lastCustomGroupModification = null;
	private Handler customGroupModifyHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			ArrayList<GetNotificationResult.CustomGroupModification> customGroupModification = data.getParcelableArrayList("data");
			// Keeps only info-type modifications, so other group changes never trigger a reload.
			ArrayList<GetNotificationResult.CustomGroupModification> newCustomGroupModification = filterCustomGroupInfoModification(customGroupModification);
			// Compares the filtered set with the previous one through StateMachine and reloads
			// only when they differ; the new set is kept for the next comparison.
			if (!StateMachine.getInstance().isCustomGroupModificationEqual(newCustomGroupModification,lastCustomGroupModification)){
				ELog.i(TAG, "custom group modified");
				lastCustomGroupModification = newCustomGroupModification;
				loadData();
			}
		}

	};

	/**
	 * Returns null for null input and a new list otherwise, which is empty when no entry has the
	 * field "customGroupModificationInfo".
	 */
	private ArrayList<GetNotificationResult.CustomGroupModification> filterCustomGroupInfoModification(ArrayList<GetNotificationResult.CustomGroupModification> customGroupModification){
		if (customGroupModification == null){
			return null;
		}

		ArrayList<GetNotificationResult.CustomGroupModification> ret = new ArrayList<>();
		for (GetNotificationResult.CustomGroupModification cgm : customGroupModification){
			if (cgm.getModifiedField().equals("customGroupModificationInfo")){
				ret.add(cgm);
			}
		}

		return ret;
	}

}
