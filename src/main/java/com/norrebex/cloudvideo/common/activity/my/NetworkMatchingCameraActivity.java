/*
 * Guides the user through adding a camera. A step index (NextNum) drives optionNext, which
 * switches between instruction images, a Wi-Fi name and password form, a QR code shown while the
 * same credentials play as a repeating sound wave, an encode settings list, and a final naming
 * form whose values go back to the caller as the activity result. While the sound wave plays, a
 * BroadCastUdp thread listens on UDP port 8601 for the camera's SmLinkReport; an IpOk status
 * stores the device id and jumps to the naming step. Device commands go out through Cmds with the
 * OptionCameraServiceStub registered on the bound BridgeService, and replies come back to
 * P2PMsgHandler as messages keyed by reply type. The settings list edits videoEncodeBean and
 * cameraAudioEncodeInfoEntity in place and sends each back whole as JSON.
 */
package com.norrebex.cloudvideo.common.activity.my;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.CameraBaseActivity;
import com.norrebex.cloudvideo.common.adapter.OptionListAdapter;
import com.norrebex.cloudvideo.common.adapter.OptionVideoExpandableListAdapter;
import com.norrebex.cloudvideo.common.bean.CameraAudioEncodeInfoEntity;
import com.norrebex.cloudvideo.common.bean.CameraVideoOptionOneLevelListItemEntity;
import com.norrebex.cloudvideo.common.bean.CameraVideoOptionTwoLevelListItemEntity;
import com.norrebex.cloudvideo.common.bean.VideoEncodeEntity;
import com.norrebex.cloudvideo.util.CodeUtils;
import com.norrebex.cloudvideo.util.OptionCameraServiceStub;
import com.norrebex.util.ELog;
import com.google.gson.Gson;
import com.google.zxing.WriterException;

import ipcam.demo.bean.JSONStructProtocal;
import ipcam.demo.client.BridgeService;
import ipcam.demo.utils.Cmds;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import voice.StringEncoder;
import voice.decoder.DataDecoder;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

/**
 * 摄像头配网界面
 */
public class NetworkMatchingCameraActivity extends CameraBaseActivity {

    /**
     * Intent extra key for the launch mode; initData reads it and switches on the three values
     * below.
     */
    public static final String ShowType = "option camera";
    public static final String ShowInfoType = "option info";
    public static final String ShowCreateType = "option create";
    public static final String ShowAddType = "option add";

    /**
     * Prefix for the volume label; the current volume is appended, so a volume of 5 reads 设备声音：5.
     */
    private final String netWorkMatchingCameraFootTextViewVoiceText = "设备声音：";
    private OptionVideoExpandableListAdapter option60ExpandableListAdapter;
    private ProgressDialog cfgProgressDialog;//配网动画
    /**
     * Current step. Steps 0 to 2 and 4 show instruction images, 3 the Wi-Fi form, 5 the QR code
     * with the sound wave and UDP listener, 6 the encode settings list, and 7 the naming form. -1
     * is the state before any step is drawn, and going back from step 0 returns to it.
     */
    private int NextNum = -1;
    private boolean configFinished = true;//声波配网状态标志（是否成功）
    private Intent data;
    private int CameraType = 1;
    /**
     * Last video encode config received in reply 1057. Child clicks edit its items in place, and
     * the whole object is serialized back to the device.
     */
    private VideoEncodeEntity videoEncodeBean;//码流通道

    /**
     * Set only once onServiceConnected has run, so it is null until the binding completes.
     */
    public BridgeService mBridgeService;
    private OptionCameraServiceStub mServiceStub;
    /**
     * Device id used by every Cmds call, taken from the intent extra "cameraid" or from the DID
     * field of the camera's UDP report. It is static, so all instances of this activity share one
     * value, and it outlives the instance that set it.
     */
    private static String did;

    private int mDevType = 0;
    private JSONStructProtocal mJSONStructProtocal = new JSONStructProtocal();

    /**
     * Listener thread for the camera's UDP report. It is created when step 5 is drawn and cleared
     * by the next optionNext call through stopSocketThread.
     */
    BroadCastUdp mBroadcastReciever = null;

    /**
     * Raw JSON of the latest device reply, still including the trailing character that
     * handleMessage strips before parsing.
     */
    private String firstJson;

    private String TAG = "Option60Activity";
    /**
     * Stream channel whose settings the list edits. When a setting changes, this value is matched
     * against each item's EncCh.
     */
    private int EncChType = 0;//当前码流通道

    private OptionListAdapter optionListInfos;

