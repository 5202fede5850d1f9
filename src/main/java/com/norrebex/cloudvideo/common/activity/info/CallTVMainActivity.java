/*
 * Shows a waiting screen for calling a TV user whose id arrives in the "strCurrId" extra. From it
 * the caller can learn that user's online state, notify related accounts, start a video call, or
 * pick a bound account to call. Every request here goes through AsyncInvokeAdapter.invoke, which
 * returns a serial, and the activity keeps the newest serial in latestInvokeSerial. The shared
 * asyncInvokeHandler acts on a reply only when its serial matches and its result has the expected
 * class. The online check is fired once by a ten-second timer started in onCreate; the other
 * requests start from button clicks or from the account dialog.
 */
package com.norrebex.cloudvideo.common.activity.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.common.adapter.AdapterGroupItem;
import com.norrebex.cloudvideo.common.bean.StartVideoCallToken;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.cpns.CPNSInteractive;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.NotifyRelativeUserResult;
import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CheckUserOnlineResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetBindedAccountResultTV;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSUser;
import com.norrebex.cloudvideo.util.BuildUtils;
import com.norrebex.cloudvideo.util.PackageConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 呼叫电视主页面
 *
 */
public class CallTVMainActivity extends BaseActivity implements View.OnClickListener{


    private Button btn_continue;
    private Button btn_notice_main;
    private Button btn_call_main;
    /**
     * Id of the user being called, read once in onCreate. Every request uses it except the dialog
     * call, which targets the chosen account instead. If the extra is absent it is null and is
     * passed to the requests as-is.
     */
    private String stbUserId;
    private TextView text_tip;
    private TextView tv_title;
    private ImageView iv_back;
    private CountDownTimer timer;

    /**
     * Tags passed to invoke and returned as "invokeType" in the reply bundle. The handler switches
     * on them, so each must stay distinct and match one case label.
     */
    private final String CHECK_USER_ONLINE_TYPE = "CheckUserOnline";
    private final String BIND_BY_TV_TYPE = "BindedAccountByTV";
    private final String RELATIVE_USER_TYPE= "RelativeUser";
    private final String START_VIDEO_CALL_INVOKE_TYPE = "startVideoCall";
    boolean isFirstTimer;
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    /**
     * Serial of the most recent request of any type. Because one value is shared, a newer request
     * of another kind also makes replies to all older requests be ignored.
     */
    private int latestInvokeSerial;
    /**
     * Bound accounts from the latest successful lookup. The dialog adapter and its click handler
     * both read this same instance, so it is cleared and refilled in place rather than replaced.
     */
    private List<UMSUser> list = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Chooses between two layouts. Both must define every view id looked up below, since the
        // casts and listeners assume those views exist.
        PackageConfig packageConfig = new PackageConfig(MainApp.mPackageNanme);
        if (packageConfig.getPackageInVersion()){
            setContentView(R.layout.sc_activity_tv_main);
        }else {
            setContentView(R.layout.activity_tv_main);
        }

        stbUserId = getIntent().getStringExtra("strCurrId");
        //获取控件id
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        text_tip = (TextView) findViewById(R.id.text_tip);
        btn_continue = (Button) findViewById(R.id.btn_continue);
        btn_notice_main = (Button) findViewById(R.id.btn_notice_main);
        btn_call_main = (Button) findViewById(R.id.btn_call_main);
        //设置控件事件
        btn_notice_main.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_call_main.setOnClickListener(this);
        btn_continue.setOnClickListener(this);
        tv_title.setText("呼叫等待页");


