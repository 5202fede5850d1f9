/*
 * Runs a phone-style dialer screen. A 15-cell keypad grid builds a number in mStringBuilder and
 * mirrors it into an EditText that never shows the soft keyboard. The call cell picks a lookup by
 * the number's length. An 11-digit number goes through searchTel, then getBindedAccount, then
 * either a direct startVideoCall or a dialog that chooses between the found user and their bound
 * box. A shorter number goes through getUserInfo to either startVideoCall or an invite-by-SMS
 * dialog, and a longer one is passed straight to startVideoCall as the callee id. Every request
 * runs through AsyncInvokeAdapter and reports back to asyncInvokeHandler, which acts only on the
 * reply whose serial matches the latest request of that type.
 */
package com.norrebex.cloudvideo.common.activity.info;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.common.activity.monitor.VideoCallsActivity;
import com.norrebex.cloudvideo.common.bean.StartVideoCallToken;
import com.norrebex.cloudvideo.common.bean.GetUmsBindedAccountResult;
import com.norrebex.cloudvideo.common.sc.SCMyAreaActivity;
import com.norrebex.cloudvideo.common.view.CommonPopupWindow;
import com.norrebex.cloudvideo.common.view.CustomDialog;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.cpns.CPNSInteractive;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.CheckMonitorCodeResult;
import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetUserInfoResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.MultiTELSearchResult;
import com.norrebex.cloudvideo.util.AppManager;
import com.norrebex.cloudvideo.util.BuildUtils;
import com.norrebex.cloudvideo.util.CommonUtil;
import com.norrebex.cloudvideo.util.PackageConfig;
import com.norrebex.util.ELog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StartCallActivity extends BaseActivity implements CommonPopupWindow.ViewInterface {
    /**
     * Users from the latest multi-tel search; only the first entry is used, as the callee id and
     * for the bound-account lookup.
     */
    private List<MultiTELSearchResult.User> mUser;
    /**
     * Invoke-type tags passed to AsyncInvokeAdapter; asyncInvokeHandler switches on them to route
     * each reply.
     */
    private static final String ASYNC_INVOKE_TYPE_MULT_TEL_GROUP = "MultiTelGroup";
    private static final String ASYNC_INVOKE_TYPE_GET_BINDED_ACCOUNT = "setUserInfo";
    /**
     * Serials returned by AsyncInvokeAdapter.invoke; a reply is handled only when its serial
     * equals the one stored here, so an older reply of the same type is dropped.
     */
    private int multiTelSearchSerial;
    private int bindedAccountSerial;
    private int voiceofCall;
    private int getGuest;
    private TextView tvTime;
    private int remindTime = 0;
    private ImageView imgCon;
    private ImageView imgCall;
    private GridView keyBoardView;
    private EditText phoneNumEditText;
    /**
     * Image resource ids, one per grid cell; the first 12 line up index by index with strKey, and
     * the last three are the two blank cells and the call key.
     */
    private List keyValueList;
    /**
     * Characters inserted for keypad positions 0 to 11; positions 12 to 14 have no entry here.
     */
    private String[] strKey;
    private Button btnCall;
    /**
     * Holds the typed text; every key press and delete edits this builder first, then rewrites the
     * whole EditText from it.
     */
    private StringBuilder mStringBuilder = new StringBuilder();
    /**
     * Caret position captured in beforeTextChanged and used by afterTextChanged to place the caret
     * after setText.
     */
    private int editCursor = 0;
    /**
     * Set to true by the delete touch and false by a key insert; tells afterTextChanged whether to
     * move the caret back or forward.
     */
    private boolean isDelEditCursor;
    private TextView txt_title;
    private ImageView iv_back;
    private Button btn_title;
    private CommonPopupWindow popupWindow;
    private int checkFlag;
    /**
     * GUID of the bound box account, filled from the bound-account reply; compared with calleeId
     * to choose the TV waiting page over the call screen.
     */
    private String mStbUserId = "";
    /** The callee of the latest call. */
    private String calleeId;
    /**
     * Serial of the latest startVideoCall request, checked against the reply in
     * asyncInvokeHandler.
     */
    private int startVideoCallInvokeSerial;
    private final String START_VIDEO_CALL_INVOKE_TYPE = "startVideoCall";
    private final String START_CALL_SEND_SMS = "sendsms";
    private final String START_CALL_USERINFO = "getUserInfo";
    private int sendSmsSerial;
    private int callUserInfoSerial;
    private AppConfig mAppConfig;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PackageConfig decides which of the two dialer layouts is inflated; both must contain the
        // same view ids looked up below.
        PackageConfig mPackageConfig = new PackageConfig(MainApp.mPackageNanme);
        if (mPackageConfig.getPackageInVersion()) {
            setContentView(R.layout.activity_star_phone);
        } else {
            setContentView(R.layout.activity_star_phone2);
        }
        // Registers with AppManager so the activity is part of its managed activity list.
        AppManager.getAppManager().addActivity(this);
        keyBoardView = (GridView) findViewById(R.id.input_sms_keybord);
        phoneNumEditText = (EditText) findViewById(R.id.phone_edt);
        tvTime = (TextView) findViewById(R.id.tv_time);
        txt_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_title = (Button) findViewById(R.id.btn_title);
        btn_title.setVisibility(View.INVISIBLE);
        txt_title.setText("视频拨号");
        tvTime.setText("温馨提示:请输入11位手机号或者短号!");
        imgCon = (ImageView) findViewById(R.id.img_con);
        imgCall = (ImageView) findViewById(R.id.img_call);
        btnCall = (Button) findViewById(R.id.btn_call);
        mAppConfig = AppConfig.getInstance(this);
        // On API 10 and lower, TYPE_NULL keeps the keyboard away. On newer versions the keyboard
        // is hidden and setShowSoftInputOnFocus(false) is called by reflection, so the caret still
        // shows without a keyboard; a reflection failure is only printed.
        if (Build.VERSION.SDK_INT <= 10) {
            phoneNumEditText.setInputType(InputType.TYPE_NULL);
        } else {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(phoneNumEditText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // setView fills keyValueList before attaching the adapter, because getCount reads that
        // list.
        setView();

        phoneNumEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Every setText from the keypad or the delete handler passes through here, so
                // editCursor always holds the caret from just before the rewrite.
                editCursor = phoneNumEditText.getSelectionStart();
                // If the builder has grown past 20 characters, the last one is dropped and the
                // text rewritten; that setText runs this watcher again.
                if (mStringBuilder.length() > 20) {
                    mStringBuilder.deleteCharAt(mStringBuilder.length() - 1);
                    phoneNumEditText.setText(mStringBuilder.toString());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // setText moves the caret, so it is put back here. For example, with "123" and the
                // caret at 2, pressing 9 gives "1293"; editCursor is 2, so the caret goes to 3,
                // just after the 9. Deleting at caret 2 of "123" gives "13" and the caret goes to
                // 1. A caret of 20 (forward) or 0 (back) is left alone.
                if (phoneNumEditText.getText().length() <= 0) {
                    return;
                } else if (isDelEditCursor == false && editCursor != 20) {
                    phoneNumEditText.setSelection(editCursor + 1);
                } else if (isDelEditCursor == true && editCursor != 0) {
                    phoneNumEditText.setSelection(editCursor - 1);
                }
            }
        });


        /**
         * 点回退键时,EditText回退一个字符
         */
        phoneNumEditText.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable; the order is left,
                // top, right, bottom.
                Drawable drawable = phoneNumEditText.getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawable == null)
                    return false;
                //如果不是抬起事件，不再处理
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                // The touch counts as a delete when x lies over the right drawable. For example,
                // with width 600, right padding 20 and drawable width 48, any x above 532 deletes.
                if (event.getX() > phoneNumEditText.getWidth() - phoneNumEditText.getPaddingRight()
                        - drawable.getIntrinsicWidth()) {
                    isDelEditCursor = true;
                    int editIndex = phoneNumEditText.getSelectionStart();
                    // Removes the character before the caret; at caret 0 nothing is removed, but
                    // the text is still rewritten.
                    if (editIndex > 0 && mStringBuilder.length() > 0) {
                        mStringBuilder.deleteCharAt(editIndex - 1);
                    }
                    phoneNumEditText.setText(mStringBuilder.toString());
                }
                // Returning false lets the EditText handle the touch as well, so tapping still
                // places the caret.
                return false;
            }
        });

        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }


    @Override
    public void onStart() {
        super.onStart();
    }

    // ios的弹出框
    public void clickDialogIos() {
        // Shows a three-button dialog. Agree calls the first searched user, refuse calls the bound
        // box in mStbUserId, and cancel only closes. It is opened only from the bound-account
        // reply, after mUser and mStbUserId are set.
        final CustomDialog dialog = new CustomDialog(this, R.style.customDialog, R.layout.dialog);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView tv_enter = (TextView) dialog.findViewById(R.id.agree);
        TextView tv_refuse = (TextView) dialog.findViewById(R.id.refuse);
        tv_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startVideoCall(mUser.get(0).getUserGUID());
            }
        });
