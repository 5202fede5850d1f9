/*
 * Shows one custom group, identified by the "groupGUID" extra, with three tabs: a call page, a
 * photo page and a circle page. Each tab is a lazily created fragment swapped in by setChioceItem.
 * The circle tab's right icon opens a QR scanner, after a camera permission request if one is
 * needed. A scanned account code is sent to the server as an invitation to this group through a
 * background call on AsyncInvokeAdapter. While resumed, the activity listens to StateMachine for
 * group changes and reloads the group name. Both async replies return through
 * asyncGroupInvokeHandler, matched by type and serial number.
 */
package com.norrebex.cloudvideo.common.sc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseFragmentActivity;
import com.norrebex.cloudvideo.common.activity.info.UploadPhotoActivity;
import com.norrebex.cloudvideo.common.activity.utils.ScanersActivity;
import com.norrebex.cloudvideo.common.fragment.info.FamilyCallFragment;
import com.norrebex.cloudvideo.common.fragment.info.FamilyPhotoFragment;
import com.norrebex.cloudvideo.common.fragment.info.MyFamilyCircleFragment;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.core.CachedData;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.GetNotificationResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.CustomGroupInviteMemberResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetCustomGroupInfoResult;
import com.norrebex.cloudvideo.util.BuildUtils;
import com.norrebex.cloudvideo.util.PermissionUtil;
import com.norrebex.util.ELog;
import com.norrebex.util.EvmUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 群组详情界面，包括家庭通话,家庭相册,我的圈子;
 */

