/*
 * Hosts one family group's screen, opened with the "groupGUID" and "groupName" extras, as three
 * tabs whose fragments share the R.id.content container. setChoiceItem switches tabs by hiding
 * every fragment created so far and adding or showing the chosen one, and it shows the upload
 * button only on the photo tab and the scan icon only on the circle tab. A scanned QR code of type
 * "account" invites that account into the group. The reply comes back on asyncGroupInvokeHandler
 * and is matched by invokeType and serial. While the activity is resumed, StateMachine sends
 * group-change notices that reload the group name into the title.
 */
package com.norrebex.cloudvideo.common.activity.info;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * Serves as the single click listener for the back image, the three tab layouts and both title-bar
 * controls, all registered in initCreateView.
 */
public class MyFamilyMembActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "MyFamilyMembActivity";
    private TextView txt_name_show;
    private ImageView iv_btn_title;
    private Button btnTitle;
    /**
     * Serial returned by the latest invite call. The handler drops invite replies with any other
     * serial, so only the newest invite's outcome is toasted.
     */
    private int inviteMemberSerial;
    private ImageView family_happy_back_img;
    private FragmentManager fragmentManager;
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;
    private RelativeLayout firstLayout;
    private RelativeLayout secondLayout;
    private RelativeLayout thirdLayout;
    private FamilyCallFragment mFamilyCallFragment;
    private MyFamilyCircleFragment mMyFamilyCircleFragment;
    private FamilyPhotoFragment mFamilyPhotoFragment;

    /**
     * Text colour for unselected tabs, paired with the white background. clearChoice applies both
     * to all three tabs.
     */
    private int gray = 0xff7597b3;
    private int white = Color.WHITE;
    private String groupGUID;

    /**
     * Request code for the scanner. onActivityResult parses QR data only when this code returns
     * together with resultCode 2.
     */
    private final int ADD_TO_CIRCLE = 0xf001;

    /**
     * Passed to requestPermissions. onRequestPermissionsResult does not compare it with the code
     * it receives.
     */
    private int CAMERA_PERMISSION_REQUEST_CODE = 0x00a6;
    /**
     * The scan action asks PermissionUtil whether this list still needs requesting before it opens
     * the scanner.
     */
    private final String[] mDynamicPermissions = {
            Manifest.permission.CAMERA,
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_family_members);
        // Must run before setChoiceItem, which uses the views and fragmentManager assigned there.
        initCreateView();
        // Opens on the call tab.
        setChoiceItem(0);

    }

    /**
     * Keeps fragments the FragmentManager re-attaches, for example after the activity is
     * recreated. setChoiceItem then shows those instances instead of adding a second copy to
     * R.id.content.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        //在这里获取到所使用的Fragment，通过Fragment我们可以获取内部控件或数据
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

    /**
     * Serial of the latest group-info reload. Replies with an older serial are ignored, so only
     * the newest reload can change the title.
     */
    private int getCustomGroupInfoSerial = -1;

    @SuppressLint("HandlerLeak")
    private Handler asyncGroupInvokeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String invokeType = data.getString("invokeType");
            int serial = data.getInt("serial");
            BaseResult result = data.getParcelable("result");
            switch (invokeType) {

                case ASYNC_INVOKE_TYPE_GET_CUSTOM_GROUP_INFO:
                    if (serial == getCustomGroupInfoSerial) {
                        if (result instanceof GetCustomGroupInfoResult) {
                            GetCustomGroupInfoResult res = (GetCustomGroupInfoResult) result;
                            // Only a successful reply that carries a group replaces the title.
                            // Otherwise the title keeps the name it already shows, which is first
                            // the "groupName" extra.
                            if (res != null && res.getResult() == BaseResult.SUCCESS && res.getGroup() != null) {
                                txt_name_show.setText(res.getGroup().getGroupName());
                            }
                        }
                    }
                    break;
                case ASYNC_INVOKE_TYPE_INVITE_MEMBER:
                    if (serial == inviteMemberSerial) {
                        if (result instanceof CustomGroupInviteMemberResult) {
                            CustomGroupInviteMemberResult r = (CustomGroupInviteMemberResult) result;
                            if (r != null) {
                                Log.d("ASYNUOLOAD", "getResult=" + r.getResult());
                                // Success shows a short confirmation. Every other result code
                                // shows a failure toast that includes the server's error message.
                                switch (r.getResult()) {
                                    case BaseResult.SUCCESS:
                                        Toast.makeText(MyFamilyMembActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        Toast.makeText(MyFamilyMembActivity.this, "邀请失败:" + r.getErrorMessage(), Toast.LENGTH_SHORT).show();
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
    /**
     * Tags sent with each invoke and echoed back in the message, so the handler can tell the two
     * reply kinds apart.
     */
    private static final String ASYNC_INVOKE_TYPE_GET_CUSTOM_GROUP_INFO = "getCustomGroupInfo";
    private static final String ASYNC_INVOKE_TYPE_INVITE_MEMBER = "newGroup";

    private void initCreateView() {
        txt_name_show = (TextView) this.findViewById(R.id.tv_title);
        btnTitle = (Button) this.findViewById(R.id.btn_title);
        iv_btn_title = (ImageView) this.findViewById(R.id.iv_btn_title);
        iv_btn_title.setOnClickListener(this);
        // Both title controls start hidden. setChoiceItem then makes at most one of them visible,
        // depending on the tab.
        iv_btn_title.setVisibility(View.GONE);
        btnTitle.setText("上传");
        btnTitle.setVisibility(View.GONE);
        btnTitle.setOnClickListener(this);
        Bundle oldBundle = this.getIntent().getExtras();
        // groupGUID identifies the group for the invite, the info reload and the status monitor
        // registered in onResume.
        groupGUID = oldBundle.getString("groupGUID");
        String groupName = oldBundle.getString("groupName");
        txt_name_show.setText(groupName);
        // Support fragment manager. setChoiceItem runs every tab switch as one transaction on it.
        fragmentManager = getSupportFragmentManager();
        firstImage = (ImageView) findViewById(R.id.first_image);
        secondImage = (ImageView) findViewById(R.id.second_image);
        thirdImage = (ImageView) findViewById(R.id.third_image);
        firstText = (TextView) findViewById(R.id.first_text);
        secondText = (TextView) findViewById(R.id.second_text);
        thirdText = (TextView) findViewById(R.id.third_text);
        firstLayout = (RelativeLayout) this.findViewById(R.id.first_layout);
        secondLayout = (RelativeLayout) this.findViewById(R.id.second_layout);
        thirdLayout = (RelativeLayout) this.findViewById(R.id.third_layout);
        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        family_happy_back_img = (ImageView) this.findViewById(R.id.iv_back);
        family_happy_back_img.setOnClickListener(this);
        ELog.i(TAG,"enter group "+groupGUID);
    }

    /**
     * Resets all three tabs to unselected icons and colours. setChoiceItem calls it first and then
     * highlights only the chosen tab.
     */
    private void clearChoice() {
        firstText.setTextColor(gray);
        firstLayout.setBackgroundColor(white);
        secondText.setTextColor(gray);
        secondLayout.setBackgroundColor(white);
        thirdText.setTextColor(gray);
        thirdLayout.setBackgroundColor(white);
        firstImage.setImageResource(R.drawable.family_bycall);
        secondImage.setImageResource(R.drawable.family_photo);
        thirdImage.setImageResource(R.drawable.my_family_circle);
    }

    /**
     * Only fragments that exist, whether created here or re-attached, can be hidden. Tabs never
     * opened have a null reference and are skipped.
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

    /**
     * Switches to tab index. For example, index 1 clears every tab, hides every existing fragment,
     * and reddens the photo tab. It adds FamilyPhotoFragment on the first visit and shows it
     * afterwards, then reveals the upload button and hides the scan icon. An index other than 0 to
     * 2 only clears and hides.
     */
    private void setChoiceItem(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        clearChoice();
        hideFragments(transaction);
        switch (index) {
            case 0:
                firstImage.setImageResource(R.drawable.family_bycall_red);
                firstText.setTextColor(getResources().getColor(R.color.qinQingItem));
                // Adding only once, then showing, keeps each fragment's state across tab switches
                // instead of stacking new copies in R.id.content.
                if (mFamilyCallFragment == null) {
                    mFamilyCallFragment = new FamilyCallFragment();
                    transaction.add(R.id.content, mFamilyCallFragment);
                } else {
                    transaction.show(mFamilyCallFragment);
                }
                iv_btn_title.setVisibility(View.GONE);
                btnTitle.setVisibility(View.GONE);
                break;
            case 1:
                secondImage.setImageResource(R.drawable.family_photo_red);
                secondText.setTextColor(getResources().getColor(R.color.qinQingItem));
                if (mFamilyPhotoFragment == null) {
                    mFamilyPhotoFragment = new FamilyPhotoFragment();
                    transaction.add(R.id.content, mFamilyPhotoFragment);
                } else {
                    transaction.show(mFamilyPhotoFragment);
                }
                iv_btn_title.setVisibility(View.GONE);
                btnTitle.setVisibility(View.VISIBLE);
                break;
            case 2:
                thirdImage.setImageResource(R.drawable.my_family_circle_red);
                thirdText.setTextColor(getResources().getColor(R.color.qinQingItem));
                if (mMyFamilyCircleFragment == null) {
                    mMyFamilyCircleFragment = new MyFamilyCircleFragment();
                    transaction.add(R.id.content, mMyFamilyCircleFragment);
                } else {
                    transaction.show(mMyFamilyCircleFragment);
                }
                btnTitle.setVisibility(View.GONE);
                iv_btn_title.setVisibility(View.VISIBLE);
                break;
        }
        // One commit applies the hides and the show together.
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.first_layout:
                setChoiceItem(0);
                break;
            case R.id.second_layout:
                setChoiceItem(1);
                break;
            case R.id.third_layout:
                setChoiceItem(2);
                break;
            case R.id.btn_title:
                //上传
                Intent intent_upload = new Intent(MyFamilyMembActivity.this, UploadPhotoActivity.class);
                startActivityForResult(intent_upload, 1);
                break;
            case R.id.iv_btn_title:
                //扫描
                boolean needRequest = PermissionUtil.getInstance().getRequestPermissions(mDynamicPermissions, this);
                // When the camera permission is still missing, the scanner opens only from
                // onRequestPermissionsResult after every permission is granted.
                if (needRequest) {
                    ActivityCompat.requestPermissions(this, mDynamicPermissions, CAMERA_PERMISSION_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(MyFamilyMembActivity.this, ScanersActivity.class);
                    startActivityForResult(intent, ADD_TO_CIRCLE);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts true, so an empty result array, for example an interrupted request, also counts
        // as fully granted and opens the scanner.
        boolean bAllGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            // Any other entry is PERMISSION_DENIED (-1).
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "onRequestPermissionsResult permissions[" + i + "] = " + permissions[i] + " granted failed!!!");
                bAllGranted = false;
            } else {
                Log.d(TAG, "onRequestPermissionsResult permissions[" + i + "] = " + permissions[i] + " granted.");
            }
        }

        // Any grant result that is entirely granted launches the scanner with ADD_TO_CIRCLE, as
        // the direct path in onClick does.
        if (bAllGranted) {
            Intent intent = new Intent(MyFamilyMembActivity.this, ScanersActivity.class);
            startActivityForResult(intent, ADD_TO_CIRCLE);
        } else {
            Toast.makeText(MainApp.getContext(), "没有获取到权限，重新请求，或者关闭app", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner reports a decoded code with resultCode 2 and puts the text in the "result"
        // extra.
        if (resultCode == 2 && requestCode == ADD_TO_CIRCLE) {
            String jsonData = data.getStringExtra("result");
            Log.i(TAG, "result jsonData=" + jsonData);
            if (jsonData == null) {
                BuildUtils.setToast(this, "无效的二维码");
                return;
            }
            try {
                // getString throws JSONException for bad JSON or a missing key. The catch below
                // turns that into the same invalid-code toast.
                JSONObject jsonObject = new JSONObject(jsonData);
                String type = jsonObject.getString("type");
                String guid = jsonObject.getString("GUID");
                if (!jsonObject.has("type")) {
                    BuildUtils.setToast(this, "无效的二维码");
                    return;
                }
                if (!jsonObject.has("GUID")) {
                    BuildUtils.setToast(this, "无效的二维码");
                    return;
                }
                // Only codes of type "account" invite anyone. A code with type "account" and GUID
                // g invites g into groupGUID, and any other type shows the invalid-code toast.
                if (type.equals("account")) {
                    // Without a network, no invite is sent and nothing changes inventory-wise
                    // except a toast.
                    if (EvmUtils.isNetworkAvailables(MyFamilyMembActivity.this)) {
                        // The stored serial lets asyncGroupInvokeHandler recognise this invite's
                        // reply. The code block's BaseResult arrives there under
                        // ASYNC_INVOKE_TYPE_INVITE_MEMBER.
                        inviteMemberSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                            @Override
                            public BaseResult run() {
                                AppConfig config = AppConfig.getInstance(MyFamilyMembActivity.this);
                                // A one-element array, so each scan invites exactly the scanned
                                // account.
                                String[] items = new String[1];
                                items[0] = guid;
                                return UMSInteractive.getInstance().customGroupInviteMember(
                                        config.getUserGUID(), groupGUID, null, items, config.getUserLoginPassword());
                            }
                        }, ASYNC_INVOKE_TYPE_INVITE_MEMBER, asyncGroupInvokeHandler);

                    } else {
                        Toast.makeText(MyFamilyMembActivity.this, "网络连接错误，请检查网络连接", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ELog.i(TAG, "type=" + type);
                    BuildUtils.setToast(this, "无效的二维码");
                }
            } catch (Exception e) {
                e.printStackTrace();
                BuildUtils.setToast(this, "无效的二维码");
            }
        }
        // Checked for every returning request, so any result with resultCode 0 refreshes the photo
        // fragment, provided that fragment has been created.
        if (resultCode == 0 && mFamilyPhotoFragment != null) {
            mFamilyPhotoFragment.updateRefresh();
        }
    }

    /**
     * Fetches the group through CachedData with the current user's GUID and login password. The
     * reply reaches asyncGroupInvokeHandler, which puts the group name in the title if the serial
     * is still the newest.
     */
    private void reloadGroupInfo() {
        getCustomGroupInfoSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CachedData.getInstance().getCachedCustomGroupInfo(AppConfig.getInstance(
                        MyFamilyMembActivity.this).getUserGUID(), groupGUID, false, AppConfig.getInstance(MyFamilyMembActivity.this)
                        .getUserLoginPassword(), true);
            }
        }, ASYNC_INVOKE_TYPE_GET_CUSTOM_GROUP_INFO, asyncGroupInvokeHandler);
    }

    /**
     * Last group modification acted on. A notice equal to it does not reload again, and because it
     * is never cleared it also survives pause and resume.
     */
    GetNotificationResult.CustomGroupModification lastCustomGroupModification = null;

    @SuppressLint("HandlerLeak")
    private Handler customGroupModifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            ArrayList<GetNotificationResult.CustomGroupModification> items = data.getParcelableArrayList("data");
            if (items != null) {
                for (GetNotificationResult.CustomGroupModification detail : items) {
                    if (detail.getModifiedField().equals("customGroupModificationInfo")) {
                        if (lastCustomGroupModification == null || !lastCustomGroupModification.equals(detail)) {
                            ELog.i(TAG, "custom group modified");
                            lastCustomGroupModification = detail;
                            reloadGroupInfo();
                            break;
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters on every pause, so group notices reach customGroupModifyHandler only while
        // the activity is in the foreground.
        StateMachine.getInstance().removeMonitorOfCustomGroupStatus(customGroupModifyHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on each resume with this group's GUID, pairing with the removal in
        // onPause.
        StateMachine.getInstance().addMonitorOfCustomGroupStatus("1", groupGUID, customGroupModifyHandler, 0, false);
    }
}
