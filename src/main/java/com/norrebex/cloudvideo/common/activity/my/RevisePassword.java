/*
 * Lets the signed-in user change their password. The save button in the title bar reads three
 * fields and checks them on the device. It then sends the old and new password, with the stored
 * user GUID, through AsyncInvokeAdapter, and the reply comes back as a message to
 * rstAsyncInvokeHandler. The serial returned by invoke is kept in serialOfPreserve, so the handler
 * acts only on the reply to the latest request. On success the new password is stored in AppConfig
 * and the screen closes; on failure all three fields are cleared.
 */
package com.norrebex.cloudvideo.common.activity.my;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.ChangePasswordResult;
import com.norrebex.cloudvideo.util.BuildUtils;
import com.norrebex.cloudvideo.util.PackageConfig;
import com.norrebex.util.EvmUtils;

/**
 * 修改密码
 ***/
public class RevisePassword extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "RevisePassword";
    /**
     * Passed to invoke and matched again in the handler's switch, so both uses must stay the same
     * string.
     */
    private static final String ASYNC_INVOKE_TYPE_PRESERVE_PASSWORD = "revisePassword";

    /**
     * Filled at click time so that the worker block and the reply handler read the same strings;
     * newPassword is stored locally only after the server accepts it.
     */
    private String newPassword;
    private String oldPassword;
    private String besurPassword;
    private String userGUID;
    private EditText edt_old_password;
    private EditText edt_new_password;
    private EditText besur_password;

    private TextView tv_title;
    private ImageView iv_back;
    private Button btn_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pixel format and dithering are set on the window before the content view is inflated.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        // Chooses between two layouts. Both must define every id that inCreateView looks up, or
        // findViewById returns null and the later setText and listener calls fail.
        PackageConfig config = new PackageConfig(MainApp.mPackageNanme);
        if(config.getPackageInVersion()){
            setContentView(R.layout.sc_activity_rest_password);
        }else {
            setContentView(R.layout.activity_rest_pasword);
        }
        inCreateView();
    }

    private void inCreateView() {
        edt_new_password = (EditText)findViewById(R.id.edt_new_password);
        edt_old_password = (EditText)findViewById(R.id.edt_old_password);
        besur_password = (EditText)findViewById(R.id.besur_password);
        tv_title = (TextView)findViewById(R.id.tv_title);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        btn_title = (Button)findViewById(R.id.btn_title);

        // The title bar is shared with other screens: btn_title becomes the save button, and it
        // and iv_back both route to onClick.
        btn_title.setText("保存");
        tv_title.setText("修改密码");

        btn_title.setOnClickListener(this);
        iv_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_title) {
            // Each field is trimmed, so leading and trailing spaces are neither compared nor sent.
            newPassword = edt_new_password.getText().toString().trim();
            oldPassword = edt_old_password.getText().toString().trim();
            besurPassword = besur_password.getText().toString().trim();
            userGUID = AppConfig.getInstance(RevisePassword.this).getUserGUID();

            // The checks run in this order: mismatch, then the format rule for the new password,
            // then emptiness. For example, new "abc123" with confirm "abc124" stops at the
            // mismatch toast before the format is checked. An empty old password is caught only by
            // the third check, because the format check looks at the new password alone.
            if (!newPassword.equals(besurPassword)) {
                Toast.makeText(RevisePassword.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!BuildUtils.isValidPassword(newPassword)) {
                Toast.makeText(this, "请输入密码6到16位字符 包括数字.字母大小写.下划线", Toast.LENGTH_SHORT).show();
                return;
            }
            if (newPassword.isEmpty() || oldPassword.isEmpty()|| besurPassword.isEmpty()) {
                Toast.makeText(this, "输入不完整",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The request is sent only when a network is available; otherwise a toast is shown and
            // nothing is stored.
            if (EvmUtils.isNetworkAvailables(this)) {
                // The returned serial replaces any earlier one, so a late reply to a previous save
                // is ignored by the handler.
                serialOfPreserve = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                    @Override
                    public BaseResult run() {
                        return UMSInteractive.getInstance().changePassword(userGUID, oldPassword, newPassword);
                    }
                }, ASYNC_INVOKE_TYPE_PRESERVE_PASSWORD, rstAsyncInvokeHandler);
            } else {
                Toast.makeText(this, "网络连接错误，请检查网络连接", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Zero until the first save is sent; afterwards it holds the serial of the most recent
     * changePassword request.
     */
    private int serialOfPreserve;
    /**
     * 修改密码回调handler
     */
    private Handler rstAsyncInvokeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler expects the bundle keys "invokeType", "serial" and "result", which must
            // match what the async adapter puts into its message.
            Bundle bundle = msg.getData();
            String invokeType = bundle.getString("invokeType");
            int serial = bundle.getInt("serial");
            BaseResult callBackResult = bundle.getParcelable("result");

            switch (invokeType) {
                case ASYNC_INVOKE_TYPE_PRESERVE_PASSWORD:
                    // A reply is handled only if its serial matches the latest request and its
                    // result has the expected type; anything else falls through to break.
                    if(serialOfPreserve == serial && callBackResult instanceof ChangePasswordResult) {
                        ChangePasswordResult result = (ChangePasswordResult) callBackResult;

                        if (result != null) {
                            // Any code other than BaseResult.SUCCESS counts as failure, and the
                            // cleared fields force the user to type all three again.
                            if (result.getResult() != BaseResult.SUCCESS) {
                                BuildUtils.setToast(RevisePassword.this, "密码修改失败请重新输入");
                                edt_new_password.setText("");
                                edt_old_password.setText("");
                                besur_password.setText("");
                            } else {
                                Toast.makeText(RevisePassword.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                                // Keeps the stored login password in step with the server;
                                // ReviseUserNameView later sends this stored value with its rename
                                // requests.
                                AppConfig.getInstance(RevisePassword.this).setUserLoginPassword(newPassword);
                                finish();
                            }
                        }
                    }
                    break;
            }
            // Reached after the switch for every message, whether or not it was handled.
            super.handleMessage(msg);
        }
    };

}
