/*
 * Shows a user's profile with name and avatar, lets the user replace the avatar, and opens the
 * rename and password screens. A new avatar comes from the gallery or the camera, either through
 * ImagePicker or through the request codes handled in onActivityResult. It is cropped, compressed
 * to JPEG bytes in byteArray and uploaded with UMSInteractive.changeUserIcon through
 * AsyncInvokeAdapter. Each reply reaches AsyncUserMassageHandler tagged with an invoke type and a
 * serial, and is used only when that serial equals the one last stored for its type. A successful
 * upload starts upDataUserMassage, whose reply refreshes the name and avatar and posts MODIFY_HEAD
 * on EventBus, while name changes arrive as MODIFY_NAME events in getMsg.
 */
package com.norrebex.cloudvideo.common.sc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIItemListener;
import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.common.activity.my.RevisePassword;
import com.norrebex.cloudvideo.common.activity.my.ReviseUserNameView;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.ChangeUserIconResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetUserInfoResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSUser;
import com.norrebex.cloudvideo.util.AppManager;
import com.norrebex.cloudvideo.util.GlideCircleTransform;
import com.norrebex.cloudvideo.util.PathDealUtil;
import com.norrebex.cloudvideo.util.PermissionUtil;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SCPersonInfoActivity extends BaseActivity {

    private static final String TAG = "ContentValues";
    /**
     * Request codes for the path in onActivityResult that does not go through ImagePicker: a
     * gallery result (160) or a camera result (161) is sent on to a crop step, and the crop result
     * comes back as 162 and is uploaded.
     */
    private static final int CODE_CAMERA_REQUEST = 161;
    private static final int CODE_GALLERY_REQUEST = 160;
    private static final int CODE_RESULT_REQUEST = 162;
    /**
     * File name handed to PathDealUtil when the camera capture starts after the
     * CODE_CAMERA_REQUEST permissions are granted.
     */
    private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";

    private ImageView iv_back;
    /**
     * Holds the latest decoded avatar and is overwritten by each crop result before being
     * compressed into byteArray; the camera callback recycles it right after compressing, so it
     * must not be drawn after that.
     */
    private Bitmap photo;//用来显示头像
    private TextView tv_name;
    private ImageView main_picture;
    private RelativeLayout rel_name;
    private RelativeLayout rel_pass;
    /**
     * Seeded from the GUID extra and replaced by the GUID in each successful user-info reply; the
     * camera callback and setImageToHeadView upload with this field, while the gallery callback
     * uses the GUID stored in AppConfig.
     */
    private String UserGUID;
    /**
     * JPEG bytes of the most recent crop; each upload code block reads this field at the moment it
     * runs rather than a copy taken when the block was built.
     */
    private byte[] byteArray;
    private String UserName;
    private static final int CODE_RESULT_CHANGE_NAME = 176;
    /**
     * Seeded from the iconurl extra and replaced by the URL in each successful user-info reply,
     * which is also the value posted with MODIFY_HEAD.
     */
    private String iconUrl;
    private Uri oldUri;
    /**
     * Serial returned by the latest changeUserIcon invoke. Example: if two uploads are started in
     * a row, this holds the second serial, so the first reply fails the equality check in the
     * handler and is ignored.
     */
    private int ReturnUserpicture;//修改头像
    private TextView tv_title;
    /**
     * 更新个人信息
     */
    private int ReturnUserInfo;
    /**
     * Tags passed to AsyncInvokeAdapter.invoke and read back from the message's "invokeType" entry
     * to pick the handler branch; ReturnUserInfo plays the same serial role for the user-info
     * reply that ReturnUserpicture plays for the upload reply.
     */
    private static final String ASYNC_INVOKE_TYPE_USER_INFO = "userInfo";
    private static final String ASYNC_INVOKE_TYPE_USER_PIVTURE = "returnUserPicture";

    /**
     * Passed to PathDealUtil.cropRawPhoto for the gallery crop in onActivityResult; nothing in
     * this class changes it.
     */
    private boolean isSquare = true;
    private final String[] mDynamicPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
            .CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_personinfo);
        // Registers the screen with AppManager's activity list.
        AppManager.getAppManager().addActivity(this);
        // Registration lets getMsg receive MODIFY_NAME messages posted on the default bus, until
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("个人资料");
        ImageView titleImagViewID = (ImageView) findViewById(R.id.titleImagViewID);
        // Branding by package name: the jilin build relabels the name row and tints the title bar
        // with title_background, the youeryuan build tints it with youeryuanBg, and any other
        // package keeps the layout's own colours.
        if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.jilin")) {
            TextView PersoninfoTextViewID = (TextView) findViewById(R.id.PersoninfoTextViewID);
            PersoninfoTextViewID.setText("用户名称");
            titleImagViewID.setBackgroundResource(R.color.title_background);
            View titleLLViewID = findViewById(R.id.titleLLViewID);
            titleLLViewID.setBackgroundResource(R.color.title_background);
        } else if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.youeryuan")) {
            titleImagViewID.setBackgroundResource(R.color.youeryuanBg);
            View titleLLViewID = findViewById(R.id.titleLLViewID);
            titleLLViewID.setBackgroundResource(R.color.youeryuanBg);
        }
        // The title image is turned into a full-width strip exactly as tall as
        // getStatusBarHeight() reports.
        titleImagViewID.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        iv_back = (ImageView) findViewById(R.id.iv_back);

        //返回监听
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        tv_name = (TextView) findViewById(R.id.tv_name);//用户名字
        main_picture = (ImageView) findViewById(R.id.main_picture);//用户头像

        rel_name = (RelativeLayout) findViewById(R.id.rel_name);
        rel_pass = (RelativeLayout) findViewById(R.id.rel_pass);

        // The launching intent must carry extras holding GUID, name and iconurl; they fill the
        // fields and views before any server reply arrives.
        Bundle extras = this.getIntent().getExtras();
        extras.getString("type");
        UserGUID = extras.getString("GUID");
        UserName = extras.getString("name");
        iconUrl = extras.getString("iconurl");
        tv_name.setText(UserName);
        // Glide shows sc_img_header while the URL loads and crops the picture to a circle with
        // GlideCircleTransform.
        Glide.with(this).load(iconUrl)
                .placeholder(R.drawable.sc_img_header)
                .transform(new GlideCircleTransform(this))
                .into(main_picture);

        //监听修改姓名
        rel_name.setOnClickListener(new View.OnClickListener() { //用户名称

            @Override
            public void onClick(View arg0) {
                // startActivity returns no result here; the shown name changes only when a
                // MODIFY_NAME event reaches getMsg.
                Intent intent = new Intent(SCPersonInfoActivity.this, ReviseUserNameView.class);
                Bundle bundle = new Bundle();
                bundle.putString("UserName", UserName);
                intent.putExtras(bundle);
                startActivity(intent);


            }
        });
        //修改密码
        rel_pass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SCPersonInfoActivity.this, RevisePassword.class);
                startActivity(intent);
            }
        });
        // Tapping the avatar opens the bottom sheet that starts the ImagePicker flow.
        main_picture.setOnClickListener(new View.OnClickListener() { //用户头像

            @Override
            public void onClick(View v) {
                showHeadImageDialog();
            }
        });

    }

    /**
     * Runs on the main thread because it writes a view; it updates tv_name only and leaves the
     * UserName field as it was until the next user-info reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMsg(com.norrebex.cloudvideo.common.bean.Message message) {
        if (message.getMsg_id() == com.norrebex.cloudvideo.common.bean.Message.MsgId.MODIFY_NAME) {
            tv_name.setText((String) message.getData());
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler AsyncUserMassageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String type = data.getString("invokeType");
            int invokeSerial = data.getInt("serial");
            BaseResult result = data.getParcelable("result");
            // The invoke tag picks the branch; a tag matching neither case does nothing.
            switch (type) {
                //返回用户data
                case ASYNC_INVOKE_TYPE_USER_INFO:
                    // Both the serial and the concrete result type must match, so replies from
                    // superseded calls or of another result class are dropped.
                    if (ReturnUserInfo == invokeSerial && result instanceof GetUserInfoResult) {
                        GetUserInfoResult getUserInfo = (GetUserInfoResult) result;
                        if (getUserInfo != null) {
                            // Only SUCCESS and CS_INTERACTIVE_ERROR are handled; any other result
                            // code leaves the screen unchanged.
                            switch (getUserInfo.getResult()) {
                                case BaseResult.SUCCESS:
                                    if (getUserInfo.getUser() != null) {
                                        Log.d(TAG, "getUserInfo.getUser!=null");
                                        UMSUser userInfo = getUserInfo.getUser();
                                        // All three fields are replaced, so later uploads that
                                        // read UserGUID send the server's GUID.
                                        iconUrl = userInfo.getIconUrl();
                                        UserName = userInfo.getUserName();
                                        UserGUID = userInfo.getUserGUID();
                                        Glide.with(SCPersonInfoActivity.this).load(iconUrl)
                                                .placeholder(R.drawable.sc_img_header)
                                                .transform(new GlideCircleTransform(SCPersonInfoActivity.this))
                                                .into(main_picture);
                                        tv_name.setText(UserName);
                                        // MODIFY_HEAD carries the new icon URL to other EventBus
                                        // subscribers; getMsg in this class reacts only to
                                        // MODIFY_NAME.
                                        EventBus.getDefault().post(new com.norrebex.cloudvideo.common.bean.Message<>()
                                                .setMsg_id(com.norrebex.cloudvideo.common.bean.Message.MsgId.MODIFY_HEAD).setData(iconUrl));
                                    } else {
                                        android.util.Log.d(TAG, "userInfo is null");
                                    }
                                    break;
                                case BaseResult.CS_INTERACTIVE_ERROR:
                                    Log.d(TAG, "和服务端通讯失败 CS_INTERACTIVE_ERROR");
                                    break;
                            }
                        }


                    }
                    break;
                case ASYNC_INVOKE_TYPE_USER_PIVTURE://修改头像
                    // Same filter as the user-info branch: the serial must equal ReturnUserpicture
                    // and the result must be a ChangeUserIconResult.
                    if (ReturnUserpicture == invokeSerial && result instanceof ChangeUserIconResult) {
                        ChangeUserIconResult changeUserIconResult = (ChangeUserIconResult) result;
                        Log.d(TAG, "changeUserIconResult.getResult()=" + changeUserIconResult.getResult());
                        if (changeUserIconResult != null) {
                            // Only SUCCESS acts: it shows a toast and then fetches the profile
                            // again with upDataUserMassage, which is how the new icon URL reaches
                            // the screen.
                            switch (changeUserIconResult.getResult()) {
                                case BaseResult.SUCCESS:
                                    Toast toast = Toast.makeText(SCPersonInfoActivity.this, "头像修改成功", Toast.LENGTH_SHORT);
                                    toast.show();
                                    upDataUserMassage();
                                    break;
                            }

                        } else {
                            Log.d(TAG, "changeUserIconResult==null");
                        }

                    }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Rebuilt on each opening of the sheet; onRequestPermissionsResult and onActivityResult pass
     * their calls to it so the picker can finish its own permission and activity requests.
     */
    ImagePicker imagePicker;

    /**
     * Always returns 0. Position 0 of the sheet ("相册") starts the picker's chooser and position 1
     * ("拍摄") its camera; the cancel button only logs.
     */
    public int showHeadImageDialog() {
        imagePicker = new ImagePicker(); // 初始化
        imagePicker.setTitle("设置头像"); // 设置标题
        // With cropping on, the picked image is delivered to onCropImage after the crop screen,
        // and only that callback uploads.
        imagePicker.setCropImage(true); // 设置是开启裁剪功能
        List<String> resList = new ArrayList<>();
        resList.add("相册");
        resList.add("拍摄");
        DialogUIUtils.showBottomSheetAndCancel(this, resList, "取消", new DialogUIItemListener() {
            @Override
            public void onItemClick(CharSequence text, int position) {
                switch (position) {
                    case 0:
                        imagePicker.startChooser(SCPersonInfoActivity.this, new ImagePicker.Callback() {

                            // 选择图片回调
                            @Override
                            public void onPickImage(Uri imageUri) {
                                Log.d(TAG, "imageUri=" + imageUri);
                            }

                            // 裁剪图片回调
                            @Override
                            public void onCropImage(Uri imageUri) {
                                Log.d(TAG, "imageUri=" + imageUri);
                                // A null crop URI leads to no upload.
                                if (imageUri != null) {
                                    try {
                                        // getBitmap reads the whole cropped image; if it throws
                                        // IOException, the trace is printed and no upload starts.
                                        photo = MediaStore.Images.Media.getBitmap(SCPersonInfoActivity.this.getContentResolver(), imageUri);
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                        byteArray = baos.toByteArray();
                                        Log.d(TAG, "byteArray=" + byteArray);
                                        Log.d(TAG, "UserGUID=" + UserGUID);
                                        ReturnUserpicture = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                                                                                          @Override
                                                                                          public BaseResult run() {
                                                                                              // This gallery callback sends the GUID and password
                                                                                              // stored in AppConfig, while the camera callback
                                                                                              // below sends the UserGUID field.
                                                                                              return UMSInteractive.getInstance()
                                                                                                      .changeUserIcon(AppConfig.getInstance
                                                                                                              (SCPersonInfoActivity.this)
                                                                                                              .getUserGUID(), AppConfig.getInstance(SCPersonInfoActivity.this).getUserLoginPassword(), "png", byteArray);
                                                                                          }
                                                                                      }, ASYNC_INVOKE_TYPE_USER_PIVTURE
                                                , AsyncUserMassageHandler);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
                            }

                            @Override
                            public void cropConfig(CropImage.ActivityBuilder builder) {
                                // 设置裁剪宽度高度比例
                                builder.setMultiTouchEnabled(false)
                                        .setGuidelines(CropImageView.Guidelines.OFF)
                                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                                        .setRequestedSize(300, 200).setAspectRatio(3, 2);

                            }
                        });
                        break;
                    case 1:
                        imagePicker.startCamera(SCPersonInfoActivity.this, new ImagePicker.Callback() {

                            // 选择图片回调
                            @Override
                            public void onPickImage(Uri imageUri) {

                            }

                            // 裁剪图片回调
                            @Override
                            public void onCropImage(Uri imageUri) {
                                Log.d(TAG, "imageUri=" + imageUri);
                                if (imageUri != null) {
                                    try {
                                        photo = MediaStore.Images.Media.getBitmap(SCPersonInfoActivity.this.getContentResolver(), imageUri);
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                        byteArray = baos.toByteArray();
                                        // Recycled once its bytes are in byteArray.
                                        photo.recycle();
                                        Log.d(TAG, "byteArray=" + byteArray);
                                        Log.d(TAG, "UserGUID=" + UserGUID);
                                        ReturnUserpicture = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                                                                                          @Override
                                                                                          public BaseResult run() {
                                                                                              // The camera callback identifies the user by the
                                                                                              // UserGUID field, with the password from AppConfig.
                                                                                              return UMSInteractive.getInstance()
                                                                                                      .changeUserIcon(UserGUID, AppConfig.getInstance
                                                                                                              (SCPersonInfoActivity.this)
                                                                                                              .getUserLoginPassword(), "png", byteArray);
                                                                                          }
                                                                                      }, ASYNC_INVOKE_TYPE_USER_PIVTURE
                                                , AsyncUserMassageHandler);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
                            }

                            @Override
                            public void cropConfig(CropImage.ActivityBuilder builder) {
                                // 设置裁剪宽度高度比例
                                builder.setMultiTouchEnabled(false)
                                        .setGuidelines(CropImageView.Guidelines.OFF)
                                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                                        .setRequestedSize(300, 200).setAspectRatio(3, 2);

                            }
                        });
                        break;
                }
            }

            @Override
            public void onBottomBtnClick() {
                // The sheet's bottom button only logs; the sheet's own cancel handling closes it.
                Log.i("asd", "asd");
            }
        }).show();

        return 0;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker gets the callback first so it can carry on with its own permission requests;
        // the loop below still checks every result, whatever the request code.
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        boolean granted = true;
        for (int i = 0; i < permissions.length; i++) {
            // A single denial among the results makes granted false.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "onRequestPermissionsResult permissions[" + i + "] = " + permissions[i] + " granted failed!!!");
                granted = false;
            } else {
                Log.d(TAG, "onRequestPermissionsResult permissions[" + i + "] = " + permissions[i] + " granted.");
            }
        }
        if (granted && requestCode == CODE_CAMERA_REQUEST) {
            // This starts the camera capture once every permission this screen asked for with
            // CODE_CAMERA_REQUEST is granted; the picker's own requests are left to the picker.
            // The capture result comes back as CODE_CAMERA_REQUEST.
            startActivityForResult(PathDealUtil.getInstance().choseHeadImageFromCameraCapture(this, IMAGE_FILE_NAME), CODE_CAMERA_REQUEST);
        } else if (!granted) {
            // Any denial, for any request code, shows this toast and starts nothing.
            Toast.makeText(this, "没有获取到权限，重新请求，或者关闭app", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results return here on every system except
        // MIUI, which skips the forwarding to super and imagePicker below. On MIUI a cancelled
        // result still goes through the switch.
        if (resultCode == RESULT_CANCELED && !PermissionUtil.getSystem().equals("sys_miui")) {
            return;
        }

        // The gallery and camera results are each turned into a crop request whose result comes
        // back as CODE_RESULT_REQUEST and is uploaded by setImageToHeadView.
        switch (requestCode) {
            // 如果是直接从相册获取
            case CODE_GALLERY_REQUEST:
                // A gallery result without a data intent falls back to the URI PathDealUtil holds
                // for the last camera capture.
                if (data != null) {
                    oldUri = data.getData();
                } else {
                    oldUri = PathDealUtil.getInstance().getCameraCaptureUri();
                }
                // oldUri can still be null at this point; it is logged only when present and
                // handed to cropRawPhoto in both cases.
                if (oldUri != null) {
                    Log.i(TAG, "oldUri.getPath()= " + oldUri.getPath());
                }
                // 裁剪后保存到文件中
                Intent intent1 = PathDealUtil.getInstance().cropRawPhoto(oldUri, this, isSquare);
                startActivityForResult(intent1, CODE_RESULT_REQUEST);
                break;
            case CODE_CAMERA_REQUEST:
                // A camera result goes to PathDealUtil.ShootPhoto, and the intent it returns is
                // started with CODE_RESULT_REQUEST, joining the gallery path at the crop step.
                Intent intent2 = PathDealUtil.getInstance().ShootPhoto(this, true);
                startActivityForResult(intent2, CODE_RESULT_REQUEST);
                break;
            case CODE_RESULT_REQUEST:
                // A crop result with no data intent uploads nothing.
                if (data != null) {
                    setImageToHeadView(data);
                }
                break;
        }
        // Results for every request code, including the three above, then go on to super and to
        // the picker, which is how the picker's own chooser, camera and crop results reach its
        // callbacks.
        super.onActivityResult(requestCode, resultCode, data);
        if (imagePicker != null) {
            imagePicker.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * 提取裁剪之后的图片数据，并上传为头像
     */
    private void setImageToHeadView(Intent intent) {
        // 这里的photo是全局变量通过它来设置图片（bitmap）
        Bundle extras = intent.getExtras();
        // The crop activity may return the bitmap inline under "data"; when the intent has no
        // extras at all, only MIUI falls back to decoding the cropped file at
        // PathDealUtil.CACHE_PATH, and other systems upload nothing.
        if (extras != null) {
            photo = extras.getParcelable("data");
        } else {
            photo = null;
            if (PermissionUtil.getSystem().equals("sys_miui")) {
                try {
                    // decodeFile yields null for a missing or undecodable file, which then ends
                    // the method at the null check below.
                    photo = BitmapFactory.decodeFile(PathDealUtil.CACHE_PATH);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A crop result that brought no bitmap uploads nothing.
        if (photo == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Same compress-and-upload sequence as the camera callback, sending the UserGUID field,
        // except that photo is kept rather than recycled.
        photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byteArray = baos.toByteArray();
        Log.d(TAG, "byteArray=" + byteArray);
        Log.d(TAG, "UserGUID=" + UserGUID);
        // The stored serial is what the handler's avatar branch compares each reply against.
        ReturnUserpicture = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                                                          @Override
                                                          public BaseResult run() {
                                                              return UMSInteractive.getInstance()
                                                                      .changeUserIcon(UserGUID, AppConfig.getInstance
                                                                              (SCPersonInfoActivity.this)
                                                                              .getUserLoginPassword(), "png", byteArray);
                                                          }
                                                      }, ASYNC_INVOKE_TYPE_USER_PIVTURE
                , AsyncUserMassageHandler);
    }

    /**
     * 当头像修改成功后更新个人信息
     */
    private void upDataUserMassage() {
        // Called only from the handler after a successful avatar upload.
        Log.d(TAG, "userGUID=" + AppConfig.getInstance(SCPersonInfoActivity.this).getUserGUID());
        // Re-reads the profile with the GUID and password from AppConfig; the handler accepts the
        // reply only if its serial equals the value stored here.
        ReturnUserInfo = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return UMSInteractive.getInstance().getUserInfo(AppConfig.getInstance(SCPersonInfoActivity.this).getUserGUID(), AppConfig.getInstance(SCPersonInfoActivity.this).getUserLoginPassword());
            }
        }, ASYNC_INVOKE_TYPE_USER_INFO, AsyncUserMassageHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replies still on their way are no longer wanted: their Glide load would start on a
        // destroyed activity. Serials start at 1, so 0 matches no reply.
        ReturnUserInfo = 0;
        ReturnUserpicture = 0;
        // After this, MODIFY_NAME events posted on the default bus no longer reach getMsg.
        EventBus.getDefault().unregister(this);
    }

}