    //绑定
    private ServiceConnection mConn = new ServiceConnection() {
        // Runs when the bind from onCreate completes. It registers a stub that forwards device
        // replies to P2PMsgHandler, then asks for the current video and audio encode settings so
        // the list and the volume bar can fill in; with no did yet, nothing is requested.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBridgeService = ((BridgeService.ControllerBinder)service).getBridgeService();

            mServiceStub = new OptionCameraServiceStub(P2PMsgHandler);
            mBridgeService.setServiceStub(mServiceStub);
            if(did == null){
                return;
            }
            Cmds.getIpcVideoEncReq(mServiceStub, did);
            Cmds.getIpcAudioEncSetReq(mServiceStub, did);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    //获取JSON返回
    private Handler P2PMsgHandler = new Handler(){
        // The Handler is created while the activity is constructed on the main thread, so replies
        // are handled there and can update views directly. The reply type arrives in what and the
        // JSON text in the bundle under "json".
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            int msgType = msg.what;

            firstJson = b.getString("json");
            b.getString("uuid");
            JSONObject json = null;
            // 去掉末尾多余的一个字符
            String Json = firstJson.substring(0,firstJson.length()-1);

            // A reply that does not parse as JSON is dropped, so no toast or refresh happens for
            // it.
            try {
                json = new JSONObject(Json);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if(json == null){
                return;
            }
            Log.i(TAG, "json=" + Json);

            switch (msgType) {

                //恢复出厂设置结果
                case 1103:
                    try {
                        int ret = json.getInt("ret");
                        if (ret == 0) {
                            Toast.makeText(NetworkMatchingCameraActivity.this, "恢复出厂设置成功", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(NetworkMatchingCameraActivity.this, "恢复出厂设置失败", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(NetworkMatchingCameraActivity.this, "恢复出厂设置失败"+e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    break;

                //格式化sd卡结果
                case 1508:
                    try {
                        int ret = json.getInt("ret");
                        if (ret == 0) {
                            Toast.makeText(NetworkMatchingCameraActivity.this, "格式化sd卡成功", Toast.LENGTH_LONG).show();
                        } else {
                            // ret 1050 gets its own no-card message; any other nonzero ret shows
                            // the general failure.
                            if(ret == 1050){
                                Toast.makeText(NetworkMatchingCameraActivity.this, "未插入sd卡", Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(NetworkMatchingCameraActivity.this, "格式化sd卡失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(NetworkMatchingCameraActivity.this, "格式化sd卡失败", Toast.LENGTH_LONG).show();
                    }

                    break;

                case 2107:
                    ELog.i(TAG, "GB===json===" + json.toString());

                    break;
                //设置视频编码结果
                case 1055:
                    // A successful set is followed by a fresh read of the video encode config,
                    // whose 1057 reply rebuilds the list from what the device now reports. A
                    // failure only shows a toast.
                    try {
                        int ret = json.getInt("ret");
                        if (ret == 0) {
                            Cmds.getIpcVideoEncReq(mServiceStub, did);
                        }else{
                            Toast.makeText(NetworkMatchingCameraActivity.this, "更新失败", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                //获取视频
                case 1057:
                    // The whole reply is parsed into videoEncodeBean. The shown item is the first
                    // entry when its EncCh is 0, otherwise the second: for entries ordered [EncCh
                    // 1, EncCh 0], the code shows entry 1, which is the EncCh 0 one.
                    try {
                        int ret = json.getInt("ret");
                        if (ret == 0) {
                            Gson gson = new Gson();
                            videoEncodeBean = gson.fromJson(Json, VideoEncodeEntity.class);
                            int index=0;
                            if(videoEncodeBean.get_$AVEncVideoEncode153().getVideoEncode().get(0).getEncCh() == 0){
                                index = 0;
                            }else{
                                index = 1;
                            }

                            VideoEncodeEntity.AVEncVideoEncodeBean.VideoEncodeBeanItem videoEncodeBeanItem = videoEncodeBean
                                    .get_$AVEncVideoEncode153().getVideoEncode().get(index);

                            // EncChType is not changed here, so later edits still target the
                            // channel last picked in the list.
                            option60ExpandableListAdapter.setInfos(getInfo(videoEncodeBeanItem));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                //设置音频编码结果
                case 1059:
                    // A rejected or unparsable reply triggers a fresh audio read. Its 1061 reply
                    // resets the label and seek bar to the device's actual volume, replacing the
                    // value shown locally.
                    try {
                        int ret = json.getInt("ret");
                        if (ret != 0) {
                            Cmds.getIpcAudioEncSetReq(mServiceStub, did);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Cmds.getIpcAudioEncSetReq(mServiceStub, did);
                    }
                    break;
                //获取音频编码
                case 1061:
                    Log.i(TAG, "IPC_AUDIO_ENC_GET_RESP json=" + Json);
                    // The parsed reply is stored whatever its ret, so the seek bar can later
                    // modify and resend it. The label and bar change only when ret is 0.
                    cameraAudioEncodeInfoEntity = new Gson().fromJson(Json, CameraAudioEncodeInfoEntity.class);
                    if(cameraAudioEncodeInfoEntity.getRet() == 0){
                        netWorkMatchingCameraFootTextViewVoiceViewID.setText(netWorkMatchingCameraFootTextViewVoiceText+cameraAudioEncodeInfoEntity.get_$AVEncAudioEncodeInfo230().getDecVol());
                        netWorkMatchingCameraFootSeekBarVoiceViewID.setProgress(cameraAudioEncodeInfoEntity.get_$AVEncAudioEncodeInfo230().getDecVol());
                    }
                    break;
                case 2103:
                    ELog.i(TAG, "firstJson=" + firstJson + "json=" + Json);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The connection callback touches no views, so binding before initView works. initData must
     * come after initView because it may call optionNext, which uses the views looked up there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_matching_camera);
        BridgeServiceRunning();
        Intent intent = new Intent();
        intent.setClass(this, BridgeService.class);
        bindService(intent,mConn, Context.BIND_AUTO_CREATE);

        initView();
        initData();

    }



    /**
     * Translates in both directions: English setting keys to Chinese labels, channel numbers
     * "0"/"1" to channel labels and back, and some Chinese labels back to keys. Any other text,
     * such as an EncCh of "2", gives an empty string.
     */
    private String ENToCN(String text){
        String cnText = "";
        switch(text) {
            case "Encode":
                cnText = "视频编码";
                break;
            case "FrameRate":
                cnText = "视频帧率";
                break;
            case "IFrame":
                cnText = "帧间隔";
                break;
            case "Bitrate":
                cnText = "视频码率";
                break;
            case "RateCtrl":
                cnText = "减速器";
                break;

            case "0":
                cnText = "主码流(定时)";
                break;
            case "1":
                cnText = "辅码流";
                break;
            case "主码流(定时)":
                cnText = "0";
                break;
            case "辅码流":
                cnText = "1";
                break;
            case "帧间隔":
                cnText = "IFrame";
                break;
            case "视频码率":
                cnText = "Bitrate";
                break;
        }
        return cnText;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"MainActivity onDestroy()");
        // Leaving during the Wi-Fi step ends its sound wave, its pending replays and the UDP
        // listener on port 8601.
        handler.removeCallbacksAndMessages(null);
        stopAudioWave();
        stopSocketThread();
        // Unbinding runs even if the connection never completed. mBridgeService is set only on
        // connection, hence the check before unbindSetNull.
        unbindService(mConn);
        if (mBridgeService != null) {
            mBridgeService.unbindSetNull(mServiceStub);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 初始化数据
     */
    private void initData(){
        // The launch mode picks the first step. Add mode leaves NextNum at -1 for the user to step
        // through; create mode jumps to the naming step with the id and name from the intent; info
        // mode opens the settings list.
        String cameraType = getIntent().getStringExtra(ShowType);
        switch (cameraType){
            case ShowAddType:

                break;
            case ShowCreateType:
                did = getIntent().getStringExtra("cameraid");
                optionInputWifiUserViewID.setText(getIntent().getStringExtra("camera_name"));
                getIntent().getIntExtra("device_type",0);
                NextNum = 7;
                optionNext();
                break;
            case ShowInfoType:
                NextNum = 6;
                optionNext();
                // did is read after optionNext here. The video request goes out now only if the
                // stub already exists; otherwise onServiceConnected sends it using this did.
                did = getIntent().getStringExtra("cameraid");
                if(mServiceStub != null){
                    Cmds.getIpcVideoEncReq(mServiceStub, did);
                }
                break;
        }
    }
    /**
     * 获取连接Wifi SSID.
     */
    private String getWifiName() {
        // Android reports the SSID wrapped in double quotes, so a reported "\"Home\"" becomes
        // Home. Every quote is removed, including any inside the name. With no connection info,
        // the result is an empty string.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo != null ? wifiInfo.getSSID() : "";

        ssid = ssid.replaceAll("\"", "");
        return ssid;
    }

    private void initView() {
        findViewById(R.id.commonTitleImageStatusBarHeight).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));

        cfgProgressDialog = new ProgressDialog(this);
        optionNext = (Button)findViewById(R.id.optionNext);
        optionsTips = (ImageView)findViewById(R.id.optionsTips);
        optionQRCodeItem = findViewById(R.id.optionQRCodeItem);
        optionStepItem = findViewById(R.id.optionStepItem);
        optionQRcodeImageViewId = (ImageView)findViewById(R.id.optionQRcodeImageViewId);
        optionListInfoView = (ListView)findViewById(R.id.optionListInfoView);
        optionInputWifiTips1 = findViewById(R.id.optionInputWifiTips1);
        optionInputWifiTips2 = findViewById(R.id.optionInputWifiTips2);
        optionInputItem = findViewById(R.id.optionInputItem);
        optionListInfoViewID = (ExpandableListView)findViewById(R.id.optionListInfoViewID);
        //为ExpandableList添加一个底部视图
        View netWorkMatchingCameraFootItem = LayoutInflater.from(this).inflate(R.layout.network_matching_camera_foot_item,null);
        optionListInfoViewID.addFooterView(netWorkMatchingCameraFootItem);
        // Factory reset and SD format send a command only once the stub exists. Their results come
        // back to P2PMsgHandler as replies 1103 and 1508.
        netWorkMatchingCameraFootItem.findViewById(R.id.networkMatchingCameraFootFactoryResetOptionViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mServiceStub != null) {
                    Cmds.restoreDeviceFactorySetting(mServiceStub, did);
                }
            }
        });
        netWorkMatchingCameraFootItem.findViewById(R.id.networkMatchingCameraFootFormatDeviceSDCardViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mServiceStub != null) {
                    Cmds.formatDeviceSDCard(mServiceStub, did);
                }

            }
        });
        netWorkMatchingCameraFootItem.findViewById(R.id.networkMatchingCameraFootCreateOption60ViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        //显示GB
        netWorkMatchingCameraFootItem.findViewById(R.id.networkMatchingCameraFootShowGbViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The volume controls live in the list footer, so they are looked up in the inflated
        // footer view rather than in the activity layout.
        netWorkMatchingCameraFootSeekBarVoiceViewID = (SeekBar) netWorkMatchingCameraFootItem.findViewById(R.id.netWorkMatchingCameraFootSeekBarVoiceViewID);
        netWorkMatchingCameraFootTextViewVoiceViewID = (TextView) netWorkMatchingCameraFootItem.findViewById(R.id.netWorkMatchingCameraFootTextViewVoiceViewID);
        netWorkMatchingCameraFootSeekBarVoiceViewID.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only the final position is sent, once the finger lifts. Before the first 1061 reply
            // there is no entity to edit, so the bar moves but nothing is sent. Otherwise the new
            // volume is written into the cached entity, which is sent back whole.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(cameraAudioEncodeInfoEntity == null){
                    return;
                }
                cameraAudioEncodeInfoEntity.get_$AVEncAudioEncodeInfo230().setDecVol(seekBar.getProgress());
                netWorkMatchingCameraFootTextViewVoiceViewID.setText(netWorkMatchingCameraFootTextViewVoiceText+seekBar.getProgress());
                Cmds.setIpcAudioEncSetReq(mServiceStub, did,new Gson().toJson(cameraAudioEncodeInfoEntity));
            }
        });


        optionInputWifiUserViewID = (EditText)findViewById(R.id.optionInputWifiUserViewID);
        optionInputWifiPasswordViewID = (EditText)findViewById(R.id.optionInputWifiPasswordViewID);

        // The first screen shows only the tips image; from here on, optionNext controls
        // visibility.
        optionInputItem.setVisibility(View.GONE);
        optionQRCodeItem.setVisibility(View.GONE);
        optionsTips.setVisibility(View.VISIBLE);

        TextView commonTitleTextViewTitle = (TextView)findViewById(R.id.commonTitleTextViewTitle);
        commonTitleTextViewTitle.setText("配置摄像头");

        //返回上一级
        findViewById(R.id.commonTitleImageBarBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps 0 to 5 step back one at a time, and going back from 0 redraws at -1 with
                // only the tips view visible. Steps 6 and 7, and -1 itself, close the activity.
                if(NextNum >= 0 && NextNum < 6) {
                    NextNum--;
                    optionNext();
                }else{
                    finish();
                }
            }
        });

        optionNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the naming step the button finishes the flow. On other steps it advances one
                // step but never beyond 5, so steps 6 and 7 are reached only through initData or
                // the UDP report.
                if (NextNum == 7) {
                    Log.d(TAG, "btnAdd.setOnClickListener ");

                    String cameraName = optionInputWifiUserViewID.getText().toString();
                    String cameraUser = "admin";
                    // In create mode the user name comes from the intent extra "admin" instead of
                    // the default.
                    if(getIntent().getStringExtra(ShowType).equals(ShowCreateType)){
                        cameraUser = getIntent().getStringExtra("admin");
                    }
                    optionInputWifiPasswordViewID.getText().toString();
                    String cameraId = did;
                    if (cameraName.length() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.input_camera_name), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (cameraId.length() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.input_camera_id), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (cameraUser.length() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.input_camera_user), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The result always carries the fixed password "admin" and device_type 0
                    // (mDevType is never changed), returned with result code 201.
                    data = new Intent();
                    data.putExtra("camera_name", cameraName);
                    data.putExtra("cameraid", cameraId);
                    data.putExtra("camera_user", cameraUser);
                    data.putExtra("camera_pwd", "admin");
                    data.putExtra("device_type", mDevType);
                    data.putExtra("Flag", "aaa");

                    setResult(201, data);
                    finish();
                }else{
                    if(NextNum > 4){
                        return;
                    }
                    NextNum++;
                    optionNext();
                }
            }
        });
        // The adapter starts with null infos; setInfos from the 1057 handler fills it.
        option60ExpandableListAdapter = new OptionVideoExpandableListAdapter(this,null);
        optionListInfoViewID.setAdapter(option60ExpandableListAdapter);

        optionListInfoViewID.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // A child with an English value switches the shown channel: the value is parsed as a
            // number and used as a position in the item list, so "1" shows the second item. Any
            // other child edits one setting of the item whose EncCh equals EncChType, then sends
            // the whole config.
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int oneListIndex, int childIndex, long l) {

                // 只有码流类型的子项带有英文值，选中即切换码流通道
                String enTwoInfoName = option60ExpandableListAdapter.getChild(oneListIndex, childIndex).getEnTwoInfoName();
                if(enTwoInfoName != null){
                    EncChType = Integer.parseInt(enTwoInfoName);

                    option60ExpandableListAdapter.setInfos(getInfo(videoEncodeBean
                            .get_$AVEncVideoEncode153().getVideoEncode().get(EncChType)));
                }else{

                    // Only the first item whose EncCh matches is edited and sent, because the loop
                    // breaks after one send. If no item matches, nothing is sent.
                    for (int index = 0 ; index < videoEncodeBean
                            .get_$AVEncVideoEncode153().getVideoEncode().size() ;  index++) {

                        if(videoEncodeBean
                                .get_$AVEncVideoEncode153().getVideoEncode().get(index).getEncCh() != EncChType){
                            continue;
                        }

                        // Group positions follow the order in which getInfo adds groups. Any other
                        // position changes no field, but the config is still sent.
                        switch (oneListIndex){
                            case 1:
                                videoEncodeBean
                                        .get_$AVEncVideoEncode153().getVideoEncode().get(index)
                                        .setEncode(option60ExpandableListAdapter.getChild(oneListIndex,childIndex).getTwoInfoName());
                                break;
                            case 2:
                                videoEncodeBean
                                        .get_$AVEncVideoEncode153().getVideoEncode().get(index)
                                        .setIFrame(Integer.parseInt(option60ExpandableListAdapter.getChild(oneListIndex,childIndex).getTwoInfoName()));
                                break;
                            case 3:
                                videoEncodeBean
                                        .get_$AVEncVideoEncode153().getVideoEncode().get(index)
                                        .setFrameRate(Integer.parseInt(option60ExpandableListAdapter.getChild(oneListIndex,childIndex).getTwoInfoName()));
                                break;
                            case 4:
                                videoEncodeBean
                                        .get_$AVEncVideoEncode153().getVideoEncode().get(index)
                                        .setBitrate(Integer.parseInt(option60ExpandableListAdapter.getChild(oneListIndex,childIndex).getTwoInfoName()));
                                break;
                        }

                        Gson gson = new Gson();
                        Log.i(TAG, "gson.toJson=" + gson.toJson(videoEncodeBean));
                        if(mServiceStub != null) {
                            Cmds.setIpcVideoEncReq(mServiceStub, did, gson.toJson(videoEncodeBean));
                        }
                        break;

                    }
                }

                return false;
            }
        });
    }