public class SCMyFamilyMembActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Invoke type tag for the group info reload; asyncGroupInvokeHandler switches on it to route
     * the reply.
     */
    private final static String ASYNC_INVOKE_TYPE_GET_CUSTOM_GROUP_INFO = "getCustomGroupInfo";

    private final static String TAG = "MyFamilyMembActivity";
    /**
     * Invoke type tag for the member invitation sent after a scan; its value "newGroup" only
     * routes the reply in asyncGroupInvokeHandler.
     */
    private final static String ASYNC_INVOKE_TYPE_UOLOAD = "newGroup";
    private FragmentManager fragmentManager;
    private RelativeLayout firstLayout, secondLayout, thirdLayout;
    private ImageView firstImage, secondImage, thirdImage;
    private TextView firstText, secondText, thirdText;
    /**
     * Serial returned by AsyncInvokeAdapter.invoke for the latest invitation; replies carrying any
     * other serial are ignored.
     */
    private int cretCustomGroup;
    /**
     * Group GUID from the launching Intent: the target of invitations, the key for group info
     * reloads, and the group that StateMachine monitors.
     */
    private String GrpGUID;
    /**
     * Tab fragments, created on first selection or recovered in onAttachFragment; null means that
     * tab has not been added yet.
     */
    private FamilyCallFragment mFamilyCallFragment;
    private FamilyPhotoFragment mFamilyPhotoFragment;
    private MyFamilyCircleFragment mMyFamilyCircleFragment;
    private Button btnTitle;
    private ImageView family_happy_back_img, iv_btn_title;

    private TextView txt_name_show;

    private int gray = 0xff7597b3;
    /**
     * Background color given to every tab by clearChioce.
     */
    private int whirt = Color.WHITE;
    private ImageView iv_btn_right;
    /**
     * Request code for the scanner activity; onActivityResult parses scan results only under this
     * code.
     */
    private final int ADD_TO_CIRCLE = 0xf001;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not check it.
     */
    private int CAMERA_PERMISSION_REQUEST_CODE = 0xa6;
    /**
     * Only the camera permission is requested, for the QR scanner.
     */
    private final String[] mDynamicPermissions = {Manifest.permission.CAMERA};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sc_activity_my_familly_members);
        initCreateView();
        // Tab 0, the call page, is shown on start.
        setChioceItem(0);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // When the fragment manager recreates fragments after a restart, this restores the
        // references, so setChioceItem shows the restored fragments instead of adding second
        // copies; the null check keeps the first instance seen.
        if (mFamilyCallFragment == null && fragment instanceof FamilyCallFragment) {
            mFamilyCallFragment = (FamilyCallFragment) fragment;
        }

        if (mFamilyPhotoFragment == null && fragment instanceof FamilyPhotoFragment) {
            mFamilyPhotoFragment = (FamilyPhotoFragment) fragment;
        }

        if (mMyFamilyCircleFragment == null && fragment instanceof MyFamilyCircleFragment) {
            mMyFamilyCircleFragment = (MyFamilyCircleFragment) fragment;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so group change notifications reach
        // customGroupModifyHandler only while the activity is in the foreground.
        StateMachine.getInstance().removeMonitorOfCustomGroupStatus(customGroupModifyHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GrpGUID is already set by initCreateView in onCreate, which runs before onResume.
        StateMachine.getInstance().addMonitorOfCustomGroupStatus("1", GrpGUID, customGroupModifyHandler, 0, false);
    }

    private void initCreateView() {

        txt_name_show = (TextView) findViewById(R.id.tv_title);
        btnTitle = (Button) findViewById(R.id.btn_title);
        iv_btn_title = (ImageView) findViewById(R.id.iv_btn_title);
        iv_btn_right = (ImageView) findViewById(R.id.iv_btn_right);
        iv_btn_right.setOnClickListener(this);
        iv_btn_right.setVisibility(View.GONE);
        btnTitle.setText("上传");
        btnTitle.setVisibility(View.GONE);
        btnTitle.setOnClickListener(this);
        // getExtras returns null when the Intent carries no extras, so this screen must be started
        // with "groupGUID" and "groupName".
        Bundle bundle = getIntent().getExtras();
        String name_show = null;
        GrpGUID = bundle.getString("groupGUID");
        name_show = bundle.getString("groupName");
        txt_name_show.setText(name_show);

        fragmentManager = getSupportFragmentManager();
        firstImage = (ImageView) findViewById(R.id.first_image);
        secondImage = (ImageView) findViewById(R.id.second_image);
        thirdImage = (ImageView) findViewById(R.id.third_image);
        firstText = (TextView) findViewById(R.id.first_text);
        secondText = (TextView) findViewById(R.id.second_text);
        thirdText = (TextView) findViewById(R.id.third_text);
        firstLayout = (RelativeLayout) findViewById(R.id.first_layout);
        secondLayout = (RelativeLayout) findViewById(R.id.second_layout);
        thirdLayout = (RelativeLayout) findViewById(R.id.third_layout);
        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        family_happy_back_img = (ImageView) findViewById(R.id.iv_back);
        family_happy_back_img.setOnClickListener(this);
        ELog.i(TAG, "enter group " + GrpGUID);
    }


    /**
     * Resets all three tabs to the unselected look (shared text color, white background, normal
     * icon) so setChioceItem can then highlight exactly one.
     */
    private void clearChioce() {
        //还原文字颜色
        firstText.setTextColor(getResources().getColor(R.color.c6d6c6f));
        firstLayout.setBackgroundColor(whirt);
        secondText.setTextColor(getResources().getColor(R.color.c6d6c6f));
        secondLayout.setBackgroundColor(whirt);
        thirdText.setTextColor(getResources().getColor(R.color.c6d6c6f));
        thirdLayout.setBackgroundColor(whirt);

        //还原为相应初始图片
        firstImage.setImageResource(R.drawable.family_bycall);
        secondImage.setImageResource(R.drawable.family_photo);
        thirdImage.setImageResource(R.drawable.my_family_circle);
    }

    /**
     * Hides only fragments already created; a null field means that tab was never added.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mFamilyCallFragment != null) {
            transaction.hide(mFamilyCallFragment);
        }

        if (mFamilyPhotoFragment != null) {
            transaction.hide(mFamilyPhotoFragment);
        }

        if (mMyFamilyCircleFragment != null) {
            transaction.hide(mMyFamilyCircleFragment);
        }
    }

    @SuppressLint("CommitTransaction")
    private void setChioceItem(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        clearChioce();
        // 隐藏所有fragment
        hideFragments(transaction);
        switch (index) {
            case 0:
                firstImage.setImageResource(R.drawable.sc_family_bycall_red);
                firstText.setTextColor(getResources().getColor(R.color.color_12bd00));
                if (mFamilyCallFragment == null) {
                    mFamilyCallFragment = new FamilyCallFragment();
                    // Fragments are added once and kept, so switching tabs only hides and shows
                    // them and each keeps its state.
                    transaction.add(R.id.content, mFamilyCallFragment);
                } else {
                    transaction.show(mFamilyCallFragment);
                }
                iv_btn_right.setVisibility(View.GONE);
                btnTitle.setVisibility(View.GONE);
                break;
            case 1:
                secondImage.setImageResource(R.drawable.sc_family_photo_red);
                secondText.setTextColor(getResources().getColor(R.color.color_12bd00));

                if (mFamilyPhotoFragment == null) {
                    mFamilyPhotoFragment = new FamilyPhotoFragment();
                    transaction.add(R.id.content, mFamilyPhotoFragment);
                } else {
                    transaction.show(mFamilyPhotoFragment);
                }
                iv_btn_right.setVisibility(View.GONE);
                btnTitle.setVisibility(View.VISIBLE);
                break;
            case 2:
                thirdImage.setImageResource(R.drawable.sc_my_family_circle_red);
                thirdText.setTextColor(getResources().getColor(R.color.color_12bd00));
                if (mMyFamilyCircleFragment == null) {
                    mMyFamilyCircleFragment = new MyFamilyCircleFragment();
                    transaction.add(R.id.content, mMyFamilyCircleFragment);
                } else {
                    transaction.show(mMyFamilyCircleFragment);
                }
                btnTitle.setVisibility(View.GONE);
                iv_btn_right.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        transaction.commit();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.first_layout:
                setChioceItem(0);
                break;
            case R.id.second_layout:
                setChioceItem(1);
                break;
            case R.id.third_layout:
                setChioceItem(2);
                break;
            case R.id.btn_title:
                Intent intent = new Intent(this, UploadPhotoActivity.class);
                // Request code 1 is not matched in onActivityResult; returning from the upload
                // screen matters only through the RESULT_CANCELED refresh there.
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_btn_right:
                //判断相机权限是否需要申请
                if (PermissionUtil.getInstance().getRequestPermissions(mDynamicPermissions, this)) {
                    //申请权限
                    ActivityCompat.requestPermissions(SCMyFamilyMembActivity.this, mDynamicPermissions, CAMERA_PERMISSION_REQUEST_CODE);
                } else {
                    // When the permission is already held, the scanner opens directly; otherwise
                    // it opens from onRequestPermissionsResult.
                    startActivityForResult(new Intent(SCMyFamilyMembActivity.this, ScanersActivity.class), ADD_TO_CIRCLE);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts true and is cleared by any denied entry; with empty arrays the loop does not run
        // and the scanner still opens.
        boolean isAllGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "onRequestPermissionsResult permissions[" + i + "] = " + permissions[i] + " granted failed!!!");
                isAllGranted = false;
            } else {
                Log.d(TAG, "onRequestPermissionsResult permissions[" + i + "] = " + permissions[i] + " granted.");
            }
        }
        if (isAllGranted) {
            Intent intent = new Intent(this, ScanersActivity.class);
            startActivityForResult(intent, ADD_TO_CIRCLE);
// 申请权限成功
        } else {

            // On denial only a toast is shown; the user must tap the scan icon again to retry.
            Toast.makeText(MainApp.getContext(), "没有获取到权限，重新请求，或者关闭app", Toast.LENGTH_SHORT).show();
// 申请权限失败
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The scanner reports a decoded code with result code 2 and the text in the "result"
        // extra; other result codes from it are ignored here.
        if (resultCode == 2 && requestCode == ADD_TO_CIRCLE) {
            String jsonData = data.getStringExtra("result");
            Log.i(TAG, "result jsonData=" + jsonData);
            if (jsonData == null) {
                BuildUtils.setToast(SCMyFamilyMembActivity.this, "无效的二维码");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // getString throws when the key is missing, so a code without "type" or "GUID"
                    // lands in the catch below. For example, {"type":"account","GUID":"u1"}
                    // reaches the invitation, while {"type":"group","GUID":"g1"} is rejected at
                    // the type check.
                    final String type = jsonObject.getString("type");
                    final String guid = jsonObject.getString("GUID");
                    if (!jsonObject.has("type")) {
                        BuildUtils.setToast(SCMyFamilyMembActivity.this, "无效的二维码");
                        return;
                    }
                    if (!jsonObject.has("GUID")) {
                        BuildUtils.setToast(SCMyFamilyMembActivity.this, "无效的二维码");
                        return;
                    }
                    if (type.equals("account")) {
                        // Without a network the invitation is not sent and nothing is queued for
                        // later.
                        if (EvmUtils.isNetworkAvailables(SCMyFamilyMembActivity.this)) {
                            AsyncInvokeAdapter.CodeBlock cb = new AsyncInvokeAdapter.CodeBlock() {
                                @Override
                                public BaseResult run() {
                                    AppConfig config = AppConfig.getInstance(SCMyFamilyMembActivity.this);
                                    String[] userGUIDs = new String[]{guid};
                                    // The target group is the GrpGUID passed in the Intent, the
                                    // group this screen shows. Exactly one member is invited per
                                    // scan.
                                    return UMSInteractive.getInstance().customGroupInviteMember(config.getUserGUID(),
                                            GrpGUID, null, userGUIDs, config.getUserLoginPassword());
                                }
                            }; // cb end
                            // The returned serial is kept so asyncGroupInvokeHandler can discard
                            // replies from earlier invitations.
                            cretCustomGroup = AsyncInvokeAdapter.invoke(cb, ASYNC_INVOKE_TYPE_UOLOAD, asyncGroupInvokeHandler); // invoke end
                        } else {
                            Toast.makeText(SCMyFamilyMembActivity.this, "网络连接错误，请检查网络连接", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        ELog.i(TAG, "type=" + type);
                        BuildUtils.setToast(SCMyFamilyMembActivity.this, "无效的二维码");
                    }

                } catch (Exception e) {
                    // Any failure while handling the scan, including malformed JSON, ends in the
                    // same invalid-code toast.
                    e.printStackTrace();
                    BuildUtils.setToast(SCMyFamilyMembActivity.this, "无效的二维码");
                }
            }

        }

        // Runs for every request code, including the scanner.
        if (resultCode == RESULT_CANCELED && mFamilyPhotoFragment != null) {
            mFamilyPhotoFragment.updateRefresh();
        }
    }


    @SuppressLint("HandlerLeak")
    private Handler asyncGroupInvokeHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            Bundle msgBundle = m.getData();
            String invokeType = msgBundle.getString("invokeType");
            int serial = msgBundle.getInt("serial");
            BaseResult result = msgBundle.getParcelable("result");
            switch (invokeType) {
                case ASYNC_INVOKE_TYPE_GET_CUSTOM_GROUP_INFO:
                    // Only the newest reload updates the title; a failed result or a missing group
                    // leaves the current name.
                    if (serial == getCustomGroupInfoSerial) {
                        if (result instanceof GetCustomGroupInfoResult) {
                            GetCustomGroupInfoResult getCustomGroupInfoResult = (GetCustomGroupInfoResult) result;
                            if (getCustomGroupInfoResult != null) {
                                if (getCustomGroupInfoResult.getResult() == BaseResult.SUCCESS) {
                                    if (getCustomGroupInfoResult.getGroup() != null) {
                                        txt_name_show.setText(getCustomGroupInfoResult.getGroup().getGroupName());
                                    }
                                }
                            }
                        }
                    }

                    break;
                case ASYNC_INVOKE_TYPE_UOLOAD:
                    if (serial == cretCustomGroup) {
                        if (result instanceof CustomGroupInviteMemberResult) {
                            CustomGroupInviteMemberResult customGroupInviteMemberResult = (CustomGroupInviteMemberResult) result;
                            if (customGroupInviteMemberResult != null) {
                                Log.d("ASYNUOLOAD", "getResult=" + customGroupInviteMemberResult.getResult());
                                // Any result code other than SUCCESS shows the server's error
                                // message in the toast.
                                switch (customGroupInviteMemberResult.getResult()) {
                                    case BaseResult.SUCCESS:
                                        Toast.makeText(SCMyFamilyMembActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        Toast.makeText(SCMyFamilyMembActivity.this, "邀请失败:" + customGroupInviteMemberResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                        Log.d("ASYNUOLOAD", "default");
                                        break;
                                }
                            }
                        }
                        Log.d("WWW", "1111111111111111");
                    }
                    break;
            }

        }
    };

    private void reloadGroupInfo() {
        // The serial is stored so that only the reply to this latest reload changes the title.
        getCustomGroupInfoSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CachedData.getInstance().getCachedCustomGroupInfo(AppConfig.getInstance(SCMyFamilyMembActivity.this).getUserGUID(), GrpGUID,
                        false, AppConfig.getInstance(SCMyFamilyMembActivity.this).getUserLoginPassword(), true);
            }
        }, ASYNC_INVOKE_TYPE_GET_CUSTOM_GROUP_INFO, asyncGroupInvokeHandler);
    }

    /**
     * Serial of the latest group info reload, -1 before any reload is started.
     */
    private int getCustomGroupInfoSerial = -1;
    /**
     * Last modification acted on; a later notification equal to it does not trigger another
     * reload.
     */
    GetNotificationResult.CustomGroupModification lastCustomGroupModification = null;
    @SuppressLint("HandlerLeak")
    private Handler customGroupModifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Each message carries the StateMachine notification list under "data"; a message
            // without the list is ignored.
            ArrayList<GetNotificationResult.CustomGroupModification> list = bundle.getParcelableArrayList("data");
            if (list != null) {
                for (GetNotificationResult.CustomGroupModification modification : list) {
                    // Only entries whose modified field is "customGroupModificationInfo" count,
                    // and the loop stops at the first new one, so one message triggers at most one
                    // reload. For example, two new matching entries in one list cause a single
                    // reload and record only the first.
                    if (modification.getModifiedField().equals(
                            "customGroupModificationInfo"))
                        if (lastCustomGroupModification == null
                                || !lastCustomGroupModification.equals(modification)) {
                            ELog.i(TAG, "custom group modified");
                            lastCustomGroupModification = modification;
                            reloadGroupInfo();
                            break;
                        }
                }
            }
        }
    };
}
