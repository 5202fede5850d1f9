/*
 * Shows the cameras held by BridgeService in a RecyclerView and lets the user add, open and delete
 * them. onCreate builds the views and binds the service, but the list fills only once
 * onServiceConnected has set mBridgeService and called getCameraList. Status reports from the
 * native layer go through setStatusMsgNotify to StatusMsgHandler, which sends
 * "camera_status_change" broadcasts that MyStatusBroadCast turns into adapter updates. JSON
 * replies arrive through mServiceStub and go to P2PMsgHandler, which carries out the login for
 * message 4003. Adding a camera runs a timed LAN search, or opens NetworkMatchingCameraActivity,
 * whose result onActivityResult stores. onDestroy unbinds, frees the native layer and stops the
 * service.
 */
package com.norrebex.cloudvideo.common.activity.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIItemListener;
import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.util.EvmProgress;
import com.norrebex.cloudvideo.util.PackageConfig;

import fenzhi.nativecaller.NativeCaller;

import ipcam.demo.adapter.SearchListAdapter;
import ipcam.demo.bean.CameraParamsBean;
import ipcam.demo.bean.JSONStructProtocal;
import ipcam.demo.client.BridgeService;
import ipcam.demo.client.CameraViewerActivity;
import ipcam.demo.client.OptionStatusMsgNotifyListener;
import ipcam.demo.client.WifiControllerTestActivity;
import ipcam.demo.utils.DatabaseUtil;
import ipcam.demo.utils.ServiceStub;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Selection state is spread over index, isSelectAll and each entity's select flag, and every path
 * that changes one of them also resets or updates the others. mBridgeService stays null until the
 * service connects.
 */
public class OptionCameraListActivity extends BaseActivity {
    private String TAG = "OptionCameraListActivity";
    RecyclerView mRecyclerview;
    /**
     * mEditMode only ever holds one of these two values; updataEditMode flips between them and
     * passes the result to the adapter.
     */
    private static final int MYLIVE_MODE_CHECK = 0;                                //查看模式
    private static final int MYLIVE_MODE_EDIT = 1;                                 //编辑模式
    private int mEditMode = MYLIVE_MODE_CHECK;                                     //记录当前的状态
    /**
     * Mirrors the edit mode for the item click listener: when true, a tap toggles selection
     * instead of opening the camera.
     */
    private boolean editorStatus = false;                                          //视频编辑状态
    private View optionNoInfoAddCameraViewID;
    /**
     * Number of rows currently selected. It drives the delete button's enabled state and the count
     * label, and the delete dialog's text uses it.
     */
    private int index = 0;                                                       //选中条目数
    Button mBtnDelete;                                                                  //批量删除按钮
    TextView mBtnEditor;                                                                //编辑按钮
    TextView mSelectAll;
    TextView mTvSelectNum;
    /**
     * Set by select-all, or when single taps select every row; any deselect clears it, so the next
     * select-all tap selects rather than clears.
     */
    private boolean isSelectAll = false;

    /**
     * Made visible when a delete confirmation opens; the confirm handler hides it again.
     */
    EvmProgress MessageCenTerProgress;
    private View mLlMycollectionBottomDialog;
    private OptionCameraListAdapter mainListAdapter;

    /**
     * Registered in onCreate and unregistered and nulled in onDestroy.
     */
    private MyStatusBroadCast mStatusBroadCast;


    /**
     * Bundle keys that setStatusMsgNotify writes and StatusMsgHandler reads; both sides must use
     * the same two names.
     */
    private static final String STR_DID = "did";
    private static final String STR_MSG_PARAM = "msgparam";
    /**
     * Created in onServiceConnected, so saveBmpToSDcard can use it only after the service has
     * connected.
     */
    private DatabaseUtil dbUtil = null;
    /**
     * Delay in milliseconds between starting a LAN search and updateThread stopping it and showing
     * the results.
     */
    private static final int SEARCH_TIME = 3000;
    private ProgressDialog progressdlg = null;
    /**
     * Holds LAN search results; startSearch clears it, so the results dialog only shows devices
     * from the latest search.
     */
    private SearchListAdapter listAdapter = null;
    public BridgeService mBridgeService;
    /**
     * The first "add networked device" choice starts a search right away; later ones show the
     * previous results with a refresh button. It resets to false when a search finds nothing.
     */
    private boolean isSearched;

    private JSONStructProtocal mJSONStructProtocal = new JSONStructProtocal();
    /**
     * Reused for every JSON login that StatusMsgHandler sends; as an inner-class instance it needs
     * mJSONStructProtocal to exist first, which field order ensures.
     */
    public JSONStructProtocal.MSG_LOGIN_t mMSG_LOGIN_t = mJSONStructProtocal.new MSG_LOGIN_t();


    /**
     * Created on the activity's thread, so status handling, toasts and broadcasts all run there.
     * msg.what carries the status type that setStatusMsgNotify received.
     */
    private Handler StatusMsgHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Intent intentBroadcast = new Intent("camera_status_change");
            Bundle bl = msg.getData();
            int param = bl.getInt(STR_MSG_PARAM);
            int type = msg.what;
            String did = bl.getString(STR_DID);

