/*
 * Lets the user pick guests from two contact categories and create a meeting with them. onStart
 * requests guest lists of type "2" and "6"; each getGuests reply is turned into a comma-separated
 * uid string and followed by a detail lookup. The two detail replies are merged into one list,
 * with phone guests before TV guests and the current user removed, and shown in a multiple-choice
 * list. The right button gathers checked rows into uid and order strings and opens a dialog for a
 * name and two passwords; its submit stores the meeting settings in AppConfig and sends newMeeting
 * through the same async handler. The static isDialogTheme flag, set by the caller before
 * starting, picks the theme, the spacer sizing, the button image and whether the button invites or
 * creates a meeting.
 */
package com.norrebex.cloudvideo.common.activity.meeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseAppCompatActivity;
import com.norrebex.cloudvideo.common.activity.meeting.bean.GuestsResult;
import com.norrebex.cloudvideo.common.activity.meeting.bean.SpeechBean;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeHandler;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.HttpFunction;
import com.githang.android.snippet.adapter.ChoiceListAdapter;
import com.githang.android.snippet.adapter.ItemCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * new Meeting Activity
 */
public class NewMeetingActivity extends BaseAppCompatActivity {

    /**
     * Intent action that the meeting main screen uses, together with its package, to start this
     * activity.
     */
    public final static String newMeetingAction = "com.norrebex.cloudvideo.ACTION_NEW_MEETING";
    public final static String showMeetingAction = "com.norrebex.cloudvideo.ACTION_HOW_ADDRESS";
    /**
     * Static and shared across instances: callers set it just before startActivity, and onCreate
     * reads it before super.onCreate because setTheme must be applied before the window is
     * created.
     */
    public static Boolean isDialogTheme = false;
    private AsyncInvokeHandler asyncInvokeHandler;
    private ChoiceListAdapter<GuestsResult.GuestsItem, ChoiceListAdapter.DefaultChoiceView> adapter;
    /**
     * Hold the latest detail reply of each category; each reply replaces only its own list and
     * data is rebuilt from both, so the reply that arrives second yields the full combined list.
     */
    private List<GuestsResult.GuestsItem> phoneGuests = new ArrayList<>();
    private List<GuestsResult.GuestsItem> tvGuests = new ArrayList<>();
    /**
     * Rows shown by the adapter; index i here matches ListView position i, which the meeting
     * button relies on when reading checked items.
     */
    private List<GuestsResult.GuestsItem> data = new ArrayList<>();
    private List<SpeechBean> speechBeanList;
    private String meetingPass = "123456";
    /**
     * Replaced on each meeting-button press; the submit and cancel listeners dismiss whatever this
     * field holds.
     */
    private AlertDialog joinMeetingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(isDialogTheme ? R.style.share_dialog_styles : R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        //状态栏透明化,需要在setContentView之前调用
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_new_meeting);
        initView();
        initHandler();
        try {
            // The "data" extra is read into speechBeanList; a failure is only logged and leaves
            // the field null.
            speechBeanList = getIntent().getParcelableArrayListExtra("data");
        } catch (Exception e) {
            Log.i("NewMeetingActivity", e.getMessage());
        }
    }

    private void initHandler() {
        // Replies to every request sent with this handler reach Success keyed by invokeType;
        // handleMessage first intercepts failed "new Meeting" replies.
        asyncInvokeHandler = new AsyncInvokeHandler(this) {
            @Override
            public void Success(String invokeType, int serial, BaseResult result) {
                switch (invokeType) {
                    case "getGuests":
                        if (result instanceof GuestsResult) {
                            GuestsResult guestsResult = (GuestsResult) result;
                            List<GuestsResult.GuestsItem> guestsList = guestsResult.getGuestsItems();
                            StringBuffer stringBuffer = null;

                            // Joins uids with commas, so three guests with uids a, b and c give
                            // "a,b,c"; for an empty list the buffer stays null and the return
                            // below skips the detail request.
                            for (int i = 0; i < guestsList.size(); i++) {
                                if (stringBuffer == null) {
                                    stringBuffer = new StringBuffer();
                                    stringBuffer.append(guestsList.get(i).getUid());
                                } else {
                                    stringBuffer.append("," + guestsList.get(i).getUid());
                                }
                            }

                            if (stringBuffer == null) {
                                return;
                            }
                            // The reply's type picks the detail request: "2" goes to
                            // getMultipleUserInfo, "6" to getMultipleUserInfoBySTBNum, and any
                            // other type stops here.
                            if (guestsResult.getType().equals("2")) {
                                HttpFunction.getInstance().getMultipleUserInfo(asyncInvokeHandler, stringBuffer.toString());
                            } else if (guestsResult.getType().equals("6")) {
                                HttpFunction.getInstance().getMultipleUserInfoBySTBNum(asyncInvokeHandler, stringBuffer.toString());
                            }
                        }
                        break;
                    case "getMultipleUserInfo":
                        if (result instanceof GuestsResult) {
                            Log.i("GuestsResult", "");
                            data.clear();
                            // Only the phone list is replaced; tvGuests keeps the last TV reply,
                            // so data holds phone rows followed by TV rows.
                            phoneGuests = ((GuestsResult) result).getGuestsItems();
                            data.addAll(phoneGuests);
                            if (tvGuests != null) {
                                data.addAll(tvGuests);
                            }
                            // filterData removes the current user's entry before the adapter
                            // receives the list.
                            data = NewMeetingActivity.this.filterData(data);

                            adapter.updateData(data);
                            adapter.notifyDataSetChanged();

                        }
                        break;
                    case "getMultipleUserInfoBySTBNum":
                        if (result instanceof GuestsResult) {
                            data.clear();
                            // Same merge as for phone replies, keeping phone rows first, so row
                            // positions do not depend on which reply arrived last.
                            tvGuests = ((GuestsResult) result).getGuestsItems();
                            if (phoneGuests != null) {
                                data.addAll(phoneGuests);
                            }
                            data.addAll(tvGuests);

                            data = NewMeetingActivity.this.filterData(data);
                            adapter.updateData(data);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    // Successful "new Meeting" and "join meeting" replies need no action here.
                    case "new Meeting":
                        break;
                    case "join meeting":
                        break;
                }
            }

            @Override
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                String invokeType = b.getString("invokeType");
                BaseResult result = b.getParcelable("result");

                // A failed meeting creation shows a toast and consumes the message without passing
                // it to the base handler; every other message goes on to super.handleMessage.
                if ("new Meeting".equals(invokeType) && result.getResult() != BaseResult.SUCCESS) {
                    Toast.makeText(NewMeetingActivity.this, "组会失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both categories are requested on every onStart, so returning to the screen reloads the
        // list; the two replies may arrive in either order.
        HttpFunction.getInstance().getGuests(asyncInvokeHandler, AppConfig.getInstance(this).getAreaId(), "2");
        HttpFunction.getInstance().getGuests(asyncInvokeHandler, AppConfig.getInstance(this).getAreaId(), "6");

    }

    private void initView() {
        // In dialog theme the status-bar spacer keeps its layout size.
        if (!isDialogTheme) {
            View view = findViewById(R.id.iv_status_height);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }

        final ListView listView = (ListView) findViewById(R.id.lv_info);
        final View backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("选择通讯录");
        ImageButton meetingButton = (ImageButton) findViewById(R.id.ib_right);

        // In dialog theme the button shows the invite image and its click only shows a toast;
        // otherwise it starts meeting creation.
        if (isDialogTheme) {
            meetingButton.setImageResource(R.drawable.bt_invite);
        } else {
            meetingButton.setImageResource(R.drawable.bt_sconference);
        }
        meetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isDialogTheme) {
                    //添加到回话
                    Toast.makeText(NewMeetingActivity.this, "邀请了", Toast.LENGTH_SHORT).show();
                } else {
                    //组会
                    StringBuffer stringBuffer = new StringBuffer();
                    StringBuffer guestOrder = new StringBuffer();
                    // Walks rows in data order, collecting the uids of checked rows and their
                    // 1-based positions; with rows 0 and 2 checked, the uids of those two rows are
                    // joined and the order string is "1,3".
                    for (int i = 0; i < data.size(); i++) {
                        if (listView.isItemChecked(i)) {
                            Log.i("newMeetingActivity", "creat meet+" + data.get(i).getuName());
                            if (stringBuffer.length() > 0) {
                                stringBuffer.append(",");
                            }
                            if (guestOrder.length() > 0) {
                                guestOrder.append(",");
                            }
                            stringBuffer.append(data.get(i).getUid());
                            guestOrder.append(i + 1);
                        }
                    }
                    Log.i("newMeetingActivity", "SbGuestOrder=" + guestOrder.toString() + "  stringBuffer=" + stringBuffer.toString());

                    showJoinMeetingDialog(NewMeetingActivity.this, stringBuffer, guestOrder);


                }
            }
        });

        // Multiple-choice mode lets the ListView track the checked positions that the meeting
        // button reads with isItemChecked.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The adapter starts with no data and is filled by updateData when detail replies arrive.
        adapter = new ChoiceListAdapter<>((List<GuestsResult.GuestsItem>) null, new ItemCreator<GuestsResult.GuestsItem, ChoiceListAdapter.DefaultChoiceView>() {

            @Override
            public ChoiceListAdapter.DefaultChoiceView createHolder(int position, ViewGroup parent) {
                View view = View.inflate(NewMeetingActivity.this, R.layout.item_new_meeting, null);
                ChoiceListAdapter.DefaultChoiceView choiceView = new ChoiceListAdapter.DefaultChoiceView(NewMeetingActivity.this, view);
                choiceView.hold(R.id.text);
                choiceView.hold(R.id.iv_image);
                choiceView.hold(R.id.checkedView);
                choiceView.setChoiceId(R.id.checkedView);
                return choiceView;
            }


            @Override
            public void bindData(final int position, ChoiceListAdapter.DefaultChoiceView holder, GuestsResult.GuestsItem itemData) {
                ((TextView) holder.get(R.id.text)).setText(itemData.getuName());

                // Type "2" shows the phone icon; any other type shows the TV icon.
                if (itemData.getType().equals("2")) {
                    ((ImageView) holder.get(R.id.iv_image)).setImageDrawable(getResources().getDrawable(R.drawable.contact_phone));
                } else {
                    ((ImageView) holder.get(R.id.iv_image)).setImageDrawable(getResources().getDrawable(R.drawable.contact_tv));
                }

                ((CheckBox) holder.get(R.id.checkedView)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Copies the checkbox state into the ListView's checked state for this
                        // row, so isItemChecked reflects taps on the checkbox itself.
                        listView.setItemChecked(position, isChecked);
                    }
                });
            }
        });

        listView.setAdapter(adapter);

    }

    /**
     * 组会设置框
     */
    public void showJoinMeetingDialog(final Activity activity, final StringBuffer guestUids, final StringBuffer guestOrders) {

        // A new dialog is built on each call and kept in joinMeetingDialog so the button listeners
        // can dismiss it.
        joinMeetingDialog = new AlertDialog.Builder(activity).create();

        View contentView = View.inflate(activity, R.layout.dialog_join_meeting_config, null);
        final EditText meetingNameEdit = (EditText) contentView.findViewById(R.id.editMeetingName);
        final EditText password1 = (EditText) contentView.findViewById(R.id.editMeetPassword1);
        final EditText password2 = (EditText) contentView.findViewById(R.id.editMeetPassword2);
        joinMeetingDialog.setView(contentView, 0, 0, 0, 0);

        contentView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: network, non-empty name, both passwords non-empty,
                // passwords different; the meeting is requested only when all of them pass.
                if (!MainApp.getInstance().isNetworkConnected(NewMeetingActivity.this)) {
                    Toast.makeText(NewMeetingActivity.this, "无网络连接", Toast.LENGTH_SHORT).show();
                    return;
                }

                String meetingName = meetingNameEdit.getText().toString();
                String meetingPassword1 = password1.getText().toString();
                String meetingPassword2 = password2.getText().toString();
                if (meetingName.isEmpty()) {
                    Toast.makeText(activity, "会议名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both passwords are required and must differ; if either is empty the else branch
                // shows a toast, and if they are equal the toast below is shown.
                if (!meetingPassword1.isEmpty() && !meetingPassword2.isEmpty()) {
                    if (meetingPassword1.equals(meetingPassword2)) {
                        Toast.makeText(activity, "围观密码和交互密码不能一样", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String recordGUID = AppConfig.getInstance(NewMeetingActivity.this).getUserGUID();
                    String guests = guestUids.toString();
                    String guestOrder = guestOrders.toString();
                    Log.i("newMeetingActivity", "guestOrder=" + guestOrder);

                    AppConfig.getInstance(NewMeetingActivity.this).setMeetingTitle(meetingName);
                    // Stores the two passwords joined by a comma, so "ab" and "cd" are saved as
                    // "ab,cd".
                    AppConfig.getInstance(NewMeetingActivity.this).setMeetingPass(meetingPassword1 + "," + meetingPassword2);
                    AppConfig.getInstance(NewMeetingActivity.this).setMeetingStartTime(System.currentTimeMillis());
                    Toast.makeText(activity, "正在组会...", Toast.LENGTH_SHORT).show();
                    // recordGUID is passed for both of the first two identifiers; the outcome
                    // comes back through asyncInvokeHandler, whose handleMessage reports a failed
                    // "new Meeting" reply.
                    HttpFunction.getInstance().newMeeting(asyncInvokeHandler, recordGUID, recordGUID, "singleSpeaker", "1", "3", "5000", meetingName, guests, guestOrder, meetingPassword1, meetingPassword2, "", "");
                    // The dialog closes right after the request is sent, without waiting for the
                    // reply.
                    joinMeetingDialog.dismiss();
                } else {
                    Toast.makeText(activity, "密码不能为空", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The cancel button only dismisses the dialog; nothing is stored.
        contentView.findViewById(R.id.btn_unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinMeetingDialog.dismiss();
            }
        });
        joinMeetingDialog.show();


    }


    /**
     * Removes at most the first entry whose uid equals the current user's GUID, changing and
     * returning the same list, so [A, me, B] becomes [A, B]; a null list is returned as null.
     */
    private List<GuestsResult.GuestsItem> filterData(List<GuestsResult.GuestsItem> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getUid().equals(AppConfig.getInstance(this).getUserGUID())) {
                    list.remove(i);
                    break;
                }
            }
        }
        return list;
    }


}
