/*
 * Loads the current user's binding when the page opens and again after a bind, a rename or an icon
 * change, then shows either the bound panel (ll_you) or the empty panel (ll_wu). Each request
 * stores the serial returned by AsyncInvokeAdapter.invoke in a Return* field. The handler matches
 * a reply by its invokeType and serial, so only the latest request of each kind updates the
 * screen. Results from the scanner, gallery, camera, crop and rename pages arrive in
 * onActivityResult, which chains the picture steps: gallery or camera, then crop, then upload.
 * Views are bound in initView before the first request, and the handler reads them when replies
 * arrive.
 */
package com.norrebex.cloudvideo.common.activity.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIItemListener;
import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.common.activity.monitor.SafetyActivity;
import com.norrebex.cloudvideo.common.activity.utils.ScanersActivity;
import com.norrebex.cloudvideo.common.bean.GetUmsBindedAccountResult;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.BindAccountResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.ChangeUserIconResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.SetReceiveBindedUserMessageResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UnbindAccountResult;
import com.norrebex.cloudvideo.util.PackageConfig;
import com.norrebex.cloudvideo.util.PathDealUtil;
import com.norrebex.util.JsonManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the account bound to the current user and lets the user bind one by scanning a code,
 * unbind it, change its icon and name, toggle offline messages and open the box's bound users
 * (SafetyActivity). Every server call goes through
 * AsyncInvokeAdapter and its reply comes back to AnsyUserMassageHander.
 */
public class AccountRelationActivity extends BaseActivity {
    //当前类中可能用到的数据
    /***设备--------------***/
    private TextView txt_stb_name;
    /**
     * Holds the bound box's GUID as displayed, and that text is reused as the id for
     * SafetyActivity, the rename page and the icon upload, so whatever it shows is what those
     * calls use.
     */
    private TextView tv_tsb_id;
    private TextView txtStbUserType;
    /**
     * The offline-message switch; its state after a click is sent as the wanted value, and the
     * handler flips it back unless the request succeeds.
     */
    private Switch mSwitch;
    private ImageView circleImageView;
    /**
     * ll_you is the bound panel and ll_wu the empty one; every place in this class that shows one
     * of them hides the other in the same step.
     */
    private LinearLayout ll_you;
    private RelativeLayout ll_wu;
    /**
     * Kept apart from the picture and rename codes 160 to 163 so onActivityResult can tell the
     * scanner result from the others.
     */
    private final int SCANERS_REQUEST_CODE = 136;

    /***请求id---------------***/
    private int ReturnSetUserInfo;
    /**
     * Each field keeps the serial of the newest request of its kind; a new invoke overwrites it,
     * so a reply to an older request of that kind no longer matches and is ignored.
     */
    private int ReturnGetUserInfo;
    private int ReturnUnUserInfo;
    private int ReturnReceive;
    private int ReturnUserpicture;

    /***拍照图片------------***/
    private static final int CODE_GALLERY_REQUEST = 160;
    private static final int CODE_CAMERA_REQUEST = 161;
    /**
     * Both the gallery and camera results start a crop under this code, and only the crop result
     * carries the picture to upload.
     */
    private static final int CODE_RESULT_REQUEST = 162; // 图片裁切标记
    private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";// 头像文件名称
    /**
     * Set from the gallery result and handed to the cropper.
     */
    private Uri oldUri;                                 //原来图片存储路径实体
    private Bitmap photo;                               //图片实体
    /**
     * Holds the JPEG bytes built in setImageToHeadView so the upload block can read them later.
     */
    private byte[] byteArray;
    private final int REVISE_USER_NAME_REQUEST_CODE = 163;
    //异步请求标识---------------------------*/
    private static final String ASYNC_INVOKE_TYPE_GET_USER_INFO = "setUserInfo";
    private static final String ASYNC_INVOKE_TYPE_SET_USER_INFO = "getUserInfo";
    private static final String ASYNC_INVOKE_TYPE_UN_USER_INFO = "unUserInfo";
    private static final String ASYNC_INVOKE_TYPE_RECEIVE_USER_INFO = "receiveUserInfo";
    private static final String ASYNC_INVOKE_TYPE_USER_PIVTURE = "returnUserPicture";
    //异步请求回调--------------------------------
    private Handler AnsyUserMassageHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each reply bundle carries the request tag under "invokeType", the request serial
            // under "serial" and the parsed reply under "result".
            Bundle bundle = msg.getData();
            String invokeType = bundle.getString("invokeType");
            final int serial = bundle.getInt("serial");
            BaseResult result = bundle.getParcelable("result");

