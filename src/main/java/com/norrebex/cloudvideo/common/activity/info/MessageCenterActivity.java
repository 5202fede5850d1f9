/*
 * Shows a user's alarm messages in a list, lets the user select rows to mark as read or delete,
 * and opens a recording for a tapped alarm. Every server call goes through HttpFunction with one
 * AsyncInvokeHandler, and each reply reaches that handler under an invoke-type string. The handler
 * then updates the list or the progress views, or starts a player activity. A check mode and an
 * edit mode decide what a row tap does: in check mode it starts playback, and in edit mode it
 * toggles selection. Selection lives on the adapter's entities, with selectedCount and isSelectAll
 * mirroring it for the buttons and the counter text.
 */
package com.norrebex.cloudvideo.common.activity.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.common.activity.monitor.BackSowingActivity;
import com.norrebex.cloudvideo.common.activity.monitor.LiveVideoPlayerActivity;
import com.norrebex.cloudvideo.common.adapter.MineRadioAdapter;
import com.norrebex.cloudvideo.common.bean.MyLiveList;
import com.norrebex.cloudvideo.common.bean.ReviewPlayUrlBean;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeHandler;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.HttpFunction;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMAlarmInfoEntity;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMAlarmListResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMBaseResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMIpcGetReviewRangeResult;
import com.norrebex.cloudvideo.util.BuildUtils;
import com.norrebex.cloudvideo.util.EvmProgress;
import com.norrebex.cloudvideo.util.PackageConfig;
import com.norrebex.cloudvideo.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener, MineRadioAdapter.OnItemClickListener {

    TextView titleImv;
    RecyclerView mRecyclerview;
    private MineRadioAdapter mRadioAdapter = null;
    private LinearLayoutManager mLinearLayoutManager;
    private List<MyLiveList> mList = new ArrayList<>();
    /**
     * Current mode, flipped between MYLIVE_MODE_CHECK and MYLIVE_MODE_EDIT only by updateEditMode;
     * the adapter is told which mode to draw.
     */
    private int mEditMode = MYLIVE_MODE_CHECK;
    private static final int MYLIVE_MODE_CHECK = 0;
    private static final int MYLIVE_MODE_EDIT = 1;
    LinearLayout mLlMycollectionBottomDialog;
    /**
     * True once every row is selected; selectAllMain reads it to choose between selecting all and
     * clearing all, and a row tap that deselects anything resets it.
     */
    private boolean isSelectAll = false;
    Button mBtnDelete;
    /**
     * Tracks whether the edit controls are shown; onItemClickListener reads this flag, not
     * mEditMode, to choose between toggling a row and starting playback.
     */
    private boolean editorStatus = false;
    TextView mTvSelectNum;
    TextView mBtnEditor;
    TextView mSelectAll;
    private Button mSelectRead;
    /**
     * Number of selected rows, kept in step by selectAllMain, row taps and clearAll; deleteVideo
     * uses it to decide whether to open its dialog and how to word the message.
     */
    private int selectedCount = 0;
    private SwipeRefreshLayout gankSwipeRefreshLayout;

    /**
     * Device serial-to-name map passed in by the caller's intent and handed to the adapter before
     * each list refresh.
     */
    private HashMap<String, String> deviceSnName;
    private ArrayList<String> snDeviceArr;
    /**
     * Host user id from the "stbid" extra, sent with every list load and review-range request.
     */
    private String mStbUserId;
    /**
     * listProgress covers list loads, mark-read and delete, while messageCenterEvmProgress covers
     * a review-range request and also blocks row taps while it is visible.
     */
    private EvmProgress listProgress;
    private EvmProgress messageCenterEvmProgress;

    /**
     * Intent extra keys under which callers pass the serial-to-name map and the serial list.
     */
    public static final String SN_DEVICE_NAME_KEY = "deviceSnAndName";
    public static final String SN_DEVICE_KEY = "snDevice";



    private AsyncInvokeHandler asyncInvokeHandler;
    /**
     * Details of the last tapped alarm, kept so the asynchronous reply can build the player intent
     * and mark that same alarm as read.
     */
    private String sn;
    private long currId;
    private String startTime;
    private String endTime;

    /**
     * Builds the single reply handler once, and the null check stops repeated calls from replacing
     * it. Alarm-list results are applied in Success, while handleMessage reads invokeType, serial
     * and result from the message bundle and handles every other reply.
     */
    private void initHandler() {
        if (asyncInvokeHandler == null) {
            asyncInvokeHandler = new AsyncInvokeHandler(this) {
                @Override
                public void Success(String invokeType, int serial, BaseResult result) {
                    switch (invokeType){
                        case "ASYNC_INVOKE_TYPE_GET_ALARM_LIST":
                            if (result instanceof CSMAlarmListResult) {
                                CSMAlarmListResult alarmListResult = (CSMAlarmListResult) result;
                                // The name map is set before the rows so the adapter already has
                                // it when it redraws them.
                                mRadioAdapter.setSnAndName(deviceSnName);
                                // The title carries the count from getTotalSize in parentheses.
                                titleImv.setText("报警消息（" + alarmListResult.getTotalSize() +"）");
                                mRadioAdapter.notifyAdapter(alarmListResult.getAlarmList(), false);
                                // The reloaded rows come unselected, so the selection count
                                // starts again from 0.
                                clearAll();
                            }
                            break;
                    }
                }

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Bundle bundle = msg.getData();
                    String invokeType = bundle.getString("invokeType");
                    int serial = bundle.getInt("serial");
                    BaseResult result = bundle.getParcelable("result");
                    switch (invokeType) {
                        case "ASYNC_INVOKE_TYPE_GET_ALARM_LIST":
                            // For a list load this branch only clears the loading indicators, both
                            // the overlay and the pull-to-refresh spinner; the rows themselves are
                            // set in Success.
                            listProgress.setVisibility(View.GONE);
                            gankSwipeRefreshLayout.setRefreshing(false);
                            break;

                        case "ASYNC_INVOKE_TYPE_ReviewPlay":   //回播
                            messageCenterEvmProgress.setVisibility(View.GONE);
                            // Only a reply whose serial equals HttpFunction.asyncReportSerial is
                            // acted on; any other reply still hides the overlay but shows nothing.
                            if (serial == HttpFunction.asyncReportSerial) {
                                if (result instanceof CSMIpcGetReviewRangeResult) {
                                    CSMIpcGetReviewRangeResult reviewRangeResult = (CSMIpcGetReviewRangeResult) result;
                                    if (reviewRangeResult != null) {
                                        switch (reviewRangeResult.getResult()) {
                                            case BaseResult.SUCCESS:
                                                // A success with zero slices means there is no
                                                // recording in the requested window, so a toast is
                                                // shown instead of playback.
                                                if (reviewRangeResult.getSliceCount() != 0) {
                                                    Intent intent = new Intent(MessageCenterActivity.this, BackSowingActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    // The player receives the device serial under
                                                    // "playUrl", together with the same start and end
                                                    // strings that were requested.
                                                    intent.putExtra("playUrl",sn);
                                                    intent.putExtra("hostUserId",mStbUserId);
                                                    intent.putExtra("startTime",startTime);
                                                    intent.putExtra("endTime",endTime);
                                                    startActivity(intent);
                                                    // The alarm is marked as read, using currId from the
                                                    // tap, only after the player has been started, so a
                                                    // failed review leaves it unread.
                                                    HttpFunction.getInstance().setAlarmInfoReaded(asyncInvokeHandler, currId + "");
                                                } else {
                                                    BuildUtils.setToast(MessageCenterActivity.this, "该摄像头暂无回看录像");
                                                }
                                                break;
                                            case BaseResult.UNKNOWN_ERROR:
                                                String errInfo = "";
                                                // Error codes 1 to 3 each map to a fixed message;
                                                // for any other code errInfo is passed on empty.
                                                switch (reviewRangeResult.getErrorCode()) {
                                                    case 1:
                                                        errInfo = "设备繁忙，请稍后再试";
                                                        break;
                                                    case 2:
                                                        errInfo = "摄像头不在线，请查看连接";
                                                        break;
                                                    case 3:
                                                        errInfo = "连接失败";
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                BuildUtils.setToast(MessageCenterActivity.this, errInfo);
                                                break;
                                            default:
                                                BuildUtils.setToast(MessageCenterActivity.this, "该摄像头暂无回看录像");
                                                break;
                                        }
                                    } else {
                                        BuildUtils.setToast(MessageCenterActivity.this, "连接服务器失败");
                                    }
                                }
                            }
                            break;
                        // Reply for an alarm whose recording is on a server (recordStatus 1); on
                        // success the full URL is played in LiveVideoPlayerActivity, otherwise a
                        // failure toast is shown.
                        case "ASYNC_INVOKE_TYPE_ReviewPlayUrl":
                            if (result instanceof ReviewPlayUrlBean){
                                ReviewPlayUrlBean reviewBean = (ReviewPlayUrlBean)result;
                                if (reviewBean.getResult() == BaseResult.SUCCESS){
                                    Intent intent = new Intent(MessageCenterActivity.this, LiveVideoPlayerActivity.class);
                                    intent.putExtra("deviceID","");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // One fixed host in the returned URL is swapped for another
                                    // fixed host and port before the URL is given to the player.
                                    String replace=reviewBean.getFullURL().replace("192.168.0.12","203.0.113.10:1201");
                                    intent.putExtra("playUrl",replace);
                                    startActivity(intent);
                                    HttpFunction.getInstance().setAlarmInfoReaded(asyncInvokeHandler, currId + "");
                                }else{
                                    Toast.makeText(MessageCenterActivity.this, "播放失败", Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        // Reply to a mark-read request; the invoke-type string must match exactly,
                        // leading space included, for this case to run.
                        case " alarm list readed":
                            if (result instanceof CSMBaseResult){
                                CSMBaseResult baseResult = (CSMBaseResult) result;
                                if (baseResult.getResult() == BaseResult.SUCCESS){
                                    // A server success leaves edit mode and reloads the list. A
                                    // read marked from check mode (opening a recording) leaves
                                    // the mode as it is.
                                    if (mEditMode == MYLIVE_MODE_EDIT) {
                                        updateEditMode(true);
                                    }
                                    HttpFunction.getInstance().getAlarmList(asyncInvokeHandler, "", mStbUserId, "1", "1000");
                                }else{
                                    listProgress.setVisibility(View.GONE);
                                    BuildUtils.setToast(MessageCenterActivity.this, "标记失败");
                                }
                                // Both buttons are enabled again whatever the outcome.
                                mSelectRead.setEnabled(true);
                                mBtnDelete.setEnabled(true);
                            }
                            break;
                        // Reply to a delete. On success the list is reloaded and
                        // updateEditMode(true) flips the mode with the adapter forced back to
                        // check mode; on failure the overlay is hidden and a toast is shown.
                        case "delete alarm list":
                            if (result instanceof CSMBaseResult) {
                                CSMBaseResult baseResult = (CSMBaseResult) result;
                                if (baseResult.getResult() == BaseResult.SUCCESS) {
                                    HttpFunction.getInstance().getAlarmList(asyncInvokeHandler, "", mStbUserId, "1", "1000");
                                    updateEditMode(true);
                                } else {
                                    listProgress.setVisibility(View.GONE);
                                    BuildUtils.setToast(MessageCenterActivity.this, "删除失败");
                                }
                                mSelectRead.setEnabled(true);
                                mBtnDelete.setEnabled(true);
                            }
                            break;
                    }
                }
            };
        }
    }


    /**
     * The order matters: initView reads the intent extras, initHandler creates the handler,
     * initData binds the views and creates the adapter, and initListener needs that adapter and
     * those buttons to exist.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center);
        initView();
        initHandler();
        initData();
        initListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls return it; fields already read from the
        // old intent keep their values.
        super.onNewIntent(intent);
        if (intent != null){
            setIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the list each time the activity becomes visible, for example on returning from a
        // player, and the overlay stays up until the list reply arrives.
        listProgress.setVisibility(View.VISIBLE);
        HttpFunction.getInstance().getAlarmList(asyncInvokeHandler, "", mStbUserId, "1", "1000");
    }

    private void initView() {

        findViewById(R.id.iv_back).setOnClickListener(this);

        messageCenterEvmProgress = (EvmProgress) findViewById(R.id.messageCenterEvmProgress);
        //下拉刷新
        gankSwipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.gank_swipe_refresh_layout);
        // Pull-to-refresh sends the same list request, and the handler's alarm-list case stops its
        // spinner.
        gankSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                HttpFunction.getInstance().getAlarmList(asyncInvokeHandler, "", mStbUserId, "1", "1000");
            }

        });


        // Reads the device serials, the serial-to-name map and the host user id; the map is null
        // if the caller did not supply it.
        snDeviceArr = getIntent().getStringArrayListExtra(SN_DEVICE_KEY);
        deviceSnName = (HashMap<String, String>) getIntent().getSerializableExtra(SN_DEVICE_NAME_KEY);
        mStbUserId = getIntent().getStringExtra("stbid");
    }

    private void initData() {
        mRecyclerview      = (RecyclerView) findViewById(R.id.recyclerview);
        mTvSelectNum       = (TextView) findViewById(R.id.tv_select_num);
        mBtnDelete         = (Button) findViewById(R.id.btn_delete);
        mSelectAll         = (TextView) findViewById(R.id.select_all);
        mSelectRead        = (Button) findViewById(R.id.select_read);
        titleImv           = (TextView) findViewById(R.id.title_imv);
        listProgress = (EvmProgress) findViewById(R.id.MessageCenTerProgress);
        mLlMycollectionBottomDialog = (LinearLayout) findViewById(R.id.ll_mycollection_bottom_dialog);
        mBtnEditor = (TextView) findViewById(R.id.btn_editor);
        PackageConfig pc = new PackageConfig(MainApp.mPackageNanme);
        // When getPackageInVersion reports true, the title image gets a different background.
        if (pc.getPackageInVersion()) {
            View titleImage = findViewById(R.id.title_image);
            titleImage.setBackgroundResource(R.drawable.sc_title_imag);
        }
        mRadioAdapter        = new MineRadioAdapter(this);
        mLinearLayoutManager = new LinearLayoutManager(MessageCenterActivity.this);
        mRecyclerview.setLayoutManager(mLinearLayoutManager);
        // Rows are separated by a vertical divider drawn from a drawable resource.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_main_bg_height_1));
        mRecyclerview.addItemDecoration(dividerItemDecoration);
        mRecyclerview.setAdapter(mRadioAdapter);
    }

    private void setBtnBackground(int selectedCount) {
        // Only enables the delete button when at least one row is selected and disables it at
        // zero; nothing else changes.
        if (selectedCount != 0) {
            mBtnDelete.setEnabled(true);
        } else {
            mBtnDelete.setEnabled(false);
        }
    }

    private void initListener() {
        mRadioAdapter.setOnItemClickListener(this);
        mBtnDelete.setOnClickListener(this);
        mSelectAll.setOnClickListener(this);
        mSelectRead.setOnClickListener(this);
        mBtnEditor.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All clickable views on the screen share this dispatcher. The editor button calls
        // updateEditMode(false), the user-driven toggle that shows or hides the bottom bar.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_editor:
                updateEditMode(false);
                break;
            case R.id.btn_delete:
                deleteVideo();
                break;
            case R.id.select_all:
                selectAllMain();
                break;

            case R.id.select_read:
                readVideo();
                break;

        }
    }

    /**
     * 标记已读
     */
    private void readVideo() {
        // The read button is disabled while ids are gathered and then re-enabled; it is disabled
        // again, and the method returns, if no selected row is still unread.
        mSelectRead.setEnabled(false);
        StringBuffer selectedIds = new StringBuffer();
        // Walks the list from the end, so ids are joined in reverse list order with a trailing
        // comma. Selected unread ids 3 then 7 in list order give "7,3,", which the send trims to
        // "7,3".
        for(int i = mRadioAdapter.getMyLiveList().size(); i > 0 ; i--){
            CSMAlarmInfoEntity entity = mRadioAdapter.getMyLiveList().get(i - 1);
            if (entity.isSelect() && !entity.isRead()){
                selectedIds.append(entity.getId()+",");
            }
        }
        mSelectRead.setEnabled(true);
        if (selectedIds.length() == 0){
            mSelectRead.setEnabled(false);
            return;
        }
        listProgress.setVisibility(View.VISIBLE);
        // The dialog is shown before its window content is replaced with pop_user, and its views
        // are looked up only after that; if the window or any view is missing, the method returns
        // with the dialog left open.
        final AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.show();
        if (builder.getWindow() == null) return;
        builder.getWindow().setContentView(R.layout.pop_user);
        TextView tv_msg = (TextView) builder.findViewById(R.id.tv_msg);
        Button btn_cancle = (Button) builder.findViewById(R.id.btn_cancle);
        Button btn_sure = (Button) builder.findViewById(R.id.btn_sure);
        if (tv_msg == null || btn_cancle == null || btn_sure == null) return;
        tv_msg.setText("是否标记该条目已读");
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only hides the overlay and closes the dialog, leaving the selection
                // untouched.
                listProgress.setVisibility(View.GONE);
                builder.dismiss();
            }

        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm resets the counter and the delete button at once, before the server
                // answers; the rows keep their selected flags until a reloaded list runs clearAll.
                selectedCount = 0;
                mTvSelectNum.setText(String.valueOf(0));
                setBtnBackground(selectedCount);

                List<CSMAlarmInfoEntity> videoInfos = mRadioAdapter.getMyLiveList();
                if (videoInfos.size() == 0) {
                    mLlMycollectionBottomDialog.setVisibility(View.GONE);
                }

                mRadioAdapter.notifyDataSetChanged();
                builder.dismiss();

                // The trailing comma is dropped before the ids go out as one string.
                HttpFunction.getInstance().setAlarmInfoReaded(asyncInvokeHandler, selectedIds.substring(0, selectedIds.length() -1));
            }
        });
    }

    /**
     * 全选
     */
    private void selectAllMain() {
        if (null == mRadioAdapter) {
            return;
        }
        // Works as a toggle: the first call selects every row and enables both buttons, and the
        // next call clears every row and disables them, with the select-all icon changing to
        // match.
        if (!isSelectAll) {
            List<CSMAlarmInfoEntity> videoInfos = mRadioAdapter.getMyLiveList();
            int size = videoInfos.size();
            for (int i = 0; i < size; i++) {
                videoInfos.get(i).setSelect(true);
            }
            // With 12 rows, for example, selectedCount becomes 12 and the counter shows 12.
            selectedCount = mRadioAdapter.getMyLiveList().size();
            mBtnDelete.setEnabled(true);
            mSelectRead.setEnabled(true);
             mSelectAll.setBackgroundResource(R.drawable.icon_qxqx);
            isSelectAll = true;
        } else {
            List<CSMAlarmInfoEntity> videoInfos = mRadioAdapter.getMyLiveList();
            int size = videoInfos.size();
            for (int i = 0; i < size; i++) {
                videoInfos.get(i).setSelect(false);
            }
            selectedCount = 0;
            mSelectRead.setEnabled(false);
            mBtnDelete.setEnabled(false);
            mSelectAll.setBackgroundResource(R.mipmap.icon_all);
            isSelectAll = false;
        }

        // After either branch the adapter redraws, and the counter text follows selectedCount.
        mRadioAdapter.notifyDataSetChanged();
        setBtnBackground(selectedCount);
        mTvSelectNum.setText(String.valueOf(selectedCount));
    }

    /**
     * 删除
     */
    private void deleteVideo() {
        // selectedCount is the number of selected rows, and with none selected no dialog opens.
        if (selectedCount == 0) {
            mBtnDelete.setEnabled(false);
        } else {
            // Uses the same dialog setup as readVideo. The message names the count, with singular
            // wording for one row, so 4 selected rows give a message naming 4 items.
            listProgress.setVisibility(View.VISIBLE);
            final AlertDialog builder = new AlertDialog.Builder(this).create();
            builder.show();
            if (builder.getWindow() == null) return;
            builder.getWindow().setContentView(R.layout.pop_user);
            TextView tv_msg = (TextView) builder.findViewById(R.id.tv_msg);
            Button btn_cancle = (Button) builder.findViewById(R.id.btn_cancle);
            Button btn_sure = (Button) builder.findViewById(R.id.btn_sure);
            if (tv_msg == null || btn_cancle == null || btn_sure == null) return;
            if (selectedCount == 1) {
                tv_msg.setText("删除后不可恢复，是否删除该条目？");
            } else {
                tv_msg.setText("删除后不可恢复，是否删除这" + selectedCount + "个条目？");
            }
            btn_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listProgress.setVisibility(View.GONE);
                    builder.dismiss();
                }
            });
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ids of every selected row are collected from the end of the list and sent to
                    // delAlarm with the trailing comma removed; unlike readVideo, read state plays
                    // no part here.
                    StringBuffer selectedIds = new StringBuffer();
                    for (int i = mRadioAdapter.getMyLiveList().size(); i > 0; i--) {
                        CSMAlarmInfoEntity entity = mRadioAdapter.getMyLiveList().get(i - 1);
                        if (entity.isSelect()) {
                            selectedIds.append(entity.getId() + ",");
                            selectedCount--;
                        }
                    }
                    HttpFunction.getInstance().delAlarm(asyncInvokeHandler, selectedIds.substring(0, selectedIds.length() - 1));
                    // The counter and delete button are reset before the server replies; on
                    // success the handler's delete case reloads the list and flips the mode.
                    selectedCount = 0;

                    mTvSelectNum.setText(String.valueOf(0));
                    setBtnBackground(selectedCount);

                    List<CSMAlarmInfoEntity> videoInfos = mRadioAdapter.getMyLiveList();
                    if (videoInfos.size() == 0) {
                        mLlMycollectionBottomDialog.setVisibility(View.GONE);
                    }

                    mRadioAdapter.notifyDataSetChanged();
                    builder.dismiss();
                }
            });
        }
    }


    private void updateEditMode(Boolean isRead) {
        // Flips mEditMode on every call. With isRead false (the editor button), entering edit
        // shows the bottom bar and sets editorStatus, and leaving it hides the bar, clears
        // editorStatus and clears the selection. With isRead true (after a server success), the
        // adapter is always put in check mode, and the bar and editorStatus change only when the
        // flip lands in check mode.
        mEditMode = (mEditMode == MYLIVE_MODE_CHECK) ? MYLIVE_MODE_EDIT : MYLIVE_MODE_CHECK;

        if (mEditMode == MYLIVE_MODE_EDIT) {
            if (!isRead) {
                mBtnEditor.setText("取消");
                mLlMycollectionBottomDialog.setVisibility(View.VISIBLE);
                editorStatus = true;
            }
        } else {
            mBtnEditor.setText("编辑");
            mLlMycollectionBottomDialog.setVisibility(View.GONE);
            editorStatus = false;
            clearAll();
        }

        if (!isRead) {
            mRadioAdapter.setEditMode(mEditMode);
        } else {
            mRadioAdapter.setEditMode(MYLIVE_MODE_CHECK);
        }
    }

    /**
     * 清空所有
     */
    private void clearAll() {
        // Resets the counter text, the select-all flag, selectedCount and every entity's select
        // flag, then disables delete; it does not redraw the adapter itself.
        mTvSelectNum.setText(String.valueOf(0));
        isSelectAll = false;
        selectedCount = 0;
        for (CSMAlarmInfoEntity entity : mRadioAdapter.getMyLiveList()) {
            entity.setSelect(false);
        }
        setBtnBackground(0);
    }


    /**
     * 条目点击：编辑状态下切换选中，否则播放报警录像
     */
    @Override
    public void onItemClickListener(int position, List<CSMAlarmInfoEntity> myLiveList) {
        // Taps are ignored while a review-range request is pending, so a second tap cannot send
        // another request over it.
        if (messageCenterEvmProgress.getVisibility() == View.VISIBLE) {
            return;
        }
        CSMAlarmInfoEntity item = myLiveList.get(position);
        // Selecting the last unselected row makes selectedCount equal the list size and sets
        // isSelectAll, for example the fifth selection in a five-row list.
        if (editorStatus) {
            if (!item.isSelect()) {
                selectedCount++;
                item.setSelect(true);
                if (selectedCount == myLiveList.size()) {
                    isSelectAll = true;
                }
            } else {
                item.setSelect(false);
                selectedCount--;
                isSelectAll = false;
            }

            setBtnBackground(selectedCount);

            mTvSelectNum.setText(String.valueOf(selectedCount));

            mRadioAdapter.notifyDataSetChanged();
        } else {
            // The serial and id are stored before branching so the handler replies can use them.
            sn = item.getSn();
            currId = item.getId();
            // recordStatus 1 asks for a stored recording URL through getReviewPlayUrl, and 2 only
            // shows a toast; both return without showing the overlay.
            if (item.getRecordStatus() == 1){
                HttpFunction.getInstance().getReviewPlayUrl(asyncInvokeHandler, item.getServerId(), item.getRawFilePath(), 0);
                return;
            }else if (item.getRecordStatus() == 2){
                Toast.makeText(MessageCenterActivity.this,"正在录制中",Toast.LENGTH_LONG).show();
                return;
            }
            messageCenterEvmProgress.setVisibility(View.VISIBLE);
            // Any other status requests the device recording around the alarm, from 15 seconds
            // before to 45 seconds after its time, a 60-second window. An alarm at 10:00:00 gives
            // 09:59:45 to 10:00:45, and the '#' between date and time becomes 'T'.
            startTime = TimeUtils.LongToString(item.getDate() - 15 * 1000, "yyyy-MM-dd#HH:mm:ss");
            String currTime = TimeUtils.LongToString(item.getDate(), "yyyy-MM-dd#HH:mm:ss");
            endTime = TimeUtils.LongToString(item.getDate() + 45 * 1000, "yyyy-MM-dd#HH:mm:ss");
            startTime = startTime.replaceAll("#","T");
            currTime = currTime.replaceAll("#","T");
            endTime = endTime.replaceAll("#","T");
            Log.i("alarmreview", "currTime=" + currTime + "startTime=" + startTime + "endTime=" + endTime);
            // The reply arrives in the handler's review case, which opens BackSowingActivity with
            // these same start and end strings.
            HttpFunction.getInstance().ipcGetReviewRange(asyncInvokeHandler, sn, mStbUserId, startTime, endTime);
        }

    }
}