    private View optionStepItem;
    private View optionQRCodeItem;
    private View optionInputItem;
    private View optionInputWifiTips1;
    private View optionInputWifiTips2;
    private ImageView optionQRcodeImageViewId;
    private EditText optionInputWifiUserViewID;
    private EditText optionInputWifiPasswordViewID;
    private Button optionNext;
    private ImageView optionsTips;
    private ListView optionListInfoView;
    ExpandableListView optionListInfoViewID;
    private SeekBar netWorkMatchingCameraFootSeekBarVoiceViewID;
    private TextView netWorkMatchingCameraFootTextViewVoiceViewID;
    /**
     * Schedules the sound-wave replays; onDestroy clears its pending posts.
     */
    private Handler handler = new Handler();
    /**
     * Count of sound-wave replays. StartConfig resets it to 0, and stopAudioWave sets it to 20 so
     * onPlayEnd schedules no further replay.
     */
    private int index = 0;
    VoicePlayer player;
    /**
     * Null until the first 1061 reply; until then the seek bar sends nothing.
     */
    private CameraAudioEncodeInfoEntity cameraAudioEncodeInfoEntity;

    /**
     * Redraws for NextNum from a clean state. Every section is hidden and any sound wave and UDP
     * listener stopped, so leaving step 5 in either direction ends the broadcast. Step 3 refills
     * the name field with the current Wi-Fi SSID each time it is shown, overwriting earlier input.
     */
    private void optionNext(){
        optionInputItem.setVisibility(View.GONE);
        optionQRCodeItem.setVisibility(View.GONE);
        optionListInfoView.setVisibility(View.GONE);
        optionListInfoViewID.setVisibility(View.GONE);
        optionsTips.setVisibility(View.GONE);

        if(NextNum <= 4){
            optionsTips.setVisibility(View.VISIBLE);
        }
        stopAudioWave();
        stopSocketThread();
        optionNext.setBackgroundResource(R.drawable.option60_btn_nextbutton);
        switch (NextNum){
            case 0:
                optionsTips.setImageResource(R.drawable.option_step_1);
                break;
            case 1:
                optionsTips.setImageResource(R.drawable.option_step_2);
                break;
            case 2:
                optionsTips.setImageResource(R.drawable.option_step_3);
                break;
            case 3:
                optionsTips.setVisibility(View.GONE);
                optionInputItem.setVisibility(View.VISIBLE);
                optionInputWifiUserViewID.setText(getWifiName());
                break;
            case 4:
                optionsTips.setImageResource(R.drawable.option_step_4);
                break;
            case 5:
                // The QR content joins fixed digit strings with the name and password fields
                // exactly as typed.
                optionInputWifiTips1.setVisibility(View.VISIBLE);
                optionInputWifiTips2.setVisibility(View.VISIBLE);
                //生成二维码
                QRCode(BitmapFactory.decodeResource(getResources(), R.drawable.ic_video_), "01105" + optionInputWifiUserViewID.getText().toString() + "08"
                        + optionInputWifiPasswordViewID.getText().toString(), optionQRcodeImageViewId);
                optionQRCodeItem.setVisibility(View.VISIBLE);
                // stopSocketThread above always leaves mBroadcastReciever null, so every visit to
                // this step creates a new thread; a Thread object can be started only once.
                if(mBroadcastReciever == null)
                    mBroadcastReciever = new BroadCastUdp();
                mBroadcastReciever.start();
                // StartConfig plays the same credentials as sound, reading them from the fields at
                // this moment.
                StartConfig();
                break;
            case 6:
                optionListInfoViewID.setVisibility(View.VISIBLE);
                optionNext.setVisibility(View.GONE);
                break;
            case 7:
                optionsTips.setVisibility(View.GONE);
                optionInputItem.setVisibility(View.VISIBLE);
                optionStepItem.setVisibility(View.VISIBLE);
                optionInputWifiUserViewID.setHint("请出入摄像头名称");
                optionInputWifiPasswordViewID.setHint("请出入摄像头密码");
                // The password field shows a fixed mask and cannot take focus.
                optionInputWifiPasswordViewID.setText("************");
                optionInputWifiPasswordViewID.setFocusable(false);
                optionInputWifiTips1.setVisibility(View.INVISIBLE);
                optionInputWifiTips2.setVisibility(View.INVISIBLE);
                optionNext.setBackgroundResource(R.drawable.option60_btn_overbutton_end_bg);
                break;
        }
    }

