/*
 * Tracks camera connection state in two directions. StatusMsgHandler takes native P2P messages
 * keyed by what (status, mode, device type) and updates the CameraParamsBean looked up through
 * BridgeService.mSelf. It also starts or stops P2P sessions and broadcasts "camera_status_change"
 * intents. onReceive listens for that same action and pushes the status into the list adapter,
 * refreshing one camera or all of them. The device type stored by message 4 decides how a later
 * mode message 1 is handled, so the type has to arrive first for anything to happen on mode.
 */
package com.norrebex.cloudvideo.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.adapter.OptionCameraShowListAdapter;

import fenzhi.nativecaller.NativeCaller;

import ipcam.demo.bean.CameraParamsBean;
import ipcam.demo.bean.JSONStructProtocal;
import ipcam.demo.client.BridgeService;

public class OptionCameraStatusBroadCast extends BroadcastReceiver {
	private String TAG="OptionCameraStatusBroadCast";
	private OptionCameraShowListAdapter optionCameraShowListAdapter;
	private BridgeService mBridgeService;
	private Activity mActivity;
	private static final String STR_DID = "did";
	private static final String STR_MSG_PARAM = "msgparam";
	private JSONStructProtocal mJSONStructProtocal =new JSONStructProtocal();
	public JSONStructProtocal.MSG_LOGIN_t mMSG_LOGIN_t = mJSONStructProtocal.new MSG_LOGIN_t();
	public OptionCameraStatusBroadCast(
			OptionCameraShowListAdapter optionCameraShowListAdapterNew,
			BridgeService optionBridgeService, Activity optionActivity) {
		optionCameraShowListAdapter=optionCameraShowListAdapterNew;
		mBridgeService=optionBridgeService;
		mActivity=optionActivity;
	}
	
	/**
	 * Reads from the static BridgeService.mSelf rather than the mBridgeService field; the shown
	 * callers check the result for null.
	 */
	public CameraParamsBean getCamera(String did){
		return BridgeService.mSelf.getCamera(did);
	}
	
    // Handles P2P status, mode and device type messages and rebroadcasts status changes.
	public Handler StatusMsgHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    String did = null;
	    Intent intent = new Intent("camera_status_change");
	    Bundle bundle = msg.getData();
	    // Bundle.getInt gives 0 when no msgparam entry is present.
	    int msgparam = bundle.getInt(STR_MSG_PARAM);
	    CameraParamsBean camera = null;
	    int msgtype = msg.what;
	    did =bundle.getString(STR_DID);
	    switch (msgtype) {
	    case 0: { // P2P status
    		intent.putExtra("cameraid", did);
    		intent.putExtra("pppp_status", msgparam);
    		mActivity.sendBroadcast(intent);
    		// These status values end the P2P session; status 6 alone then restarts it for a
    		// camera flagged isUpdateing, using that camera's stored user and pwd.
    		if(msgparam == 5||
				msgparam == 3 ||
				msgparam == 6 ||
				msgparam == 7 ||
				msgparam == 9||
				msgparam == 10){
	    		NativeCaller.StopP2P(did);
	    		camera = getCamera(did);
	    		if(camera != null)
	    		{
	    			if(camera.isUpdateing == true&&msgparam == 6){
	    				NativeCaller.StartP2P(did, camera.user,camera.pwd,1);
	    			}
	    		}
	    	}
	    	break;
	    }
	    case 1: { // P2P mode
	    	camera = getCamera(did);
    		Log.d(TAG, "P2P_MSG_TYPE_P2P_MODE:"+msgparam);
	    	// devType 3 is treated as connected at once: status 2 is broadcast and the bean gets a
	    	// fixed version and name, with no login sent.
	    	if(camera != null && camera.devType == 3)
	    	{
	    		Log.d(TAG, "Connected!");
	    		intent.putExtra("cameraid", did);
	    		intent.putExtra("pppp_status", 2);
	    		mActivity.sendBroadcast(intent);
	    		Log.d(TAG, "login:"+did+".");
	    		if(camera != null){
					camera.status=2;
					camera.mDevVer="0.01";
					camera.name="wifi controller";
					camera.isLogining = false;
	    		}
	    	}else if(camera != null && camera.devType == 2)
	    	{
	    		//是IPcamera的要发出login消息
	    		mMSG_LOGIN_t.interval=10;
	    		mMSG_LOGIN_t.user="admin";
	    		mMSG_LOGIN_t.passwd="";
	    		// Sends a login built from the fixed fields above, not from the camera's stored
	    		// user and pwd.
	    		NativeCaller.sendJsonCmd(did, 3001, mMSG_LOGIN_t.toJSONString());
	    		if(camera!=null){
	    			// Each mode message that arrives while isLogining is still set counts one
	    			// retry. On the third (count 1, 2, 3 > 2) the count resets, login stops, and
	    			// status 10 is stored, shown and broadcast before the session is stopped.
	    			if(camera.isLogining == true){
	    				camera.mLoginTryTimes++;
	    				if(camera.mLoginTryTimes>2){
	    					Log.d(TAG, "mLoginTryTimes:"+camera.mLoginTryTimes);
	    					camera.mLoginTryTimes = 0;
	    					camera.isLogining = false;
	    					camera.status = 10;
	    					Toast.makeText(mActivity, did+" "+mActivity.getResources().getString(R.string.p2p_status_uuid_or_pwd_invalid), Toast.LENGTH_LONG).show();
	    					mBridgeService.updateCameraStatus(did, 10);
	    					// No cameraid extra is set on this path, so onReceive sees a null id
	    					// and refreshes every camera.
	    					intent.putExtra("pppp_status", 10);
	    					mActivity.sendBroadcast(intent);
	    					NativeCaller.StopP2P(did);
	    				}
	    			}
	    		}
	    	}
	    	break;
	    }
	    case 4: { // P2P device type
	    	Log.d(TAG, "P2P_MSG_TYPE_P2P_DEV_TYPE:"+msgparam);
	    	camera = getCamera(did);
			// Only stores the type; a later mode message reads it.
			if(camera != null)
				camera.devType = msgparam;
	    	break;
	    }
	    }
	}
};
	

	@Override
	public void onReceive(Context context, Intent intent) {
		String broadCastName = intent.getAction();
		Log.d(TAG, "BroadcastReceiver:"+broadCastName);
		if("camera_status_change".equals(broadCastName))
		{
			String updateCameraId=intent.getStringExtra("cameraid");
			// Defaults to -1 when the intent carries no status.
			int pppStatus=intent.getIntExtra("pppp_status", -1);
			// A missing id, or the literal text "null", falls back to a full refresh from the
			// bridge service.
			if(updateCameraId!=null&&!updateCameraId.contentEquals("null")){
				optionCameraShowListAdapter.UpdataCameraStatus(updateCameraId,pppStatus);
			}else{//全面更新
				optionCameraShowListAdapter.UpdateAllCamera(mBridgeService);
			}
			// Redraws the list after either kind of update.
			optionCameraShowListAdapter.notifyDataSetChanged();
		}
		
	}
	

	
	
}
