/*
 * Resets a forgotten password using a phone verification code. Tapping the get-code button
 * disables it and calls queryPhoneCode, which checks the number and, if the network is up, asks
 * the server in the background whether the account exists. When that reply arrives on
 * asyncInvokeHandler and the account exists, a 60-second countdown starts on timerHandler and a
 * code request is sent. The confirm button calls resettingPassword, which checks the fields and
 * sends the reset with the uuid from the stored code reply. Each reply is matched by its type and
 * by the serial returned when the request was made.
 */
package com.norrebex.cloudvideo.common.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.cpns.CPNSInteractive;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.CheckUserExistResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.QueryIdentifyCodeResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.ResetPasswordResult;
import com.norrebex.cloudvideo.util.BuildUtils;
import com.norrebex.cloudvideo.util.PackageConfig;
import com.norrebex.util.ELog;
import com.norrebex.util.EvmUtils;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "ForgetPasswordActivity";
    /**
     * Reply from the latest code request. Its uuid is sent with the reset, and it stays null until
     * a code reply arrives.
     */
    private QueryIdentifyCodeResult identifyCodeResult;
    private String phoneNumb;
    private String identCode;
    private String newPassword;
    private String surPassword;
    private EditText edt_phone_numb; //手机号
    private EditText edt_ident_code; //验证码
    private EditText edt_new_password; //新密码
    private EditText sur_password; //确认密码
    private Button but_get_return; //获取验证码
    private Button btn_out_login; //确定
    /**
     * Serials returned by AsyncInvokeAdapter.invoke for the latest request of each kind. The
     * handler compares a reply's serial with these, so only the newest request's reply is acted
     * on.
     */
    private int serialOfQueryIdentifyCode;
    private int serialOfResetting;//重置密码
    private int serialOfCheckTELExist;//判断用户是否存在

    private static final String ASYNC_INVOKE_TYPE_QUERY_IDENTIFY_CODE = "queryIdentifyCode";//查询验证码
    private static final String ASYNC_INVOKE_TYPE_RESETTING = "userResetting";//重置密码
    private static final String ASYNC_INVOKE_TYPE_CHECK_TEL_EXIST = "checkTELExist";//判断用户是否存在

    /**
     * Bound to the looper of the thread that constructs the activity, so replies are handled there
     * and not on the background thread that ran the block. It expects the message data to carry
     * invokeType, serial and result.
     */
    private Handler asyncInvokeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String invokeType = bundle.getString("invokeType");
            int serial = bundle.getInt("serial");
            BaseResult r = bundle.getParcelable("result");
            switch (invokeType) {
                case ASYNC_INVOKE_TYPE_QUERY_IDENTIFY_CODE:
                    // A non-success reply re-enables the button at once. On success the button
                    // stays disabled, because setClickable does not enable it, and the countdown
                    // re-enables it later.
                    if (serialOfQueryIdentifyCode == serial) {
                        if (r instanceof QueryIdentifyCodeResult) {
                            identifyCodeResult = (QueryIdentifyCodeResult) r;
                            if (identifyCodeResult.getResult() != BaseResult.SUCCESS) {
                                but_get_return.setEnabled(true);
                                ELog.w(TAG, "QueryIdentifyCodeResult.SUCCESS");
                            } else {
                                ELog.w(TAG, "QueryIdentifyCodeResult.fault");
                                but_get_return.setClickable(true);
                            }
                        }
                    } else {
                        ELog.w(TAG, "why diff serial came???");
                    }
                    break;
                case ASYNC_INVOKE_TYPE_RESETTING:
                    // Success finishes the screen. Failure re-enables the confirm button so the
                    // user can try again.
                    if (serialOfResetting == serial) {
                        if (r instanceof ResetPasswordResult) {
                            ResetPasswordResult r2 = (ResetPasswordResult) r;
                            if (r2.getResult() == BaseResult.SUCCESS) {
                                btn_out_login.setEnabled(true);
                                ELog.i(TAG,"ResetPasswordResult.SUCCESS"+r2.getResult());
                                Toast.makeText(ForgetPasswordActivity.this, "用户重置成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                btn_out_login.setEnabled(true);
                                ELog.i(TAG, "QueryIdentifyCodeResult.fault");
                                Toast.makeText(ForgetPasswordActivity.this, "用户重置失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                case ASYNC_INVOKE_TYPE_CHECK_TEL_EXIST:
                    if (serialOfCheckTELExist == serial) {
                        if(r instanceof  CheckUserExistResult) {
                            CheckUserExistResult r2 = (CheckUserExistResult) r;
                            // Only an existing account goes on: the countdown starts and the code
                            // request is sent. A failed check or an unregistered number re-enables
                            // the button instead.
                            if (r2.getResult() == BaseResult.SUCCESS) {
                                if (r2.isExist() == true) {
                                    // Restarts the count, so the first tick one second later shows
                                    // 59s.
                                    seconds = 0;
                                    timerHandler.sendEmptyMessageDelayed(100, 1000);//执行定时器
                                    serialOfQueryIdentifyCode = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                                        @Override
                                        public BaseResult run() {

                                            // Reads phoneNumb when the block runs in the
                                            // background; this is the value stored by
                                            // queryPhoneCode.
                                            return CPNSInteractive.getInstance().queryIdentifyCode(phoneNumb, "pass");
                                        }
                                    }, ASYNC_INVOKE_TYPE_QUERY_IDENTIFY_CODE, asyncInvokeHandler);
                                } else {
                                    but_get_return.setEnabled(true);
                                    Toast.makeText(ForgetPasswordActivity.this, "该账号未注册", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                but_get_return.setEnabled(true);
                            }
                        }
                    }  else {
                        // Unlike the other cases, a mismatched serial here re-enables the get-code
                        // button.
                        but_get_return.setEnabled(true);
                        ELog.w(TAG, "why diff serial came???");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Ticks elapsed in the current countdown. The click path and the check-exist path both reset
     * it to 0.
     */
    int seconds = 0;
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick is one second. At 1 the button reads 59s, and at 60 it reads 0s and one
            // more tick is queued. At 61 it is re-enabled with its original label, so the lock
            // lasts about 61 seconds.
            seconds++;
            if (seconds <= 60) {
                sendEmptyMessageDelayed(100, 1000);
                but_get_return.setText(" " + (60 - seconds) + "s");
            }else{
                but_get_return.setEnabled(true);
                but_get_return.setText("获取验证码");
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout depends on package config, and both layouts must contain the ids looked up in
        // initCreateView. That method runs after setContentView because findViewById needs the
        // layout in place.
        boolean IS_XING_CUN = new PackageConfig(MainApp.mPackageNanme).getPackageInVersion();
        if(IS_XING_CUN){
            setContentView(R.layout.sc_activity_forget_password);
        }else {
            setContentView(R.layout.activity_forget_password);
        }
        initCreateView();
    }

    /**
     * 初始化布局
     */
    private void initCreateView(){
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("密码重置");
        edt_phone_numb = (EditText) findViewById(R.id.edt_phone_numb); //手机号
        edt_ident_code = (EditText) findViewById(R.id.edt_ident_code); //验证码
        edt_new_password = (EditText) findViewById(R.id.edt_new_password); //新密码
        sur_password = (EditText) findViewById(R.id.sur_password); //确认密码
        but_get_return = (Button) findViewById(R.id.but_get_return); //获取验证码
        but_get_return.setOnClickListener(this);
        btn_out_login = (Button) findViewById(R.id.btn_out_login); //确定
        btn_out_login.setOnClickListener(this);
        // Only this package gets the alternate color on both buttons and on the title bar.
        if("com.norrebex.cloudvideo.youeryuan".equals(MainApp.mPackageNanme)){
            but_get_return.setBackgroundResource(R.color.youeryuanBg);
            btn_out_login.setBackgroundResource(R.color.youeryuanBg);
            findViewById(R.id.titleImagViewID).setBackgroundResource(R.color.youeryuanBg);
            findViewById(R.id.titleLLViewID).setBackgroundResource(R.color.youeryuanBg);
        }
    }


    /**
     * 获取手机验证码
     */
    private void queryPhoneCode(){
        // Stored in a field because the background check block and the follow-up code request read
        // it later.
        phoneNumb = edt_phone_numb.getText().toString().trim();
        // Every early return re-enables the button, since onClick disabled it before calling here.
        if (phoneNumb.isEmpty()) {
            Toast.makeText(this, "输入手机号不能为空", Toast.LENGTH_SHORT).show();
            but_get_return.setEnabled(true);
            return;
        } else if (!BuildUtils.isValidMobileNumber(phoneNumb)) {
            but_get_return.setEnabled(true);
            Toast.makeText(this, "输入号码不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean isNetAvalible = EvmUtils.isNetworkAvailables(this);
        if (isNetAvalible) {
            //验证账号是否存在
            serialOfCheckTELExist = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                @Override
                public BaseResult run() {
                    return CPNSInteractive.getInstance().checkUserExist(phoneNumb);
                }
            }, ASYNC_INVOKE_TYPE_CHECK_TEL_EXIST, asyncInvokeHandler);

        } else {
            but_get_return.setEnabled(true);
            Toast.makeText(this, "网络连接错误，请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 重置密码
     */
    private void resettingPassword(){
        phoneNumb = edt_phone_numb.getText().toString().trim();
        identCode = edt_ident_code.getText().toString().trim();
        newPassword = edt_new_password.getText().toString().trim();
        surPassword = sur_password.getText().toString().trim();
        // Checks run in order: all fields filled, passwords match, then password format. Each
        // failure re-enables the confirm button that onClick disabled.
        if (phoneNumb.isEmpty() || identCode.isEmpty() || newPassword.isEmpty() || surPassword.isEmpty()) {
            btn_out_login.setEnabled(true);
            Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!newPassword.equals(surPassword)) {
            btn_out_login.setEnabled(true);
            Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!BuildUtils.isValidPassword(newPassword)) {
            btn_out_login.setEnabled(true);
            Toast.makeText(this, "请输入密码6到16位字符 包括数字.字母大小写.下划线", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isNetAvalible = EvmUtils.isNetworkAvailables(this);
        if (isNetAvalible) {
            //重置密码
            serialOfResetting = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                @Override
                public BaseResult run() {
                    // If no code reply has arrived on this screen, an empty uuid is sent along
                    // with the typed code.
                    return CPNSInteractive.getInstance().resetPassword(phoneNumb, newPassword, identifyCodeResult == null ? "" : identifyCodeResult.getUuid(), identCode);
                }
            }, ASYNC_INVOKE_TYPE_RESETTING, asyncInvokeHandler);

        } else {
            btn_out_login.setEnabled(true);
            Toast.makeText(this, "网络连接错误，请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 监听返回键
     * @param view
     */
    public void MyOnClick(View view){
        // Only the back icon's id finishes the screen; other views passed here are ignored.
        if (view.getId()== R.id.iv_back){
            finish();
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.but_get_return: //获取验证码
                // Disables the tapped button first so repeated taps can't send overlapping
                // requests. The validation, network and reply paths re-enable it.
                but_get_return.setEnabled(false);
                seconds = 0;
                queryPhoneCode(); //获取验证码
                break;
            case R.id.btn_out_login: //确定
                btn_out_login.setEnabled(false);
                resettingPassword();
                break;
        }
    }
}
