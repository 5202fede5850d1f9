/*
 * Runs a user sign-up screen: the layout and title colours are chosen from the running package
 * name, and optional intent extras decide whether an extra name row is shown. Tapping the code
 * button validates the phone number, asks the server whether it is already registered and, only if
 * it is not, starts a 60-second countdown and requests a verification code whose uuid is kept.
 * Tapping register validates every field locally before sending the name, phone, password, stored
 * uuid, typed code and regId. Replies arrive on asyncInvokeHandler, which uses per-request serial
 * numbers to ignore any reply that is not the latest of its kind.
 */
package com.norrebex.cloudvideo.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.cpns.CPNSInteractive;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.CheckUserExistResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.QueryIdentifyCodeResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.RegisterUserResult;
import com.norrebex.cloudvideo.util.BuildUtils;
import com.norrebex.cloudvideo.util.PackageConfig;
import com.norrebex.util.ELog;
import com.norrebex.util.EvmUtils;

public class UserRegisterActivity extends BaseActivity implements View.OnClickListener {
    
    private static final String TAG = "UserRegisterActivity";
    
    public static final String INTENT_HOST_KEY = "host";
    private String hostkey = "";
    
    private ImageView iv_back;
    private TextView tv_title;
    private EditText register_edit_user_name;// 输入用户名
    private EditText edt_phone_numb;// 输入手机号
    private EditText edt_password;// 输入密码
    private EditText sur_password;// 确认密码
    private EditText edt_ident_code;// 验证码输入框
    private Button btn_out_login;// 用户注册按钮
    private Button but_get_return;// 获取验证码按钮
    
    /**
     * Stays "" when the intent has no "id" extra, and is always passed to registerUser as the last
     * argument.
     */
    private String regId;//连锁ID
    private String regName;
    private LinearLayout line_reg;//连锁用户名称（不可编辑）
    private EditText register_edit_reg_name;//连锁游客名（可编辑）
    
