/*
 * Forwards text messages from the camera service callback to an Android Handler. Each call builds
 * a Message whose what is the message id and whose Bundle carries the data under "json" and the
 * camera id under "uuid", then posts it after mTimeOut milliseconds.
 */
package com.norrebex.cloudvideo.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import ipcam.demo.utils.ServiceStub;

public class OptionCameraServiceStub extends ServiceStub {
	
	private String TAG="OptionCameraServiceStub";
	
	private Handler OptionCameraServicesP2PMsgHandler;
	/**
	 * Stays zero when the one-argument constructor is used, so messages are posted without delay.
	 */
	private long mTimeOut = 0L;
	
	public OptionCameraServiceStub(Handler handler)
	{
		OptionCameraServicesP2PMsgHandler = handler;
	}
	
	public OptionCameraServiceStub(Handler handler,long timeout)
	{
		OptionCameraServicesP2PMsgHandler = handler;
		mTimeOut = timeout;
	}
	
	@Override
	public void onMessageRecieve(String cameraId, int msgId, String data){
		Log.d(TAG, "msg:"+msgId);
	    Bundle bundle = new Bundle();
	    Message message = OptionCameraServicesP2PMsgHandler
		    .obtainMessage();
	    message.what = msgId;
	    bundle.putString("json", data);
	    bundle.putString("uuid", cameraId);
	    message.setData(bundle);
	    OptionCameraServicesP2PMsgHandler.sendMessageDelayed(message, mTimeOut);
	}

	@Override
	public void onMessageRecieve(String uuid, int msgId, byte[] data) {
		
	}
	
	

}
