/*
 * Edits a display name and saves it on the server. The launching intent's extras drive it:
 * UserName pre-fills the field, a non-empty UserID replaces the stored GUID, and groupGUID chooses
 * between a plain account rename and a nickname inside a custom group. Saving sends the name
 * through AsyncInvokeAdapter with the stored login password, and the reply reaches
 * AnsyUserNameHander. On success the screen shows a toast, sets result 176 and finishes. Only the
 * plain rename also posts an EventBus MODIFY_NAME message carrying the new name.
 */
package com.norrebex.cloudvideo.common.activity.my;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.norrebex.cloudvideo.csInteractive.ums.entity.ChangeUserNameResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UpdateNickNameInCustomGroupResult;
import com.norrebex.cloudvideo.util.PackageConfig;
import com.norrebex.util.EvmUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改用户名
 **/

public class ReviseUserNameView extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ReviseUserNameView";
    private static final String ASYNC_INVOKE_TYPE_USER_NAME = "returnUserName";
    /**
     * Used only as a switch key between invoke and the handler, so the exact string, leading space
     * included, must match in both places.
     */
    private static final String ASYNC_INVOKE_TYPE_CUSTOM_GROUP_USER_NAME = " custom group UserName";

    private TextView tv_title;
    private ImageView iv_back;
    private Button btn_title;
    /**
     * Serial of the most recent request. Both routes write it, but only the plain-rename branch of
     * the handler compares against it.
     */
    private int ReturnUserName;
    private String UserGUID,newName,Name;
    private EditText edit_user_name;
    private String UserID,UserPassword;
    /**
     * Null means a plain account rename; any value sends the name as a nickname inside that group.
     */
    String groupGUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        PackageConfig config = new PackageConfig(MainApp.mPackageNanme);
        if(config.getPackageInVersion()){
            setContentView(R.layout.sc_activity_revise_user_name);
        }else {
            setContentView(R.layout.activity_revise_user_name);
        }
        inCreateView();
    }

    private void inCreateView() {

        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_title = (Button) findViewById(R.id.btn_title);
        btn_title.setText("保存");
        tv_title.setText("修改姓名");
        iv_back.setOnClickListener(this);
        btn_title.setOnClickListener(this);


        edit_user_name = (EditText)findViewById(R.id.edit_user_name);
        // getExtras is used without a null check, so the activity must be started with extras;
        // keys that are missing give null values.
        Bundle bundle = getIntent().getExtras();
        Name = bundle.getString("UserName");
        UserID = bundle.getString("UserID");
        if(Name != null){
            edit_user_name.setText(Name);
            // Places the cursor after the pre-filled name so that typing appends to it.
            edit_user_name.setSelection(Name.length());
        }
        groupGUID = bundle.getString("groupGUID");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void saveUserName() {
        // A name that is empty after trimming returns silently, with no toast and no request.
        newName = edit_user_name.getText().toString().trim();
        if(newName.isEmpty()){
            return;
        }
        if (EvmUtils.isNetworkAvailables(this)) {
            // The stored GUID is the default; a non-empty UserID extra overrides it. For example,
            // UserID "" keeps the stored GUID, while "u1" sends the request for "u1".
            UserGUID = AppConfig.getInstance(ReviseUserNameView.this).getUserGUID();
            if(UserID != null && UserID.length() > 0){
                UserGUID = UserID;
            }
            // Both server calls take the stored login password, which RevisePassword updates after
            // a successful change.
            UserPassword = AppConfig.getInstance(ReviseUserNameView.this).getUserLoginPassword();
            // groupGUID, read once in inCreateView, decides which call and which invoke type are
            // used, and therefore which handler branch gets the reply.
            if (groupGUID == null) {
                ReturnUserName = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                    @Override
                    public BaseResult run() {
                        return UMSInteractive.getInstance().changeUserName(UserGUID,UserPassword,newName);
                    }
                }, ASYNC_INVOKE_TYPE_USER_NAME, AnsyUserNameHander);
            } else {
                ReturnUserName = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                    @Override
                    public BaseResult run() {
                        return UMSInteractive.getInstance().updateNickNameInCustomGroup(UserGUID, groupGUID, newName, UserPassword);
                    }
                }, ASYNC_INVOKE_TYPE_CUSTOM_GROUP_USER_NAME, AnsyUserNameHander);
            }
        } else {
            Toast.makeText(this, "网络连接错误，请检查网络连接",
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reads the same "invokeType", "serial" and "result" bundle keys as the other async handlers
     * in this package.
     */
    private Handler AnsyUserNameHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String invokeType = bundle.getString("invokeType");
            int serial = bundle.getInt("serial");
            BaseResult callBackResult = bundle.getParcelable("result");
            ChangeUserNameResult result;
            switch (invokeType) {
                case ASYNC_INVOKE_TYPE_USER_NAME:

                    // The plain-rename reply is accepted only when its serial matches the latest
                    // request and its result is a ChangeUserNameResult.
                    if(ReturnUserName == serial && callBackResult instanceof ChangeUserNameResult )
                    {
                        result = (ChangeUserNameResult) callBackResult;

                        if(result != null){
                            if (result.getResult() != BaseResult.SUCCESS) {
                                // A failure is only logged; the screen stays open with the typed
                                // name so the user can press save again.
                                Log.d(TAG, "名称修改失败");
                            } else {
                                Toast.makeText(ReviseUserNameView.this, "名称修改成功", Toast.LENGTH_SHORT).show();
                                // The event's data is read again from the field and trimmed at
                                // reply time, rather than taken from newName.
                                EventBus.getDefault().post(new com.norrebex.cloudvideo.common.bean.Message<String>().setMsg_id(com.norrebex.cloudvideo.common.bean.Message.MsgId.MODIFY_NAME).setData(edit_user_name.getText().toString().trim()));
                                // The caller sees result code 176 only on success; when the user
                                // goes back without saving, no result is set.
                                setResult(176);
                                finish();
                            }
                        }
                    }
                    break;
                case ASYNC_INVOKE_TYPE_CUSTOM_GROUP_USER_NAME:

                    // This branch checks only the result type, not the serial, before acting on
                    // the reply.
                    if(callBackResult instanceof UpdateNickNameInCustomGroupResult )
                    {
                        UpdateNickNameInCustomGroupResult result2 = (UpdateNickNameInCustomGroupResult) callBackResult;
                        if(result2 != null){
                            if (result2.getResult() != BaseResult.SUCCESS) {
                                Log.d(TAG, "名称修改失败");
                            } else {
                                Toast.makeText(ReviseUserNameView.this, "名称修改成功", Toast.LENGTH_SHORT).show();
                                setResult(176);
                                finish();
                            }
                        }
                    } else {
                        // super.handleMessage runs only when the custom-group reply has an
                        // unexpected type; the other paths skip it.
                        super.handleMessage(msg);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_title) {
            saveUserName();
        }
    }
}