        isFirstTimer = true;
        //启动定时器
        initTimer();
        timer.start();
    }

    /**
     * 初始化定时器
     */
    private void initTimer() {
        // Counts down 10000 ms in 1000 ms ticks. The ticks do nothing, so the only effect is one
        // online check about ten seconds after the screen opens.
        timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                isFirstTimer = false;
                //首次查询是否在线
                latestInvokeSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                    @Override
                    public BaseResult run() {
                        return CSMInteractive.getInstance().CheckUserOnlineByArray(stbUserId, "");
                    }
                }, CHECK_USER_ONLINE_TYPE, asyncInvokeHandler);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending countdown, so onFinish cannot start a request after the activity is
        // gone.
        timer.cancel();
        // Serials start at 1, so 0 drops the reply of a request still on its way.
        latestInvokeSerial = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_call_main: //获取绑定账户
                // Looks up accounts bound to the TV user. A successful, non-empty reply fills list
                // and opens the picker dialog.
                latestInvokeSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                    @Override
                    public BaseResult run() {
                        return UMSInteractive.getInstance().getBindedAccountByTV("", stbUserId);
                    }
                }, BIND_BY_TV_TYPE, asyncInvokeHandler);
                break;
            case R.id.btn_continue:
                // Starts a call from the logged-in user's GUID to stbUserId. A successful reply
                // only shows a toast.
                latestInvokeSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                 @Override
                 public BaseResult run() {
                     AppConfig.getInstance(CallTVMainActivity.this);
                     return CSMInteractive.getInstance().StartVideoCall(AppConfig.getInstance(CallTVMainActivity.this).getUserGUID(), "20", stbUserId, "");
                 }
                }, START_VIDEO_CALL_INVOKE_TYPE, asyncInvokeHandler);
                break;

            case R.id.btn_notice_main://通知关联账号
                 // Notifies users related to the current user name about stbUserId. The handler
                 // toasts either success or failure.
                 latestInvokeSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                     @Override
                     public BaseResult run() {
                         return CPNSInteractive.getInstance().notifyRelativeUser(AppConfig.getInstance(CallTVMainActivity.this).getUserName(), stbUserId);
                     }
                 }, RELATIVE_USER_TYPE, asyncInvokeHandler);
                 break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler asyncInvokeHandler = new Handler() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String invokeType = bundle.getString("invokeType");
            int serial = bundle.getInt("serial");
            BaseResult result = bundle.getParcelable("result");
            switch (invokeType) {

                case RELATIVE_USER_TYPE://通知关联账户列表
                   // Example: if the user taps notify and then call, latestInvokeSerial holds the
                   // call's serial. The notify reply then arrives unmatched and shows no toast.
                   if (latestInvokeSerial == serial && result instanceof NotifyRelativeUserResult) {
                       NotifyRelativeUserResult notifyResult = (NotifyRelativeUserResult) result;
                       if (notifyResult == null || notifyResult.getResult() != BaseResult.SUCCESS) {
                           Toast.makeText(CallTVMainActivity.this, "通知关联账户失败", Toast.LENGTH_SHORT).show();
                        } else {
                           Toast.makeText(CallTVMainActivity.this, "通知关联账户成功", Toast.LENGTH_SHORT).show();
                       }
                       break;
                    }
                    break;

                  case BIND_BY_TV_TYPE://绑定账号列表
                      if (latestInvokeSerial == serial && result instanceof GetBindedAccountResultTV) {
                          GetBindedAccountResultTV bindedAccountResult = (GetBindedAccountResultTV) result;
                          if (bindedAccountResult == null || bindedAccountResult.getResult() != BaseResult.SUCCESS) {
                               Toast.makeText(CallTVMainActivity.this, "呼叫关联账户失败", Toast.LENGTH_SHORT).show();
                          } else {
                              // Cleared first, so a second lookup replaces the accounts from the
                              // first instead of appending to them.
                              list.clear();
                              if (bindedAccountResult.getList() != null && bindedAccountResult.getList().size() > 0) {
                                // Copies entries in order, so dialog rows and list indices line
                                // up. With three accounts, rows 0 to 2 map to list indices 0 to 2.
                                for (int i = 0; i < bindedAccountResult.getList().size(); i++){
                                    list.add(bindedAccountResult.getList().get(i));
                                }
                                showAccountDialog();
                            } else {
                             // A missing or empty list shows a notice instead of an empty dialog.
                             Toast.makeText(CallTVMainActivity.this, "暂无关联账户", Toast.LENGTH_SHORT).show();
                      }
                              }
                    }
                break;

                case CHECK_USER_ONLINE_TYPE://在线状态
                    if (latestInvokeSerial == serial && result instanceof CheckUserOnlineResult) {
                        CheckUserOnlineResult onlineResult = (CheckUserOnlineResult) result;
                        if (onlineResult != null && onlineResult.getResult() == BaseResult.SUCCESS) {
                            // An online value of "0" is treated as online: the timer is cancelled
                            // and the online prompt is shown. Any other value shows the offline
                            // prompt.
                            if (onlineResult.getOnline().equals("0")) {
                                timer.cancel();
                                text_tip.setText("您呼叫的用户当前已在线,您可以选择以下操作:");
                            } else {
                                text_tip.setText("您呼叫的用户当前不在线,您可以选择以下操作:");
                            }
                        } else {
                            // An unsuccessful check shows a notice through BuildUtils rather than
                            // a toast of its own.
                            BuildUtils.setToast(CallTVMainActivity.this, "访问受限");
                        }
                    }
                    break;

                case START_VIDEO_CALL_INVOKE_TYPE://一键呼叫
                    // This case serves both the continue button and the dialog pick. Whichever of
                    // them was issued last owns the accepted serial.
                    if (latestInvokeSerial == serial && result instanceof StartVideoCallToken) {
                        StartVideoCallToken callToken = (StartVideoCallToken) result;
                        if (callToken == null || callToken.getResult() != BaseResult.SUCCESS) {
                        } else {
                            Toast.makeText(CallTVMainActivity.this, "正在h呼叫中，请稍后...", Toast.LENGTH_LONG).show();

                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Builds a fresh list dialog over list on each call and stores it in alertDialog. The item
     * handler then dismisses the dialog shown most recently.
     */
    public void showAccountDialog() {
        LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, because the dialog supplies its own container through
        // setView.
        View layout=inflater.inflate(R.layout.formcommonlist, null);
        ListView dropdownlist=(ListView)layout.findViewById(R.id.formcustomspinner_list);
        AdapterGroupItem adapter =new AdapterGroupItem(this, list);
        dropdownlist.setAdapter(adapter);
        dropdownlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
                latestInvokeSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                    @Override
                    public BaseResult run() {
                        // position indexes the same list the adapter was built from, so the chosen
                        // row maps to that account's GUID.
                        return CSMInteractive.getInstance().StartVideoCall(AppConfig.getInstance(CallTVMainActivity.this).getUserGUID(), "20", list.get(position).getUserGUID(), "");
                    }
                }, START_VIDEO_CALL_INVOKE_TYPE, asyncInvokeHandler);
                // The dialog is dismissed right after the request is queued. The call's reply
                // still arrives, because asyncInvokeHandler belongs to the activity, not the
                // dialog.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        builder = new AlertDialog.Builder(CallTVMainActivity.this);
        builder.setView(layout);
        alertDialog = builder.create();
        alertDialog.show();
    }
}