            switch (invokeType) {
                case ASYNC_INVOKE_TYPE_GET_USER_INFO:
                    // A reply whose serial is not the latest get-binding serial is dropped here.
                    if (ReturnGetUserInfo == serial) {
                        if (result instanceof GetUmsBindedAccountResult) {
                            GetUmsBindedAccountResult getUmsBindedAccountResult = (GetUmsBindedAccountResult) result;
                            if (getUmsBindedAccountResult != null)
                                switch (getUmsBindedAccountResult.getResult()) {
                                    case BaseResult.SUCCESS:
                                        // The server reports no bound account, so the empty panel
                                        // is shown.
                                        if (!getUmsBindedAccountResult.isHasBindedAccount()) {
                                            ll_wu.setVisibility(View.VISIBLE);
                                            ll_you.setVisibility(View.GONE);
                                        } else {
                                            // Both the box user and the client list are needed to
                                            // fill the bound panel; if either is null the empty
                                            // panel is shown instead.
                                            if (getUmsBindedAccountResult.getSTBUserJson() != null && getUmsBindedAccountResult.getClientUserArray() != null) {
                                                txt_stb_name.setText(getUmsBindedAccountResult.getSTBUserJson().getName());
                                                tv_tsb_id.setText((getUmsBindedAccountResult.getSTBUserJson().getGUID()));
                                                // Glide shows the placeholder drawable until the box
                                                // user's image has loaded into the icon view.
                                                Glide.with(AccountRelationActivity.this).load(getUmsBindedAccountResult.getSTBUserJson().getImageUrl()).placeholder(R.drawable.video_view_background).into(circleImageView);
                                                // Only the first client entry drives the offline
                                                // switch and the main or sub label. An empty array
                                                // or a null entry leaves both as they are.
                                                GetUmsBindedAccountResult.ClientUserArrayBean clientUserArray = getUmsBindedAccountResult.getClientUserArray().isEmpty() ? null : getUmsBindedAccountResult.getClientUserArray().get(0);
                                                if (clientUserArray != null) {
                                                    // An offline flag of 1 checks the switch; any other
                                                    // value unchecks it.
                                                    mSwitch.setChecked(clientUserArray.getReceiveMessageWhenOffline() == 1);
                                                    ll_you.setVisibility(View.VISIBLE);
                                                    ll_wu.setVisibility(View.GONE);
                                                    // An isMainClient value of 1 labels the account as
                                                    // main; any other value labels it as sub.
                                                    txtStbUserType.setText(clientUserArray.getIsMainClient() == 1 ? "主账号" : "辅账号");

                                                }
                                            } else {
                                                ll_wu.setVisibility(View.VISIBLE);
                                                ll_you.setVisibility(View.GONE);
                                            }
                                        }
                                        break;
                                    // Only UNKNOWN_ERROR shows a message; any other result code
                                    // leaves the screen as it was.
                                    case BaseResult.UNKNOWN_ERROR:
                                        Toast.makeText(AccountRelationActivity.this, "未知错误，获取绑定信息失败", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                        }
                    }
                    break;
                case ASYNC_INVOKE_TYPE_SET_USER_INFO:
                    if (ReturnSetUserInfo == serial) {
                        if (result instanceof BindAccountResult) {
                            BindAccountResult bindAccountResult = (BindAccountResult) result;
                            if (bindAccountResult != null)
                                switch (bindAccountResult.getResult()) {
                                    case BaseResult.SUCCESS:
                                        Toast.makeText(AccountRelationActivity.this, "关联成功", Toast.LENGTH_SHORT).show();
                                        // Fetches the binding again so the bound panel shows the
                                        // newly linked account.
                                        getBindedAccount();
                                        break;
                                    case BaseResult.UNKNOWN_ERROR:
                                        Toast.makeText(AccountRelationActivity.this, "未知错误，关联失败", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                        }
                    }
                    break;
                case ASYNC_INVOKE_TYPE_UN_USER_INFO:
                    if (ReturnUnUserInfo == serial) {
                        if (result instanceof UnbindAccountResult) {
                            UnbindAccountResult unbindAccountResult = (UnbindAccountResult) result;
                            if (unbindAccountResult != null)
                                switch (unbindAccountResult.getResult()) {
                                    case BaseResult.SUCCESS:
                                        Toast.makeText(AccountRelationActivity.this, "解除成功", Toast.LENGTH_SHORT).show();
                                        // A successful unbind switches to the empty panel locally
                                        // without fetching the binding again.
                                        ll_wu.setVisibility(View.VISIBLE);
                                        ll_you.setVisibility(View.GONE);
                                        break;
                                    case BaseResult.UNKNOWN_ERROR:
                                        Toast.makeText(AccountRelationActivity.this, "未知错误，解除失败", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                        }
                    }
                    break;

                case ASYNC_INVOKE_TYPE_RECEIVE_USER_INFO:      //其他用户获取用户的信息
                    // The switch has already flipped when the request is sent, so the default is
                    // to flip it back. Example: the user turns it on and true is sent. A SUCCESS
                    // reply keeps it on. A failure, a stale serial or another result type sets it
                    // back off.
                    boolean isBol = !mSwitch.isChecked();
                    if (ReturnReceive == serial) {
                        if (result instanceof SetReceiveBindedUserMessageResult) {
                            SetReceiveBindedUserMessageResult setReceiveBindedUserMessageResult = (SetReceiveBindedUserMessageResult) result;
                            if (setReceiveBindedUserMessageResult != null)
                                switch (setReceiveBindedUserMessageResult.getResult()) {
                                    case BaseResult.SUCCESS:
                                        Toast.makeText(AccountRelationActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                                        isBol = mSwitch.isChecked();
                                        break;
                                    case BaseResult.UNKNOWN_ERROR:
                                        Toast.makeText(AccountRelationActivity.this, "未知错误,选择失败", Toast.LENGTH_SHORT).show();
                                        break;
                                    // This error reverts the switch without showing a message.
                                    case BaseResult.CS_INTERACTIVE_ERROR:
                                        break;
                                    case BaseResult.SERVER_RESPONSE_FORMAT_ERROR:
                                        Toast.makeText(AccountRelationActivity.this, "服务端返回数据格式错误,选择失败", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                        }
                    }
                    // Runs for every reply of this kind, whether or not its serial matched.
                    mSwitch.setChecked(isBol);
                    break;
                case ASYNC_INVOKE_TYPE_USER_PIVTURE:
                    if (ReturnUserpicture == serial) {
                        if (result instanceof ChangeUserIconResult) {
                            ChangeUserIconResult changeUserIconResult = (ChangeUserIconResult) result;
                            if (changeUserIconResult != null)
                                switch (changeUserIconResult.getResult()) {
                                    // Reloads the binding so the new icon URL is fetched and
                                    // shown; other result codes show nothing.
                                    case BaseResult.SUCCESS:
                                        Toast.makeText(AccountRelationActivity.this, "图片修改成功", Toast.LENGTH_SHORT).show();
                                        getBindedAccount();
                                        break;
                                }
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // With a translucent status bar the content draws underneath it, so a 50-pixel view is
        // added at the top of the decor view to fill that area.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup mContentView = (ViewGroup) window.getDecorView();
        View statusBarView = new View(window.getContext());
        int height = 50;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(params);
        mContentView.addView(statusBarView);
        // The same package check picks both the bar background and which layout is inflated; the
        // youeryuan package gets its own colour.
        if (new PackageConfig(MainApp.mPackageNanme).getPackageInVersion()) {
            if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.youeryuan")) {
                statusBarView.setBackground(getResources().getDrawable(R.color.youeryuanBg));
            } else {
                statusBarView.setBackground(getResources().getDrawable(R.drawable.sc_title_imag));
            }
            setContentView(R.layout.sc_activity_account_relation);
        } else {
            statusBarView.setBackground(getResources().getDrawable(R.drawable.title_image1));
            setContentView(R.layout.activity_account_relation);
        }
        // Views must be bound before the first request, since the handler writes to them when the
        // reply arrives.
        initView();
        getBindedAccount();
    }

    private void getBindedAccount() {
        ReturnGetUserInfo = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                // The account is identified by the GUID and login password stored in AppConfig;
                // they are read when the adapter runs the block, not when the request is queued.
                return UMSInteractive.getInstance().getBindedAccount(AppConfig.getInstance(AccountRelationActivity.this).getUserGUID(), AppConfig.getInstance(AccountRelationActivity.this).getUserLoginPassword());
            }
        }, ASYNC_INVOKE_TYPE_GET_USER_INFO, AnsyUserMassageHander);
    }

    /**
     * 初始化界面、数据的初始化
     */

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("账号关联");
        // In the youeryuan package the title bar and the add texts are recoloured.
        if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.youeryuan")) {
            findViewById(R.id.titleImagViewID).setBackgroundResource(R.color.youeryuanBg);
            findViewById(R.id.titleLLViewID).setBackgroundResource(R.color.youeryuanBg);
            ((TextView) findViewById(R.id.tv_add)).setTextColor(getResources().getColor(R.color.youeryuanBg));
            ((TextView) findViewById(R.id.tv_add_hint)).setTextColor(getResources().getColor(R.color.youeryuanBg));
        }


        circleImageView = (ImageView) findViewById(R.id.main_stb_picture);
        txtStbUserType = (TextView) findViewById(R.id.txt_stb_user_type);
        txt_stb_name = (TextView) findViewById(R.id.txt_stb_name);
        tv_tsb_id = (TextView) findViewById(R.id.tv_tsb_id);
        mSwitch = (Switch) findViewById(R.id.switch_);
        ll_you = (LinearLayout) findViewById(R.id.ll_you);
        ll_wu = (RelativeLayout) findViewById(R.id.ll_wu);


    }

    /**
     * 打开或者关闭储存其他用户获取当前用户信息 如果设备为主账户
     *
     * @param receive true :开启接收模式 其他辅账户会收到接收设备信息
     */
    private void setReceiveBindedUserMessage(final Boolean receive) {
        ReturnReceive = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                // The wanted state is sent as given, and the reply handler decides whether the
                // switch keeps it.
                return UMSInteractive.getInstance().setReceiveBindedUserMessage(AppConfig.getInstance(AccountRelationActivity.this).getUserGUID(), AppConfig.getInstance(AccountRelationActivity.this).getUserLoginPassword(), receive);
            }
        }, ASYNC_INVOKE_TYPE_RECEIVE_USER_INFO, AnsyUserMassageHander);

    }

    /**
     * 动作 : 解除统一账户下的绑定关系
     */
    private void unbindAccount() {
        ReturnUnUserInfo = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                // Unbinding sends only the current user's credentials and names no other account.
                return UMSInteractive.getInstance().unbindAccount(AppConfig.getInstance(AccountRelationActivity.this).getUserGUID(), AppConfig.getInstance(AccountRelationActivity.this).getUserLoginPassword());
            }
        }, ASYNC_INVOKE_TYPE_UN_USER_INFO, AnsyUserMassageHander);

    }