    /**
     * 配网
     */
    public void StartConfig() {

        // A UTF-8 string encoder is registered with both DataEncoder and DataDecoder, so non-ASCII
        // names and passwords become UTF-8 bytes before encoding. The null returns are never
        // reached, because every Java platform must support UTF-8.
        StringEncoder encoder = new StringEncoder(){
            public java.lang.String bytes2String(byte[] bytes, int off, int len) {
                try {
                    return new String(bytes, off, len,"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            public byte[] string2Bytes(java.lang.String string) {
                try {
                    return string.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
        DataEncoder.setStringEncoder(encoder);
        DataDecoder.setStringDecoder(encoder);

        autoSetAudioVolumn();

        // Gives 19 values from 4000 to 6700 in steps of 150; for example, i = 18 gives 4000 + 150
        // * 18 = 6700.
        int freqs[] = new int[19];
        for (int i = 0; i < freqs.length; i++) {
            freqs[i] = 4000 + 150 * i;
        }
        index = 0;
        player = new VoicePlayer();
        player.setFreqs(freqs);
        // The credentials are captured once here, so later edits to the fields do not change the
        // replays.
        final String wifi_ssid = optionInputWifiUserViewID.getText().toString();
        final String wifi_pwd = optionInputWifiPasswordViewID.getText().toString();
        player.setListener(new VoicePlayerListener() {
            @Override
            public void onPlayStart(VoicePlayer voicePlayer) {
            }
            @Override
            public void onPlayEnd(VoicePlayer voicePlayer) {
                // After the first play come up to 20 replays, each starting 2500 ms after the
                // previous one ends, for at most 21 plays.
                if (index < 20) {
                    index++;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            player.play(DataEncoder.encodeSSIDWiFi(wifi_ssid, wifi_pwd), 1, 1000);
                        }
                    },2500);
                }
            }
        });
        player.play(DataEncoder.encodeSSIDWiFi(wifi_ssid, wifi_pwd), 1, 1000);
    }


    /**
     * 关闭接收局域网响应的Socket.
     */
    private void stopSocketThread() {
        // Clearing mStarting and then closing the socket makes a blocked receive fail, after which
        // the loop sees the flag and exits. join waits at most 100 ms, so the thread may still be
        // finishing when the field is cleared.
        if (mBroadcastReciever != null) {
            mBroadcastReciever.mStarting = false;
            mBroadcastReciever.closesocket();
            mBroadcastReciever.interrupt();
            try {
                mBroadcastReciever.join(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mBroadcastReciever = null;
        }
    }

    /**
     * 获取配置列表信息
     */
    private List<CameraVideoOptionOneLevelListItemEntity> getInfo(VideoEncodeEntity.AVEncVideoEncodeBean.VideoEncodeBeanItem videoEncodeBeanItem){

        // Builds five groups in the order the child-click switch relies on: stream type, encoder,
        // I-frame interval, frame rate and bitrate. Encoder and frame rate get null child lists
        // and only display the current value; frame rate is shown with an "fps" suffix, so 25
        // becomes "25fps". A null item gives null.
        if(videoEncodeBeanItem == null){
            return null;
        }
        List<CameraVideoOptionOneLevelListItemEntity> option60ListItemEntities = new ArrayList<CameraVideoOptionOneLevelListItemEntity>();

        CameraVideoOptionOneLevelListItemEntity option60ListItemEntity = new CameraVideoOptionOneLevelListItemEntity();
        option60ListItemEntity.setTwoListInfos(new ArrayList<CameraVideoOptionTwoLevelListItemEntity>());
        option60ListItemEntity.setOneInfoName("码流类型");
        option60ListItemEntity.setEnOneInfoName("EncCh");
        // An EncCh of 0 or 1 shows the matching channel label; any other value shows an empty
        // selection.
        String encChType = ENToCN(""+videoEncodeBeanItem.getEncCh());
        option60ListItemEntity.setSelectContent(encChType);
        option60ListItemEntity.getTwoListInfos().add(new CameraVideoOptionTwoLevelListItemEntity(ENToCN("0"),"0"));
        option60ListItemEntity.getTwoListInfos().add(new CameraVideoOptionTwoLevelListItemEntity(ENToCN("1"),"1"));

        option60ListItemEntities.add(option60ListItemEntity);

        option60ListItemEntity = new CameraVideoOptionOneLevelListItemEntity();
        option60ListItemEntity.setTwoListInfos(null);
        option60ListItemEntity.setOneInfoName(ENToCN("Encode"));
        option60ListItemEntity.setEnOneInfoName("Encode");
        option60ListItemEntity.setSelectContent(videoEncodeBeanItem.getEncode());
        option60ListItemEntities.add(option60ListItemEntity);

        option60ListItemEntity = new CameraVideoOptionOneLevelListItemEntity();
        option60ListItemEntity.setTwoListInfos(new ArrayList<CameraVideoOptionTwoLevelListItemEntity>());
        option60ListItemEntity.setOneInfoName(ENToCN("IFrame"));
        option60ListItemEntity.setEnOneInfoName("IFrame");
        option60ListItemEntity.setSelectContent(videoEncodeBeanItem.getIFrame()+"");
        // These are fixed choices, and a current value outside them is still shown as the
        // selection text.
        option60ListItemEntity.getTwoListInfos().add(new CameraVideoOptionTwoLevelListItemEntity("20"));
        option60ListItemEntity.getTwoListInfos().add(new CameraVideoOptionTwoLevelListItemEntity("25"));
        option60ListItemEntity.getTwoListInfos().add(new CameraVideoOptionTwoLevelListItemEntity("30"));
        option60ListItemEntity.getTwoListInfos().add(new CameraVideoOptionTwoLevelListItemEntity("40"));
        option60ListItemEntity.getTwoListInfos().add(new CameraVideoOptionTwoLevelListItemEntity("50"));
        option60ListItemEntities.add(option60ListItemEntity);

        option60ListItemEntity = new CameraVideoOptionOneLevelListItemEntity();
        option60ListItemEntity.setTwoListInfos(null);
        option60ListItemEntity.setOneInfoName(ENToCN("FrameRate"));
        option60ListItemEntity.setEnOneInfoName("FrameRate");
        option60ListItemEntity.setSelectContent(videoEncodeBeanItem.getFrameRate()+"fps");
        option60ListItemEntities.add(option60ListItemEntity);

        option60ListItemEntity = new CameraVideoOptionOneLevelListItemEntity();
        option60ListItemEntity.setTwoListInfos(new ArrayList<CameraVideoOptionTwoLevelListItemEntity>());
        option60ListItemEntity.setOneInfoName(ENToCN("Bitrate"));
        option60ListItemEntity.setEnOneInfoName("Bitrate");
        option60ListItemEntity.setSelectContent(videoEncodeBeanItem.getBitrate()+"");
        option60ListItemEntity.getTwoListInfos().add(new CameraVideoOptionTwoLevelListItemEntity("512"));
        option60ListItemEntity.getTwoListInfos().add(new CameraVideoOptionTwoLevelListItemEntity("1024"));
        option60ListItemEntity.getTwoListInfos().add(new CameraVideoOptionTwoLevelListItemEntity("2048"));
        option60ListItemEntity.getTwoListInfos().add(new CameraVideoOptionTwoLevelListItemEntity("3072"));
        option60ListItemEntity.getTwoListInfos().add(new CameraVideoOptionTwoLevelListItemEntity("4096"));
        option60ListItemEntities.add(option60ListItemEntity);

        return option60ListItemEntities;
    }

    /**
     * 生成二维码
     * @param logo  二维码中间图标
     * @param code  code 编码内容
     */
    private Bitmap QRCode(Bitmap logo, String code,ImageView imageView) {

        // Draws the logo onto the rounded background, then renders the code text onto that image
        // through CodeUtils. On WriterException a toast appears and the ImageView keeps its
        // previous picture. The bitmap reaches the caller only through imageView; the method
        // returns null.
        Bitmap bt = BitmapFactory.decodeResource(getResources(),
                R.drawable.option60_setting_code_fillet);
        bt =  CodeUtils.getInstance().modifyLogo(bt, logo);
        try {
            bt = CodeUtils.getInstance().createCode(code, bt);
        } catch (WriterException e) {
            Log.e("error", e.getMessage());
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            bt = null;
        }
        if (bt != null)
            imageView.setImageBitmap(bt);
        return null;
    }

    /**
     * 将媒体音量设置为最大值的70%
     */
    public void autoSetAudioVolumn() {
        // The product is truncated by the int cast, so a stream maximum of 15 gives 10. Flag 0
        // changes the volume without showing the system volume UI.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        final int maxProgress = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxProgress * 0.7), 0);
    }

    /**
     * 停止发送声波
     */
    private void stopAudioWave() {
        // Does nothing before StartConfig has created a player. index is set to 20 before stop, so
        // the end callback schedules no replay.
        if (player != null){
            index = 20;
            Log.e(TAG,"-------------------stop audio wave------------------------");
            player.stop();
        }
    }

    /**
     * Receives the camera's JSON status reports on UDP port 8601 into a 1024-byte buffer;
     * DatagramSocket discards the part of any longer datagram that does not fit.
     */
    public class BroadCastUdp extends Thread {
        private DatagramSocket udpSocket;
        private int DEFAULT_PORT = 8601;
        private final int MAX_DATA_PACKET_LENGTH = 1024;
        private byte[] buffer = new byte[MAX_DATA_PACKET_LENGTH];
        /**
         * Checked before each receive; cleared by stopSocketThread or after an IpOk report.
         */
        public boolean mStarting = true;

        public void closesocket()
        {
            if (udpSocket != null) {
                udpSocket.close();
            }
        }

        /**
         * If the port cannot be bound, for example because another socket holds it, the thread
         * logs the error and ends, and no report is ever received. Receive errors, including the
         * one closesocket causes, are logged and the loop rechecks mStarting.
         */
        @Override
        public void run() {
            try {
                udpSocket = new DatagramSocket(DEFAULT_PORT);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                return;
            }
            DatagramPacket dataPacket = new DatagramPacket(buffer, buffer.length);
            while (mStarting)  {
                try {
                    udpSocket.receive(dataPacket);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    continue;
                }
                if (dataPacket.getLength() == 0) {
                    continue;
                }

                // Bytes are decoded with the platform default charset. The report must hold a
                // SmLinkReport object with a Status string, plus IP and DID when Status is IpOk.
                String msg = new String(buffer, 0, dataPacket.getLength());
                Log.d(TAG, "Broadcast recieve " + dataPacket.getLength() + " bytes");
                configFinished = true;
                Log.d(TAG, "json:" + msg);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    JSONObject jsonReport = jsonObject.getJSONObject("SmLinkReport");
                    String status = jsonReport.getString("Status");
                    // IpSetting and any other status except IpOk are ignored, and listening
                    // continues.
                    if (status.contentEquals("IpSetting")) {

                    } else if (status.contentEquals("IpOk")) { //配网成功

                        if (cfgProgressDialog != null && cfgProgressDialog.isShowing())
                            cfgProgressDialog.dismiss();

                        String ip = jsonReport.getString("IP");
                        // DID becomes the static did used by later Cmds calls and returned as
                        // cameraid from the naming step.
                        did = jsonReport.getString("DID");
                        Log.d(TAG, "status:" + status + " ip:" + ip + " did:" + did);
                        stopAudioWave();
                        //关闭udpSocket
                        if(!udpSocket.isClosed()){
                            udpSocket.close();
                        }
                        // Views can change only on the main thread, so the jump to the naming step
                        // is posted there. That optionNext call also runs stopSocketThread, which
                        // clears this thread's field.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NextNum = 7;
                                optionNext();

                            }
                        });

                        mStarting = false;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Closing again after the loop covers every exit path; closing an already closed
            // DatagramSocket has no effect.
            if (udpSocket != null)
            {
                udpSocket.close();
            }
        }
    }

}