// 点击取消按钮事件
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
// 点击拒绝按钮事件
        tv_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startVideoCall(mStbUserId);
            }
        });
    }

    /**
     * Grid adapter with 15 cells. Positions 12 and 14 (the blank cells) inflate the layout that
     * has a tip text view; all others use the plain layout. A recycled view reuses the holder
     * stored in its tag.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return keyValueList.size();
        }

        @Override
        public Object getItem(int position) {
            return keyValueList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                if (position == 12 || position == 14) {
                    convertView = View.inflate(StartCallActivity.this, R.layout.item_voicecall_gride1, null);
                    holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
                } else {
                    convertView = View.inflate(StartCallActivity.this, R.layout.item_voicecall_gride, null);
                }
                holder.img_btn = (ImageView) convertView.findViewById(R.id.img_btn);
                // 将holder绑定到convertView
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            // The list holds autoboxed Integer resource ids, so the cast gives the image id for
            // this cell.
            holder.img_btn.setImageResource((int) keyValueList.get(position));
            return convertView;
        }
    };

    /**
     * 取MulitTelSearch接口
     */
    private void searchTel() {
        // The search API takes a String array, so the trimmed input is wrapped as a single-element
        // array.
        final String[] targetStr = {phoneNumEditText.getText().toString().trim()};
        multiTelSearchSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {

                return UMSInteractive.getInstance().multiTELSearch(AppConfig.getInstance(null).getUserGUID(), "", targetStr, "");
            }
        }, ASYNC_INVOKE_TYPE_MULT_TEL_GROUP, asyncInvokeHandler);
    }

    /**
     * 查询绑定账号
     */
    private void getBindedAccount(final String userGuid) {
        // Asks UMS whether the searched user has a bound account; the reply decides between
        // calling directly and showing the choice dialog.
        bindedAccountSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return UMSInteractive.getInstance().getBindedAccount(userGuid, "");
            }
        }, ASYNC_INVOKE_TYPE_GET_BINDED_ACCOUNT, asyncInvokeHandler);
    }

    /**
     * 发起视频通话
     */
    private void startVideoCall(final String id) {
        // calleeId is recorded before the request so the reply handler can tell whether the bound
        // box was the one called.
        calleeId = id;
        startVideoCallInvokeSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance().startVideoCall(AppConfig.getInstance(StartCallActivity.this).getUserGUID(), id, "1", null);
            }
        }, START_VIDEO_CALL_INVOKE_TYPE, asyncInvokeHandler);
    }

    /**
     * 发送短信
     */
    private void sendSms() {
        // Reads the trimmed EditText when the block runs and sends an invitation text that
        // includes this user's own phone number from AppConfig.
        sendSmsSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CPNSInteractive.getInstance().sendSMS(phoneNumEditText.getText().toString().trim(), "手机用户" + AppConfig.getInstance(StartCallActivity.this).getUserTel() + ",邀请您注册体验.");
            }
        }, START_CALL_SEND_SMS, asyncInvokeHandler);
    }


    /**
     * 按短号取用户信息
     */
    private void getUserInfo() {
        // Looks up a user by the short number typed in; the reply either starts a call to the
        // returned GUID or offers the invite dialog.
        callUserInfoSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return UMSInteractive.getInstance().getCallUserInfo(phoneNumEditText.getText().toString().trim());
            }
        }, START_CALL_USERINFO, asyncInvokeHandler);
    }

    /**
     * Invite dialog that cannot be cancelled by back or an outside touch; only the positive button
     * sends the SMS, and the negative one just closes. Any exception from setting up or showing
     * the window is logged.
     */
    private void showSimpleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("暂无该用户信息,是否邀请注册！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                sendSms();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        final AlertDialog dlg = builder.create();
        try {
            WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
            dlg.getWindow().setAttributes(lp);
            dlg.getWindow().getAttributes().gravity = Gravity.CENTER;
            dlg.getWindow().setGravity(Gravity.CENTER);
            dlg.show();
        } catch (Exception e) {
            ELog.d(ContentValues.TAG, e.getMessage());
        }
    }

    /**
     * 键盘
     */
    private void setView() {
        // Builds the keypad. The order of strKey must match the first 12 images, because a click
        // at position n inserts strKey[n].
        keyValueList = new ArrayList();
        strKey = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};

        keyValueList.add(R.mipmap.voice_1);
        keyValueList.add(R.mipmap.voice_2);
        keyValueList.add(R.mipmap.voice_3);
        keyValueList.add(R.mipmap.voice_4);
        keyValueList.add(R.mipmap.voice_5);
        keyValueList.add(R.mipmap.voice_6);
        keyValueList.add(R.mipmap.voice_7);
        keyValueList.add(R.mipmap.voice_8);
        keyValueList.add(R.mipmap.voice_9);
        keyValueList.add(R.mipmap.voice_10);
        keyValueList.add(R.mipmap.voice_0);
        keyValueList.add(R.mipmap.voice_11);

        // Cells 12 and 14 are blank fillers and cell 13 is the call key, which centres the call
        // key under the 0 in a three-column layout.
        keyValueList.add(R.mipmap.pic_air);
        keyValueList.add(R.drawable.sc_icon_callon);
        keyValueList.add(R.mipmap.pic_air);

        keyBoardView.setAdapter(adapter);
        keyBoardView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Call key routing by trimmed length. For example, 11 characters such as
                // "12345678901" go to searchTel; 4 characters such as "6601" go to getUserInfo; 12
                // or more go straight to startVideoCall with the text as the callee id.
                if (position == 13) {
                    // 拨号键的点击事件
                    if (phoneNumEditText.getText().length() == 0) {
                        BuildUtils.setToast(StartCallActivity.this, "请先输入手机号码或者短号");
                    } else if (phoneNumEditText.getText().toString().trim().length() == 11) {
                        searchTel();
                    } else if (phoneNumEditText.getText().toString().trim().length() < 11) {
                        getUserInfo();
                    } else if (phoneNumEditText.getText().toString().trim().length() > 11) {
                        startVideoCall(phoneNumEditText.getText().toString().trim());
                    }
                } else {
                    // Inserts at the caret rather than appending. The check position <
                    // strKey.length skips the blank cells, and length < 20 caps input at 20
                    // characters.
                    int index = phoneNumEditText.getSelectionStart();
                    // 空白格没有对应的按键字符
                    if (mStringBuilder.length() < 20 && position < strKey.length) {
                        isDelEditCursor = false;
                        mStringBuilder.insert(index, strKey[position]);
                        phoneNumEditText.setText(mStringBuilder.toString());
                    }
                }
            }
        });
    }

    public final class ViewHolder {
        public ImageView img_btn;
        public TextView tv_tip;
    }

    @SuppressLint("HandlerLeak")
    private Handler asyncInvokeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String invokeType = data.getString("invokeType");
            int serial = data.getInt("serial");
            BaseResult result = data.getParcelable("result");
            switch (invokeType) {
                case START_CALL_SEND_SMS:
                    if (serial == sendSmsSerial) {
                        // instanceof is also false for a null result, so a missing or mismatched
                        // result is ignored.
                        if (result instanceof CheckMonitorCodeResult) {
                            CheckMonitorCodeResult checkMonitorCodeResult = (CheckMonitorCodeResult) result;
                            if (null == checkMonitorCodeResult)
                                break;
                            switch (checkMonitorCodeResult.getResult()) {
                                case BaseResult.SUCCESS:
                                    BuildUtils.setToast(StartCallActivity.this, "邀请信息已发送.");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                case START_CALL_USERINFO:
                    if (serial == callUserInfoSerial) {
                        if (result instanceof GetUserInfoResult) {
                            GetUserInfoResult getUserInfoResult = (GetUserInfoResult) result;
                            if (null == getUserInfoResult)
                                break;
                            // On success, a null GUID means no such user and leads to the invite
                            // dialog; otherwise the call starts to that GUID.
                            switch (getUserInfoResult.getResult()) {
                                case BaseResult.SUCCESS:
                                    if (null == getUserInfoResult || getUserInfoResult.getUser().getUserGUID() == null) {
                                        showSimpleDialog();
                                    } else {
                                        startVideoCall(getUserInfoResult.getUser().getUserGUID());
                                    }
                                    break;
                                case BaseResult.UNKNOWN_ERROR:
                                    BuildUtils.setToast(StartCallActivity.this, "视频拨号失败,请稍候再拨.");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                case ASYNC_INVOKE_TYPE_GET_BINDED_ACCOUNT:
                    if (serial == bindedAccountSerial) {
                        if (result instanceof GetUmsBindedAccountResult) {
                            GetUmsBindedAccountResult loginBindedAccountResult = (GetUmsBindedAccountResult) result;
                            if (null == loginBindedAccountResult) {
                                break;
                            }
                            switch (loginBindedAccountResult.getResult()) {
                                case BaseResult.SUCCESS:
                                    // With a bound account, the box GUID is stored and the user
                                    // picks whom to call. Without one, the first searched user is
                                    // called directly.
                                    if (loginBindedAccountResult.isHasBindedAccount()) {
                                        mStbUserId = loginBindedAccountResult.getSTBUserJson().getGUID();
                                        clickDialogIos();
                                    } else {
                                        startVideoCall(mUser.get(0).getUserGUID());
                                    }
                                    break;
                                case BaseResult.UNKNOWN_ERROR:
                                    BuildUtils.setToast(StartCallActivity.this, "视频拨号失败,请稍候再拨.");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                case ASYNC_INVOKE_TYPE_MULT_TEL_GROUP:
                    if (serial == multiTelSearchSerial) {
                        if (result instanceof MultiTELSearchResult) {
                            MultiTELSearchResult multiTELSearchResult = (MultiTELSearchResult) result;
                            if (null == multiTELSearchResult)
                                break;
                            switch (multiTELSearchResult.getResult()) {
                                case BaseResult.SUCCESS:
                                    // An empty list, or a first user with a null or empty GUID, is
                                    // treated as not registered and leads to the invite dialog.
                                    if (multiTELSearchResult.getList() != null) {
                                        mUser = multiTELSearchResult.getList();
                                        if (mUser != null && !mUser.isEmpty() && mUser.get(0).getUserGUID() != null && mUser.get(0).getUserGUID().length() > 0) {
                                            getBindedAccount(mUser.get(0).getUserGUID());
                                        } else {
                                            showSimpleDialog();
                                        }

                                    }
                                    break;
                                case BaseResult.UNKNOWN_ERROR:
                                    BuildUtils.setToast(StartCallActivity.this, "视频拨号失败,请稍候再拨.");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                case START_VIDEO_CALL_INVOKE_TYPE:
                    // The caller waits on the call screen, which follows the call from then on. A call
                    // to the bound box (呼叫电视) waits on the TV waiting page instead; once the box
                    // answers, BaseNotificationReceiver opens the call screen.
                    if (serial == startVideoCallInvokeSerial && result instanceof StartVideoCallToken) {
                        if (result.getResult() == BaseResult.SUCCESS && calleeId.equals(mStbUserId)) {
                            startActivity(new Intent(StartCallActivity.this, CallTVMainActivity.class).putExtra("strCurrId", mStbUserId));
                        } else if (result.getResult() == BaseResult.SUCCESS) {
                            startActivity(new Intent(StartCallActivity.this, VideoCallsActivity.class).putExtra(
                                    VideoCallsActivity.SERIAL_NUMBER_KEY, ((StartVideoCallToken) result).getVideoCallSerialNumber()));
                        } else {
                            // Any result other than SUCCESS shows the busy toast.
                            BuildUtils.setToast(StartCallActivity.this, "对方正在通话中，请稍后再拨");
                        }
                    }
                    break;
                default:
                    break;
            }
            // Passes the message on to the base Handler after the reply has been routed.
            super.handleMessage(msg);
        }
    };

    @Override
    public void getChildView(View view, int layoutResId) {
        // Callback from CommonPopupWindow, registered through setViewOnclickListener(this); it
        // wires buttons only for the call-tips layout. img_1 closes the popup, and img_2 opens
        // SCMyAreaActivity while leaving the popup open.
        if (layoutResId == R.layout.sc_pop_call_tips) {
            ImageView img1 = view.findViewById(R.id.img_1);
            img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 调用activity中的方法
                    popupWindow.dismiss();
                }
            });
            ImageView img2 = view.findViewById(R.id.img_2);
            img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StartCallActivity.this, SCMyAreaActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    private void showPop() {
        // 1.判断弹窗是否在显示
        if (popupWindow != null && popupWindow.isShowing())
            return;
        // 2.没有显示，则显示
        View popupWindowView = LayoutInflater.from(this).inflate(R.layout.sc_pop_call_tips, null);
        CommonUtil.measureWidthAndHeight(popupWindowView);
        // Width and height of MATCH_PARENT make the popup fill the screen,
        // anchored at the bottom of main_content. The isShowing check above keeps a second popup
        // from stacking on an open one.
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.sc_pop_call_tips)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setViewOnclickListener(this)
                .create();
        popupWindow.showAtLocation((View) findViewById(R.id.main_content), Gravity.BOTTOM, 0, 0);
    }

}