/*******************************************************************************/


    /**
     * 点击事件处理
     *
     * @param button 被点击的控件
     */

    public void MyOnClick(View button) {
        Intent intent;
        switch (button.getId()) {
            // The scanned text comes back to onActivityResult under SCANERS_REQUEST_CODE and is
            // bound there.
            case R.id.tv_add:        //展示辅账户应用于主账户
                //跳转至扫描页面
                intent = new Intent(this, ScanersActivity.class);
                startActivityForResult(intent, SCANERS_REQUEST_CODE);
                break;
            case R.id.main_stb_picture:
                //修改头像
                showHeadImageDialog();
                break;
            case R.id.relat_revise_family_name:
                // The rename page receives the shown name and box id, and its non-cancelled result
                // triggers a reload.
                intent = new Intent(this, ReviseUserNameView.class);
                Bundle extras = new Bundle();
                extras.putString("UserName", txt_stb_name.getText().toString());
                extras.putString("UserID", tv_tsb_id.getText().toString());
                intent.putExtras(extras);
                startActivityForResult(intent, REVISE_USER_NAME_REQUEST_CODE);
                break;
            case R.id.tv_safety:        //机顶盒的绑定用户
                // SafetyActivity gets the displayed box id under the extra "bn".
                startActivity(new Intent(this, SafetyActivity.class).putExtra("bn", tv_tsb_id.getText().toString()));
                break;
            case R.id.switch_:        //打开接收模式
                // By the time this click arrives the switch has already toggled, so isChecked is
                // the state the user wants.
                setReceiveBindedUserMessage(mSwitch.isChecked());
                break;
            case R.id.btn_stb_break:         //解除关联
                unbindAccount();
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Item 0 opens the gallery and item 1 the camera; the cancel button only logs. The method
     * always returns 0.
     */
    public int showHeadImageDialog() {
        List<String> items = new ArrayList<>();
        items.add("相册");
        items.add("拍摄");
        DialogUIUtils.showBottomSheetAndCancel(this, items, "取消", new DialogUIItemListener() {
            @Override
            public void onItemClick(CharSequence text, int position) {
                switch (position) {
                    case 0:
                        startActivityForResult(PathDealUtil.getInstance().choseHeadImageFromGallery(), CODE_GALLERY_REQUEST);
                        break;
                    case 1:
                        startActivityForResult(PathDealUtil.getInstance().choseHeadImageFromCameraCapture(AccountRelationActivity.this, IMAGE_FILE_NAME), CODE_CAMERA_REQUEST);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onBottomBtnClick() {
                Log.i("asd", "asd");
            }
        }).show();
        return 0;
    }


    /**
     * 操作者: 子Activity回调后调用
     *
     * @param requestCode 功能标识
     * @param resultCode  回调样式 成功失败
     * @param backIntent  传入的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent backIntent) {
        super.onActivityResult(requestCode, resultCode, backIntent);
        // Any cancelled result is dropped for every request code, so backing out of the scanner,
        // camera or cropper starts no further step.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case SCANERS_REQUEST_CODE:
                String extras = null;
                // A missing result intent is caught here, which leaves extras null so nothing is
                // bound.
                try {
                    extras = backIntent.getStringExtra("result");
                } catch (Exception e) {

                }
                //将扫描出的条形码中的信息自动填写
                if (extras != null && extras.length() > 0) {
                    JsonManager jsonManager = new JsonManager(extras);
                    String typeString = jsonManager.getJsonStr("type");

                    String GUIDStr = jsonManager.getJsonStr("GUID");
                    // The scanned GUID is displayed before the type is checked, so any scanned
                    // code with a GUID replaces the shown id.
                    tv_tsb_id.setText(GUIDStr);
                    jsonManager.getJsonStr("name");
                    // Only a code whose type is "account" is bound; any other type only shows an
                    // error message.
                    if (typeString.equals("account")) {
                        bindAccount(GUIDStr);       //展示辅账户应用于主账户
                    } else {
                        Toast.makeText(getApplicationContext(), "信息错误", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case CODE_GALLERY_REQUEST:
                oldUri = backIntent.getData();
                // The picked picture is cropped; isSquare is true, so the crop is square.
                startActivityForResult(PathDealUtil.getInstance().cropRawPhoto(oldUri, this, isSquare), CODE_RESULT_REQUEST);
                break;
            case CODE_CAMERA_REQUEST:
                // The camera photo is passed to the cropper, and the cropped result then arrives
                // under CODE_RESULT_REQUEST.
                startActivityForResult(PathDealUtil.getInstance().ShootPhoto(this, true), CODE_RESULT_REQUEST);
                break;
            case CODE_RESULT_REQUEST:
                // The picture comes only with the crop's intent, so a missing intent means nothing
                // to upload.
                if (backIntent != null) {
                    setImageToHeadView(backIntent);
                }
                break;
            case REVISE_USER_NAME_REQUEST_CODE:
                //刷新当前界面
                getBindedAccount();
        }
    }

    /**
     * Nothing in this class changes it, so every crop started here is square.
     */
    private boolean isSquare = true;  //false 代表剪切长方形 true 代表剪切正方形


    /**
     * 操作者: 将进行图片处理或者拍照图片的处理，获取到图片二进制流数据
     *
     * @param picData
     */
    private void setImageToHeadView(final Intent picData) {
        // The crop either returns the bitmap in the "data" extra or, when there are no extras,
        // leaves it in the file at PathDealUtil.CACHE_PATH.
        Bundle extras = picData.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");

        } else {
            try {
                photo = BitmapFactory.decodeFile(PathDealUtil.CACHE_PATH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // No cropped picture could be read, so there is nothing to upload.
        if (photo == null) {
            return;
        }
        final ByteArrayOutputStream writer = new ByteArrayOutputStream();
        // The bitmap is written at JPEG quality 100 into memory, and the byte array is kept in a
        // field for the upload block.
        photo.compress(Bitmap.CompressFormat.JPEG, 100, writer);
        byteArray = writer.toByteArray();
        ReturnUserpicture = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                // The upload uses the displayed box id as the account, together with the user's
                // login password.
                return UMSInteractive.getInstance().changeUserIcon(tv_tsb_id.getText().toString(), AppConfig.getInstance(AccountRelationActivity.this).getUserLoginPassword(), "png", byteArray);
            }
        }, ASYNC_INVOKE_TYPE_USER_PIVTURE, AnsyUserMassageHander);
    }


    /**
     * 操作者: 绑定当前账户和其他账户的关联
     *
     * @param GUID 其他账户的ID
     */
    private void bindAccount(final String GUID) {
        // Links the scanned GUID to the current user; on success the handler reloads the binding.
        ReturnSetUserInfo = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return UMSInteractive.getInstance().bindAccount(AppConfig.getInstance(AccountRelationActivity.this).getUserGUID(), AppConfig.getInstance(AccountRelationActivity.this).getUserLoginPassword(), GUID);
            }
        }, ASYNC_INVOKE_TYPE_SET_USER_INFO, AnsyUserMassageHander);
    }


}