            switch (type) {
                // Type 0 is a plain status value. It is always rebroadcast so the list shows it,
                // and some values also close the P2P session.
                case 0:
                    intentBroadcast.putExtra("cameraid", did);
                    intentBroadcast.putExtra("pppp_status", param);
                    sendBroadcast(intentBroadcast);
                    // For these six values the session is stopped. Only value 6, on a camera whose
                    // isUpdateing flag is set, reopens it with the same credentials, and the stop
                    // has to come first.
                    if (param == 5 || param == 3 || param == 6 || param == 7 || param == 9 || param == 10) {
                        NativeCaller.StopP2P(did);

                        CameraParamsBean camera = getCamera(did);
                        if (camera != null) {
                            if (camera.isUpdateing) {
                                if (param == 6) {
                                    NativeCaller.StartP2P(did, camera.user, camera.pwd, 1);
                                }
                            }

                        }
                    }
                    break;
                // Type 1 is a mode report. What happens depends on devType, which type 4 stored
                // earlier for this device.
                case 1:
                    CameraParamsBean camera = getCamera(did);
                    Log.d(TAG, "P2P_MSG_TYPE_P2P_MODE:" + param);
                    // A device the service no longer holds, e.g. just deleted, has no type to go on.
                    if (camera == null) {
                        break;
                    }
                    // A type 3 device gets no JSON login. It is marked connected at once (status
                    // 2) and given a fixed version and name.
                    if (camera.devType == 3) {
                        Log.d(TAG, "Connected!");
                        intentBroadcast.putExtra("cameraid", did);
                        intentBroadcast.putExtra("pppp_status", 2);
                        sendBroadcast(intentBroadcast);

                        Log.d(TAG, "login:" + did + ".");
                        if (camera != null) {
                            camera.status = 2;
                            camera.mDevVer = "0.01";
                            camera.name = "wifi controller";
                            camera.isLogining = false;
                        }
                    } else if (camera.devType == 2) {

                        mMSG_LOGIN_t.interval = 10;
                        mMSG_LOGIN_t.user = "admin";
                        mMSG_LOGIN_t.passwd = "";

                        NativeCaller.sendJsonCmd(did, 3001, mMSG_LOGIN_t.toJSONString());

                        if (camera != null) {
                            // Retries are counted only while isLogining is set, and P2PMsgHandler
                            // sets it just before LoginToIPC. Reports 1 and 2 only increment; on
                            // the third the counter is over 2, so the attempt is abandoned with
                            // status 10 and the session is stopped.
                            if (camera.isLogining == true) {
                                camera.mLoginTryTimes++;
                                if (camera.mLoginTryTimes > 2)
                                {
                                    Log.d(TAG, "mLoginTryTimes:" + camera.mLoginTryTimes);
                                    camera.mLoginTryTimes = 0;
                                    camera.isLogining = false;
                                    camera.status = 10;
                                    Toast.makeText(OptionCameraListActivity.this, did + " " + getResources().getString(R.string.p2p_status_uuid_or_pwd_invalid), Toast.LENGTH_LONG).show();

                                    // Writes status 10 into the service too, so a later
                                    // getCameraList shows the failure and doesn't fall back to an
                                    // older status.
                                    mBridgeService.updateCameraStatus(did, 10);
                                    intentBroadcast.putExtra("pppp_status", 10);
                                    sendBroadcast(intentBroadcast);
                                    NativeCaller.StopP2P(did);

                                }
                            }
                        }

                    }
                    break;
                case 4: {

                    Log.d(TAG, "P2P_MSG_TYPE_P2P_DEV_TYPE:" + param);


                    // Stores the type that case 1 branches on, for a device the service still holds.
                    camera = getCamera(did);
                    if (camera != null) {
                        camera.devType = param;
                    }
                    break;
                }
            }
        }
    };

    /**
     * The order in onServiceConnected matters: the stub and the status listener must be in place,
     * and dbUtil created, before getCameraList reads the service's cameras.
     */
    private ServiceConnection mConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBridgeService = ((BridgeService.ControllerBinder) service).getBridgeService();


            mBridgeService.setServiceStub(mServiceStub);
            mBridgeService.MainActivityInitNativeCaller(new OptionStatusMsgNotifyListener() {

                @Override
                public void setStatusMsgNotify(String did, int type, int param) {
                    Log.d(TAG, "type:" + type + " param:" + param);
                    if (type == 0) {
                        mBridgeService.updateCameraStatus(did, param);
                    }

                    Bundle bl = new Bundle();
                    android.os.Message msg = StatusMsgHandler.obtainMessage();
                    msg.what = type;

                    bl.putInt(STR_MSG_PARAM, param);
                    bl.putString(STR_DID, did);
                    msg.setData(bl);

                    StatusMsgHandler.sendMessage(msg);
                }

                @Override
                public void setSearchResultData(int index, String did,
                                                String strName, String strIpAddr, String strMask, int port, int devType) {
                }
            });

            dbUtil = new DatabaseUtil(OptionCameraListActivity.this);
            getCameraList();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Handles JSON replies that mServiceStub forwards, with the command id in msg.what and the
     * device id under "uuid".
     */
    private Handler P2PMsgHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Bundle b = msg.getData();
            int msgid = msg.what;
            String json = b.getString("json");
            String uuid = b.getString("uuid");

            JSONObject obj = null;
            try {
                obj = new JSONObject(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // obj stays null only when parsing failed, and such a reply is dropped without
            // touching any camera.
            if (obj == null) {
                return;
            }

            // May be null for a device the service does not hold, so every use below is guarded.
            CameraParamsBean camera = getCamera(uuid);

            switch (msgid) {
                // For message 1023 the reply's "ret" field decides the toast: 0 shows success and
                // any other value shows failure.
                case 1023:

                    try {
                        int ret = obj.getInt("ret");
                        if (ret == 0) {

                            Toast.makeText(OptionCameraListActivity.this, R.string.user_set_success, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(OptionCameraListActivity.this, R.string.user_set_failed, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    break;

                // Message 4003 arrives in two shapes, a challenge with Login.info/Tick or a device
                // info reply. The code tells them apart by whether reading Login.info throws.
                case 4003: {
                    Intent intentBroadcast = new Intent("camera_status_change");
                    try {

                        // If Login.info or Tick is missing this throws. The catch below is then
                        // the normal route for a device info reply, not only for errors.
                        int tick = obj.getJSONObject("Login.info").getInt("Tick");
                        if (camera != null) {
                            String user = camera.getUser();
                            String pwd = camera.getPwd();

                            Log.d(TAG, "LoginToIPC now...");

                            if (camera != null) {
                                // Setting isLogining before the login starts the retry counting in
                                // StatusMsgHandler case 1.
                                camera.isLogining = true;
                            }
                            // Logs in as the fixed user "admin" with the stored password and the
                            // challenge tick; user is read but not passed.
                            NativeCaller.LoginToIPC(uuid, "admin", pwd, tick);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Only slots 0, 1, 2 and 6 are filled. Slot 6 holds hw_num as text and is
                        // parsed back into gpio_num below.
                        String info[] = new String[7];
                        try {
                            JSONObject sub = new JSONObject(json);
                            sub = sub.getJSONObject("dev_info");

                            // The array itself is discarded, but the call throws when video_input
                            // is absent, so such a reply ends up in the return below.
                            sub.getJSONArray("video_input");
                            info[0] = sub.getString("p2p_uuid");
                            info[1] = sub.getString("dev_ver");
                            info[2] = sub.getString("name");
                            info[6] = sub.getInt("hw_num") + "";

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // A reply missing any of these fields leaves the camera untouched and
                            // sends no broadcast.
                            return;
                        }
                        // The status 2 broadcast goes out before the camera's fields are set, and
                        // both happen on this handler's thread.
                        intentBroadcast.putExtra("cameraid", uuid);
                        intentBroadcast.putExtra("pppp_status", 2);
                        sendBroadcast(intentBroadcast);

                        Log.d(TAG, "login:" + info[0] + ".");

                        if (camera != null) {
                            camera.status = 2;
                            camera.mDevVer = info[1];
                            camera.name = info[2];
                            camera.isLogining = false;
                            camera.gpio_num = Integer.parseInt(info[6]);
                        }
                    }


                    break;
                }
            }
        }
    };


    /**
     * Passes JSON replies from the service to P2PMsgHandler. The byte-buffer overload does
     * nothing, so binary messages are not handled in this activity.
     */
    private ServiceStub mServiceStub = new ServiceStub() {

        @Override
        public void onMessageRecieve(final String did, final int cmdId, final String json) {
            Log.d(TAG, "msg:" + cmdId);

            Bundle b = new Bundle();
            android.os.Message msg = P2PMsgHandler.obtainMessage();
            msg.what = cmdId;
            b.putString("json", json);
            b.putString("uuid", did);
            msg.setData(b);

            P2PMsgHandler.sendMessage(msg);
        }

        @Override
        public void onMessageRecieve(String did, int msgId, byte[] msgBuf) {

        }


    };

    /**
     * 更新列表
     */
    Handler updateListHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                listAdapter.notifyDataSetChanged();
                if (listAdapter.getCount() > 0) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(OptionCameraListActivity.this);
                    dlg.setTitle("搜索已经联网设备");
                    // "搜索" runs a new search, and its results come back through this same handler.
                    dlg.setPositiveButton("搜索", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startSearch();
                        }
                    });
                    dlg.setNegativeButton("取消", null);

                    dlg.setAdapter(
                            listAdapter, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A tapped result opens NetworkMatchingCameraActivity in
                                    // "option create" mode with request code 201; onActivityResult
                                    // stores the camera it returns.
                                    Map<String, Object> item = listAdapter.getItemContent(which);
                                    if (item == null) {
                                        return;
                                    } else {
                                        String strName = (String) item.get("camera_name");
                                        String strDID = (String) item.get("cameraid");
                                        // The Integer is unboxed here, so every search result must
                                        // carry a device_type.
                                        int devType = (Integer) item.get("device_type");
                                        Intent mIntent = new Intent(OptionCameraListActivity.this, NetworkMatchingCameraActivity.class);
                                        mIntent.putExtra("option camera", "option create");
                                        mIntent.putExtra("cameraid", strDID);
                                        mIntent.putExtra("camera_name", strName);
                                        mIntent.putExtra("admin", "admin");
                                        mIntent.putExtra("admin", "admin");
                                        mIntent.putExtra("device_type", devType);
                                        startActivityForResult(mIntent, 201);
                                        Log.d(TAG, "set device type:" + devType);
                                    }
                                }
                            }
                    );
                    dlg.show();
                } else {
                    Toast.makeText(OptionCameraListActivity.this, getResources().getString(R.string.add_search_no), Toast.LENGTH_LONG).show();
                    isSearched = false;
                }
            }

        }
    };

    /**
     * Posted by startSearch with a SEARCH_TIME delay. It ends the native search and dismisses the
     * spinner before asking updateListHandler to show the results.
     */
    Runnable updateThread = new Runnable() {

        @Override
        public void run() {
            NativeCaller.StopSearch();
            progressdlg.dismiss();

            Message msg = updateListHandler.obtainMessage();
            msg.what = 1;
            updateListHandler.sendMessage(msg);
        }
    };

    /**
     * initView runs before bindService so that mainListAdapter exists when onServiceConnected
     * calls getCameraList. BIND_AUTO_CREATE starts the service if it is not running.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_list);
        initView();

        Intent mIntent = new Intent();
        mIntent.setClass(OptionCameraListActivity.this, BridgeService.class);


        bindService(mIntent, mConn, BIND_AUTO_CREATE);

        mStatusBroadCast = new MyStatusBroadCast();
        IntentFilter intentFilter = new IntentFilter("camera_status_change");
        registerReceiver(mStatusBroadCast, intentFilter);
    }

    /**
     * Looks the camera up through the static BridgeService.mSelf, not through the bound
     * mBridgeService field.
     */
    public CameraParamsBean getCamera(String did) {
        return BridgeService.mSelf.getCamera(did);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Copies each CameraParamsBean the service holds into a list entity (name, status,
     * credentials, id, P2P mode) and hands the whole list to the adapter. Before the service
     * connects it does nothing.
     */
    private void getCameraList() {
        if (mBridgeService == null) {

            return;
        }
        ArrayList<CameraParamsBean> CameraList = mBridgeService.getCameraList();
        List<OptionCameraListEntity> data = new ArrayList<OptionCameraListEntity>();

        Iterator<CameraParamsBean> iter = CameraList.iterator();
        while (iter.hasNext()) {

            CameraParamsBean cpb = iter.next();
            String name = cpb.getName();
            String did = cpb.getDid();
            String user = cpb.getUser();
            String pwd = cpb.getPwd();

            int status = cpb.getStatus();
            int p2pmode = cpb.getP2PMode();

            cpb.getSensorList();
            OptionCameraListEntity entity = new OptionCameraListEntity();

            entity.setOptionMainCameraName(name);
            entity.setOptionMainCameraStatus(status);
            entity.setUser(user);
            entity.setPass(pwd);
            entity.setDid(did);
            entity.setP2p_mode(p2pmode);
            data.add(entity);
        }

        boolean isAdd = false;
        mainListAdapter.notifyAdapter(data, isAdd);
        Log.i(TAG, "...");
    }


    /**
     * Toggles between all and none. With 4 rows, the first tap selects all four and sets index to
     * 4, which enables delete; the next tap clears them, sets index to 0 and disables delete.
     */
    private void selectAllMain() {
        if (mainListAdapter == null) return;
        if (!isSelectAll) {
            for (int i = 0; i < mainListAdapter.getMyLiveList().size(); i++) {
                OptionCameraListEntity mcm = mainListAdapter.getMyLiveList().get(i);
                mcm.setSelect(true);
            }
            index = mainListAdapter.getMyLiveList().size();
            mBtnDelete.setEnabled(true);
            mSelectAll.setBackgroundResource(R.drawable.icon_qxqx);
            isSelectAll = true;
        } else {
            for (int i = 0; i < mainListAdapter.getMyLiveList().size(); i++) {
                OptionCameraListEntity mcm = mainListAdapter.getMyLiveList().get(i);
                mcm.setSelect(false);
            }
            index = 0;
            mBtnDelete.setEnabled(false);
            mSelectAll.setBackgroundResource(R.mipmap.icon_all);
            isSelectAll = false;
        }

        mainListAdapter.notifyDataSetChanged();
        setBtnBackground(index);
        mTvSelectNum.setText(String.valueOf(index));
    }

    /**
     * With nothing selected it only disables the button. Otherwise it asks for confirmation in a
     * dialog built on the pop_user layout and deletes only after 确定.
     */
    private void deleteSelectedCameras() {
        if (index == 0) {
            mBtnDelete.setEnabled(false);
            return;
        }

        MessageCenTerProgress.setVisibility(View.VISIBLE);
        final android.support.v7.app.AlertDialog builder = new android.support.v7.app.AlertDialog.Builder(OptionCameraListActivity.this).create();
        // show() comes before setContentView because the dialog's window content is set up only
        // once it is shown, and the findViewById calls below rely on that.
        builder.show();
        if (builder.getWindow() == null) {
            return;
        }
        builder.getWindow().setContentView(R.layout.pop_user);
        TextView tv_msg = (TextView) builder.findViewById(R.id.tv_msg);
        Button btn_cancle = (Button) builder.findViewById(R.id.btn_cancle);
        Button btn_sure = (Button) builder.findViewById(R.id.btn_sure);

        if (tv_msg == null || btn_cancle == null || btn_sure == null)
            return;

        // Exactly one selected row gets the singular wording; otherwise the count is part of the
        // message.
        if (index == 1) {
            tv_msg.setText("删除后不可恢复，是否删除该条目？");
        } else {
            tv_msg.setText("删除后不可恢复，是否删除这" + index + "个条目？");
        }

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = mainListAdapter.getMyLiveList().size();

                // Walks from the last row to the first, so if delCamera shrinks the list the rows
                // still to be visited keep their positions. With size 3 it reads positions 2, 1,
                // 0.
                for (int j = size; j > 0; j--) {
                    OptionCameraListEntity data = mainListAdapter.getMyLiveList().get(j - 1);
                    if (data.isSelect()) {
                        deleteCamera(OptionCameraListActivity.this, data.getDid());
                        index--;
                    }
                }

                // Forced to 0 after the loop, so the count is reset whatever the decrements above
                // came to.
                index = 0;
                mTvSelectNum.setText(String.valueOf(0));
                setBtnBackground(index);

                // The bottom edit bar is hidden once no cameras are left.
                if (mainListAdapter.getMyLiveList().size() == 0) {
                    mLlMycollectionBottomDialog.setVisibility(View.GONE);
                }

                mainListAdapter.notifyDataSetChanged();

                builder.dismiss();

                MessageCenTerProgress.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Needs mBridgeService to be connected. It clears the old results, shows the spinner, starts
     * the native search and schedules updateThread to end it after SEARCH_TIME.
     */
    private void startSearch() {
        listAdapter.ClearAll();
        progressdlg.show();

        mBridgeService.startSearch(new OptionStatusMsgNotifyListener() {

            @Override
            public void setStatusMsgNotify(String did, int type, int param) {
            }


            @Override
            public void setSearchResultData(int index, String did, String strName,
                                            String strIpAddr, String strMac, int port, int devType) {

                Log.d(TAG, "SearchResult:" + strIpAddr + " dev:" + devType);

                // Each reported device is added to listAdapter, which updateListHandler later
                // shows.
                if (!listAdapter.AddCamera(did, strName, strIpAddr, devType)) {
                    return;
                }

            }
        });
        updateListHandler.postDelayed(updateThread, SEARCH_TIME);
    }

    @Override
    protected void onDestroy() {


        // Removing the pending updateThread stops it from dismissing the spinner or opening a
        // dialog after the activity is gone.
        if (updateListHandler != null) {
            updateListHandler.removeCallbacks(updateThread);
        }
        super.onDestroy();
        Log.d(TAG, "MainActivity onDestroy()");

        if (mStatusBroadCast != null) {
            unregisterReceiver(mStatusBroadCast);
            mStatusBroadCast = null;
        }


        // After the service is unbound and the stub detached, the native layer is freed and the
        // service stopped, so a new instance of this activity starts from a fresh service.
        unbindService(mConn);
        mBridgeService.unbindSetNull(mServiceStub);

        NativeCaller.Free();

        Intent mIntent = new Intent();
        mIntent.setClass(OptionCameraListActivity.this, BridgeService.class);
        stopService(mIntent);
    }

    /**
     * Position 0 searches the LAN, or reuses the last results if a search has already run.
     * Position 1 opens Wi-Fi setup in "option add" mode. Both go through request code 201.
     */
    private void AddCamera() {
        List<String> strings = new ArrayList<String>();
        strings.add("添加已联网设备");
        strings.add("配置WIFI添加设备");

        DialogUIUtils.showBottomSheetAndCancel(this, strings, "取消", new DialogUIItemListener() {
            @Override
            public void onItemClick(CharSequence text, int position) {
                switch (position) {
                    case 0:
                        // The first choice searches; later ones show the results already in
                        // listAdapter, with a refresh button that searches again.
                        if (!isSearched) {
                            isSearched = true;

                            startSearch();
                        } else {
                            AlertDialog.Builder dlg = new AlertDialog.Builder(OptionCameraListActivity.this);
                            dlg.setTitle(getResources().getString(R.string.add_search_result));
                            dlg.setPositiveButton(getResources().getString(R.string.refresh), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startSearch();
                                }
                            });
                            dlg.setNegativeButton(getResources().getString(R.string.str_cancel), null);

                            dlg.setAdapter(
                                    listAdapter, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Map<String, Object> item = listAdapter.getItemContent(which);
                                            if (item == null)
                                                return;
                                            else {
                                                String strName = (String) item.get("camera_name");
                                                String strDID = (String) item.get("cameraid");
                                                int devType = (Integer) item.get("device_type");

                                                Intent mIntent = new Intent(OptionCameraListActivity.this, NetworkMatchingCameraActivity.class);
                                                mIntent.putExtra("option camera", "option create");
                                                mIntent.putExtra("cameraid", strDID);
                                                mIntent.putExtra("camera_name", strName);
                                                mIntent.putExtra("admin", "admin");
                                                mIntent.putExtra("admin", "admin");
                                                mIntent.putExtra("device_type", devType);
                                                startActivityForResult(mIntent, 201);

                                                Log.d(TAG, "set device type:" + devType);
                                            }
                                        }
                                    }
                            );
                            dlg.show();
                        }
                        break;
                    case 1://连网配置设备
                        Intent mIntent = new Intent(OptionCameraListActivity.this, NetworkMatchingCameraActivity.class);
                        mIntent.putExtra("option camera", "option add");
                        startActivityForResult(mIntent, 201);
                        break;
                }
            }

            @Override
            public void onBottomBtnClick() {
                Log.i("asd", "asd");
            }
        }).show();
    }

    /**
     * Passes the device id and message id to mServiceStub. The item click calls it with 4003 right
     * after starting a P2P session.
     */
    public void setResponseTarget(String did, int msgID) {
        mServiceStub.setResponseTarget(did, msgID);
    }

    /**
     * Creates the search spinner and both adapters and connects the toolbar, edit, select-all and
     * delete controls. It also installs the item click that either toggles selection or opens a
     * camera, depending on editorStatus.
     */
    @SuppressLint("WrongViewCast")
    private void initView() {


        progressdlg = new ProgressDialog(OptionCameraListActivity.this);
        progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressdlg.setMessage(getString(R.string.searching_tip));


        //返回按钮
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listAdapter = new SearchListAdapter(OptionCameraListActivity.this);


        mRecyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        mTvSelectNum = (TextView) findViewById(R.id.tv_select_num);


        optionNoInfoAddCameraViewID = findViewById(R.id.optionNoInfoAddCameraViewID);
        optionNoInfoAddCameraViewID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddCamera();
            }
        });

        findViewById(R.id.optionMainCameraAddViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddCamera();
            }
        });


        mBtnDelete = (Button) findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedCameras();
            }
        });

        mSelectAll = (TextView) findViewById(R.id.select_all);
        mSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllMain();
            }
        });

        MessageCenTerProgress = (EvmProgress) findViewById(R.id.MessageCenTerProgress);

        mLlMycollectionBottomDialog = findViewById(R.id.ll_mycollection_bottom_dialog);

        mBtnEditor = ((TextView) findViewById(R.id.btn_editor));
        mBtnEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换编辑模式
                updataEditMode(false);
            }
        });


        //标题栏背景
        if (new PackageConfig(MainApp.mPackageNanme).getPackageInVersion()) {
            findViewById(R.id.title_image).setBackgroundResource(R.drawable.sc_title_imag);
        }

        // The adapter receives the empty-state view, which also opens the add-camera sheet when
        // tapped.
        mainListAdapter = new OptionCameraListAdapter(OptionCameraListActivity.this,optionNoInfoAddCameraViewID);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(OptionCameraListActivity.this));


        DividerItemDecoration cp = new DividerItemDecoration(OptionCameraListActivity.this, DividerItemDecoration.VERTICAL);
        cp.setDrawable(ContextCompat.getDrawable(OptionCameraListActivity.this, R.drawable.divider_main_bg_height_1));
        mRecyclerview.addItemDecoration(cp);

        mRecyclerview.setAdapter(mainListAdapter);


        mainListAdapter.setOnItemClickListener(new OptionCameraListAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position, List<OptionCameraListEntity> scListData) {
                OptionCameraListEntity data = scListData.get(position);

                // With 3 rows of which 2 are selected, tapping the third makes index 3, which
                // equals the size, so isSelectAll becomes true. Tapping a selected row always
                // clears isSelectAll.
                if (editorStatus) {   // 编辑界面状态

                    if (!data.isSelect()) {
                        index++;
                        data.setSelect(true);

                        if (index == scListData.size()) {
                            isSelectAll = true;
                        }
                    } else {
                        data.setSelect(false);
                        index--;
                        isSelectAll = false;
                    }

                    setBtnBackground(index);
                    mTvSelectNum.setText(String.valueOf(index));

                    mainListAdapter.notifyDataSetChanged();
                } else {// 查看状态

                    if(data == null) {
                        return;
                    }else {
                        // A status other than 2 means the camera is not connected: the tap starts
                        // a P2P session and the login continues through messages 4003 in
                        // P2PMsgHandler. Status 2 opens the camera.
                        int status = data.getOptionMainCameraStatus();
                        Log.i(TAG,"status:"+status);
                        String did = data.getDid();

                        CameraParamsBean camera = getCamera(did);

                        if (status != 2) {
                            String user = data.getUser();
                            String pwd = data.getPass();

                            try {
                                NativeCaller.StartP2P(did, user, pwd, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (camera != null) {
                                // Cleared at session start so the retry count in StatusMsgHandler
                                // case 1 begins only after P2PMsgHandler sends a login.
                                camera.isLogining = false;
                            }
                            setResponseTarget(did, 4003);

                            return;
                        } else {
                            // A type 3 device opens the controller screen (request 1). Any other
                            // type opens CameraViewerActivity with one-element lists (request 2),
                            // whose result can return a snapshot for the thumbnail.
                            if (camera.devType == 3) {
                                Intent intent = new Intent(OptionCameraListActivity.this, WifiControllerTestActivity.class);
                                intent.putExtra("cameraid", did);

                                startActivityForResult(intent, 1);
                            } else {

                                String name = data.getOptionMainCameraName();
                                String user = data.getUser();
                                String pwd = data.getPass();
                                int p2p_mode = data.getP2p_mode();
                                ArrayList<String> didList = new ArrayList<String>();
                                ArrayList<String> nameList = new ArrayList<String>();
                                ArrayList<Integer> positionList = new ArrayList<Integer>();
                                ArrayList<Integer> stypeList = new ArrayList<Integer>();

                                didList.clear();
                                nameList.clear();
                                positionList.clear();
                                stypeList.clear();

                                didList.add(did);
                                nameList.add(name);
                                positionList.add(position);
                                stypeList.add(p2p_mode);
                                Intent intent = new Intent(OptionCameraListActivity.this, CameraViewerActivity.class);
                                intent.putStringArrayListExtra("didlist", didList);
                                intent.putStringArrayListExtra("namelist", nameList);
                                intent.putIntegerArrayListExtra("positionlist", positionList);
                                intent.putIntegerArrayListExtra("stypelist", stypeList);
                                intent.putExtra("playmode", 1);

                                startActivityForResult(intent, 2);
                            }
                        }
                    }
                }
            }
        });
    }
 /**
  * Makes the same decision as a check-mode tap. It returns the device id only for a connected
  * camera whose type is not 3, and null in every other case; an offline camera also gets a session
  * started and the list reloaded.
  */
 public String isOnline (OptionCameraListEntity data){
     if(data == null) {
         return null;
     }else {
         int status = data.getOptionMainCameraStatus();
         Log.i(TAG,"status:"+status);
         String did = data.getDid();

         CameraParamsBean camera = getCamera(did);

         if (status != 2) {
             String user = data.getUser();
             String pwd = data.getPass();

             try {
                 NativeCaller.StartP2P(did, user, pwd, 1);
             } catch (Exception e) {
                 e.printStackTrace();
             }
             if (camera != null) {
                 camera.isLogining = false;
             }
             setResponseTarget(did, 4003);

             getCameraList();
             return null;
         } else {
             if (camera.devType == 3) {
                 Intent intent = new Intent(OptionCameraListActivity.this, WifiControllerTestActivity.class);
                 intent.putExtra("cameraid", did);

                 startActivityForResult(intent, 1);
                 return null;
             }
             return did;
         }
     }
 }
    /**
     * Request 2 with result 2 brings back a snapshot for a thumbnail, request 201 a newly added
     * camera, and request 200 a device id to delete from the service.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult ---------------------");
        if (requestCode == 2) {
            if (resultCode == 2) {
                byte[] h264Date = data.getByteArrayExtra("h264");
                Bitmap bmp = null;
                if (h264Date != null) {
                    int[] outInfo = new int[2];
                    int width = data.getIntExtra("width", 0);
                    int height = data.getIntExtra("height", 0);
                    // The width and height extras only size the decode buffer; a missing or
                    // non-positive value skips the snapshot entirely.
                    if (width <= 0 || height <= 0) {
                        return;
                    }
                    // Two bytes per pixel, so for 640x360 this allocates 460800 bytes; the decoder
                    // writes the real frame size into outInfo.
                    byte[] yuv = new byte[width * height * 2];
                    NativeCaller.DecodeH264Frame(h264Date, 1, yuv, h264Date.length, outInfo);
                    int vWidth = outInfo[0];
                    int vHeight = outInfo[1];
                    // RGB_565 stores 2 bytes per pixel, so vWidth*vHeight*2 is exactly what
                    // copyPixelsFromBuffer needs for a bitmap of that size.
                    byte[] rgb = new byte[vWidth * vHeight * 2];

                    NativeCaller.YUV4202RGB565(yuv, rgb, vWidth, vHeight);
                    ByteBuffer buffer = ByteBuffer.wrap(rgb);
                    bmp = Bitmap.createBitmap(vWidth, vHeight, Bitmap.Config.RGB_565);
                    bmp.copyPixelsFromBuffer(buffer);
                } else {
                    bmp = (Bitmap) data.getParcelableExtra("bmp");
                }

                if (bmp != null) {
                    String uid = data.getStringExtra("did");
                    BitmapDrawable bd = new BitmapDrawable(bmp);
                    // The list is redrawn only when the adapter reports that it holds this device
                    // and updated its image.
                    if (mainListAdapter.UpdateCameraImage(uid, bd)) {
                        mainListAdapter.notifyDataSetChanged();
                    }

                    if (existSdcard()) {
                        saveBmpToSDcard(uid, bmp);
                    }
                }
            }
        } else if (requestCode == 201) {
            Log.i(TAG, "addActivity back");
            if (data != null)
                if (data.hasExtra("Flag")) {
                    String str_name = data.getStringExtra("camera_name");
                    String str_id = data.getStringExtra("cameraid");
                    String str_user = data.getStringExtra("camera_user");
                    String str_pwd = data.getStringExtra("camera_pwd");
                    int newDeviceType = data.getIntExtra("device_type", 0);

                    // The camera reaches the service only when the adapter accepted it, so the two
                    // stores stay in step.
                    if (mainListAdapter.addCamera(str_name, str_id, str_user, str_pwd)) {
                        Log.i(TAG, "add============");
                        addCamera2db(str_name, str_id, str_user, str_pwd);
                    }
                }
        } else if (requestCode == 200) {
            if (data.hasExtra("DID")) {
                Log.i(TAG, "Client接收数据刷新list");
                int position = data.getIntExtra("backPosition", 0);
                String did = data.getStringExtra("DID");
                BridgeService.mSelf.deleteCamera(did);
            }
            Log.i(TAG, "接受的数据" + data.getStringExtra("DID"));
        }


    }

    /**
     * Writes <did>.jpg at JPEG quality 80 under ipcam/pic in external storage, replacing any
     * earlier file. The path is recorded in the database only when no picture is recorded yet for
     * this device. Exceptions are printed and otherwise ignored.
     */
    private void saveBmpToSDcard(String did, Bitmap bmp) {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        File bmpDir = new File(externalStorageDirectory, "ipcam/pic");

        if (!bmpDir.exists()) {
            bmpDir.mkdirs();
        }

        FileOutputStream fos = null;
        try {

            File file = new File(bmpDir, did + ".jpg");
            fos = new FileOutputStream(file);
            if (bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
                fos.flush();

                dbUtil.open();
                Cursor cursor = dbUtil.queryFirstpic(did);
                if (cursor.getCount() <= 0) {
                    Log.d(TAG, "还没有图片，则保存");
                    String strAbPath = file.getAbsolutePath();
                    dbUtil.addFirstpic(did, strAbPath);
                }
                dbUtil.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean existSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Hands the new camera to mBridgeService.addCamera; this class does no database write itself.
     */
    private void addCamera2db(String name, String id, String user, String pwd) {
        mBridgeService.addCamera(name, id, user, pwd);
    }

    /**
     * 根据选中数量启用或禁用删除按钮
     *
     * @param number
     */
    private void setBtnBackground(int number) {
        if (number != 0) {
            mBtnDelete.setEnabled(true);
        } else {
            mBtnDelete.setEnabled(false);
        }
    }

    /**
     * 退出编辑模式时，清空所有已选择
     */
    private void clearAll() {
        mTvSelectNum.setText(String.valueOf(0));
        isSelectAll = false;
        setBtnBackground(0);
    }

    /**
     * 切换编辑模式，显示或隐藏底部操作栏
     *
     * @param argus
     */
    private void updataEditMode(Boolean argus) {
        // Every call flips the mode. The only caller passes false, which takes check mode to edit
        // mode (button reads 取消, bar shown, taps select), and the next call goes back.
        mEditMode = (mEditMode == MYLIVE_MODE_CHECK) ? MYLIVE_MODE_EDIT : MYLIVE_MODE_CHECK;

        if (mEditMode == MYLIVE_MODE_EDIT) {  // 编辑模式
            if (!argus) {
                mBtnEditor.setText("取消");
                mLlMycollectionBottomDialog.setVisibility(View.VISIBLE);
                editorStatus = true;
            }
        } else {
            mBtnEditor.setText("编辑");
            mLlMycollectionBottomDialog.setVisibility(View.GONE);
            editorStatus = false;
            // Leaving edit mode resets the count label, the select-all flag and the delete button.
            clearAll();
        }

        if (!argus) {
            mainListAdapter.setEditMode(mEditMode);
        } else {
            mainListAdapter.setEditMode(MYLIVE_MODE_CHECK);
        }

    }

    /**************
     * 删除摄像头
     *****************/
    public void deleteCamera(Context context, final String did) {
        // Deletes at once, with no dialog: deleteSelectedCameras asks first. The
        // camera is removed from the service store and then from the adapter.
        Log.i(TAG, "deleteCamera!!!!!!!!!");
        BridgeService.mSelf.deleteCamera(did);
        mainListAdapter.delCamera(did);
    }

    /**
     * Receives every "camera_status_change" broadcast, both those sent by the two handlers and any
     * other sender, and updates the list from it.
     */
    private class MyStatusBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "BroadcastReceiver:" + action);
            if ("camera_status_change".equals(action)) {
                String did = intent.getStringExtra("cameraid");
                int status = intent.getIntExtra("pppp_status", -1);

                // A missing id, or the literal text "null", reloads every camera from the service.
                // Otherwise one row gets the status, which is -1 when the broadcast carried none.
                if (did == null || did.contentEquals("null")) {
                    mainListAdapter.UpdateAllCamera(mBridgeService);
                } else {
                    mainListAdapter.UpdataCameraStatus(did, status);
                }
                mainListAdapter.notifyDataSetChanged();
            }
        }

    }


}