    private String get_register_edit_user_name;// 获取输入用户名
    private String get_phone_numb;// 获取输入手机号
    private String get_edt_password;// 获取输入密码
    private String get_sur_password;// 获取输入确认密码
    private String getIdentCode;// 输入的验证码
    private ImageView register_back_img;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The PackageConfig check picks one of two layouts; the colour overrides below only run
        // with the first layout, and each runs for its own package name.
        PackageConfig packageConfig = new PackageConfig(MainApp.mPackageNanme);
        if (packageConfig.getPackageInVersion()) {
            setContentView(R.layout.sc_activity_user_register);
            if("com.norrebex.cloudvideo.jilin".equals(MainApp.mPackageNanme)){
                findViewById(R.id.titleImagViewID).setBackgroundColor(getResources().getColor(R.color.title_background));
                findViewById(R.id.titleLLViewID).setBackgroundColor(getResources().getColor(R.color.title_background));
            }else if("com.norrebex.cloudvideo.youeryuan".equals(MainApp.mPackageNanme)){
                findViewById(R.id.titleImagViewID).setBackgroundColor(getResources().getColor(R.color.youeryuanBg));
                findViewById(R.id.titleLLViewID).setBackgroundColor(getResources().getColor(R.color.youeryuanBg));
            }
        } else {
            setContentView(R.layout.activity_user_register);
        }
        initCreateView();
    }
    
    private void initCreateView() {
        // The host extra is written into AppConfig before any request is made; if the extra is
        // missing, getStringExtra gives null and that null is stored as is.
        hostkey = getIntent().getStringExtra(INTENT_HOST_KEY);
        AppConfig.getInstance(this).setHostAddress(hostkey);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // If the chosen layout has no tv_title view, setText throws here, and the catch logs the
        // message and continues instead of crashing.
        try {
            tv_title.setText("用户注册");
        } catch (NullPointerException e1) {
            ELog.i(TAG, e1.getMessage());
        }
        iv_back.setOnClickListener(this);
        
        register_edit_user_name = (EditText) findViewById(R.id.register_edit_user_name);
        if("com.norrebex.cloudvideo.jilin".equals(MainApp.mPackageNanme)){
            register_edit_user_name.setHint("请输入昵称");
        }
        edt_phone_numb = (EditText) findViewById(R.id.edt_phone_numb);
        edt_password = (EditText) findViewById(R.id.edt_password);
        sur_password = (EditText) findViewById(R.id.sur_password);
        but_get_return = (Button) findViewById(R.id.but_get_return);
        but_get_return.setOnClickListener(this);
        btn_out_login = (Button) findViewById(R.id.btn_out_login);
        if("com.norrebex.cloudvideo.jilin".equals(MainApp.mPackageNanme)){
            but_get_return.setBackgroundColor(getResources().getColor(R.color.title_background));
            btn_out_login.setBackgroundColor(getResources().getColor(R.color.title_background));
        }else if("com.norrebex.cloudvideo.youeryuan".equals(MainApp.mPackageNanme)){
            but_get_return.setBackgroundColor(getResources().getColor(R.color.youeryuanBg));
            btn_out_login.setBackgroundColor(getResources().getColor(R.color.youeryuanBg));
        }
        btn_out_login.setOnClickListener(this);
        edt_ident_code = (EditText) findViewById(R.id.edt_ident_code);
        
        register_edit_reg_name = (EditText) findViewById(R.id.register_edit_reg_name);
        line_reg = (LinearLayout) findViewById(R.id.line_reg_name);
        Intent intent = getIntent();
        regId = intent.getStringExtra("id");
        regName = intent.getStringExtra("name");
        // With no "id" extra the read-only name row is hidden; otherwise it shows the "name"
        // extra, which may itself be null.
        if (regId == null) {
            regId = "";
            line_reg.setVisibility(View.GONE);
        } else {
            line_reg.setVisibility(View.VISIBLE);
            register_edit_reg_name.setText(regName);
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {// 返回按钮
            finish();
        } else if (id == R.id.but_get_return) {// 获取验证码按钮
            // The button is disabled before the request so a second tap cannot start a second
            // lookup; every failure path below turns it back on.
            but_get_return.setEnabled(false);
            queryIdentifyCode();
        } else if (id == R.id.btn_out_login) {// 用户注册按钮
            // Register is made non-clickable until validation fails or a register reply arrives,
            // so repeated taps send only one request.
            btn_out_login.setClickable(false);
            RegisterNumber();
        }
    }
    
    /**
     * Each invokeType string routes a reply in asyncInvokeHandler, and the matching serial field
     * holds the id of the latest call of that kind.
     */
    private static final String ASYNC_INVOKE_TYPE_CHECK_TEL_EXIST = "checkTELExist";
    private static final String ASYNC_INVOKE_TYPE_QUERY_IDENTIFY_CODE = "queryIdentifyCode";
    private static final String ASYNC_INVOKE_TYPE_REJISTER = "userRejister";
    private int serialOfCheckTELExist;
    private int serialOfQueryIdentifyCode;
    private int serialOfRegister;
    private QueryIdentifyCodeResult identifyCodeResult;
    
    /**
     * Checks the phone field in order: empty, then format, then network; each failure re-enables
     * the button, shows a toast and returns without a request.
     */
    private void queryIdentifyCode() {
        get_phone_numb = edt_phone_numb.getText().toString().trim();
        if (get_phone_numb.isEmpty()) {
            but_get_return.setEnabled(true);
            Toast.makeText(this, "输入手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (!BuildUtils.isValidMobileNumber(get_phone_numb)) {
            but_get_return.setEnabled(true);
            Toast.makeText(this, "输入号码不正确", Toast.LENGTH_SHORT).show();
            return;
        } else if (!EvmUtils.isNetworkAvailables(this)) {
            but_get_return.setEnabled(true);
            Toast.makeText(this, "网络连接错误，请检查网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the existence check starts here; the code request itself is chained from the
        // handler once the number is known to be free.
        serialOfCheckTELExist = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CPNSInteractive.getInstance().checkUserExist(get_phone_numb);
            }
        }, ASYNC_INVOKE_TYPE_CHECK_TEL_EXIST, asyncInvokeHandler);
        
    }
    
    /**
     * Validation runs in a fixed order and stops at the first failure, which shows a toast and
     * makes the button clickable again.
     */
    private void RegisterNumber() {
        get_register_edit_user_name = register_edit_user_name.getText().toString().trim();
        get_phone_numb = edt_phone_numb.getText().toString().trim();
        getIdentCode = edt_ident_code.getText().toString().trim();
        get_edt_password = edt_password.getText().toString().trim();
        get_sur_password = sur_password.getText().toString().trim();
        Log.d("password", "get_register_edit_user_name=" + get_register_edit_user_name);
        if (get_phone_numb.isEmpty() || get_register_edit_user_name.isEmpty() || get_edt_password.isEmpty()
                || get_sur_password.isEmpty()) {
            Toast.makeText(UserRegisterActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
            btn_out_login.setClickable(true);
        } else if (get_register_edit_user_name.length() > 8 || get_register_edit_user_name.length() < 2) {
            Toast.makeText(UserRegisterActivity.this, "请输入用户名2到8位字符", Toast.LENGTH_SHORT).show();
            btn_out_login.setClickable(true);
        } else if (!BuildUtils.isValidMobileNumber(get_phone_numb)) {
            Toast.makeText(this, "手机号码输入不正确", Toast.LENGTH_SHORT).show();
            btn_out_login.setClickable(true);
        } else if (!get_edt_password.equals(get_sur_password)) {
            Toast.makeText(UserRegisterActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
            btn_out_login.setClickable(true);
        } else if (!BuildUtils.isValidPassword(get_edt_password)) {
            Toast.makeText(UserRegisterActivity.this, "请输入密码6到16位字符 包括数字.字母大小写.下划线", Toast.LENGTH_SHORT).show();
            btn_out_login.setClickable(true);
        } else if (!EvmUtils.isNetworkAvailables(this)) {
            Toast.makeText(UserRegisterActivity.this, "网络连接错误，请检查网络连接", Toast.LENGTH_SHORT).show();
            btn_out_login.setClickable(true);
        } else {
            serialOfRegister = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                @Override
                public BaseResult run() {
                    return CPNSInteractive.getInstance().registerUser(get_register_edit_user_name, get_phone_numb,
                            get_edt_password, identifyCodeResult == null ? "" : identifyCodeResult.getUuid(), getIdentCode, regId);
                }
            }, ASYNC_INVOKE_TYPE_REJISTER, asyncInvokeHandler);
        }
    }
    
    /**
     * Runs on the thread that created the activity, so the UI changes below are made from
     * callbacks that read the type, serial and result from the message bundle.
     */
    private Handler asyncInvokeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String invokeType = data.getString("invokeType");
            int curSerial = data.getInt("serial");
            BaseResult r = data.getParcelable("result");
            
            switch (invokeType) {
                case ASYNC_INVOKE_TYPE_CHECK_TEL_EXIST:
                    // A reply whose serial differs from the stored one belongs to an older request
                    // and is only logged.
                    if (serialOfCheckTELExist == curSerial) {
                        if (r instanceof CheckUserExistResult) {
                            CheckUserExistResult cr = (CheckUserExistResult) r;
                            // Any non-success result just re-enables the code button, with no
                            // toast.
                            if (cr.getResult() != BaseResult.SUCCESS) {
                                but_get_return.setEnabled(true);
                                break;
                            }
                            if (cr.isExist()) {
                                but_get_return.setEnabled(true);
                                Toast.makeText(UserRegisterActivity.this, "该账号已注册", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // Resetting seconds to 0 before the first delayed tick restarts the
                            // countdown from 60 even after an earlier run.
                            seconds = 0;
                            timerHandler.sendEmptyMessageDelayed(100, 1000);
                            serialOfQueryIdentifyCode = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                                @Override
                                public BaseResult run() {
                                    return CPNSInteractive.getInstance().queryIdentifyCode(get_phone_numb, "reg");
                                }
                            }, ASYNC_INVOKE_TYPE_QUERY_IDENTIFY_CODE, asyncInvokeHandler);
                        }
                    } else {
                        ELog.w(TAG, "why diff serial came???");
                    }
                    break;
                case ASYNC_INVOKE_TYPE_QUERY_IDENTIFY_CODE:
                    if (serialOfQueryIdentifyCode == curSerial) {
                        if (r instanceof QueryIdentifyCodeResult) {
                            // The result is stored before its status is checked, so a failed reply
                            // still replaces any earlier uuid.
                            identifyCodeResult = (QueryIdentifyCodeResult) r;
                            ELog.w(TAG, "r.getUuid()=" + identifyCodeResult.getUuid());
                            if (identifyCodeResult.getResult() != BaseResult.SUCCESS) {
                                but_get_return.setEnabled(true);
                                break;
                            }
                            // On success the button stays disabled; the countdown in timerHandler
                            // is what turns it back on.
                            but_get_return.setEnabled(false);
                        }
                    } else {
                        ELog.w(TAG, "why diff serial came???");
                    }
                    break;
                case ASYNC_INVOKE_TYPE_REJISTER:
                    if (serialOfRegister == curSerial) {
                        if (r instanceof RegisterUserResult) {
                            // Failure re-enables register with a toast; success re-enables it,
                            // shows a toast and closes the screen.
                            if (r.getResult() != BaseResult.SUCCESS) {
                                btn_out_login.setClickable(true);
                                Toast.makeText(UserRegisterActivity.this, "用户注册失败", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            btn_out_login.setClickable(true);
                            Toast.makeText(UserRegisterActivity.this, "用户注册成功", Toast.LENGTH_SHORT).show();
                            UserRegisterActivity.this.finish();
                        }
                    }
                    break;
            }
            // Default handling runs for every message, including those that broke out of a case
            // early.
            super.handleMessage(msg);
        }
    };
    /**
     * Ticks counted since the countdown started; only timerHandler increments it and the existence
     * reply resets it.
     */
    int seconds = 0;
    /**
     * Each tick reposts itself one second later until more than 60 ticks have passed. For example,
     * tick 1 shows " 59s", tick 60 shows " 0s", and tick 61, about 61 seconds in, re-enables the
     * button and restores its label.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            seconds++;
            if (seconds > 60) {
                but_get_return.setEnabled(true);
                but_get_return.setText("获取验证码");
            } else {
                sendEmptyMessageDelayed(100, 1000);
                but_get_return.setText(" " + (60 - seconds) + "s");
            }
        }
    };
    
}
